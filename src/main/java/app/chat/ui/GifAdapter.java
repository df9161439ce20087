/*
 * Shows Giphy thumbnails for a list of media ids and reports which id the user taps. Each bind
 * loads the id's 100w.gif rendition through HttpClient.giphy with Glide, without disk cache, and
 * re-attaches a click listener carrying that id to the row.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.HttpClient;
import app.pnd.adshandler.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class GifAdapter extends  RecyclerView.Adapter<GifAdapter.GifViewHolder>{
    /**
     * The initial empty list is replaced by the constructor's argument, which is held by
     * reference.
     */
    public ArrayList<String> gifIds = new ArrayList<>();
    public Context context;
    public GifClickListener listener;

    public  GifAdapter(Context context, ArrayList<String> gifIds, GifClickListener listener){
        this.context = context;
        this.gifIds = gifIds;
        this.listener  = listener;
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        // The listener is set on every bind, so a recycled row reports its current id rather than
        // one it showed before.
        holder.bind(gifIds.get(position), this.listener);

        // Uses the small 100w rendition, center-cropped, with the user icon as placeholder while
        // loading.
        Glide.with(context)
                .load(HttpClient.giphy("https://media.giphy.com/media/" + gifIds.get(position) + "/100w.gif"))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                        .placeholder(context.getResources().getDrawable(R.drawable.ic_default_user_icon))
                        .centerCrop()).into(holder.image);

    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // With a null parent, the item root's layout_ attributes aren't turned into layout params,
        // and RecyclerView supplies its layout manager's defaults instead.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_giphy, null);

        return new GifViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return gifIds.size();
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public GifViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imgGif);
        }

        public void bind (String gifId, GifClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onGifClick(gifId);
                }
            });
        }
    }

    public interface GifClickListener{
        void onGifClick(String gifId);
    }
}
