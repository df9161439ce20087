/*
 * Shows a video's comments in a bottom sheet and lets the user post, edit, delete, like and reply.
 * loadComments fetches the list through VideoApiHelper and refills the shared comments list that
 * the adapter displays. Edit, reply and delete reload the list after the server confirms.
 * addComment instead prepends the returned items, and a like changes only its one entry. The send
 * button picks its call from targetCommentId and isReplying. A local "REFRESH_ON_REPLY" broadcast
 * whose backupRefresh extra is true also reloads; the receiver is registered in onCreateView and
 * removed in onDetach.
 */
package app.comments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.music.R;
import com.galrifen.mastivideo.Comments.Comment_A;

import app.core.session.AppPrefs;
import app.common.BundleListener;
import app.common.MessageListener;
import app.common.ResultListener;
import app.common.VideoApiHelper;

import java.util.ArrayList;

/**
 * The Comments screen
 */
public class CommentFragment extends BottomSheetFragment {

    /**
     * Set from getContext() in onCreateView; toasts, alerts, the receiver registration and
     * onDetach's unregister all use it.
     */
    public Context context;
    public View rootView;

    public FrameLayout closeContainer;
    public EditText commentInput, replyHint;
    public TextView commentCountText;
    public RecyclerView commentList;
    public ProgressBar progressBar;
    public ImageButton sendButton;

    /**
     * The adapter is built around the same comments instance that loadComments and addComment
     * change in place.
     */
    public CommentAdapter commentAdapter;
    public ArrayList<Comment> comments;

    /**
     * Read from the "video_id" and "user_id" arguments; both stay null when the fragment has no
     * arguments bundle.
     */
    public String userId, videoId;
    /**
     * Id of the comment being edited or replied to; null or empty means the next send posts a new
     * comment.
     */
    public String targetCommentId;
    /**
     * Receives the comment count as a decimal string, for example "6", after each added comment
     * and when the sheet closes.
     */
    public MessageListener commentCountListener;
    public BundleListener dismissListener;

    /**
     * Leaves both listeners null; every use of commentCountListener and dismissListener checks for
     * null first.
     */
    public CommentFragment() {
    }

    @SuppressLint("ValidFragment")
    public CommentFragment(int commentCount, MessageListener commentCountListener, BundleListener dismissListener) {
        // Only the two listeners are stored. A fragment the system rebuilds goes through the
        // no-argument constructor, so it loses them.
        this.commentCountListener = commentCountListener;
        this.dismissListener = dismissListener;
    }

