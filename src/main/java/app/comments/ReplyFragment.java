/*
 * Shows one parent comment in a bottom sheet and posts a single reply to it. The two-argument
 * constructor makes that parent the only item of parentComments. The adapter shows that item, and
 * onCreateView takes the "@" hint and replyToCommentId from it. Send passes the text to
 * submitReply, which on success clears the target and calls dismissListener with an empty bundle.
 * onCreate makes the host window's status bar black, and closing through a button or a successful
 * reply makes it transparent again.
 */
package app.comments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.aliyun.svideo.base.customDialog.NoInternetConnectionDialog;
import com.aliyun.svideo.base.utils.BaseUtils;

import app.profile.ProfileFragment;
import app.common.BundleListener;
import app.common.ResultListener;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

import java.util.ArrayList;

/**
 * The replies screen for a single comment
 */
public class ReplyFragment extends BottomSheetFragment {

    public Context context;
    public View rootView;
    /**
     * The host activity's window, captured in onCreate. setTransparentStatusBar does nothing while
     * it is null.
     */
    public Window window;
    public FrameLayout closeContainer;
    public EditText replyInput, hintInput;
    public TextView headerText;
    public RecyclerView replyList;
    public ProgressBar progressBar;
    public ImageButton sendButton;

    public ReplyAdapter replyAdapter;
    /**
     * Filled only by the two-argument constructor. onCreateView reads its first item, so the sheet
     * needs that constructor.
     */
    public ArrayList<Comment> parentComments;

    public String userId, videoId;
    /**
     * Set from the parent comment at the end of onCreateView and cleared after a successful reply.
     */
    public String replyToCommentId;

    public BundleListener dismissListener;

    public ReplyFragment() {
    }

    @SuppressLint("ValidFragment")
    public ReplyFragment(Comment parentComm, BundleListener dismissListener) {
        // The listener is called without a null check on close and after a successful reply, so it
        // must be non-null.
        this.dismissListener = dismissListener;
        parentComments = new ArrayList<>();
        parentComments.add(parentComm);
    }

    public boolean isPosting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reply, container, false);
        context = getContext();

        closeContainer = rootView.findViewById(R.id.close_container);
        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status bar is reset before the listener runs, because the listener may
                // remove this sheet.
                setTransparentStatusBar();
                dismissListener.onBundle(new Bundle());
            }
        });
        rootView.findViewById(com.aliyun.svideo.music.R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTransparentStatusBar();
                dismissListener.onBundle(new Bundle());
            }
        });

        // collect parameters
        Bundle b = getArguments();
        // Read from the "video_id" and "user_id" arguments; both stay null without an arguments
        // bundle.
        if (b != null) {
            videoId = b.getString("video_id");
            userId = b.getString("user_id");
        }

        headerText = rootView.findViewById(R.id.comments_count);
        headerText.setText("" + context.getResources().getString(com.aliyun.svideo.base.R.string.replies));

        replyList = rootView.findViewById(R.id.comments_list);
        /*** recycle settings
         * setHasFixedSize should be false for dynamic data
         */
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        replyList.setLayoutManager(layoutManager);
        replyList.setHasFixedSize(false);


        // Any action from a row opens the commenter's profile; the view that was tapped is not
        // checked.
        replyAdapter = new ReplyAdapter(context, parentComments, new ReplyAdapter.ReplyActionListener() {
            @Override
            public void onReplyAction(final int position, final Comment c, final View v) {

                // Offline, only the dialog is shown and no navigation happens.
                if (!BaseUtils.isNetworkConnected(getActivity())) {
                    new NoInternetConnectionDialog().showNoInternetDialog(getActivity());
                } else {
                    Fragment fragment = new ProfileFragment(new BundleListener() {
                        @Override
                        public void onBundle(Bundle data1) {
                        }
                    });
                    // open the commenter's profile
                    FragmentTransaction transaction1 = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction1.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                    Bundle bundle1 = new Bundle();
                    // The name joins first and last name with a space, so "Ann" and "Lee" become
                    // "Ann Lee".
                    bundle1.putString("user_id", c.fbId);
                    bundle1.putString("user_name", c.firstName + " " + c.lastName);
                    bundle1.putString("user_pic", c.profilePic);
                    fragment.setArguments(bundle1);
                    // Going back pops this transaction and returns from the profile to the
                    // replies.
                    transaction1.addToBackStack("Profile_page_on_Sub_comment");
                    transaction1.replace(R.id.parent_layout, fragment).commit();
                    hideKeyboard(v);
                }
            }

        }, false);

        replyList.setAdapter(replyAdapter);

        replyInput = rootView.findViewById(R.id.input);
        // check the edit text contents
        replyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        progressBar = rootView.findViewById(R.id.progress_bar);
        sendButton = rootView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = replyInput.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    boolean loggedIn = AppPrefs.prefs.getBoolean("is_login", false);
                    if (loggedIn) {
                        // Without a target nothing is sent, but the input is still cleared and the
                        // progress bar shown.
                        if (!TextUtils.isEmpty(replyToCommentId)) {
                            submitReply(videoId, replyToCommentId, text);
                        }
                        // clear input
                        replyInput.setText(null);
                        // Only onFailure brings the send button back; a success closes the sheet
                        // instead.
                        progressBar.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                        hideKeyboard(v);
                    } else {
                        AppPrefs.showAlert((Activity) context, context.getResources().getString(com.aliyun.svideo.base.R.string.please_login_into_the_app));
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "Please enter text!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        hintInput = rootView.findViewById(R.id.hint);
        // The hint names the parent's author, for example "@Ann".
        hintInput.setText("@" + parentComments.get(0).firstName);
        hintInput.setVisibility(View.VISIBLE);
        replyToCommentId = parentComments.get(0).commentId;
        // Opens the keyboard and focuses the input so the user can type the reply at once.
        VideoApiHelper.toggleKeyboard(getActivity(), rootView);
        replyInput.requestFocus();

        return rootView;
    }

    @Override
    public void onDetach() {
        // Hides the keyboard that onCreateView opened.
        VideoApiHelper.hideKeyboard(getActivity());
        super.onDetach();
    }

    /**
     * Does nothing when onCreate has not stored a window or when the API level is below 21, where
     * these status bar calls are unavailable.
     */
    public final void setTransparentStatusBar() {
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Lays the content out under the status bar so the transparent bar shows the
                // content behind it.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window belongs to the host activity, so these flags stay after the sheet closes
        // until setTransparentStatusBar changes them.
        window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(getContext().getResources().getColor(R.color.black));
        }

    }


    public void submitReply(String videoId, String commentId, String text) {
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
                // Clears the target before closing, so a second tap on send would not post the
                // same reply again.
                replyToCommentId = null;
                dismissListener.onBundle(new Bundle());
                setTransparentStatusBar();
                return;
            }
        });
    }


    /**
     * Returns without doing anything once the fragment is detached, since getActivity() would be
     * null.
     */
    public final void hideKeyboard(View view) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
