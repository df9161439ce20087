/*
 * Robolectric tests that drive the comment sheet of WatchVideos_F against the stub server from
 * StubServerTest. Each test signs in a user, opens a video by id, taps its comment icon and then
 * works the sheet's rows and inputs or the Comment_A reply screen. awaitReplies is called after
 * every tap that reaches the server and before views are measured and read. Results are checked
 * both on screen and in server.state(), which is read under its own lock. Several tests change the
 * stored state mid-test and check that the sheet gives back its send button and shows the failure
 * toast.
 */
package app.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.mastivideo.Comments.Comment_A;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.WatchVideos.WatchVideos_F;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.profile.ProfileFragment;
import stubserver.StubState;
import testsupport.StubServerTest;

/** The comments sheet of a video, its rows and the reply screen. */
public class CommentJobsTest extends StubServerTest {
    private WatchVideos_F watch;
    private ActivityController<WatchVideos_F> controller;

    /** Opens a video and taps its comment icon, as a signed-in user does. */
    private CommentFragment openSheet(String userId, String videoId) {
        openVideo(userId, videoId);
        videoRow().findViewById(R.id.comment_layout).performClick();
        awaitReplies();
        // The sheet is looked up in the container slot, so this cast fails if a different fragment
        // sits there.
        return (CommentFragment) watch.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void openVideo(String userId, String videoId) {
        login(userId);
        // video_id picks the video that WatchVideos_F opens and whose row is read below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchVideos_F.class).putExtra("video_id", videoId);
        controller = Robolectric.buildActivity(WatchVideos_F.class, intent).setup();
        watch = controller.get();
        awaitReplies();
    }

    private View videoRow() {
        RecyclerView list = watch.findViewById(R.id.videoList);
        // Rows exist only after a measure and layout pass. The second pass, after awaitReplies,
        // picks up data that arrived in between.
        layout(list);
        awaitReplies();
        layout(list);
        return list.getChildAt(0);
    }

    private static View row(CommentFragment sheet, int i) {
        layout(sheet.commentList);
        // Rows are taken by their position after a fixed 480 by 800 layout, so index 0 is the
        // first comment shown.
        return sheet.commentList.getChildAt(i);
    }

    private static View reply(CommentFragment sheet, int i) {
        // Takes the first reply row from the nested reply list inside comment row i.
        return ((RecyclerView) row(sheet, i).findViewById(R.id.reply_list)).getChildAt(0);
    }

    private static void layout(View v) {
        // EXACTLY specs give the list a real size, so the RecyclerView creates child views to
        // read.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void confirm() {
        awaitReplies();
        // Waits so the dialog exists, confirms through its txt_apply button, then waits again for
        // the server's answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_apply).performClick();
        awaitReplies();
    }

    private String failed() {
        return watch.getString(R.string.something_went_wrong_try_again);
    }

    private StubState.Comment stored(String text) {
        // The stub server's state is locked while it is read here.
        synchronized (server.state()) {
            // Returns the first stored comment whose text matches exactly, or null when none does.
            // A deleted comment therefore reads as null.
            return server.state().comments.values().stream().filter(c -> c.comments.equals(text)).findFirst().orElse(null);
        }
    }

    @Test
    public void listsCommentsNewestFirstWithTheirReplies() {
        openVideo("103", "1");
        assertEquals("2", text(videoRow(), R.id.txt_comment)); // the row counts as the sheet does: no replies
        CommentFragment sheet = openSheet("103", "1");
        // The sheet's count covers only top-level comments: video 1 has two comments, and its
        // reply is not counted.
        assertEquals("2 comments", sheet.commentCountText.getText().toString());
        assertEquals("Teach me please", text(row(sheet, 0), R.id.message));
        assertEquals("Ravi Kumar", text(row(sheet, 1), R.id.profile_name));
        assertEquals("1 Likes", text(row(sheet, 1), R.id.like_count));
        assertEquals("Thank you!", text(reply(sheet, 1), R.id.message));
    }

    @Test
    public void postedCommentIsPrependedAndCounted() {
        CommentFragment sheet = openSheet("103", "1");
        sheet.commentInput.setText("Lovely");
        sheet.sendButton.performClick();
        awaitReplies();
        // fbId shows that the comment was stored under the signed-in user 103.
        assertEquals("103", stored("Lovely").fbId);
        assertEquals("3 comments", sheet.commentCountText.getText().toString());
        assertEquals("Lovely", text(row(sheet, 0), R.id.message));
        // The video row's own count also follows the new comment, going from 2 to 3.
        assertEquals("3", text(videoRow(), R.id.txt_comment));
    }

    @Test
    public void replyScreenPostsUnderTheCommentAndRefreshesTheSheet() {
        CommentFragment sheet = openSheet("103", "1");
        // layout_actions starts the reply screen as a new activity, which the test builds from the
        // captured intent.
        row(sheet, 1).findViewById(R.id.layout_actions).performClick();
        Comment_A screen = Robolectric.buildActivity(Comment_A.class, shadowOf(watch).getNextStartedActivity()).setup().get();
        ReplyFragment replies = (ReplyFragment) screen.getSupportFragmentManager().findFragmentById(R.id.parent_layout);
        // The hint names the commenter prefixed with "@".
        assertEquals("@Ravi", replies.hintInput.getText().toString());
        replies.replyInput.setText("Me too");
        replies.sendButton.performClick();
        awaitReplies();
        // Waits twice so that both the reply post and the sheet's refresh that follows it have
        // been answered.
        awaitReplies();
        // The reply is stored under comment id 1, the comment in row 1.
        assertEquals("1", stored("Me too").parentId);
        assertTrue(screen.isFinishing());
        assertEquals("View 1 Replies", text(row(sheet, 1), R.id.view_replies));
    }

    @Test
    public void editOwnComment() {
        CommentFragment sheet = openSheet("101", "2");
        // On the owner's own comment, the like view starts an edit that copies the comment's text
        // into the input.
        row(sheet, 0).findViewById(R.id.like).performClick();
        assertEquals("So true", sheet.commentInput.getText().toString());
        sheet.commentInput.setText("So very true");
        sheet.sendButton.performClick();
        awaitReplies();
        // The edited text keeps id 4, so the stored comment was changed rather than a new one
        // added.
        assertEquals("4", stored("So very true").id);
        assertEquals("So very true", text(row(sheet, 0), R.id.message));
    }

    @Test
    public void deleteOwnCommentAfterConfirm() {
        CommentFragment sheet = openSheet("101", "2");
        // On the owner's own comment, dislike asks for a delete, which goes ahead only after
        // confirm.
        row(sheet, 0).findViewById(R.id.dislike).performClick();
        confirm();
        assertEquals(null, stored("So true"));
        assertEquals("0 comments", sheet.commentCountText.getText().toString());
    }

    @Test
    public void likeACommentAndAReply() {
        CommentFragment sheet = openSheet("103", "1");
        row(sheet, 1).findViewById(R.id.like_icon).performClick();
        awaitReplies();
        assertEquals("2 Likes", text(row(sheet, 1), R.id.like_count));
        reply(sheet, 1).findViewById(R.id.like_icon).performClick();
        awaitReplies();
        assertEquals("1 Likes", text(reply(sheet, 1), R.id.like_count));
        // Likes are kept per comment id: "1" is the comment and "2" is its reply, and each now
        // holds 103.
        synchronized (server.state()) {
            assertTrue(server.state().commentLikes.get("1").contains("103"));
            assertTrue(server.state().commentLikes.get("2").contains("103"));
        }
    }

    @Test
    public void commenterNameOpensTheProfile() {
        CommentFragment sheet = openSheet("103", "1");
        row(sheet, 1).findViewById(R.id.profile_name).performClick();
        awaitReplies();
        Fragment profile = watch.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(profile instanceof ProfileFragment);
        // The profile opens for 102, the writer of the comment in row 1.
        assertEquals("102", profile.getArguments().getString("user_id"));
    }

    @Test
    public void emptyCommentOnlyToastsAndAnotherUsersCommentStays() {
        CommentFragment sheet = openSheet("101", "1");
        // An empty input only shows a toast and sends nothing.
        sheet.sendButton.performClick();
        assertEquals("Please enter text!!", ShadowToast.getTextOfLatestToast());

        // User 101 does not own row 0's comment, so the delete is refused, and both the comment
        // and the count of 2 stay.
        row(sheet, 0).findViewById(R.id.dislike).performClick();
        confirm();
        assertFalse(stored("Teach me please") == null);
        assertEquals("Teach me please", text(row(sheet, 0), R.id.message));
        assertEquals("2 comments", sheet.commentCountText.getText().toString());
    }

    @Test
    public void refusedCommentAndEditGiveTheSendButtonBack() {
        CommentFragment sheet = openSheet("103", "1");
        synchronized (server.state()) {
            server.state().videos.get("1").allowComments = "false"; // the owner turns comments off meanwhile
        }
        sheet.commentInput.setText("Lovely");
        sheet.sendButton.performClick();
        awaitReplies();
        assertEquals(null, stored("Lovely"));
        // After the refused post, the send button is back and the progress bar is hidden.
        assertEquals(View.VISIBLE, sheet.sendButton.getVisibility());
        assertEquals(View.GONE, sheet.progressBar.getVisibility());
        assertEquals(failed(), ShadowToast.getTextOfLatestToast());

        // Starts editing comment 3 in row 0, then removes it on the server so that the edit fails.
        row(sheet, 0).findViewById(R.id.like).performClick();
        synchronized (server.state()) {
            server.state().comments.remove("3"); // deleted from another device meanwhile
        }
        sheet.commentInput.setText("Teach me now");
        sheet.sendButton.performClick();
        awaitReplies();
        assertEquals(View.VISIBLE, sheet.sendButton.getVisibility());
        // Two toasts in all: one for the refused comment and one for the failed edit.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void rowReusedForASingleReplyCommentHidesTheRepliesButton() {
        synchronized (server.state()) {
            // Adds two replies from 102 under comment 3 before the sheet opens.
            for (String text : new String[]{"Sure", "Me too"}) {
                StubState.Comment c = new StubState.Comment();
                c.id = server.state().newId();
                c.videoId = "1";
                c.fbId = "102";
                c.comments = text;
                c.created = "2024-03-01 14:00:00";
                c.parentId = "3";
                server.state().comments.put(c.id, c);
            }
        }
        CommentFragment sheet = openSheet("103", "1");
        assertEquals("View 1 Replies", text(row(sheet, 0), R.id.view_replies));
        // After the delete, the next comment takes row 0, and its reused row must not keep the
        // earlier replies button.
        row(sheet, 0).findViewById(R.id.dislike).performClick();
        confirm();
        assertEquals("Great moves!", text(row(sheet, 0), R.id.message));
        assertEquals(View.GONE, row(sheet, 0).findViewById(R.id.view_replies).getVisibility());
    }

    @Test
    public void recreatedReplyScreenHasOneCopyAndReportsARefusedReply() {
        CommentFragment sheet = openSheet("103", "1");
        row(sheet, 1).findViewById(R.id.layout_actions).performClick();
        // recreate() rebuilds the reply screen. A back stack of one shows that the reply fragment
        // was not added a second time.
        Comment_A screen = Robolectric.buildActivity(Comment_A.class, shadowOf(watch).getNextStartedActivity()).setup().recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        ReplyFragment replies = (ReplyFragment) screen.getSupportFragmentManager().findFragmentById(R.id.parent_layout);
        assertEquals("@Ravi", replies.hintInput.getText().toString());
        synchronized (server.state()) {
            server.state().comments.remove("1"); // its writer deleted it meanwhile
        }
        replies.replyInput.setText("Me too");
        replies.sendButton.performClick();
        awaitReplies();
        // A refused reply keeps the screen open with its send button back.
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, replies.sendButton.getVisibility());
        assertEquals(failed(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedSheetClosesOnACommenterNameTap() {
        openSheet("103", "1");
        // Recreating the watch screen restores the sheet in the container, along with its rows.
        watch = controller.recreate().get();
        awaitReplies();
        CommentFragment sheet = (CommentFragment) watch.getSupportFragmentManager().findFragmentById(R.id.container);
        row(sheet, 1).findViewById(R.id.profile_name).performClick();
        awaitReplies();
        // In the recreated sheet, the name tap closes the sheet instead of opening a profile,
        // leaving the container empty.
        assertEquals(null, watch.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
