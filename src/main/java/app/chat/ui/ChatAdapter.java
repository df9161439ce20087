/*
 * Renders a chat conversation in a RecyclerView, turning each Chat_GetSet into a text, image, gif,
 * audio or deleted row, with own and partner layouts for every kind except deleted.
 * getItemViewType derives a numeric code from the message type and whether sender_id matches
 * currentUserId. onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts
 * the holder back by message type, so the three must stay in step. A row shows a date header only
 * when its day differs from the previous row's, with the text built by formatDateLabel. Selection
 * highlighting reads selectedChatIds, and taps go to the two listener interfaces declared at the
 * end.
 */
package app.chat.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galrifen.mastivideo.Chat.Chat_GetSet;
import com.squareup.picasso.Picasso;

import app.common.HttpClient;
import app.core.session.AppPrefs;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes the caller makes to this list appear after the next notify
     * call. Each bind also reads the previous element to decide whether to show the date header.
     */
    public List<Chat_GetSet> chatList;
    /**
     * Compared with each message's sender id to choose the own or partner layout and whether to
     * show seen/sent status.
     */
    public String currentUserId;
    public Context context;
    /**
     * Must be a ChatFragment, because partner avatars are read by casting it to that type.
     */
    public Fragment fragment;
    /**
     * Day of month when the adapter was built. formatDateLabel compares message days against it,
     * and nothing here refreshes it afterwards.
     */
    public Integer dayOfMonth = 0;
    public MessageClickListener clickListener;
    public ChatItemListener longClickListener;
    /**
     * Chat ids drawn with the highlighted background; setSelectedIds replaces the whole list.
     */
    public List<String> selectedChatIds = new ArrayList<>();

    public ChatAdapter(List<Chat_GetSet> chatList, String currentUserId, Context context, Fragment fragment, MessageClickListener clickListener, ChatItemListener longClickListener) {
        this.chatList = chatList;
        this.currentUserId = currentUserId;
        this.context = context;
        this.fragment = fragment;

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds the date header text as "Today hh:mm a", "Yesterday hh:mm a" or "MMM-dd-yyyy hh:mm
     * a". Under 24 hours old, the day is compared with dayOfMonth for both cases; under 48 hours,
     * only the yesterday case applies; anything else or unmatched gets the full date. Example:
     * with dayOfMonth 15, a message stamped on the 14th twenty hours ago gives "Yesterday" plus
     * its time. On the 1st, a message from the 31st gives a difference of -30 and so shows the
     * full date.
     */
    public String formatDateLabel(String timestamp) {
        try {

            String formattedDate = "";
            long timestampMills = 0;

            Date now = new Date(System.currentTimeMillis());
            Date date = null;
            try {
                // If parsing fails, date stays null and timestampMills stays 0, so duration is
                // huge. The full-date branch then formats null, and the resulting exception is
                // caught below, returning an empty string.
                date = AppPrefs.timestampFormat.parse(timestamp);
                timestampMills = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long duration = now.getTime() - timestampMills;

            if (duration < 24 * 60 * 60 * 1000L) {
                // The first two characters are read as the day of month; a timestamp whose first
                // two characters aren't digits throws here and ends in an empty label.
                int day = Integer.parseInt(timestamp.substring(0, 2));

                SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a");

                if (dayOfMonth == day) {
                    formattedDate = "Today " + targetFormat.format(date);
                } else if (dayOfMonth - day == 1) {
                    formattedDate = "Yesterday " + targetFormat.format(date);
                }

            } else if (duration < 48 * 60 * 60 * 1000L) {

                int day = Integer.parseInt(timestamp.substring(0, 2));

                SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a");

                // Between 24 and 48 hours old a message can't be from today, so only yesterday is
                // checked. For example, at 23:00 on the 15th, a message from 17:00 on the 14th
                // gives "Yesterday"; a day difference of 2 falls through to the full date.
                if (dayOfMonth - day == 1) {
                    formattedDate = "Yesterday " + targetFormat.format(date);
                }

            }

            // neither today nor yesterday: show the full date
            if (formattedDate.isEmpty()) {

                SimpleDateFormat targetFormat = new SimpleDateFormat("MMM-dd-yyyy hh:mm a");
                formattedDate = targetFormat.format(date);
            }

            return formattedDate;

        } catch (Throwable throwable) {
            // Catches every Throwable, including a null date or a bad day prefix, so callers
            // always receive a String.
            return "";
        }
    }

    /**
     * Re-formats a timestamp parsed with sourceFormat into 12-hour "hh:mm a"; for example, a
     * parsed 14:05 becomes "02:05 PM". A parse failure leaves date null, formatting null throws,
     * and the catch returns an empty string.
     */
    public String formatTime(String timestamp, SimpleDateFormat sourceFormat) {
        try {
            String formattedTime = "";

            Date date = null;
            try {
                date = sourceFormat.parse(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a");
            formattedTime = targetFormat.format(date);

            return formattedTime;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the media duration in milliseconds and returns it as mm:ss. Example: 125000 ms is 125
     * s, giving second 5 and minute 2, so "02:05". Minutes wrap at 60, so 3725000 ms also shows
     * "02:05". Any failure, including absent duration metadata where parseInt gets null, returns
     * null.
     */
    public String getAudioDuration(Uri path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, path);
            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int second = (duration/1000) % 60;
                int minute = (duration/(1000*60)) % 60;
                return String.format("%02d:%02d",minute,second);

        } catch (Exception e) {
            return null;
        }
    }

    // Sets the selected chat ids and refreshes the list
    public void setSelectedIds(List<String> ids) {

        this.selectedChatIds = ids;
        // A full rebind is used because any row may have gained or lost selection, and
        // onBindViewHolder checks selectedChatIds by chat id.
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    /**
     * Codes are 1/2 text, 3/4 image, 5/6 gif and 8/9 audio, the first of each pair when sender_id
     * equals currentUserId. Code 7 covers null entries, null types and every other type, including
     * "delete". onCreateViewHolder turns 7 into a DeletedMessageHolder, which onBindViewHolder
     * fills only when the type is "delete".
     */
    @Override
    public int getItemViewType(int position) {
        if (chatList.get(position) == null) {
            return 7;
        } else {
            if (chatList.get(position).getType() == null) {
                return 7;
            } else {
                if (chatList.get(position).getType().equals("text")) {
                    if (chatList.get(position).sender_id.equals(currentUserId)) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else if (chatList.get(position).getType().equals("image")) {
                    if (chatList.get(position).sender_id.equals(currentUserId)) {
                        return 3;
                    } else {
                        return 4;
                    }
                } else if (chatList.get(position).getType().equals("audio")) {
                    if (chatList.get(position).sender_id.equals(currentUserId)) {
                        return 8;
                    } else {
                        return 9;
                    }
                } else if(chatList.get(position).getType().equals("gif")){
                    if (chatList.get(position).sender_id.equals(currentUserId)) {
                        return 5;
                    } else {
                        return 6;
                    }
                }

                else {
                    return 7;
                }
            }
        }

    }

    /**
     * Fills the holder according to the chat type, and each branch's cast relies on
     * getItemViewType having produced the matching code. Recycled holders keep whatever the
     * previous row set, which is why branches set both the shown and hidden states, both status
     * texts and both background colors.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        Chat_GetSet chat = chatList.get(position);
        // Null rows and rows without a type got code 7 and stay as inflated.
        if (chat == null) {
            return;
        }
        if (chat.getType() == null) {
            return;
        }

        if (chat.getType().equals("text")) {
            TextMessageHolder viewHolder = (TextMessageHolder) holder;

            // Own messages show "seen at" with the read time when status is "1", and "sent"
            // otherwise. Partner messages clear the status so a recycled row doesn't keep an old
            // value.
            if(chat.getSender_id() != null && chat.getSender_id().equals(currentUserId)){
                if (chat.getStatus()!= null && chat.getStatus().equals("1")) {
                    viewHolder.statusText.setText(context.getString(R.string.seen_at,formatTime(chat.getTime(),AppPrefs.timeFormat)));
                } else{

                    viewHolder.statusText.setText(context.getString(R.string.sent));

                }
                ;
            } else{
              viewHolder.statusText.setText("");
            }

            // timeText is the date_header_right view and shows this message's clock time, separate
            // from the date header.
            viewHolder.timeText.setText(formatTime(chat.getTimestamp(),  AppPrefs.timestampFormat));

            // The header is hidden when the day (characters 0–9, dd-MM-yyyy) of this timestamp
            // matches that of the previous message, and the first row always shows it. The
            // previous message must be non-null with a timestamp of at least 10 characters, or
            // substring throws.
            if (position != 0) {
                if (chatList.get(position - 1).getTimestamp().substring(0, 10).equals(chat.getTimestamp().substring(0, 10))) {
                    viewHolder.dateHeader.setVisibility(View.GONE);
                } else {
                    viewHolder.dateHeader.setVisibility(View.VISIBLE);
                    viewHolder.dateHeader.setText(formatDateLabel(chat.getTimestamp()));
                }
                viewHolder.messageText.setText(chat.getText());
            } else {
                viewHolder.dateHeader.setVisibility(View.VISIBLE);
                viewHolder.dateHeader.setText(formatDateLabel(chat.getTimestamp()));
                viewHolder.messageText.setText(chat.getText());
            }


            // Code 1 is the own-message layout, so the user's picture from the "u_pic" preference
            // is used. An empty value or the literal string "null" falls back to the default icon.
            if (holder.getItemViewType() == 1) {// own message
                if (TextUtils.isEmpty(AppPrefs.prefs.getString("u_pic", "")) || AppPrefs.prefs.getString("u_pic", "").equalsIgnoreCase("null")) {
                    viewHolder.getAvatar(viewHolder).setImageResource(app.pnd.adshandler.R.drawable.ic_default_user_icon);
                } else {
                    Picasso.get()
                            .load(AppPrefs.prefs.getString("u_pic", "null"))
                            .placeholder(app.pnd.adshandler.R.drawable.ic_default_user_icon)
                            .into(viewHolder.getAvatar(viewHolder));
                }
            } else {// partner's message

                // The partner avatar comes from the hosting ChatFragment's avatarUrl, with the
                // same empty/"null" fallback.
                if (TextUtils.isEmpty(((ChatFragment) fragment).avatarUrl) || ((ChatFragment) fragment).avatarUrl.equalsIgnoreCase("null")) {
                    viewHolder.getAvatar(viewHolder).setImageResource(app.pnd.adshandler.R.drawable.ic_default_user_icon);
                } else {
                    Picasso.get()
                            .load(((ChatFragment) fragment).avatarUrl)
                            .placeholder(app.pnd.adshandler.R.drawable.ic_default_user_icon)
                            .into(viewHolder.getAvatar(viewHolder));
                    }
                }

            // Both colors are set so that a recycled row that was highlighted returns to white.
            if (selectedChatIds.contains(chat.getChat_id())) {
                viewHolder.getMainLayout(viewHolder).setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary_light));
            } else {
                viewHolder.getMainLayout(viewHolder).setBackgroundColor(ContextCompat.getColor(context, app.pnd.adshandler.R.color.white));
            }

            // Text rows send both tap and long press to longClickListener through the selection
            // layout; clickListener isn't used for them.
            viewHolder.bindListeners(position, chat, longClickListener);

        } else if (chat.getType().equals("image")) {
            MediaMessageHolder viewHolder = (MediaMessageHolder) holder;

            // Same seen/sent logic as text rows, but using literal strings instead of the string
            // resources.
            if (chat.getSender_id().equals(currentUserId)) {
                if (chat.getStatus().equals("1")) {
                    viewHolder.statusText.setText("Seen at " + formatTime(chat.getTime(),  AppPrefs.timeFormat));
                } else {
                    viewHolder.statusText.setText("Sent");
                }
            } else {
                viewHolder.statusText.setText("");
            }

            // A pic_url of "none" means the image has no URL yet. The row named by
            // ChatFragment.sentChatId is still uploading and shows the spinner. Any other such row
            // is treated as failed and shows the error icon with "Not delivered.".
            if(chat.getPic_url().equals("none")){
                if(ChatFragment.sentChatId.equals(chat.getChat_id())){
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("");
                } else {
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.errorIcon.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("Not delivered. ");
                }

            } else{
                // Once a URL exists, both indicators are hidden, clearing state left from a
                // recycled row.
                viewHolder.errorIcon.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
            }

            if (position != 0) {
                if (chatList.get(position - 1).getTimestamp().substring(0, 10).equals(chat.getTimestamp().substring(0, 10))) {
                    viewHolder.dateHeader.setVisibility(View.GONE);
                } else {
                    viewHolder.dateHeader.setVisibility(View.VISIBLE);
                    viewHolder.dateHeader.setText(formatDateLabel(chat.getTimestamp()));
                }
                // Images load at 400x400, center-cropped, with a placeholder; the same load runs
                // whether or not the header is shown.
                Picasso.get()
                        .load(chat.getPic_url())
                        .placeholder(app.pnd.adshandler.R.drawable.ic_default_image)
                        .resize(400, 400)
                        .centerCrop()
                        .into(viewHolder.image);
            } else {
                viewHolder.dateHeader.setVisibility(View.VISIBLE);
                viewHolder.dateHeader.setText(formatDateLabel(chat.getTimestamp()));
                Picasso.get()
                        .load(chat.getPic_url())
                        .placeholder(app.pnd.adshandler.R.drawable.ic_default_image)
                        .resize(400, 400)
                        .centerCrop()
                        .into(viewHolder.image);

            }
            // A tap on the image goes to clickListener and a long press to longClickListener.
            viewHolder.bind(position, chatList.get(position), clickListener, longClickListener);
        }

        else if (chat.getType().equals("audio")) {
            AudioMessageHolder viewHolder = (AudioMessageHolder) holder;

            if (chat.getSender_id().equals(currentUserId)) {
                if (chat.getStatus().equals("1")) {
                    viewHolder.statusText.setText("Seen at " + formatTime(chat.getTime(),  AppPrefs.timeFormat));
                } else{viewHolder.statusText.setText("Sent");}
            } else{viewHolder.statusText.setText("");}

            if(chat.getPic_url().equals("none")){
                // Audio uploads are matched against ChatFragment.pendingChatId rather than
                // sentChatId; otherwise the spinner/error logic matches image rows.
                if(ChatFragment.pendingChatId.equals(chat.getChat_id())){
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("");
                } else {
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.errorIcon.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("Not delivered. ");
                }
            } else{
                viewHolder.errorIcon.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
            }

            if (position != 0) {
                if (chatList.get(position - 1).getTimestamp().substring(0, 10).equals(chat.getTimestamp().substring(0, 10))) {
                    viewHolder.dateHeader.setVisibility(View.GONE);
                } else {
                    viewHolder.dateHeader.setVisibility(View.VISIBLE);
                    viewHolder.dateHeader.setText(formatDateLabel(chat.getTimestamp()));
                }

            } else {
                viewHolder.dateHeader.setVisibility(View.VISIBLE);
                viewHolder.dateHeader.setText(formatDateLabel(chat.getTimestamp()));
            }

            if (ChatFragment.pendingChatId.equals("none")) {

            } else {
            }

            // The seek bar is display-only in the list.
            viewHolder.seekBar.setEnabled(false);

            // Duration is shown only for audio already saved as Binder/<chat_id>.mp3 under
            // external storage. Otherwise it is cleared, so a recycled row doesn't show another
            // message's length. A null from getAudioDuration also leaves it blank.
            File savedFile = new File(Environment.getExternalStorageDirectory() + "/Binder/" + chat.chat_id + ".mp3");
            if (savedFile.exists()) {
                viewHolder.duration.setText(getAudioDuration(Uri.parse(savedFile.getAbsolutePath())));
            } else {
                viewHolder.duration.setText(null);
            }
            viewHolder.bind(position, chatList.get(position), clickListener, longClickListener);
        }
        else if(chat.getType().equals("gif")){
            // GIF rows reuse MediaMessageHolder. Here pic_url holds a Giphy media id rather than a
            // URL, and there is no uploading or failed handling.
            MediaMessageHolder viewHolder = (MediaMessageHolder) holder;

            if (chat.getSender_id().equals(currentUserId)) {
                if (chat.getStatus().equals("1")) {
                    viewHolder.statusText.setText("Seen at " + formatTime(chat.getTime(),  AppPrefs.timeFormat));
                } else {
                    viewHolder.statusText.setText("Sent");
                }
            } else {
                viewHolder.statusText.setText("");
            }

            if (position != 0) {
                if (chatList.get(position - 1).getTimestamp().substring(0, 10).equals(chat.getTimestamp().substring(0, 10))) {
                    viewHolder.dateHeader.setVisibility(View.GONE);
                } else {
                    viewHolder.dateHeader.setVisibility(View.VISIBLE);
                    viewHolder.dateHeader.setText(formatDateLabel(chat.getTimestamp()));
                }
                // The id is built into a 200w.gif media URL and passed through HttpClient.giphy
                // before Glide loads it, with disk caching turned off.
                Glide.with(context)
                        .load(HttpClient.giphy("https://media.giphy.com/media/" + chat.getPic_url() + "/200w.gif"))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(viewHolder.image);

            } else {
                viewHolder.dateHeader.setVisibility(View.VISIBLE);
                viewHolder.dateHeader.setText(formatDateLabel(chat.getTimestamp()));
                Glide.with(context)
                        .load(HttpClient.giphy("https://media.giphy.com/media/" + chat.getPic_url() + "/200w.gif"))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(viewHolder.image);
            }
            viewHolder.bind(position, chatList.get(position), clickListener, longClickListener);
        }
        else if (chat.getType().equals("delete")) {
        DeletedMessageHolder viewHolder = (DeletedMessageHolder) holder;

        String userId = chat.sender_id;
        // Avatar choice mirrors text rows: the stored user picture for own messages and the
        // fragment's avatarUrl for the partner, each using the default icon when empty or "null".
        if (userId != null && userId.equals(currentUserId)) {
                if (TextUtils.isEmpty(AppPrefs.prefs.getString("u_pic", "")) || AppPrefs.prefs.getString("u_pic", "").equalsIgnoreCase("null")) {
                    viewHolder.getImage(viewHolder).setImageResource(app.pnd.adshandler.R.drawable.ic_default_user_icon);
                } else {
                    Picasso.get()
                            .load(AppPrefs.prefs.getString("u_pic", "null"))
                            .placeholder(app.pnd.adshandler.R.drawable.ic_default_user_icon)
                            .into(viewHolder.getImage(viewHolder));
                }
        } else {

                if (TextUtils.isEmpty(((ChatFragment) fragment).avatarUrl) || ((ChatFragment) fragment).avatarUrl.equalsIgnoreCase("null")) {
                    viewHolder.getImage(viewHolder).setImageResource(app.pnd.adshandler.R.drawable.ic_default_user_icon);
                } else {
                    Picasso.get()
                            .load(((ChatFragment) fragment).avatarUrl)
                            .placeholder(app.pnd.adshandler.R.drawable.ic_default_user_icon)
                            .into(viewHolder.getImage(viewHolder));
                }
        }

        // The wording depends on whether sender_name is non-empty, not on the sender id. Any
        // non-empty name shows the "you deleted" text, and an empty one shows the generic text.
        if (!chat.getSender_name().equalsIgnoreCase("")) {

            viewHolder.messageText.setText(context.getString(R.string.you_deleted_message));

        } else {
            viewHolder.messageText.setText(context.getString(R.string.this_message_was_deleted));
        }

        // Deleted rows compare the day as other types do, and the label goes into timeText.
        if (position != 0) {
            if (chatList.get(position - 1).getTimestamp().substring(0, 10).equals(chat.getTimestamp().substring(0, 10))) {
                viewHolder.timeText.setVisibility(View.GONE);
            } else {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(formatDateLabel(chat.getTimestamp()));
            }
        } else {
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText(formatDateLabel(chat.getTimestamp()));
        }
    }
    }

    /**
     * Inflates the layout for each code from getItemViewType without attaching it (false), because
     * RecyclerView adds the view itself. The null return isn't reached through getItemViewType,
     * which only yields 1 to 9.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1:
                return new TextMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_text_me, viewGroup, false));
            case 2:
                return new TextMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_text_other, viewGroup, false));
            case 3:
                return new MediaMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_media_message_me, viewGroup, false));
            case 4:
                return new MediaMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_media_message_partner, viewGroup, false));
            case 5:
                return new MediaMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gif_me, viewGroup, false));
            case 6:
                return new MediaMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gif_partner, viewGroup, false));
            case 7:
                return new DeletedMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_delete, viewGroup, false));
            case 8:
                return new AudioMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio_me, viewGroup, false));
            case 9:
                return new AudioMessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio_partner, viewGroup, false));
        }
        return null;
    }

    /**
     * Holds the views of a text row in either the own or the partner layout, so both layouts need
     * every id looked up here; timeText reads date_header_right.
     */
    public class TextMessageHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView messageText;
        public TextView dateHeader;
        public TextView timeText;
        public TextView statusText;
        public ImageView avatar;
        public RelativeLayout mainLayout, selectionLayout;

        public TextMessageHolder(View view) {
            super(view);
            this.view = view;

            messageText = view.findViewById(R.id.message_text);
            dateHeader = this.view.findViewById(R.id.date_header);
            statusText = this.view.findViewById(R.id.status);
            avatar = this.view.findViewById(R.id.avatar);
            mainLayout = this.view.findViewById(R.id.layout_main);
            selectionLayout = this.view.findViewById(R.id.layout_selection);
            timeText = this.view.findViewById(R.id.date_header_right);
        }

        /**
         * Returns the avatar of the holder passed in; onBindViewHolder always passes the holder
         * itself.
         */
        public ImageView getAvatar(TextMessageHolder vh) { return   vh.avatar; }

        public RelativeLayout getMainLayout(TextMessageHolder vh) {
            return   vh.mainLayout;
        }

        /**
         * position and story are captured at bind time, so the listener reports the values from
         * the last bind, and a row must be rebound after list changes for them to stay current.
         * The long press returns true to consume the event, so it doesn't also count as a click.
         */
        public void bindListeners(int position, Chat_GetSet story, ChatItemListener listener) {
            selectionLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(position, story, v);
                    return true;
                }
            });

            selectionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, story, view);

                }
            });
        }
    }

    /**
     * Used for both image and gif rows; onBindViewHolder only touches errorIcon and progress for
     * images.
     */
    public class MediaMessageHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView image;
        public TextView statusText, dateHeader;
        public ImageView errorIcon;
        public ProgressBar progress;

        public MediaMessageHolder(View view) {
            super(view);
            this.view = view;

            image = view.findViewById(R.id.image);
            dateHeader = this.view.findViewById(R.id.date_header);
            statusText = this.view.findViewById(R.id.status);
            errorIcon = this.view.findViewById(R.id.error);
            progress = this.view.findViewById(R.id.progress);
        }

        /**
         * The long press returns false, leaving the event unconsumed, so the click listener can
         * also fire when the press is released.
         */
        public void bind(int position, Chat_GetSet chatMessage, MessageClickListener clickListener, ChatItemListener longClickListener) {

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onMessageClick(chatMessage, view);
                }
            });

            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onItemLongClick(position, chatMessage, view);
                    return false;
                }
            });
        }
    }

    public class AudioMessageHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView dateHeader;
        public TextView duration;
        public LinearLayout container;
        public TextView statusText;
        public ImageView sentIcon;
        public ImageView errorIcon;
        public ProgressBar progress;
        public SeekBar seekBar;

        public AudioMessageHolder(View view) {
            super(view);
            this.view = view;

            container = view.findViewById(R.id.layout_audio_container);
            dateHeader = this.view.findViewById(R.id.date_header);
            statusText = this.view.findViewById(R.id.status);
            errorIcon = this.view.findViewById(R.id.error);
            progress = this.view.findViewById(R.id.progress);
            seekBar = this.view.findViewById(R.id.audio_seekbar);
            duration = this.view.findViewById(R.id.duration);
            sentIcon = this.view.findViewById(R.id.img_sent);
        }

        /**
         * Taps and long presses are taken on the container, since the seek bar is disabled during
         * binding.
         */
        public void bind(int position, Chat_GetSet chatMessage, MessageClickListener clickListener, ChatItemListener longClickListener) {

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onMessageClick(chatMessage, view);
                }
            });

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onItemLongClick(position, chatMessage, view);
                    return false;
                }
            });
        }
    }

    /**
     * Deleted rows use the date_header view as timeText, so the date label is their only time
     * display.
     */
    public class DeletedMessageHolder extends RecyclerView.ViewHolder {
        public TextView messageText;
        public TextView timeText;
        public ImageView image;
        public View view;

        public DeletedMessageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.avatar);
            this.view = view;
            messageText = view.findViewById(com.appnext.R.id.message);
            timeText = this.view.findViewById(R.id.date_header);
        }

        public ImageView getImage(DeletedMessageHolder vh) {
            return vh.image;
        }
    }

    /**
     * Receives selection gestures: text rows send both click and long press here, while image, gif
     * and audio rows send only long press.
     */
    public interface ChatItemListener {
        void onItemLongClick(int position, Chat_GetSet chat, View view);
        void onItemClick(int position, Chat_GetSet chat, View view);
    }
    /**
     * Receives taps on image, gif and audio content.
     */
    public interface MessageClickListener {
        void onMessageClick(Chat_GetSet chatMessage, View view);
    }
}
