/*
 * Lets the user whose id is stored under the "u_id" preference edit their profile and profile
 * photo. onViewCreated fills the form from shared preferences, then loadProfile replaces those
 * values with the server's. applyProfileData records what was loaded in the saved* fields, and
 * confirmDiscard compares the form against them. Saving runs validateForm and then submitProfile.
 * Each photo sheet sets pickerAction before opening, and onBottomSheetItemSelected reads it.
 * Camera and gallery results go through startCrop, and the crop result goes to processPickedImage,
 * which fills imageData and then calls uploadImage.
 */
package app.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import app.base.ui.BaseFragment;
import app.common.BundleListener;
import app.common.HttpClient;
import app.common.ResultListener;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;
import app.fragment.MainTabsFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both the form clicks and the callbacks of the two photo bottom sheets. Only the
 * onBottomSheetItemSelected callback does any work.
 */
public class ProfileEditFragment extends BaseFragment implements View.OnClickListener, BottomSheetFragment.BottomSheetOptionsListener {

    /**
     * Absolute path of the file the camera writes into. createImageFile sets it, and
     * onActivityResult reads it for request code 1, so it must be set before the camera returns.
     */
    public String photoPath;
    /**
     * Receives an empty Bundle when the fragment detaches.
     */
    public BundleListener resultListener;
    public RadioButton femaleRadio, maleRadio;
    public ImageView profileImage;
    public Context context;
    public RadioGroup genderGroup;
    /**
     * Holds removeAction or addAction, whichever photo sheet was shown last. Both sheets report to
     * the same callback, so this field is how that callback tells them apart.
     */
    public int pickerAction;

    public TextInputEditText firstNameInput, lastNameInput, usernameInput, instaInput, bioInput, youtubeInput;
    public TextInputLayout firstNameLayout, lastNameLayout, usernameLayout, instaLayout, bioLayout, youtubeLayout;

    /**
     * Base64 text of the rotated photo. processPickedImage sets it just before calling
     * uploadImage, which sends it.
     */
    public String imageData;
    public ImageView removePhotoButton;
    public View rootView;
    /**
     * The two marker values stored in pickerAction. They only need to differ from each other.
     */
    public int removeAction = 1;
    public int addAction = 2;

    /**
     * Copy of the form taken by storeFormValues. confirmDiscard compares the live form against it,
     * so it stays null until a load or a save has stored it.
     */
    public String savedFirstName;
    public String savedLastName;
    public String savedUsername;
    public String savedBio;
    public String savedInsta;
    public String savedYoutube;
    public boolean savedFemale;
    public boolean savedMale;

    public ProfileEditFragment() {
    }