    public boolean isRefreshing = false;
    /**
     * When true while a target is set, the next send goes to replyToComment, and emptying the
     * input does not drop the target.
     */
    public boolean isReplying = false;

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getBooleanExtra defaults to false, so a broadcast without the extra does not
                // reload.
                Boolean isRefresh = intent.getBooleanExtra("backupRefresh", false);
                if (isRefresh) {
                    loadComments();
                }
            } catch (Exception e) {
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        context = getContext();
        // Registered on the fragment's context; onDetach removes it through the same context
        // field.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("REFRESH_ON_REPLY"));
        replyHint = rootView.findViewById(R.id.hint);
        replyHint.setVisibility(View.GONE);

        closeContainer = rootView.findViewById(R.id.close_container);
        // Both the close area and the Goback button go through closeAndUpdateCount, so the caller
        // gets the count on either path.
        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndUpdateCount();
            }
        });
        rootView.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndUpdateCount();
            }
        });

        // collect parameters
        Bundle b = getArguments();
        if (b != null) {
            videoId = b.getString("video_id");
            userId = b.getString("user_id");
        }

        commentCountText = rootView.findViewById(R.id.comments_count);
        commentList = rootView.findViewById(R.id.comments_list);
        /*** recycle settings
         * setHasFixedSize should be false for dynamic data
         */
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        commentList.setLayoutManager(layoutManager);
        commentList.setHasFixedSize(false);


        comments = new ArrayList<>();
        // The listener below maps each tapped child view id in a row to an action; any other id
        // does nothing.
        commentAdapter = new CommentAdapter(context, comments, new CommentAdapter.CommentActionListener() {
            @Override
            public void onItemAction(final int position, final Comment c, View v) {
                // Delete comment
                if (v.getId() == R.id.dislike) {
                    // Nothing is deleted until the user confirms in the prompt that
                    // showDeleteConfirm opens.
                    showDeleteConfirm(c.commentId);
                }
                // Edit comment
                else if (v.getId() == R.id.like) {
                    // A non-empty targetCommentId sends the next message through editComment
                    // instead of addComment. The input is prefilled with the comment's text, and
                    // the cursor is placed at its end.
                    targetCommentId = c.commentId;
                    commentInput.setText(c.commentText);
                    // Shows the keyboard for the prefilled input.
                    VideoApiHelper.toggleKeyboard(getActivity(), v);
                    commentInput.requestFocus();
                    commentInput.setSelection(c.commentText.length());
                }
                // User Profile
                else if (v.getId() == R.id.profile_pic || v.getId() == R.id.profile_name) {

                    // The sheet closes first. The author's id is then passed to dismissListener
                    // under "fb_id"; a sheet recreated by the system has none and only closes.
                    getActivity().onBackPressed();
                    Bundle b = new Bundle();
                    b.putString("fb_id", c.fbId);
                    // The listener gets the author's id only after onBackPressed has begun closing
                    // the sheet.
                    if (dismissListener != null)
                        dismissListener.onBundle(b);
                }
                // Like comment
                else if (v.getId() == R.id.like_icon) {
                    // The position is passed so that updateLikeState can replace the entry at the
                    // same index.
                    toggleLike(c, position);
                }
            }

            @Override
            public void onItemExtra(int position, Comment c, View v, View shareView) {
                // Open the replies screen
                if (v.getId() == R.id.layout_actions) {
                    // The tapped comment goes to Comment_A as the "COMMENNT_DATA_LIST" extra. The
                    // transition shares shareView under the name "profile", and the cast needs
                    // context to be the host Activity.
                    Intent mIntent = new Intent(context, Comment_A.class);
                    mIntent.putExtra("COMMENNT_DATA_LIST",c);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, shareView, "profile");

                    startActivity(mIntent, options.toBundle());

                }
            }
        }, false);

        commentList.setAdapter(commentAdapter);

        commentInput = rootView.findViewById(R.id.input);
        // check the edit text contents
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Emptying the input while not replying drops an edit target. For example, a user
                // who taps edit, clears the box and types new text gets addComment, not
                // editComment.
                if (isReplying == false && charSequence.toString().equals(""))
                    targetCommentId = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        progressBar = rootView.findViewById(R.id.progress_bar);
        sendButton = rootView.findViewById(R.id.send_button);
        // send the comment
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects null or zero-length text, so a message of spaces
                // is still sent.
                String text = commentInput.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Login state comes from the "is_login" flag in AppPrefs.prefs, false when
                    // absent.
                    boolean loggedIn = AppPrefs.prefs.getBoolean("is_login", false);
                    if (loggedIn) {
                        // Routing: no target goes to addComment. A target without isReplying goes
                        // to editComment. A target with isReplying resets the flag and goes to
                        // replyToComment.
                        if (TextUtils.isEmpty(targetCommentId)) {
                            // preprend new comment
                            addComment(videoId, userId, text);
                        } else {
                            if (isReplying == false) {
                                // editComment reads targetCommentId at call time. This has to
                                // happen before the input is cleared, because that clear fires
                                // onTextChanged with "" and, with isReplying now false, sets the
                                // target to null.
                                editComment(videoId, text);
                            } else {
                                isReplying = false;
                                replyToComment(videoId, targetCommentId, text);
                            }
                        }
                        // clear input
                        commentInput.setText(null);
                        // The progress bar stays up and the send button stays hidden until an
                        // onListLoaded in loadComments or addComment, or a failed send, swaps
                        // them back.
                        progressBar.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                        hideKeyboard(v);
                    } else {
                        // A logged-out user sees an alert and the typed text stays in the input.
                        AppPrefs.showAlert((Activity) context, context.getResources().getString(com.aliyun.svideo.base.R.string.please_login_into_the_app));
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "Please enter text!!", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Update comment list
        loadComments();

        return rootView;
    }

    @Override
    public void onDetach() {
        // Runs on every detach, which pairs the unregister with the registration made in
        // onCreateView.
        VideoApiHelper.hideKeyboard(getActivity());
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDetach();
    }

    /**
     * A liked value of "0" or null becomes action "1", and any other value becomes "0". Logged-out taps do
     * nothing. Local state changes only inside onSuccess, through updateLikeState.
     */
    public final void toggleLike(final Comment c, final int pos) {
        boolean loggedIn = AppPrefs.prefs.getBoolean("is_login", false);
        if (loggedIn) {
            // Toggle comment status
            // Get action
            final String action;
            if (c.liked == null || c.liked.equals("0"))
                action = "1";
            else
                action = "0";

            // The user id comes from "u_id" in AppPrefs.prefs and falls back to "0".
            VideoApiHelper.likeComment(getActivity(), c.commentId, AppPrefs.prefs.getString("u_id", "0"), action, new ResultListener() {
                @Override
                public void onListLoaded(ArrayList list) {

                }

                @Override
                public void onFailure(String errMsg) {

                }

                @Override
                public void onSuccess(String errMsg) {
                    // The entry changes only after the server call succeeds, so a failed like
                    // leaves the icon and count as they were.
                    if (commentAdapter != null) {
                        updateLikeState(pos, c);
                    }
                }
            });
        }
    }

    /**
     * Flips liked and moves likeCount by one. For example, "1" with count "5" becomes "0"
     * with "4". likeCount must parse as an int, and position must be a valid index into comments.
     */
    public void updateLikeState(int position, Comment c) {
        String action = c.liked;
        String log = "Like_Comment: action is " + action;
        if ("1".equals(action)) {
            action = "0";
            c.likeCount = "" + (Integer.parseInt(c.likeCount) - 1);
        } else {
            action = "1";
            c.likeCount = "" + (Integer.parseInt(c.likeCount) + 1);
        }
        // Removing and re-adding at the same index keeps the order. notifyDataSetChanged then
        // redraws every row, not only this one.
        comments.remove(position);
        c.liked = action;
        comments.add(position, c);
        log = "Like_COmment - action - " + action;
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing is removed locally. The list is refetched from onSuccess.
     */
    public final void deleteComment(String commentId) {
        // The callback reloads the whole list, so the count text also follows the server.
        VideoApiHelper.deleteComment(getActivity(), commentId, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {

            }

            @Override
            public void onFailure(String errMsg) {

            }

            @Override
            public void onSuccess(String errMsg) {
                loadComments();
                return;
            }
        });
    }

    /**
     * The target comes from the targetCommentId field, not a parameter. The callback clears the
     * field and reloads.
     */
    public final void editComment(String videoId, String text) {
        // The target is the field value as this line runs, not as the callback runs.
        VideoApiHelper.editComment(getActivity(), videoId, targetCommentId, text, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {

            }

            @Override
            public void onFailure(String errMsg) {
                // A failure brings the send button back and keeps the progress bar from hanging.
                // The input was already cleared, so the text has to be typed again.
                progressBar.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                Toast.makeText(context.getApplicationContext(), context.getString(com.aliyun.svideo.base.R.string.something_went_wrong_try_again), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String errMsg) {
                // Clearing the target before reloading makes the next send a new comment.
                targetCommentId = null;
                loadComments();
                return;
            }
        });
    }

    /**
     * Works like editComment, but the target comes in as a parameter. Success clears
     * targetCommentId and reloads; failure restores the send button and shows a toast.
     */
    public void replyToComment(String videoId, String commentId, String text) {
        VideoApiHelper.replyToComment(getActivity(), videoId, commentId, text, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {

            }

            @Override
            public void onFailure(String errMsg) {
                progressBar.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                Toast.makeText(context.getApplicationContext(), context.getString(com.aliyun.svideo.base.R.string.something_went_wrong_try_again), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String errMsg) {
                targetCommentId = null;
                loadComments();
                return;
            }
        });
    }

    /**
     * Load the list of comments
     */
    public void loadComments() {

        // The user id goes with the request and falls back to "0" when no "u_id" is stored.
        VideoApiHelper.getVideoComments(getActivity(), videoId, AppPrefs.prefs.getString("u_id", "0"), new ResultListener() {

            @Override
            public void onListLoaded(ArrayList list) {
                // Clearing and refilling keeps the same list instance that the adapter holds.
                comments.clear();
                comments.addAll(list);
                // The header count is the size of the loaded list. For example, 12 items show "12
                // comments". The count listener is not called here, only on add and on close.
                commentCountText.setText(comments.size() + " comments");
                // show comment list
                commentAdapter.setComments(comments);
                progressBar.setVisibility(View.GONE);
                // This success path is the one that restores the send button after an edit, reply
                // or delete.
                sendButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errMsg) {

            }

            @Override
            public void onSuccess(String errMsg) {

            }
        });
    }

    /**
     * Add a comment to server
     */
    public void addComment(String videoId, String userId, String text) {
        // Success arrives through onListLoaded with the created items, not through onSuccess.
        VideoApiHelper.postComment(getActivity(), videoId, userId, text, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {
                progressBar.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                // prepend comment

                for (int i = 0; i < list.size(); i++) {
                    // Each item is inserted at index 0, so a returned list [a, b] ends with b on
                    // top. Starting from 5 comments, one returned item shows "6 comments" and
                    // sends "6" to the listener.
                    comments.add(0, (Comment) list.get(i));
                    commentCountText.setText(comments.size() + " comments");
                    if (commentCountListener != null) {
                        commentCountListener.onMessage("" + comments.size());
                    }
                }
                commentAdapter.setComments(comments);

            }

            @Override
            public void onFailure(String errMsg) {
                progressBar.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                Toast.makeText(context.getApplicationContext(), context.getString(com.aliyun.svideo.base.R.string.something_went_wrong_try_again), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String errMsg) {

            }
        });

    }


    public final void hideKeyboard(View view) {
        // Returns without doing anything once the fragment is detached, since getActivity() would
        // be null.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void closeAndUpdateCount() {
        // update the comment counter
        if (commentCountListener != null) {
            // Reports the local list size, which includes comments prepended since the last load.
            commentCountListener.onMessage("" + comments.size());
        }
        getActivity().onBackPressed();
    }

    public final void showDeleteConfirm(String commentId) {
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(), getString(com.aliyun.svideo.base.R.string.confirmation), getString(com.aliyun.svideo.base.R.string.delete_prompt_message), getString(com.aliyun.svideo.crop.R.string.delete), getString(com.aliyun.svideo.base.R.string.cancel), com.aliyun.svideo.base.R.drawable.ic_alert_icon, new BottomSheetFragment.BottomSheetOptionsListener() {
            @Override
            public void onBottomSheetItemSelected(int parentPosition, int subItemPosition) {
                // Only this pair of positions deletes; any other selection closes the prompt
                // without a call.
                if (parentPosition == 5 && subItemPosition == 10) {
                    // delete the comment
                    deleteComment(commentId);
                }
            }

            // The remaining listener methods do nothing for this prompt.
            @Override
            public void onFilterClicked(String splFilter) {

            }

            @Override
            public void onDuetClicked() {

            }

            @Override
            public void onShareIconClicked(String shareAction) {

            }

            @Override
            public void onSaveVideoClicked() {

            }
        });
    }


}
