/*
 * Adapter for the liked-videos list: each row shows the like count, a sound label, an optional
 * description and the thumbnail. Taps on the thumbnail or the like count go to one
 * VideoClickListener, which receives the holder's own view so it can tell the two apart by view
 * id. The list is held by reference, and setVideos swaps it and redraws.
 */
package app.likes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import com.galrifen.mastivideo.Home.Home_Get_Set;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    public List<Home_Get_Set> videos = new ArrayList<>();
    public interface VideoClickListener{
        void onItemClick(int position, Home_Get_Set video, View view);
    }
    public Context context;
    public VideoClickListener listener;
    public VideoAdapter(Context context, List<Home_Get_Set> videos, VideoClickListener listener){
        this.context= context;
        this.videos= videos;
        this.listener= listener;
    }
    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video,null);
        VideoViewHolder viewHolder= new VideoViewHolder(view);
        return viewHolder;
    }
    private void onThumbnailClicked(int position, Home_Get_Set video, VideoViewHolder holder, View view){
        // Reports holder.thumbnail, whose id UserVideosFragment checks against R.id.thumbnails to
        // open the player.
        listener.onItemClick(position,video,holder.thumbnail);
    }
    private void onLikesClicked(int position, Home_Get_Set video, VideoViewHolder holder,View view){
        // Reports holder.likeCount, the id UserVideosFragment uses to open the likers dialog.
        listener.onItemClick(position,video,holder.likeCount);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, final int position) {
        final Home_Get_Set video = videos.get(position);
        // The like count is shown as the raw string from the server.
        holder.likeCount.setText(video.like_count);
        // A sound name that is null, empty or the literal "null" falls back to "original sound - "
        // plus first_name and last_name joined by a space.
        if(video.sound_name !=null &&!video.sound_name.equals("") && !video.sound_name.equals("null"))
        holder.soundName.setText(video.sound_name);
        else
        holder.soundName.setText("original sound - "+video.first_name+" "+video.last_name);
        // The literal "null" counts as no description, and the view is hidden in that case as well
        // as when empty.
        if(!video.video_description.equals("null") && !TextUtils.isEmpty(video.video_description)){
            holder.description.setText(video.video_description);
            holder.description.setVisibility(View.VISIBLE);
        }else
            holder.description.setVisibility(View.GONE);

        Picasso.get().load(video.thum).into(holder.thumbnail);

        // Listeners are rebound on each bind, with this item's position and video captured.
        holder.thumbnail.setOnClickListener(v -> {
            onThumbnailClicked(position,video,holder,v);
        });
        holder.likeCount.setOnClickListener(v -> {
            onLikesClicked(position,video,holder,v);
        });
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }
    public void setVideos(List<Home_Get_Set> videos){
        // Stored by reference; UserVideosFragment passes the same list it gave the constructor.
        this.videos= videos;
        notifyDataSetChanged();
    }
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView likeCount;
        public TextView soundName;
        public ImageView thumbnail;
        public TextView description;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            likeCount= itemView.findViewById(R.id.like_count);
            soundName= itemView.findViewById(R.id.sound_name);
            description= itemView.findViewById(R.id.description);
            thumbnail= itemView.findViewById(R.id.thumbnails);

        }
    }
}
