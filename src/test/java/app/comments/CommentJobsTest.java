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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.profile.ProfileFragment;
import stubserver.StubState;
import testsupport.StubServerTest;

/** C1-C7: the comments sheet of a video, its rows and the reply screen. */
public class CommentJobsTest extends StubServerTest {
    private WatchVideos_F watch;

    /** Opens a video and taps its comment icon, as a signed-in user does. */
    private CommentFragment openSheet(String userId, String videoId) {
        openVideo(userId, videoId);
        videoRow().findViewById(R.id.comment_layout).performClick();
        awaitReplies();
        return (CommentFragment) watch.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void openVideo(String userId, String videoId) {
        login(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchVideos_F.class).putExtra("video_id", videoId);
        watch = Robolectric.buildActivity(WatchVideos_F.class, intent).setup().get();
        awaitReplies();
    }

    private View videoRow() {
        RecyclerView list = watch.findViewById(R.id.videoList);
        layout(list);
        awaitReplies();
        layout(list);
        return list.getChildAt(0);
    }

    private static View row(CommentFragment sheet, int i) {
        layout(sheet.commentList);
        return sheet.commentList.getChildAt(i);
    }

    private static View reply(CommentFragment sheet, int i) {
        return ((RecyclerView) row(sheet, i).findViewById(R.id.reply_list)).getChildAt(0);
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void confirm() {
        awaitReplies();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_apply).performClick();
        awaitReplies();
    }

    private StubState.Comment stored(String text) {
        synchronized (server.state()) {
            return server.state().comments.values().stream().filter(c -> c.comments.equals(text)).findFirst().orElse(null);
        }
    }

    @Test
    public void c1ListsCommentsNewestFirstWithTheirReplies() {
        openVideo("103", "1");
        assertEquals("2", text(videoRow(), R.id.txt_comment)); // the row counts as the sheet does: no replies
        CommentFragment sheet = openSheet("103", "1");
        assertEquals("2 comments", sheet.commentCountText.getText().toString());
        assertEquals("Teach me please", text(row(sheet, 0), R.id.message));
        assertEquals("Ravi Kumar", text(row(sheet, 1), R.id.profile_name));
        assertEquals("1 Likes", text(row(sheet, 1), R.id.like_count));
        assertEquals("Thank you!", text(reply(sheet, 1), R.id.message));
    }

    @Test
    public void c2PostedCommentIsPrependedAndCounted() {
        CommentFragment sheet = openSheet("103", "1");
        sheet.commentInput.setText("Lovely");
        sheet.sendButton.performClick();
        awaitReplies();
        assertEquals("103", stored("Lovely").fbId);
        assertEquals("3 comments", sheet.commentCountText.getText().toString());
        assertEquals("Lovely", text(row(sheet, 0), R.id.message));
        assertEquals("3", text(videoRow(), R.id.txt_comment));
    }

    @Test
    public void c3ReplyScreenPostsUnderTheCommentAndRefreshesTheSheet() {
        CommentFragment sheet = openSheet("103", "1");
        row(sheet, 1).findViewById(R.id.layout_actions).performClick();
        Comment_A screen = Robolectric.buildActivity(Comment_A.class, shadowOf(watch).getNextStartedActivity()).setup().get();
        ReplyFragment replies = (ReplyFragment) screen.getSupportFragmentManager().findFragmentById(R.id.parent_layout);
        assertEquals("@Ravi", replies.hintInput.getText().toString());
        replies.replyInput.setText("Me too");
        replies.sendButton.performClick();
        awaitReplies();
        awaitReplies();
        assertEquals("1", stored("Me too").parentId);
        assertTrue(screen.isFinishing());
        assertEquals("View 1 Replies", text(row(sheet, 1), R.id.view_replies));
    }

    @Test
    public void c4EditOwnComment() {
        CommentFragment sheet = openSheet("101", "2");
        row(sheet, 0).findViewById(R.id.like).performClick();
        assertEquals("So true", sheet.commentInput.getText().toString());
        sheet.commentInput.setText("So very true");
        sheet.sendButton.performClick();
        awaitReplies();
        assertEquals("4", stored("So very true").id);
        assertEquals("So very true", text(row(sheet, 0), R.id.message));
    }

    @Test
    public void c5DeleteOwnCommentAfterConfirm() {
        CommentFragment sheet = openSheet("101", "2");
        row(sheet, 0).findViewById(R.id.dislike).performClick();
        confirm();
        assertEquals(null, stored("So true"));
        assertEquals("0 comments", sheet.commentCountText.getText().toString());
    }

    @Test
    public void c6LikeACommentAndAReply() {
        CommentFragment sheet = openSheet("103", "1");
        row(sheet, 1).findViewById(R.id.like_icon).performClick();
        awaitReplies();
        assertEquals("2 Likes", text(row(sheet, 1), R.id.like_count));
        reply(sheet, 1).findViewById(R.id.like_icon).performClick();
        awaitReplies();
        assertEquals("1 Likes", text(reply(sheet, 1), R.id.like_count));
        synchronized (server.state()) {
            assertTrue(server.state().commentLikes.get("1").contains("103"));
            assertTrue(server.state().commentLikes.get("2").contains("103"));
        }
    }

    @Test
    public void c7CommenterNameOpensTheProfile() {
        CommentFragment sheet = openSheet("103", "1");
        row(sheet, 1).findViewById(R.id.profile_name).performClick();
        awaitReplies();
        Fragment profile = watch.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(profile instanceof ProfileFragment);
        assertEquals("102", profile.getArguments().getString("user_id"));
    }

    @Test
    public void emptyCommentOnlyToastsAndAnotherUsersCommentStays() {
        CommentFragment sheet = openSheet("101", "1");
        sheet.sendButton.performClick();
        assertEquals("Please enter text!!", ShadowToast.getTextOfLatestToast());

        row(sheet, 0).findViewById(R.id.dislike).performClick();
        confirm();
        assertFalse(stored("Teach me please") == null);
        assertEquals("Teach me please", text(row(sheet, 0), R.id.message));
        assertEquals("2 comments", sheet.commentCountText.getText().toString());
    }
}
