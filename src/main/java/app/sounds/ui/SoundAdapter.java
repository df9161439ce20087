/*
 * Binds a list of sound entries into RecyclerView rows, showing the name, the description and an
 * optional thumbnail for each. A tap on a row or on its more button goes, with the row position
 * and the entry, to one shared ItemClickListener. updateItems replaces the contents in place and
 * redraws the whole list.
 */
package app.sounds.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.editor.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;

import app.common.ItemClickListener;

import java.util.ArrayList;

public class
SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {

    public Context context;
    public ArrayList<Object> items;
    public ItemClickListener listener;

    public SoundAdapter(Context context, ArrayList<Object> list, ItemClickListener listener) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so updateItems also changes that
        // list.
        this.items = list;
        this.listener = listener;
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false));
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not put it back in its pool for
        // reuse by another row.
        holder.setIsRecyclable(false);
        // Every entry must be a Sounds_GetSet. The cast sits outside the try, so an entry of the
        // wrong type throws instead of being logged.
        Sounds_GetSet item = (Sounds_GetSet)items.get(position);
        // Failures while filling the row are printed and swallowed, so the row can stay partly
        // filled.
        try {
            holder.nameText.setText(item.sound_name);
            holder.descriptionText.setText(item.description);
            // Null or empty thumbnail strings are skipped, which leaves whatever image the view
            // already shows.
            if((item.thum != null) && !item.thum.equals("")) {
                Uri thumbURI = Uri.parse(item.thum);
                holder.thumbView.setImageURI(thumbURI);
            }
            holder.bindClickListeners(position, item, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems(ArrayList<Object> list) {
        items.clear();
        items.addAll(list);
        // Signals a full redraw; no per-item change events are sent.
        notifyDataSetChanged();
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView descriptionText;
        public ImageButton playButton;
        public ImageButton moreButton;
        public SimpleDraweeView thumbView;

        public SoundViewHolder(View view){
            super(view);

            playButton = view.findViewById(R.id.btn_play);
            moreButton = view.findViewById(R.id.btn_more);
            nameText = view.findViewById(R.id.txt_music_name);
            descriptionText = view.findViewById(R.id.description);
            thumbView = view.findViewById(R.id.img_music_logo);
        }
        public void bindClickListeners(int position, Sounds_GetSet item, ItemClickListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is fixed at bind time and is not read from the holder when
                    // tapped.
                    listener.onItemClick(view, position, item);

                }
            });
            // Sends the same arguments as a tap on the row, so the listener can tell the two apart
            // only by the view passed in.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, item);
                   }
            });
        }
    }
}