    public ProfileEditFragment(BundleListener listener) {
        resultListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bk_fragment_profile_edit, container, false);
        context = getContext();
        return rootView;
    }

    /**
     * On every detach the listener gets a new, empty Bundle, whether or not anything was saved.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (resultListener != null) {
            resultListener.onBundle(new Bundle());
        }
    }

    /**
     * Wires the click listeners and finds the views. It then shows the cached name fields and
     * photo straight away, so the form is not blank while loadProfile waits for the server.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.Goback).setOnClickListener(this);
        view.findViewById(R.id.saveBtn).setOnClickListener(this);
        view.findViewById(R.id.upload_btn).setOnClickListener(this);
        view.findViewById(R.id.profile_image).setOnClickListener(this);
        view.findViewById(R.id.copyBtn).setOnClickListener(this);
        profileImage = view.findViewById(R.id.profile_image);
        firstNameInput = view.findViewById(R.id.firstname);
        lastNameInput = view.findViewById(R.id.lastname);
        usernameInput = view.findViewById(R.id.username);
        bioInput =view.findViewById(R.id.bio_input) ;
        instaInput = view.findViewById(R.id.input_insta);
        youtubeInput = view.findViewById(R.id.input_youtube);
        removePhotoButton = view.findViewById(R.id.remove_btn);
        view.findViewById(R.id.remove_btn).setOnClickListener(this);
        genderGroup = view.findViewById(R.id.genderGroup);
        usernameLayout = view.findViewById(R.id.username_layout);
        firstNameLayout = view.findViewById(R.id.firstname_layout);
        lastNameLayout = view.findViewById(R.id.lastname_layout);
        bioLayout = view.findViewById(R.id.bio);
        instaLayout = view.findViewById(R.id.insta_layout);
        youtubeLayout = view.findViewById(R.id.youtube_layout);



        usernameInput.setText(AppPrefs.prefs.getString("u_name", ""));
        firstNameInput.setText(AppPrefs.prefs.getString("f_name", ""));
        lastNameInput.setText(AppPrefs.prefs.getString("l_name", ""));
        //PImg
        String s = AppPrefs.prefs.getString("u_pic", "");
        // An empty "u_pic" value means no photo. The image view then keeps its layout default
        // instead of being loaded through Picasso.
        if (s != null && !s.equalsIgnoreCase("")) {
            Picasso.get().load(AppPrefs.prefs.getString("u_pic", "")).placeholder(R.drawable.user2).resize(200, 200).centerCrop().into(profileImage);
        }

        maleRadio = view.findViewById(R.id.male);
        femaleRadio = view.findViewById(R.id.female);

        // Runs after maleRadio and femaleRadio are assigned, because applyProfileData checks those
        // buttons.
        loadProfile();
    }

    /**
     * Shows a loading dialog and asks VideoApiHelper for the data of the stored user id. The
     * response goes to the listener below.
     */
    public void loadProfile() {
        VideoApiHelper.showLoadingDialog(getActivity(), false, false);
        // Only onSuccess receives the response text and applies it. The other two callbacks just
        // close the dialog, leaving the prefilled values and no snapshot.
        VideoApiHelper.getUserData(getActivity(), AppPrefs.prefs.getString("u_id", ""), new ResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {
                VideoApiHelper.dismissLoadingDialog();
            }

            @Override
            public void onFailure(String msg) {
                VideoApiHelper.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String s) {
                VideoApiHelper.dismissLoadingDialog();
                applyProfileData(s);
            }
        });
    }


    /**
     * Applies a server response only when its "code" is the string "200". The fields come from the
     * first object in the "msg" array. A JSONException is only logged, so the form keeps its
     * earlier values and no snapshot is taken.
     */
    public void applyProfileData(String s) {
        try {
            JSONObject jObj = new JSONObject(s);
            if (jObj.optString("code").equals("200")) {
                JSONObject jsonObject = jObj.optJSONArray("msg").getJSONObject(0);
                lastNameInput.setText(jsonObject.optString("last_name"));
                firstNameInput.setText(jsonObject.optString("first_name"));
                String profilePic = jsonObject.optString("profile_pic");
                // The server can send the literal text "null". It counts as no photo here, so the
                // remove button is hidden.
                if (!TextUtils.isEmpty(profilePic)&&!profilePic.equalsIgnoreCase("null")) {
                    removePhotoButton.setVisibility(View.VISIBLE);
                    Picasso.get().load(profilePic).placeholder(R.drawable.user2).into(profileImage);
                } else {
                    removePhotoButton.setVisibility(View.GONE);
                }
                String gender = jsonObject.optString("gender");
                // Gender is matched ignoring case. Any other value leaves both radio buttons
                // unchanged.
                if (gender.equalsIgnoreCase("male")) {
                    maleRadio.setChecked(true);
                } else if (gender.equalsIgnoreCase("female")) {
                    femaleRadio.setChecked(true);
                }
                // Instagram and YouTube ids are set only when they are present and not the text
                // "null", so the fields never show the word "null".
                if (!TextUtils.isEmpty(jsonObject.optString("insta_id")) && (!jsonObject.optString("insta_id").equalsIgnoreCase("null")))  instaInput.setText(jsonObject.optString("insta_id"));
                if (!TextUtils.isEmpty(jsonObject.optString("youtube_id")) && (!jsonObject.optString("youtube_id").equalsIgnoreCase("null")))youtubeInput.setText(jsonObject.optString("youtube_id"));
                bioInput.setText(jsonObject.optString("bio"));
                // Takes the snapshot after every field is set, so a form just loaded counts as
                // unchanged in confirmDiscard.
                storeFormValues();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Goback:
                getActivity().onBackPressed();
                break;
            // submitProfile is only reached when every check in validateForm passes.
            case R.id.saveBtn:
                if (validateForm()) {
                    submitProfile();
                }
                break;
            case R.id.copyBtn:
                copyUsername();
                break;
            case R.id.remove_btn:
                showRemovePhotoSheet();
                break;
            case R.id.upload_btn:
                showAddPhotoSheet();
                break;
        }
    }

    /**
     * Takes a new snapshot, then builds and posts the edit request. On a "200" reply it caches the
     * names and leaves the screen. On any other reply it shows the first "response" message in
     * "msg", if there is one.
     */
    public void submitProfile() {
        storeFormValues();
        VideoApiHelper.showLoadingDialog(context, false, false);
        // The username is sent lowercased, with all whitespace and every "@" removed. For example,
        // " @John Doe " becomes "johndoe".
        String userName = usernameInput.getText().toString().toLowerCase().replaceAll("\\s", "");
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("username", userName.replaceAll("@", ""));
            postdata.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            postdata.put("first_name", firstNameInput.getText().toString());
            postdata.put("last_name", lastNameInput.getText().toString());
            // Blank social ids, after trimming, are left out of the request.
            if (!TextUtils.isEmpty(instaInput.getText().toString().trim())) {
                postdata.put("insta_id", instaInput.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(youtubeInput.getText().toString().trim())) {
                postdata.put("youtube_id", youtubeInput.getText().toString().trim());
            }
            // Male takes priority if it is checked. Otherwise Female is sent if checked. With
            // neither checked there is no "gender" key, although validateForm blocks that case.
            if (maleRadio.isChecked() == true) {
                postdata.put("gender", "Male");
            } else {
                if (femaleRadio.isChecked() == true) {
                    postdata.put("gender", "Female");
                }
            }
            postdata.put("bio", bioInput.getText().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpClient.post( context, "https://api.video-app.example/API/index.php?p=edit_profile" , postdata, new StringCallback() {
            @Override
            public void accept(String s) {
                VideoApiHelper.dismissLoadingDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    String code = json.optString("code");
                    JSONArray msg = json.optJSONArray("msg");
                    if (code.equals("200")) {
                        SharedPreferences.Editor editor = AppPrefs.prefs.edit();

                        // The cached username is the typed text as entered, not the normalized
                        // form that was sent, with "@" added in front when it has none. For
                        // example, "John" is cached as "@John" and also set in AppPrefs.username.
                        String name = usernameInput.getText().toString();
                        if (!name.contains("@")) name = "@" + name;
                        editor.putString("u_name", name);
                        editor.putString("f_name", firstNameInput.getText().toString());
                        editor.putString("l_name", lastNameInput.getText().toString());
                        editor.commit();
                        AppPrefs.username=name;
                        getActivity().onBackPressed();
                    } else if (msg != null) {
                        JSONObject object = msg.optJSONObject(0);
                        AppPrefs.showToast((Activity) context, object.optString("response"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one error is shown at a
     * time. The error on each field that passes is cleared before the next field is checked. A
     * username needs at least 2 characters, so "a" fails. The first and last names only need to be
     * non-empty. A missing gender choice shows a toast instead of a field error.
     */
    public boolean validateForm() {
        String username = usernameInput.getText().toString();
        String firstname = firstNameInput.getText().toString();
        String lastname = lastNameInput.getText().toString();

        if (TextUtils.isEmpty(username) || username.length() < 2) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError(getString(R.string.enter_correct_username));
            return false;
        }
        usernameLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(firstname)) {
            firstNameLayout.setErrorEnabled(true);
            firstNameLayout.setError(getString(R.string.enter_firstname));
            return false;
        }
        firstNameLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(lastname)) {
            lastNameLayout.setErrorEnabled(true);
            lastNameLayout.setError(getString(R.string.enter_lastname));
            return false;
        }
        lastNameLayout.setErrorEnabled(false);

        int selectedId = genderGroup.getCheckedRadioButtonId();
        // -1 is RadioGroup's value for "no button checked".
        if (selectedId == -1) {
            AppPrefs.showToast((Activity) context, getString(R.string.select_gender));
            return false;
        }
        return true;
    }

    /**
     * Starts the camera only if some app can handle the capture intent and a target file could be
     * made. An IOException while creating that file is ignored, and then nothing opens. The result
     * arrives in onActivityResult with request code 1.
     */
    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {
            }
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider", which has to match the
                // FileProvider declared for the app. The camera writes the full-size picture to
                // this URI, not into the result intent.
                Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), getActivity().getPackageName() + ".fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Runs as the removeImage callback. It clears the cached "u_pic" value, shows the default
     * avatar and hides the remove button. The response text is not checked first.
     */
    private void clearProfileImage(String s) {
        VideoApiHelper.dismissLoadingDialog();
        AppPrefs.prefs.edit().putString("u_pic", "").commit();
        profileImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.user2));
        removePhotoButton.setVisibility(View.GONE);
    }

    /**
     * Posts the user id together with imageData, nested under "image.file_data". On a "200" reply
     * it caches the returned "profile_pic" URL in both the preferences and AppPrefs.profilePic,
     * reloads the image and shows the remove button. Any other reply only closes the dialog.
     */
    public void uploadImage() {
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            JSONObject img = new JSONObject();
            img.put("file_data", imageData);
            postdata.put("image", img);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        VideoApiHelper.showLoadingDialog(context, false, false);

        HttpClient.post( context, "https://api.video-app.example/API/index.php?p=uploadImage", postdata, new StringCallback() {
            @Override
            public void accept(String s) {
                VideoApiHelper.dismissLoadingDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    String code = json.optString("code");
                    JSONArray msg = json.optJSONArray("msg");
                    if (code.equals("200")) {
                        JSONObject object = msg.optJSONObject(0);

                        AppPrefs.prefs.edit().putString("u_pic", object.optString("profile_pic")).commit();
                        AppPrefs.profilePic = object.optString("profile_pic");
                        if (AppPrefs.profilePic != null && !AppPrefs.profilePic.equals("")) {
                            Picasso.get().load(AppPrefs.profilePic).placeholder(context.getResources().getDrawable(R.drawable.user2)).resize(200, 200).centerCrop().into(profileImage);
                        }
                        removePhotoButton.setVisibility(View.VISIBLE);
                        AppPrefs.showToast((Activity) context, getString(R.string.image_update_successfully));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the removal request with "is_remove" set to "true" and hands the reply to
     * clearProfileImage.
     */
    public final void removeProfilePhoto() {
        VideoApiHelper.showLoadingDialog(context, false, false);
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            postdata.put("is_remove", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post( context, "https://api.video-app.example/API/index.php?p=removeImage", postdata, s -> clearProfileImage(s));
    }

    /**
     * pickerAction is set before the sheet opens, because the sheet's answer comes back through
     * onBottomSheetItemSelected on this fragment.
     */
    public final void showRemovePhotoSheet() {
        pickerAction = removeAction;
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(), getString(R.string.remove_photo), getString(R.string.remove_profile_pic_prompt), getString(R.string.remove), getString(R.string.cancel), R.drawable.ic_alert_icon, this);
    }

    public final void showAddPhotoSheet() {
        pickerAction = addAction;
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(), getString(R.string.add_photo), getString(R.string.pick_photo_from_options), getString(R.string.pick_from_camera), getString(com.aliyun.svideo.crop.R.string.choose_from_gallery), 0, this);

    }

    /**
     * Only results with RESULT_OK are handled. Code 1 is the camera, which reads the file at
     * photoPath. Code 2 is the gallery pick, whose URI comes from the intent. Both go to the crop
     * screen, and its result is turned into the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Matrix matrix = new Matrix();
                try {
                    // Reads the EXIF orientation of the camera file into a local Matrix. Cropping
                    // then starts from the original file either way.
                    ExifInterface ei = new ExifInterface(photoPath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                startCrop(Uri.fromFile(new File(photoPath)));
            } else if (requestCode == 2) {
                startCrop(data.getData());
            } else if (requestCode == 203) {
                // result of the crop screen
                processPickedImage(CropImage.getActivityResult(data).getUri());
            }
        }
    }

    /**
     * Opens the crop screen with this fragment as the target, so its result comes back to this
     * fragment's onActivityResult.
     */
    public final void startCrop(Uri uri) {
        CropImage.activity(uri).start(getContext(), this);
    }

    /**
     * Asks for storage and camera permissions together when MainTabsFragment.hasAllPermissions
     * returns false. It returns false in that case, so the caller does not go on with this tap and
     * the user has to choose again after granting.
     */
    public boolean checkPermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (!MainTabsFragment.hasAllPermissions(context, permissions)) {
            requestPermissions(permissions, 2);
            return false;
        }
        return true;
    }

    /**
     * Only option type 5 is handled. Action 10 removes the photo when the remove sheet was open,
     * or opens the camera when the add sheet was open. Action 12 opens the gallery, and only from
     * the add sheet. Both camera and gallery first go through the permission check.
     */
    @Override
    public void onBottomSheetItemSelected(int bottomOptionType, int selectedActionType) {
        if (bottomOptionType == 5) {
            if (selectedActionType == 10) {
                if (pickerAction == removeAction) {
                    removeProfilePhoto();
                } else if (pickerAction == addAction) {
                    if (checkPermissions()) {
                        openCamera();
                    }
                }
            } else if (selectedActionType == 12) {
                if (pickerAction == addAction) {
                    if (checkPermissions()) {
                        // Request code 2 sends the picked image to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                    }
                }
            }
        }
    }

    /**
     * Copies the trimmed username to the clipboard. If it is blank, a toast asks the user to enter
     * one.
     */
    public final void copyUsername() {
        if (!TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("username label", usernameInput.getText().toString().trim());
            clipboard.setPrimaryClip(clip);
            AppPrefs.showToast((Activity) context, getString(R.string.username_copied));
        } else {
            AppPrefs.showToast((Activity) context, getString(R.string.enter_username_to_copy));
        }
    }

    @Override
    public void onDuetClicked() {

    }

    @Override
    public void onFilterClicked(String filterDescription) {

    }

    @Override
    public void onSaveVideoClicked() {

    }

    @Override
    public void onShareIconClicked(String clickedAppText) {

    }

    /**
     * The file name starts with "IMG_", then a local timestamp in the form yyyyMMdd_HHmmss, then
     * an underscore. createTempFile adds a unique part and ".jpg" in the app's external Pictures
     * folder.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */);

        // Remember the file's path
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Stores the current text fields and gender choice. applyProfileData, submitProfile and the
     * discard choice in confirmDiscard all call it.
     */
    public final void storeFormValues() {
        savedFirstName = firstNameInput.getText().toString();
        savedLastName = lastNameInput.getText().toString();
        savedUsername = usernameInput.getText().toString();
        savedBio = bioInput.getText().toString();
        savedInsta = instaInput.getText().toString();
        savedYoutube = youtubeInput.getText().toString();
        savedFemale = femaleRadio.isChecked();
        savedMale = maleRadio.isChecked();
    }

    /**
     * Returns true when every text field and both gender buttons match the snapshot, meaning there
     * is nothing to lose. Otherwise it opens a discard prompt and returns false. It expects
     * storeFormValues to have run first.
     */
    public boolean confirmDiscard() {
        if (savedFirstName.equals(firstNameInput.getText().toString()) &&
                savedLastName.equals(lastNameInput.getText().toString()) &&
                savedUsername.equals(usernameInput.getText().toString()) &&
                savedBio.equals(bioInput.getText().toString()) &&
                savedInsta.equals(instaInput.getText().toString()) &&
                savedYoutube.equals(youtubeInput.getText().toString()) &&
                savedMale == maleRadio.isChecked() &&
                savedFemale == femaleRadio.isChecked()) {
            return true;
        }
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(), getString(R.string.confirmation), getString(R.string.settings_changes_discard), getString(R.string.discard), getString(R.string.cancel), R.drawable.ic_alert_icon, new BottomSheetFragment.BottomSheetOptionsListener() {
            @Override
            public void onBottomSheetItemSelected(int bottomOptionType, int selectedActionType) {
                // Choosing discard takes a new snapshot before going back. A later confirmDiscard
                // call then finds no changes and returns true instead of prompting again.
                if (bottomOptionType == 5 && selectedActionType == 10) {
                    storeFormValues();
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onFilterClicked(String filterDescription) {
            }

            @Override
            public void onSaveVideoClicked() {
            }

            @Override
            public void onDuetClicked() {
            }

            @Override
            public void onShareIconClicked(String clickedAppText) {
            }
        });
        return false;
    }

    /**
     * Decodes the cropped image and rotates it by the EXIF orientation read from the URI's path.
     * It then encodes the result to Base64 with VideoApiHelper, stores it in imageData and uploads
     * it.
     */
    public final void processPickedImage(Uri resultUri) {
        InputStream imageStream = null;
        try {
            imageStream = getActivity().getContentResolver().openInputStream(resultUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap originalImage = BitmapFactory.decodeStream(imageStream);
        String filepath = resultUri.getPath();
        Matrix matrix = new Matrix();

        // The EXIF orientation is read only on Android N and above. On older versions the matrix
        // stays the identity and the image is not rotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                android.media.ExifInterface ei = new android.media.ExifInterface(filepath);
                int orientation = ei.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Copies the bitmap through the rotation matrix with filtering on. For example, a
        // 4000×3000 picture tagged ROTATE_90 comes out 3000×4000.
        Bitmap originBitmap = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matrix, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        imageData = VideoApiHelper.encodeBitmapToBase64(getActivity(), originBitmap);
        uploadImage();
    }
}
