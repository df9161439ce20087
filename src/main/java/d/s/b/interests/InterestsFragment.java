/*
 * Shows a catalog of interests as toggleable chips over a blurred background and gathers the
 * user's choice of at least three. On view creation the catalog is fetched. The choices already
 * shown are then taken either from a list handed in beforehand (when "from_where" is
 * "upload_video") or from the user's saved interests on the server. Every chip toggle edits the
 * shared selectedInterests list and restyles the Done control. Done either hands the list to a
 * SelectionListener or posts the chosen ids to the server.
 */
package d.s.b.interests;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.svideo.base.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import app.core.session.AppPrefs;
import d.s.b.interests.InterestsResponse.InterestItem;
import app.common.HttpClient;
import app.common.StringCallback;
import app.base.ui.BaseFragment;
import jp.wasabeef.blurry.Blurry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestsFragment extends BaseFragment {

    /**
     * Shared by every handler and callback. It stays null until replaceSelectedInterests, the
     * saved-interests response or the first chip toggle creates it. Done and Close both require
     * three or more entries.
     */
    public List<InterestsResponse.InterestItem> selectedInterests;
    /**
     * The catalog from loadInterests. It is null until that response arrives, and it stays null if
     * the response has no "i_list" key.
     */
    public List<InterestsResponse.InterestItem> allInterests;
    public ImageView backgroundImage;
    public ProgressBar progressBar;
    public RelativeLayout doneLayout;
    public ImageView closeButton;
    public Button submitButton;
    public ChipGroup chipGroup;
    public View submitOverlay;

    /**
     * Called only on the "upload_video" path, where Done returns the selection instead of saving
     * it.
     */
    public interface SelectionListener {
        void onSelected(List<InterestsResponse.InterestItem> interests);
    }

    public SelectionListener listener;
    /**
     * Read from the "from_where" argument. The value "upload_video" selects both the preselection
     * source and what Done does.
     */
    public String fromWhere;

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies into the existing list instead of replacing the reference. On the "upload_video" path
     * this is the only source of preselection. It has to run before the catalog response arrives,
     * because reselectMatchingInterests expects a non-null list.
     */
    public void replaceSelectedInterests(List<InterestsResponse.InterestItem> interests) {
        if (selectedInterests == null) {
            selectedInterests = new ArrayList<>();
        }
        selectedInterests.clear();
        selectedInterests.addAll(interests);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interests, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            fromWhere = getArguments().getString("from_where");
        }

        chipGroup = view.findViewById(app.pnd.adshandler.R.id.chip_group);
        submitButton = view.findViewById(R.id.submitButton);
        doneLayout = view.findViewById(R.id.Done);
        submitOverlay = view.findViewById(R.id.overlay);
        closeButton = view.findViewById(R.id.close_button);
        progressBar = view.findViewById(R.id.progress_circular);
        backgroundImage = view.findViewById(R.id.backgroundImage);

        // Blur the background once the view has been laid out
        backgroundImage.post(new Runnable() {
            @Override
            public void run() {
                // Captures the image view as a bitmap, blurs it and puts it back as the view's own
                // drawable.
                Bitmap bitmap = Blurry.with(getActivity())
                        .radius(10)
                        .sampling(4)
                        .capture(backgroundImage)
                        .get();

                backgroundImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        });

        // Runs after all views are bound, because its callbacks touch progressBar, chipGroup and
        // the Done views.
        loadInterests();

        doneLayout.setOnClickListener(v -> onDoneClicked(v));

        closeButton.setOnClickListener(v -> onCloseClicked(v));
    }

    /**
     * Inflates one chip per catalog item, in list order, into chipGroup. Each chip shows the
     * item's icon when it has an image URL and is styled from whether the item is already in
     * selectedInterests.
     */
    public final void addChips(List<InterestItem> interestsList) {
        for (int i = 0; i < interestsList.size(); i++) {
            // Captured as an effectively final copy so the change listener below knows which list
            // entry it toggles.
            int pos = i;

            View chipView = getLayoutInflater().inflate(R.layout.item_interest_chip, chipGroup, false);

            Chip chip = chipView.findViewById(app.pnd.adshandler.R.id.chip);
            View chipLayout = chipView.findViewById(R.id.layout);
            View chipOverlay = chipView.findViewById(R.id.chip_overlay);
            ImageView icon = chipView.findViewById(R.id.icon);

            String chipText = interestsList.get(i).getInterestName();

            // Only names containing "&amp;" are decoded, so "Food &amp; Drink" shows as "Food &
            // Drink"; other entities stay raw.
            if (chipText.contains("&amp;")) {
                chipText = Html.fromHtml(chipText).toString();
            }

            chip.setText(chipText);

            if (!TextUtils.isEmpty(interestsList.get(i).getImageUrl())) {
                icon.setVisibility(View.VISIBLE);

                Picasso.get().load(interestsList.get(i).getImageUrl())
                        .resize(getResources().getDimensionPixelOffset(R.dimen._24sdp), getResources().getDimensionPixelOffset(R.dimen._24sdp))
                        .centerCrop()
                        .placeholder(getResources().getDrawable(R.drawable.placeholder_small))
                        .into(icon);
            } else {
                icon.setVisibility(View.GONE);
            }

            int finalI = i;

            // InterestItem does not override equals, so contains matches by reference. A
            // preselected item only shows as checked if it is the same catalog instance, which is
            // why both preselection paths map ids onto allInterests.
            if (selectedInterests.contains(interestsList.get(finalI))) {
                // Checked before the listener is attached further down, so the initial state does
                // not fire onChipChecked.
                chip.setChecked(true);
                chipOverlay.setAlpha(1.0f);
                chip.setTextColor(ContextCompat.getColor(getActivity(), app.pnd.adshandler.R.color.black));
                chipLayout.setBackground(getResources().getDrawable(R.drawable.rounded_solid_white_50));
            } else {
                chipOverlay.setAlpha(0.15f);
                chip.setTextColor(ContextCompat.getColor(getActivity(), app.pnd.adshandler.R.color.white));
                chipLayout.setBackground(getResources().getDrawable(R.drawable.rounded_transparent_bordered_white));
            }

            chip.setOnCheckedChangeListener((buttonView, isChecked) -> onChipChecked(pos, interestsList, chipOverlay, chip, chipLayout, buttonView, isChecked));

            chipGroup.addView(chipView);
        }
    }

    public List<InterestsResponse.InterestItem> getSelectedInterests() {
        return selectedInterests;
    }

    /**
     * Posts the user's id to fetch their saved interests. The saved ids are matched against the
     * already-loaded catalog, then the chips are drawn and the Done styling is refreshed.
     */
    public final void requestUserInterests() {
        JSONObject postData = new JSONObject();

        try {
            // The user id comes from preferences key "u_id" and falls back to "0" when absent.
            postData.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://mastivideo.in/API/index.php?p=getinterest";

        HttpClient.request(getActivity(), url, postData, new StringCallback() {
            @Override
            public void accept(String response) {
                try {

                    if(selectedInterests == null){
                        selectedInterests = new ArrayList<>();
                    }

                    // Hidden before parsing, so a malformed response still clears the spinner.
                    progressBar.setVisibility(View.GONE);

                    JSONObject data = new JSONObject(response);

                    String code = data.optString("code") ;

                    // Preselection is applied only when "code" is exactly "200". Otherwise the
                    // chips are still drawn, with none preselected.
                    if (!TextUtils.isEmpty(code) && code.equals("200")) {
                        JSONArray interestsArray = data.getJSONArray("msg");
                        for (int i = 0; i < interestsArray.length(); i++) {
                            JSONObject interestItem = interestsArray.getJSONObject(i);
                            
                            String intId = interestItem.optString("i_id");

                            // Maps each saved id to its catalog instance. Unknown ids are ignored,
                            // and the contains check keeps repeats out: entries "4" and "4" add
                            // the catalog item with id "4" once.
                            for(int j = 0; j < allInterests.size(); j++){
                                if(allInterests.get(j).getInterestId().equals(intId)){
                                    if(!selectedInterests.contains(allInterests.get(j))){
                                        selectedInterests.add(allInterests.get(j));
                                    }
                                }
                            }
                        }
                    }

                    if((allInterests != null) && (!allInterests.isEmpty())){
                        renderChips(InterestsFragment.this, allInterests);
                    }

                      refreshSubmitState(InterestsFragment.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the spinner and fetches the catalog. The callback stores it and then branches to one
     * of the two preselection paths.
     */
    public final void loadInterests() {
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://mastivideo.in/API/index.php?p=interests";

        HttpClient.request(getActivity(), url, null, new StringCallback() {
            @Override
            public void accept(String response) {
                // Parsed with Gson into InterestsResponse.
                InterestsResponse interestsResponse = new Gson().fromJson(response, InterestsResponse.class);
                allInterests = interestsResponse.getInterests();

                if ((fromWhere != null) && fromWhere.equals("upload_video")) {
                    reselectMatchingInterests();
                } else {
                    fetchUserInterests(InterestsFragment.this);
                }
            }
        });
    }

    /**
     * Rebuilds the handed-in selection from catalog instances with the same ids, so chip checks
     * and later removals match by reference. It then draws the chips and refreshes Done.
     */
    public final void reselectMatchingInterests() {
        // Copied first, because the original list is cleared and then refilled from this copy.
        List<InterestItem> previousSelectedInterests = new ArrayList<>();
        previousSelectedInterests.addAll(selectedInterests);

        selectedInterests.clear();

        for(int i = 0; i < previousSelectedInterests.size(); i++){
            String intId = previousSelectedInterests.get(i).getInterestId();

            // With a null catalog nothing matches, so the selection ends empty.
            for(int j = 0; allInterests != null && j < allInterests.size(); j++){
                if(allInterests.get(j).getInterestId().equals(intId)){
                    if(!selectedInterests.contains(allInterests.get(j))){
                        selectedInterests.add(allInterests.get(j));
                    }
                }
            }
        }

        progressBar.setVisibility(View.GONE);
        // A null catalog draws no chips, as in the saved-interests path.
        if (allInterests != null) {
            addChips(allInterests);
        }

        refreshSubmitState();
    }

    /**
     * With fewer than three selected, this only shows a toast. On the "upload_video" path the list
     * goes to the listener and the screen closes. Otherwise the ids are posted.
     */
    private void onDoneClicked(View v) {
        if ((selectedInterests != null) && (selectedInterests.size() >= 3)) {
            if ((fromWhere != null) && fromWhere.equals("upload_video")) {
                // Requires setSelectionListener to have been called beforehand on this path.
                listener.onSelected(selectedInterests);
                getActivity().onBackPressed();
                return;
            }

            submitInterests();
        } else {
            AppPrefs.showToast(getActivity(), getString(R.string.select_3_interests));
        }
    }

    /**
     * Joins the selected ids with commas and no trailing comma: ids "4", "9", "12" give "4,9,12".
     * They are posted with the user id.
     */
    public final void submitInterests() {
        String interestIds = "";

        for (int i = 0; i < selectedInterests.size(); i++) {
            interestIds += selectedInterests.get(i).getInterestId();

            if (i < (selectedInterests.size() - 1)) {
                interestIds += ",";
            }
        }

        String url = "https://mastivideo.in/API/index.php?p=saveinterests";

        JSONObject postData = new JSONObject();

        try {
            postData.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            postData.put("i_id", interestIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.request(getActivity(), url, postData, new StringCallback() {
            @Override
            public void accept(String response) {
                // The callback does not inspect the response. Any delivered response shows the
                // saved toast and closes the screen.
                AppPrefs.showToast(getActivity(), getString(R.string.interests_saved_successfully));
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Leaving is blocked, with the same toast as Done, until three interests are selected.
     */
    private void onCloseClicked(View v) {
        if ((selectedInterests != null) && (selectedInterests.size() >= 3)) {
            getActivity().onBackPressed();
        } else {
            AppPrefs.showToast(getActivity(), getString(R.string.select_3_interests));
        }
    }

    /**
     * Adds or removes the toggled item and restyles its chip, then refreshes the Done styling. A
     * null selection list is created first.
     */
    private void onChipChecked(int pos, List<InterestItem> interestsList, View chipOverlay, Chip chip, View chipLayout, CompoundButton buttonView, boolean isChecked) {

        if(selectedInterests == null){
            selectedInterests = new ArrayList<>();
        }

        if (isChecked) {
            // The contains checks make a repeated event for the same state a no-op, so neither the
            // list nor the styling changes twice.
            if (!selectedInterests.contains(interestsList.get(pos))) {
                selectedInterests.add(interestsList.get(pos));

                chipOverlay.setAlpha(1.0f);
                chip.setTextColor(ContextCompat.getColor(getActivity(), app.pnd.adshandler.R.color.black));
                chip.setChipBackgroundColor(getResources().getColorStateList(app.pnd.adshandler.R.color.deep_white));
                chipLayout.setBackground(getResources().getDrawable(R.drawable.rounded_solid_white_50));
            }
        } else {
            if (selectedInterests.contains(interestsList.get(pos))) {
                selectedInterests.remove(interestsList.get(pos));

                chipOverlay.setAlpha(0.15f);
                chip.setTextColor(ContextCompat.getColor(getActivity(), app.pnd.adshandler.R.color.white));
                chip.setChipBackgroundColor(getResources().getColorStateList(app.pnd.adshandler.R.color.trans));
                chipLayout.setBackground(getResources().getDrawable(R.drawable.rounded_transparent_bordered_white));
            }
        }
        refreshSubmitState();
    }

    /**
     * Sizes 0 to 2 dim the Done overlay to 0.15 alpha, and 3 or more show it at full opacity.
     * Expects selectedInterests to be non-null.
     */
    public final void refreshSubmitState() {
        if (selectedInterests.size() < 3) {
            submitOverlay.setAlpha(0.15f);
            submitButton.setTextColor(getResources().getColor(app.pnd.adshandler.R.color.deep_white));
        } else {
            submitOverlay.setAlpha(1.0f);
            submitButton.setTextColor(getResources().getColor(app.pnd.adshandler.R.color.black));
        }
    }

    // Static accessors used from the request callbacks
    public static void refreshSubmitState(InterestsFragment interestsFragment) {
        interestsFragment.refreshSubmitState();
    }

    public static ImageView getBackgroundImage(InterestsFragment interestsFragment) {
        return interestsFragment.backgroundImage;
    }

    public static ProgressBar getProgressBar(InterestsFragment interestsFragment) {
        return interestsFragment.progressBar;
    }

    public static List getSelectedInterests(InterestsFragment interestsFragment) {
        return interestsFragment.selectedInterests;
    }

    /**
     * Assigns the reference, unlike replaceSelectedInterests, which copies. Later edits to the
     * passed list show in the fragment.
     */
    public static List setSelectedInterests(InterestsFragment interestsFragment, List interestsList) {
        interestsFragment.selectedInterests = interestsList;
        return interestsFragment.selectedInterests;
    }

    public static List getAllInterests(InterestsFragment interestsFragment) {
        return interestsFragment.allInterests;
    }

    public static List setAllInterests(InterestsFragment interestsFragment, List allInterestsList) {
        interestsFragment.allInterests = allInterestsList;
        return interestsFragment.allInterests;
    }

    public static void reselectMatchingInterests(InterestsFragment interestsFragment) {
        interestsFragment.reselectMatchingInterests();
    }

    public static String getFromWhere(InterestsFragment interestsFragment) {
        return interestsFragment.fromWhere;
    }

    public static void fetchUserInterests(InterestsFragment interestsFragment) {
        interestsFragment.requestUserInterests();
    }

    /**
     * Takes a raw List, so the element type is not checked at compile time.
     */
    public static void renderChips(InterestsFragment interestsFragment, List allInterests) {
        interestsFragment.addChips(allInterests);
    }
}
