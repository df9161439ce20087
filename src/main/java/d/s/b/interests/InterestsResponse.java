/*
 * Maps the catalog response with Gson: a list of interests under "i_list", each item holding an
 * id, a name and an optional image URL.
 */
package d.s.b.interests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InterestsResponse {
    @SerializedName("i_list")
    @Expose
    private java.util.List<InterestItem> interests = null;
    public java.util.List<InterestItem> getInterests() {
        return interests;
    }

    /**
     * Has no equals override. Lists compare items by reference, so the fragment matches items
     * across responses by interestId.
     */
    public static class InterestItem {

        @SerializedName("i_id")
        @Expose
        private String interestId;
        @SerializedName("i_name")
        @Expose
        private String interestName;
        @SerializedName("image")
        @Expose
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getInterestId() {
            return interestId;
        }

        public String getInterestName() {
            return interestName;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setInterestId(String interestId) {
            this.interestId = interestId;
        }

        public void setInterestName(String interestName) {
            this.interestName = interestName;
        }

    }
}
