/*
 * Runs a one-to-one chat screen on Firebase Realtime Database. onCreateView resolves the partner
 * and the shared conversation node, then wires the message list, the send button and a GIF picker.
 * onStart attaches a listener that redraws the whole list on every change and marks the partner's
 * messages seen, and onStop detaches it. The send button and the picker both go through
 * sendMessage, which writes one pushed message plus both inbox entries. Partner details come from
 * the arguments or, when the name is missing, from loadPartner, which redraws the header and rows.
 */
package app.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.mastivideo.Chat.Chat_GetSet;
import com.galrifen.mastivideo.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import app.base.ui.BaseFragment;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.ResultListener;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Chat with one user (args user_id, user_name, user_pic). Both sides share the messages under
 * chat/<conversation id>, where the id joins the two user ids in sorted order. Every send also
 * writes both users' Inbox/<uid>/<partner id> entries ({name, pic, msg, date, status}): the
 * sender's read ("1"), the receiver's unread ("0"). While open, the partner's messages are marked
 * seen (status "1" at time) and this user's inbox entry read.
 */
public class ChatFragment extends BaseFragment {
    /** Id of the image message being uploaded, "none" when there is none. */
    public static String sentChatId = "none";
    /** Id of the audio message being uploaded, "none" when there is none. */
    public static String pendingChatId = "none";
    /** Giphy API key for the GIF picker's trending call; none is set here. */
    public static String giphyApiKey = "";

    public BundleListener listener;
    public Context context;
    public View rootView;
    /**
     * senderId is this user's stored u_id; receiverId and receiverName come from the arguments.
     */
    public String senderId, receiverId, receiverName;
    /** The partner's picture, shown on the partner's rows. */
    public String avatarUrl;

    public TextView usernameText;
    public ImageView avatarImage;
    public EditText messageInput;
    public RecyclerView chatList, gifList;
    public ProgressBar progressBar;

    /**
     * Backing lists of the two adapters, refilled in place so each adapter keeps the same list
     * reference.
     */
    public ArrayList<Chat_GetSet> messages = new ArrayList<>();
    public ArrayList<String> gifIds = new ArrayList<>();
    public ChatAdapter chatAdapter;
    public GifAdapter gifAdapter;

    /**
     * rootRef is the database root used for Inbox writes, chatRef is this conversation's node, and
     * chatListener is the listener currently attached to chatRef, kept so onStop can remove it.
     */
    public DatabaseReference rootRef;
    public DatabaseReference chatRef;
    public ValueEventListener chatListener;

    /**
     * Empty constructor for re-creation by the framework; listener stays null then, so onDestroy
     * reports nothing.
     */
    public ChatFragment() {
    }

