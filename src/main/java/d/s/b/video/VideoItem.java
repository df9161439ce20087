/*
 * Gson model for one video entry, mapping each JSON key to a public field. The thumbnail key is
 * spelled "thum_url".
 */
package d.s.b.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoItem {

    @SerializedName("video_url")
    @Expose
    public String videoUrl;
    @SerializedName("gif_url")
    @Expose
    public String gifUrl;
    @SerializedName("video_id")
    @Expose
    public String videoId;
    @SerializedName("thum_url")
    @Expose
    public String thumbUrl;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("sound_name")
    @Expose
    public String soundName;
    @SerializedName("response")
    @Expose
    public String responseText;
}
