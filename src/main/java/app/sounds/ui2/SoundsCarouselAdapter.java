/*
 * Binds each Sounds_GetSet of one list to an inflated item_sound_carousel cell, filling the name,
 * the description and, when an address is present, a Glide-loaded thumbnail. Each holder looks up
 * its three child views once per cell. Binding reads the list at the given index and wires the
 * cell's click to the listener given at construction, so the caller owns both the list and the
 * reaction to taps.
 */
package app.sounds.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrifen.mastivideo.R;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;

import java.util.ArrayList;

/**
 * The sounds of one category, one cell per sound. A tap reports the cell, its index within the
 * category and the sound.
 */
public class SoundsCarouselAdapter extends RecyclerView.Adapter<SoundsCarouselAdapter.SoundViewHolder> {
    public Context context;
    /**
     * Only the reference is stored, so the count and binding follow whatever the caller's list
     * holds; changes to it need a matching notify call on the adapter.
     */
    public ArrayList<Sounds_GetSet> sounds;
    public OnItemClickListener listener;

    public SoundsCarouselAdapter(Context context, ArrayList<Sounds_GetSet> sounds, OnItemClickListener listener) {
        this.context = context;
        this.sounds = sounds;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_carousel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
        Sounds_GetSet sound = sounds.get(position);
        holder.nameView.setText(sound.sound_name);
        holder.descriptionView.setText(sound.description);
        // Glide is asked to load only a non-empty address; centerCrop scales the image to fill the
        // view and trims the overflow.
        if (sound.thum != null && !sound.thum.equals("")) {
            Glide.with(context).load(sound.thum).centerCrop().into(holder.thumbView);
        }
        // The reported position is the index in sounds at the time this cell was bound.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, position, sound));
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Sounds_GetSet sound);
    }

    /**
     * Keeps the three views found by id in the inflated cell, so binding does not search the view
     * tree again.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView nameView;
        public TextView descriptionView;

        public SoundViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.sound_image);
            nameView = itemView.findViewById(R.id.sound_name);
            descriptionView = itemView.findViewById(R.id.description);
        }
    }
}
