/*
 * Binds each Sounds_GetSet to a row_sounds row showing its name, description, thumbnail and
 * favorite icon. The row, the select button and the favorite button all forward to one
 * OnSoundClickListener with the bound position and sound, and the listener tells them apart by the
 * tapped view's id.
 */
package app.sounds.ui.favorites;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;

import java.util.ArrayList;

public class SoundsAdapter extends RecyclerView.Adapter<SoundsAdapter.SoundViewHolder> {

    public OnSoundClickListener listener;
    public ArrayList<Sounds_GetSet> sounds;
    public Context context;

    public SoundsAdapter(Context context, ArrayList<Sounds_GetSet> sounds, OnSoundClickListener listener) {
        this.context = context;
        this.sounds = sounds;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {

        // Non-recyclable holders are not reused for other positions, so visibility changes made
        // directly on a row view, as the fragment does while previewing, stay with that sound.
        holder.setIsRecyclable(false);

        Sounds_GetSet sound = sounds.get(position);
        try {
            holder.nameView.setText(sound.sound_name);
            holder.descriptionView.setText(sound.description);

            //set Icon/Thum
            if(sound.thum != null && !sound.thum.equals("")) {
                holder.thumbView.setImageURI(Uri.parse(sound.thum));
            }

            // Every row gets the same filled favorite icon.
            Drawable favoriteImg = context.getDrawable(R.drawable.ic_favorite_white_24dp);
            holder.favButton.setImageDrawable(favoriteImg);

            // Listeners are rebound on each bind so the captured position matches the current
            // list.
            holder.bindClickListeners(position, sounds.get(position), listener);
        } catch (Exception e) {}
    }

    @NonNull
    @Override
    public SoundsAdapter.SoundViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_sounds, viewGroup, false);

        return new SoundViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Reads the list passed in, so the caller's removals show after a notify call.
        return sounds.size();
    }

    /**
     * One callback serves all three click targets; view is the tapped view, which is the row
     * itself for a row tap.
     */
    public interface OnSoundClickListener {
        void onItemClick(View view, int position, Sounds_GetSet sound);
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbView;
        public TextView nameView;
        public TextView descriptionView;
        public ImageButton selectButton;
        public ImageButton favButton;

        public SoundViewHolder(View itemView) {
            super(itemView);
            selectButton = itemView.findViewById(R.id.sound_open);
            favButton = itemView.findViewById(R.id.btn_favorite);
            nameView = itemView.findViewById(R.id.sound_name);
            descriptionView = itemView.findViewById(R.id.description);
            thumbView = itemView.findViewById(R.id.sound_image);
        }

        /**
         * position is fixed at bind time; if rows are removed, the list must be rebound before
         * these values are right again.
         */
        public void bindClickListeners(final int position, final Sounds_GetSet sound, final OnSoundClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, sound);
                }
            });

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, sound);
                }
            });

            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, sound);
                }
            });
        }
    }

}
