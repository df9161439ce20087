/*
 * Exercises the inbox list and the chat screen end to end under Robolectric, with the conversation
 * partner simulated by writing directly to the Firebase Realtime Database tree the app listens to.
 * Each test seeds Inbox/<owner>/<partner> entries with conversation, signs in through
 * StubServerTest's login, opens MainMenuActivity and reaches the inbox through the Profile tab. It
 * then drives the UI and checks both the rendered rows and database values read back with read.
 * The database reference, controller and activity are shared fields. clearDatabase empties the
 * Inbox and chat trees before every test and closeScreens tears the activity down after it, so no
 * test sees another's writes or screens.
 */
package app.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.galrifen.mastivideo.Main_Menu.MainMenuActivity;
import com.galrifen.mastivideo.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.chat.ui.ChatFragment;
import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;
import testsupport.StubServerTest;

/** The inbox and a chat, with the other user played by writes to the database stand-in. */
public class InboxJobsTest extends StubServerTest {

    /**
     * Root of the shared database; every seed write and every read-back in these tests is a path
     * relative to it, such as Inbox/102/103.
     */
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    /**
     * Kept so closeScreens can take the activity through pause, stop and destroy. openInbox
     * overwrites it, so when a test opens the inbox twice only the last activity is torn down
     * here.
     */
    private ActivityController<MainMenuActivity> controller;
    /**
     * The activity from the latest openInbox; openChatWith and the permission test look up the
     * fragment in its container.
     */
    private MainMenuActivity main;

    @Before
    public void clearDatabase() {
        // Both trees are removed before each test, so counts such as the two seeded conversations
        // cannot be inflated by entries left by an earlier test.
        db.child("Inbox").removeValue();
        db.child("chat").removeValue();
    }

