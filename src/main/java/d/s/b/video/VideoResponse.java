package d.s.b.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a video list response: a "code" string and the entries under "msg".
 */
public class VideoResponse {

    @SerializedName("code")
    @Expose
    public String code;
    @SerializedName("msg")
    @Expose
    public List<VideoItem> messages = new ArrayList<>();

}