    public ChatFragment(BundleListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        context = getContext();
        Bundle args = getArguments();
        if (args != null) {
            receiverId = args.getString("user_id");
            receiverName = args.getString("user_name");
            avatarUrl = args.getString("user_pic");
        }
        // A missing u_id falls back to an empty id.
        senderId = AppPrefs.prefs.getString("u_id", "");
        rootRef = FirebaseDatabase.getInstance().getReference();
        // The ids are compared as strings, not numbers, so both sides build the same key: for ids
        // "12" and "7", '1' sorts before '7' and the node is "12-7" from either side.
        chatRef = rootRef.child("chat").child(senderId.compareTo(receiverId) < 0 ? senderId + "-" + receiverId : receiverId + "-" + senderId);

        usernameText = rootView.findViewById(R.id.username);
        avatarImage = rootView.findViewById(R.id.profile_pic);
        progressBar = rootView.findViewById(R.id.progress_bar);
        messageInput = rootView.findViewById(R.id.message_input);
        showPartner();
        // A chat opened from a push carries only the partner's id; the rest comes from the server.
        if (TextUtils.isEmpty(receiverName)) {
            loadPartner();
        }

        rootView.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before going back so it does not stay open over the
                // previous screen.
                VideoApiHelper.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        chatList = rootView.findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // stackFromEnd anchors the rows at the bottom, so a short conversation sits next to the
        // input.
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        // The adapter gets this fragment and senderId; its click and long-click listeners do
        // nothing.
        chatAdapter = new ChatAdapter(messages, senderId, context, this, new ChatAdapter.MessageClickListener() {
            @Override
            public void onMessageClick(Chat_GetSet chatMessage, View view) {
            }
        }, new ChatAdapter.ChatItemListener() {
            @Override
            public void onItemLongClick(int position, Chat_GetSet chat, View view) {
            }

            @Override
            public void onItemClick(int position, Chat_GetSet chat, View view) {
            }
        });
        chatList.setAdapter(chatAdapter);

        rootView.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // The input is cleared before the send, and text that trims to empty sends
                    // nothing.
                    messageInput.setText(null);
                    sendMessage("text", text, "");
                }
            }
        });

        gifList = rootView.findViewById(R.id.gif_list);
        gifList.setLayoutManager(new GridLayoutManager(context, 3));
        gifAdapter = new GifAdapter(context, gifIds, new GifAdapter.GifClickListener() {
            @Override
            public void onGifClick(String gifId) {
                // Picking a GIF closes the picker and sends a message with empty text and the GIF
                // id in pic_url.
                gifList.setVisibility(View.GONE);
                sendMessage("gif", "", gifId);
            }
        });
        gifList.setAdapter(gifAdapter);
        rootView.findViewById(R.id.gif_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gifList.getVisibility() == View.VISIBLE) {
                    gifList.setVisibility(View.GONE);
                } else {
                    gifList.setVisibility(View.VISIBLE);
                    // Trending GIFs load the first time the picker opens; a load that returned no
                    // ids is tried again on the next opening.
                    if (gifIds.isEmpty()) {
                        loadGifs();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: the listener is attached on every start and removed on every stop, so
        // partner messages are only marked seen while the fragment is started.
        loadMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (chatListener != null) {
            chatRef.removeEventListener(chatListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            // Tells the host with an empty Bundle that the chat has closed.
            listener.onBundle(new Bundle());
        }
    }

    public final void showPartner() {
        usernameText.setText(receiverName);
        // The server may send the literal text "null"; then, as on empty, the picture view is left
        // as it is.
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equalsIgnoreCase("null")) {
            Picasso.get().load(avatarUrl).placeholder(app.pnd.adshandler.R.drawable.ic_default_user_icon).into(avatarImage);
        }
    }

    /**
     * Reads the partner's name and picture from p=get_user_data.
     */
    public final void loadPartner() {
        VideoApiHelper.getUserData(getActivity(), receiverId, new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {
            }

            @Override
            public void onFailure(String errMsg) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The reply's msg array holds the user as its first object.
                    JSONObject user = new JSONObject(response).getJSONArray("msg").getJSONObject(0);
                    // Trimming drops the joining space when a part is missing, e.g. "Ann" and ""
                    // give "Ann".
                    receiverName = (user.optString("first_name") + " " + user.optString("last_name")).trim();
                    avatarUrl = user.optString("profile_pic");
                    // The reply can land after the fragment is detached, so views are touched only
                    // while it is added; the adapter is refreshed because avatarUrl has changed.
                    if (isAdded()) {
                        showPartner();
                        chatAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A reply that does not parse leaves the header as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the conversation and keeps it current. Each snapshot rebuilds the list in key order,
     * which is send order.
     */
    public final void loadMessages() {
        chatListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each snapshot holds the whole conversation, so the list is rebuilt rather than
                // appended to.
                messages.clear();
                boolean unseen = false;
                for (DataSnapshot child : snapshot.getChildren()) {
                    Chat_GetSet chat = child.getValue(Chat_GetSet.class);
                    // Children that do not map to Chat_GetSet are skipped.
                    if (chat == null) {
                        continue;
                    }
                    messages.add(chat);
                    // Only the partner's unseen messages are marked. The updateChildren write
                    // fires this listener again, and on that pass their status is "1", so marking
                    // stops after one round.
                    if (receiverId.equals(chat.sender_id) && !"1".equals(chat.status)) {
                        HashMap<String, Object> seen = new HashMap<>();
                        seen.put("status", "1");
                        seen.put("time", AppPrefs.timeFormat.format(new Date()));
                        child.getRef().updateChildren(seen);
                        unseen = true;
                    }
                }
                if (unseen) {
                    // This user's inbox entry turns read only when this pass marked something, so
                    // an already-read conversation causes no inbox write.
                    rootRef.child("Inbox").child(senderId).child(receiverId).child("status").setValue("1");
                }
                progressBar.setVisibility(View.GONE);
                chatAdapter.notifyDataSetChanged();
                if (!messages.isEmpty()) {
                    // Every change scrolls to the newest message.
                    chatList.scrollToPosition(messages.size() - 1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancel the list keeps what it last showed.
                progressBar.setVisibility(View.GONE);
            }
        };
        chatRef.addValueEventListener(chatListener);
    }

    /**
     * Stores one message (type "text" with text, or "gif" with the GIF id in pic_url) and updates
     * both inbox entries.
     */
    public final void sendMessage(String type, String text, String picUrl) {
        // push creates a child with a generated, time-ordered key, which doubles as chat_id; the
        // listener's key order therefore follows send order.
        DatabaseReference messageRef = chatRef.push();
        Date now = new Date();
        String timestamp = AppPrefs.timestampFormat.format(now);
        String date = AppPrefs.dateFormat.format(now);
        // f_name and l_name are joined; if both are empty, " " trims to "" and u_name is used
        // instead.
        String senderName = (AppPrefs.prefs.getString("f_name", "") + " " + AppPrefs.prefs.getString("l_name", "")).trim();
        if (senderName.isEmpty()) {
            senderName = AppPrefs.prefs.getString("u_name", "");
        }

        HashMap<String, Object> message = new HashMap<>();
        message.put("receiver_id", receiverId);
        message.put("sender_id", senderId);
        message.put("chat_id", messageRef.getKey());
        message.put("sender_name", senderName);
        message.put("text", text);
        message.put("pic_url", picUrl);
        // A new message starts unseen with an empty time; the partner's client sets status "1" and
        // time when its listener reads it.
        message.put("status", "0");
        message.put("time", "");
        message.put("timestamp", timestamp);
        message.put("type", type);
        messageRef.setValue(message);

        // GIF messages carry no text, so the inbox preview reads "Sent a GIF".
        String lastMessage = type.equals("gif") ? "Sent a GIF" : text;
        HashMap<String, Object> mine = new HashMap<>();
        mine.put("name", receiverName);
        mine.put("pic", avatarUrl);
        mine.put("msg", lastMessage);
        mine.put("date", date);
        mine.put("status", "1");
        // setValue replaces this user's whole inbox entry: the partner's name and picture, marked
        // read.
        rootRef.child("Inbox").child(senderId).child(receiverId).setValue(mine);

        HashMap<String, Object> theirs = new HashMap<>();
        theirs.put("name", senderName);
        theirs.put("pic", AppPrefs.prefs.getString("u_pic", ""));
        theirs.put("msg", lastMessage);
        theirs.put("date", date);
        theirs.put("status", "0");
        // The partner's entry carries this user's name and stored u_pic, marked unread until the
        // partner's listener marks something seen.
        rootRef.child("Inbox").child(receiverId).child(senderId).setValue(theirs);
    }

    /**
     * Fills the GIF picker with Giphy's trending GIF ids. The request runs on a worker thread and
     * the list changes on the main thread.
     */
    public final void loadGifs() {
        // HttpClient.giphy may swap the host for the giphy.base property, keeping path and query.
        final String url = HttpClient.giphy("https://api.giphy.com/v1/gifs/trending?limit=30&api_key=" + giphyApiKey);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> ids = new ArrayList<>();
                try {
                    // A plain GET read fully into memory on this thread, outside HttpClient's POST
                    // path.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            body.write(buffer, 0, n);
                        }
                    }
                    JSONArray data = new JSONObject(body.toString("UTF-8")).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        ids.add(data.getJSONObject(i).getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // gifIds backs the adapter, so it is changed only on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        gifIds.clear();
                        gifIds.addAll(ids);
                        gifAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