    @After
    public void closeScreens() {
        // Stays null when a test never reaches openInbox, and then there is nothing to close.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** What the partner's app writes into owner's inbox when it sends a message. */
    private void conversation(String owner, String partner, String name, String msg, String status, long minutesAgo) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("name", name);
        entry.put("pic", "");
        entry.put("msg", msg);
        // Shifts the time back by minutesAgo minutes (60000 ms each) and formats it with the app's
        // own date format, so the inbox can read and order it. For example, 120 gives two hours
        // before now, which is older than an entry made with 60.
        entry.put("date", AppPrefs.dateFormat.format(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
        // The status is a string flag: the tests seed "0" for an unread conversation and "1" for a
        // read one.
        entry.put("status", status);
        // setValue replaces the whole entry, so a second call for the same owner and partner
        // overwrites the earlier preview instead of adding a row; the listening test relies on
        // this.
        db.child("Inbox").child(owner).child(partner).setValue(entry);
    }

    /** The database value at path, read as the app's listeners see it. */
    private Object read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand the value back, because captured
        // locals must be effectively final.
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue gives a Map for an object node and null for a missing path, which the
                // delete tests assert on.
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        // The callback is only observed once the main looper has been idled here; returning before
        // that would give the array's initial null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** The inbox, as a signed-in user opens it from the Profile tab. */
    private InboxFragment openInbox(String user) {
        login(user);
        // setup takes the activity through create, start and resume in one call.
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab index 4 is the Profile tab. Clicking its custom view goes through the app's own tab
        // click handling instead of selecting the tab directly.
        MainTabsFragment.tabLayout.getTabAt(4).getCustomView().performClick();
        // Waits for the profile's server requests to complete before its view is used.
        awaitReplies();
        // Page 4 of the pager is the profile; its profile_inbox button replaces the container's
        // content with the inbox.
        main.mainTabsFragment.pagerAdapter.getFragment(4).getView().findViewById(R.id.profile_inbox).performClick();
        awaitReplies();
        return (InboxFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View row(RecyclerView list, int pos) {
        // Gives the list a fixed 1080 by 4000 pixel size and lays it out, so view holders exist
        // for the rows that fit. A row lying beyond that height has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean showsGif(View row, int id) {
        // Lets the image load finish before the drawable is checked. A still image or a
        // placeholder is a different drawable type, so the check then gives false.
        awaitReplies();
        return ((ImageView) row.findViewById(id)).getDrawable() instanceof GifDrawable;
    }

    /** Confirms the prompt the inbox shows before a delete. */
    private static void confirm(InboxFragment inbox, int button) {
        // Idles first so the prompt, added through the inbox's child fragment manager, is attached
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first child fragment, so the prompt must be the inbox's only child fragment at
        // this point.
        DialogFragment sheet = (DialogFragment) inbox.getChildFragmentManager().getFragments().get(0);
        sheet.getDialog().findViewById(button).performClick();
        awaitReplies();
    }

    private ChatFragment openChatWith(InboxFragment inbox, int pos) {
        // The chat opens only once storage read permission is granted.
        // aChatNeedsTheStoragePermissionFirst covers the path where it is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // contentLayout is the part of the row that opens the chat; actionLayout on the same row
        // starts a delete instead.
        row(inbox.recyclerView, pos).findViewById(R.id.contentLayout).performClick();
        awaitReplies();
        return (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void inboxListsNewestFirstSearchesAndOpensAChat() {
        // Conversation 102 is two hours old and unread, while 103 is one hour old and read.
        // Newest-first order therefore puts 103 at position 0 and 102 at position 1.
        conversation("104", "102", "Ravi Kumar", "Nice dance", "0", 120);
        conversation("104", "103", "Meera Shah", "See you", "1", 60);
        InboxFragment inbox = openInbox("104");
        assertEquals(2, inbox.recyclerView.getAdapter().getItemCount());
        assertEquals("Meera Shah", text(row(inbox.recyclerView, 0), R.id.name));
        assertEquals("Nice dance", text(row(inbox.recyclerView, 1), R.id.message));
        // Ravi's unread preview stands out from its row
        View unread = row(inbox.recyclerView, 1);
        assertNotEquals(((ColorDrawable) unread.findViewById(R.id.contentLayout).getBackground()).getColor(),
                ((TextView) unread.findViewById(R.id.message)).getCurrentTextColor());

        // The query "ravi" matches the capitalised name, so matching ignores case, and only one
        // row is left.
        inbox.searchEdit.setText("ravi");
        inbox.searchButton.performClick();
        assertEquals(1, inbox.recyclerView.getAdapter().getItemCount());

        // After filtering, position 0 is the only remaining row, the conversation with 102.
        ChatFragment chat = openChatWith(inbox, 0);
        assertEquals("102", chat.receiverId);
        assertEquals("Ravi Kumar", chat.usernameText.getText().toString());
    }

    @Test
    public void chatSendsTextAndShowsBothSidesSeen() {
        conversation("103", "102", "Ravi Kumar", "Hi", "0", 5);
        ChatFragment chat = openChatWith(openInbox("103"), 0);
        chat.messageInput.setText("Hello Ravi");
        chat.rootView.findViewById(R.id.send_btn).performClick();
        awaitReplies();
        // Position 0 is the message just sent. Its status reads Sent until the partner marks it
        // seen.
        assertEquals("Sent", text(row(chat.chatList, 0), R.id.status));
        // Sending also writes the partner's inbox entry Inbox/102/103, with status "0" (unread for
        // him) and the new text as its preview.
        assertEquals("0", ((Map<?, ?>) read(db.child("Inbox/102/103"))).get("status"));
        assertEquals("Hello Ravi", ((Map<?, ?>) read(db.child("Inbox/102/103"))).get("msg"));

        // Ravi's app: his reply, and our message marked seen as he reads it.
        DatabaseReference reply = fromRavi(chat, "text", "Hello Meera", "0", AppPrefs.timestampFormat.format(new Date()));
        // Simulates the partner reading our message. updateChildren changes only status and time
        // and leaves the other fields of the message as they were.
        Map<String, Object> seen = new HashMap<>();
        seen.put("status", "1");
        seen.put("time", AppPrefs.timeFormat.format(new Date()));
        chat.chatRef.child(chat.messages.get(0).chat_id).updateChildren(seen);
        awaitReplies();
        // The sender's row switches to a label built from the seen time.
        assertTrue(text(row(chat.chatList, 0), R.id.status).startsWith("Seen at "));
        assertEquals("Hello Meera", text(row(chat.chatList, 1), R.id.message_text));
        // Having the chat open marks the partner's incoming reply as read ("1"), both on the
        // message itself and on our own inbox entry Inbox/103/102.
        assertEquals("1", ((Map<?, ?>) read(chat.chatRef.child(reply.getKey()))).get("status"));
        assertEquals("1", ((Map<?, ?>) read(db.child("Inbox/103/102"))).get("status"));
    }

    /** What Ravi's app writes into his chat with Meera: a message of type sent at timestamp. */
    private static DatabaseReference fromRavi(ChatFragment chat, String type, String text, String status, String timestamp) {
        // push makes a fresh key. It is also stored as chat_id, so the message can later be
        // addressed by that id, as the seen update does through messages.get(0).chat_id.
        DatabaseReference ref = chat.chatRef.push();
        Map<String, Object> message = new HashMap<>();
        message.put("receiver_id", "103");
        message.put("sender_id", "102");
        message.put("chat_id", ref.getKey());
        message.put("sender_name", "Ravi Kumar");
        message.put("text", text);
        message.put("pic_url", "");
        message.put("status", status);
        message.put("time", "");
        message.put("timestamp", timestamp);
        message.put("type", type);
        ref.setValue(message);
        return ref;
    }

    @Test
    public void chatShowsTheDateWhereTheDayChanges() {
        conversation("103", "102", "Ravi Kumar", "Hi", "0", 5);
        ChatFragment chat = openChatWith(openInbox("103"), 0);
        // Four messages on three days in the app's timestamp format. The second starts a new day,
        // the third shares the second's day, and the fourth, of type delete, starts another day.
        fromRavi(chat, "text", "Hi", "1", "01-03-2024 10:15:00+0530");
        fromRavi(chat, "text", "Hi", "1", "02-03-2024 10:15:00+0530");
        fromRavi(chat, "text", "Hi", "1", "02-03-2024 10:20:00+0530");
        fromRavi(chat, "delete", "Hi", "1", "03-03-2024 10:40:00+0530");
        awaitReplies();
        // Row 1 shows a date header because its day differs from row 0's, and row 2 hides it
        // because it shares row 1's day. Row 3 shows one even though its message is of type
        // delete.
        assertEquals(View.VISIBLE, row(chat.chatList, 1).findViewById(R.id.date_header).getVisibility());
        assertEquals(View.GONE, row(chat.chatList, 2).findViewById(R.id.date_header).getVisibility());
        assertEquals(View.VISIBLE, row(chat.chatList, 3).findViewById(R.id.date_header).getVisibility());
    }

    @Test
    public void aGifPickedFromGiphysTrendingListShowsInBothChats() {
        conversation("103", "102", "Ravi Kumar", "Hi", "0", 5);
        ChatFragment chat = openChatWith(openInbox("103"), 0);
        // Opens the GIF picker, whose trending list is served by the test server with three
        // entries.
        chat.rootView.findViewById(R.id.gif_btn).performClick();
        awaitReplies();
        assertEquals(3, chat.gifAdapter.getItemCount());
        assertTrue(showsGif(row(chat.gifList, 0), R.id.imgGif));
        // Tapping the second entry sends that GIF to the open chat.
        row(chat.gifList, 1).performClick();
        awaitReplies();
        // The partner's inbox preview is replaced by a fixed text instead of the GIF itself.
        assertEquals("Sent a GIF", ((Map<?, ?>) read(db.child("Inbox/102/103"))).get("msg"));
        assertTrue(showsGif(row(chat.chatList, 0), R.id.image));
        // Ravi's app: the GIF shows in his chat with Meera too
        assertTrue(showsGif(row(openChatWith(openInbox("102"), 0).chatList, 0), R.id.image));
    }

    @Test
    public void deletesNeedConfirmationAndTheLastOneEmptiesTheList() {
        conversation("104", "102", "Ravi Kumar", "Nice dance", "0", 120);
        conversation("104", "103", "Meera Shah", "See you", "1", 60);
        InboxFragment inbox = openInbox("104");
        // actionLayout is the row's delete control; it opens the confirmation prompt.
        row(inbox.recyclerView, 0).findViewById(R.id.actionLayout).performClick();
        // Cancelling must leave both conversations in place.
        confirm(inbox, R.id.txt_cancel);
        assertEquals(2, inbox.recyclerView.getAdapter().getItemCount());
        row(inbox.recyclerView, 0).findViewById(R.id.actionLayout).performClick();
        // Confirming deletes row 0, the newer conversation with 103.
        confirm(inbox, R.id.txt_apply);
        assertNull(read(db.child("Inbox/104/103")));
        assertEquals(1, inbox.recyclerView.getAdapter().getItemCount());

        // A long press starts selection mode, whose title shows how many rows are selected.
        row(inbox.recyclerView, 0).findViewById(R.id.contentLayout).performLongClick();
        assertEquals("Selected :1", inbox.selectedTitle.getText().toString());
        inbox.deleteIcon.performClick();
        confirm(inbox, R.id.txt_apply);
        // With its last child gone, the whole Inbox/104 node reads as null.
        assertNull(read(db.child("Inbox/104")));
        assertEquals(0, inbox.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, inbox.rootView.findViewById(R.id.placeholderContainer).getVisibility());
    }

    @Test
    public void afterADeleteTheInboxStopsListeningWhileAChatIsOpen() {
        conversation("104", "102", "Ravi Kumar", "Nice dance", "0", 120);
        conversation("104", "103", "Meera Shah", "See you", "1", 60);
        InboxFragment inbox = openInbox("104");
        // Deletes the conversation with 103 first, so that the delete path has run before the chat
        // opens.
        row(inbox.recyclerView, 0).findViewById(R.id.actionLayout).performClick();
        confirm(inbox, R.id.txt_apply);
        // Position 0 is now the remaining conversation with 102.
        openChatWith(inbox, 0);
        // Meera writes again while the chat with Ravi is open
        conversation("104", "103", "Meera Shah", "Back again", "0", 0);
        // Delivers the database change. An inbox that still listened would add the 103
        // conversation back as a second item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, inbox.items.size());
    }

    @Test
    public void aChatNeedsTheStoragePermissionFirst() {
        conversation("104", "102", "Ravi Kumar", "Nice dance", "0", 120);
        InboxFragment inbox = openInbox("104");
        // With no storage permission granted, the click must not open the chat.
        row(inbox.recyclerView, 0).findViewById(R.id.contentLayout).performClick();
        assertEquals(inbox, main.getSupportFragmentManager().findFragmentById(R.id.container));
        // Masking keeps only the low 16 bits, because the code recorded for a request made from a
        // fragment can carry bits above them.
        assertEquals(789, shadowOf(main).getLastRequestedPermission().requestCode & 0xffff);
    }
}
