/*
 * Provides static helpers for cache and file housekeeping, keyboard, service and permission
 * checks, Base64 bitmap conversion, count formatting and an MP4 sync-sample lookup. Most of the
 * class wraps JSON POST requests for videos, comments, follows and user data. Each of these builds
 * a JSONObject and sends it through HttpClient.post. Its callback reads the response's code field
 * and reports through a ResultListener via onSuccess, onListLoaded or onFailure, and which codes
 * lead to which callback differs from method to method. Dialog state lives in static fields: each
 * show method replaces its field, the matching dismiss method acts on whatever the field holds,
 * and followUser and deleteVideo dismiss the loading dialog when a response arrives.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.aliyun.svideo.crop.R;
import com.googlecode.mp4parser.authoring.Track;
import com.galrifen.mastivideo.Home.Home_Get_Set;

import com.bumptech.glide.Glide;
import app.core.session.AppPrefs;
import app.comments.Comment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the dialog and progress-bar fields below are shared by every caller
 * in the process rather than kept per screen.
 */
public class VideoApiHelper {
    /**
     * Deletes depth-first, removing children before their directory, because File.delete only
     * removes an empty directory. The first child that cannot be deleted stops the walk and
     * returns false, which leaves later siblings and every ancestor in place. A path that is
     * neither a file nor a directory, such as one that does not exist, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] oldList = dir.list();
            for (int i = 0; i < oldList.length; i++) {
                if (!deleteDir(new File(dir, oldList[i]))) {
                    return false;
                }
            }
            // A directory whose absolute path contains "splash.mp4" is kept after its contents are
            // removed and reports false, which in turn makes every enclosing deleteDir call return
            // false. A file with that name takes the isFile branch and is deleted.
            if (dir.getAbsolutePath().contains("splash.mp4")) {
                return false;
            }
            return dir.delete();
        } else if (dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Empties Glide's in-memory image cache, then walks the app's cache directory, including the
     * directory itself. The boolean from deleteDir is not used, and any exception from the walk is
     * only logged.
     */
    public static void clearCache(Context context) {
        Glide.get(context).clearMemory();
        try {
            deleteDir(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 10-character code from the 26 uppercase letters and the ten digits. nextFloat
     * returns a value in [0, 1), so multiplying by the length of 36 and truncating gives an index
     * from 0 to 35; for example, 0.5 gives index 18, the letter S. Characters may repeat.
     */
    public static String generateRandomCode() {
        StringBuilder sb = new StringBuilder();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random random = new Random();
        while (sb.length() < 10) {
            sb.append(str.charAt((int) (random.nextFloat() * ((float) str.length()))));
        }
        return sb.toString();
    }

    /**
     * Hides the soft keyboard for the activity's window. When no view has focus, a new View is
     * created only so there is an object to read a window token from, and that view is not
     * attached to any window.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * Matches on the fully qualified class name of each running service, so a class with the same
     * simple name in another package does not match. Passing Integer.MAX_VALUE asks for every
     * running service rather than a capped number.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * mkdir creates only the last element of the path, so the parent directory must already exist
     * for anything to be created.
     */
    public static void createDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * With SHOW_FORCED and hide flags of 0, this shows the keyboard if it is hidden and hides it
     * if it is shown. It uses the view's application window token, so the view must be attached to
     * a window.
     */
    public static void toggleKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns null in two cases: when the text is not valid Base64, because the exception is
     * swallowed, and when BitmapFactory cannot decode the bytes into an image. Callers must handle
     * a null bitmap.
     */
    public static Bitmap decodeBase64Image(final String encodedString) {
        byte[] data;
        Bitmap decodedByte = null;
        try {
            data = Base64.decode(encodedString, Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
        }
        return decodedByte;
    }

    /**
     * Compresses as JPEG at quality 70 out of 100, so transparency is lost and a round trip
     * through decodeBase64Image does not reproduce the original pixels. Base64.DEFAULT inserts
     * line breaks into the output.
     */
    public static String encodeBitmapToBase64(Activity context, Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Calls onSuccess with the whole response only when code is "200". Any other code gives no
     * callback at all. Parse errors go to onFailure.
     */
    public static void likeVideo(FragmentActivity activity, final Home_Get_Set item, String fb_id, final ResultListener listener) {
        // A JSONException while filling params is only logged, so the request is still sent with
        // whatever keys were added before the failure.
        JSONObject params = new JSONObject();

        try {

            params.put("fb_id", fb_id);
            params.put("video_id", item.video_id);
            // The action is fixed at "1" here, whereas likeOrDislikeVideo sends the caller's
            // value.
            params.put("action", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, AppPrefs.likeUrl, params, new StringCallback() {
            @Override
            public void accept(String result) {

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    String success = jsonObject.optString("code");
                    if (success.equals("200")) {
                        if (listener != null) {
                            listener.onSuccess(jsonObject.toString());
                        }
                    }
                } catch (Exception e) {

                    if (listener != null) {
                        listener.onFailure(e.toString());
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the caller's like value as the action, unchanged. A "200" code passes the
     * re-serialised response to onSuccess and any other code gives no callback. Only a
     * JSONException from parsing reaches onFailure.
     */
    public static void likeComment(final Activity activity, String comment_id, String fb_id, String like, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            params.put("comment_id", comment_id);

            params.put("fb_id", fb_id);

            params.put("action", like);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=likeOncomments", params, new StringCallback() {
            @Override
            public void accept(String result) {
                ArrayList<Comment> mainArray = new ArrayList<>();
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    String success = jsonObject.optString("code");
                    if (success.equals("200")) {

                        listener.onSuccess(jsonObject.toString());


                    }
                } catch (JSONException e) {

                    listener.onFailure(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Always posts as the stored u_id, or "0" when none is stored. The raw response is passed to
     * onSuccess without checking its code.
     */
    public static void deleteComment(final Activity activity, String comment_id, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));

            params.put("comment_id", comment_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=deleteComment", params, new StringCallback() {
            @Override
            public void accept(String result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Set by showProgressDialog to the bar inside the current progress dialog and cleared by
     * dismissProgressDialog, so setProgress only moves a bar whose dialog has not been dismissed.
     */
    public static ProgressBar progressBar;

    /**
     * Each show method overwrites its field with a new Dialog. If a second dialog of the same kind
     * is shown before the first is dismissed, the dismiss methods can only reach the newer one.
     */
    public static Dialog loadingDialog;
    public static Dialog messageDialog;

    public static Dialog progressDialog;

    /**
     * Dismisses the shared loading dialog as soon as a response reaches the callback, before
     * parsing, but never shows it, so the dialog it closes is whichever one was opened before the
     * call. A "200" code passes the response to onSuccess and another code passes the server's msg
     * to onFailure. A parse error passes the exception text to onFailure.
     */
    public static void deleteVideo(final Activity activity, String id, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=DeleteVideo", params, new StringCallback() {
            @Override
            public void accept(String result) {
                dismissLoadingDialog();

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    String success = jsonObject.optString("code");
                    if (success.equals("200")) {
                        if (listener != null) {
                            listener.onSuccess(jsonObject.toString());
                        }
                    } else if (listener != null) {
                        listener.onFailure(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {

                    if (listener != null) {
                        listener.onFailure(e.toString());
                    }
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * A "200" response goes raw to onSuccess, any other to onFailure. onFailure is also reached if
     * onSuccess itself throws.
     */
    public static void editComment(final Activity activity, String video_id, final String comment_id, String comment, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            // The user id comes from stored preferences under u_id rather than from a parameter,
            // and falls back to "0" when none is stored.
            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("video_id", video_id);
            params.put("comment", comment);
            params.put("comment_id", comment_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=editComment", params, new StringCallback() {
            @Override
            public void accept(String result) {
                ArrayList<Comment> mainArray = new ArrayList<>();

                try {


                    if (new JSONObject(result).optString("code").equals("200")) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFailure(result);
                    }


                } catch (Exception e) {

                    listener.onFailure(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a loading dialog that neither a back press nor an outside touch can cancel. The
     * response callback dismisses it before parsing, so it closes on every response that reaches
     * the callback. Only a "200" code reaches onSuccess and other codes give no callback, while
     * parse errors go to onFailure.
     */
    public static void followUser(Activity activity, String fb_id, String followed_fb_id, String status, final ResultListener listener) {
        showLoadingDialog(activity, false, false);
        JSONObject params = new JSONObject();

        try {

            params.put("fb_id", fb_id);

            params.put("followed_fb_id", followed_fb_id);
            params.put("status", status);

            String.valueOf(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=follow_users", params, new StringCallback() {
            @Override
            public void accept(String result) {
                dismissLoadingDialog();

                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String success = jsonObject.optString("code");
                    if (success.equals("200")) {

                        listener.onSuccess(jsonObject.toString());
                    }
                } catch (Exception e) {

                    listener.onFailure(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a "200" code reaches onSuccess. Other codes produce no callback.
     */
    public static void getUserData(Activity activity, String fb_id, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            params.put("fb_id", fb_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.toString();

        HttpClient.post(activity, "https://service.example/API/index.php?p=get_user_data", params, new StringCallback() {
            @Override
            public void accept(String result) {
                // A body that is not a JSON object passes the exception text to onFailure.
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String success = jsonObject.optString("code");
                    if (success.equals("200")) {
                        listener.onSuccess(jsonObject.toString());
                    }
                } catch (Exception e) {

                    listener.onFailure(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends the item's fb_id as user_fb_id and the caller's fb_id as reported_by. The same reason
     * string fills both title and description, and type is always "0". Only a "200" code reaches
     * onSuccess, other codes give no callback, and parse errors go to onFailure when a listener is
     * given.
     */
    public static void reportVideo(FragmentActivity activity, final Home_Get_Set item, String reason, String fb_id, final ResultListener listener) {

        JSONObject params = new JSONObject();

        try {
            params.put("user_fb_id", item.fb_id);
            params.put("video_id", item.video_id);

            params.put("reported_by", fb_id);
            params.put("title", reason);
            params.put("description", reason);
            params.put("type", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, AppPrefs.reportUrl, params, new StringCallback() {
            @Override
            public void accept(String result) {

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    String success = jsonObject.optString("code");
                    if (success.equals("200")) {
                        if (listener != null) {
                            listener.onSuccess(jsonObject.toString());
                        }
                    }
                } catch (Exception e) {

                    if (listener != null) {
                        listener.onFailure(e.toString());
                    }
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The fb_id argument is not sent; the stored u_id is used instead. On "200" the returned msg
     * array is parsed into comments and passed to onListLoaded; any other code passes msg to
     * onFailure.
     */
    public static void postComment(final Activity activity, String video_id, String fb_id, String comment, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("video_id", video_id);
            params.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=postComment", params, new StringCallback() {
            @Override
            public void accept(String result) {
                ArrayList<Comment> mainArray = new ArrayList<>();

                try {


                    JSONObject jsonObject = new JSONObject(result);
                    String success = jsonObject.optString("code");
                    if (success.equals("200")) {
                        // Each element of msg becomes one Comment, and keys missing from it and
                        // read through optString become empty strings. The user_info and count
                        // objects must be present, because their fields are read from them
                        // directly. The video id is read from the key id here, whereas
                        // getVideoComments reads video_id.
                        JSONArray msgArray = jsonObject.getJSONArray("msg");
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject obj = msgArray.optJSONObject(i);

                            Comment comment = new Comment();
                            comment.fbId = obj.optString("fb_id");
                            JSONObject userInfo = obj.optJSONObject("user_info");
                            comment.firstName = userInfo.optString("first_name");
                            comment.lastName = userInfo.optString("last_name");
                            comment.profilePic = userInfo.optString("profile_pic");
                            comment.commentId = obj.optString("comment_id");
                            comment.videoId = obj.optString("id");
                            comment.commentText = obj.optString("comments");
                            comment.created = obj.optString("created");
                            JSONObject countObj = obj.optJSONObject("count");
                            comment.likeCount = countObj.optString("like_count");
                            comment.liked = countObj.optString("liked");

                            mainArray.add(comment);

                        }
                        // The list keeps the server's order and is empty when msg is an empty
                        // array.
                        listener.onListLoaded(mainArray);

                    } else {
                        listener.onFailure(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {

                    listener.onFailure(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts to the same endpoint as postComment but adds comment_id. A "200" response goes raw to
     * onSuccess, any other to onFailure.
     */
    public static void replyToComment(final Activity activity, String video_id, final String comment_id, String comment, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("video_id", video_id);
            params.put("comment_id", comment_id);
            params.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=postComment", params, new StringCallback() {
            @Override
            public void accept(String result) {
                ArrayList<Comment> mainArray = new ArrayList<>();

                try {


                    if (new JSONObject(result).optString("code").equals("200")) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFailure(result);
                    }


                } catch (Exception e) {

                    listener.onFailure(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes the user id as a parameter instead of reading u_id from preferences. Only a "200" code
     * produces a callback, through onListLoaded, and other codes give none. Any exception,
     * including one caused by a missing key, goes to onFailure.
     */
    public static void getVideoComments(Activity activity, String video_id, String fb_id, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            params.put("video_id", video_id);
            params.put("fb_id", fb_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpClient.post(activity, "https://service.example/API/index.php?p=showVideoComments", params, new StringCallback() {
            @Override
            public void accept(String result) {
                ArrayList<Comment> mainArray = new ArrayList<>();

                try {


                    JSONObject jsonObject = new JSONObject(result);
                    String success = jsonObject.optString("code");
                    if (success.equals("200")) {
                        // Builds a two-level tree: each top-level entry becomes a Comment, and
                        // each entry in its sub_comments array becomes a reply Comment with the
                        // same field mapping. getJSONArray throws when sub_comments is absent, and
                        // a missing user_info or count object throws as well. In either case the
                        // whole list is dropped and onFailure is called.
                        JSONArray msgArray = jsonObject.getJSONArray("msg");
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject obj = msgArray.optJSONObject(i);

                            Comment comment = new Comment();
                            comment.fbId = obj.optString("fb_id");
                            comment.commentId = obj.optString("comment_id");
                            JSONObject userInfo = obj.optJSONObject("user_info");
                            comment.firstName = userInfo.optString("first_name");
                            comment.lastName = userInfo.optString("last_name");
                            comment.profilePic = userInfo.optString("profile_pic");
                            comment.videoId = obj.optString("video_id");
                            comment.commentText = obj.optString("comments");
                            comment.created = obj.optString("created");
                            JSONObject countObj = obj.optJSONObject("count");
                            comment.likeCount = countObj.optString("like_count");
                            comment.liked = countObj.optString("liked");
                            JSONArray sub_comment = obj.getJSONArray("sub_comments");
                            ArrayList<Comment> subMainArray = new ArrayList<>();
                            for (int j = 0; j < sub_comment.length(); j++) {
                                JSONObject replyObj = sub_comment.optJSONObject(j);
                                Comment reply = new Comment();
                                reply.fbId = replyObj.optString("fb_id");
                                reply.commentId = replyObj.optString("comment_id");
                                JSONObject replyUserInfo = replyObj.optJSONObject("user_info");
                                reply.firstName = replyUserInfo.optString("first_name");
                                reply.lastName = replyUserInfo.optString("last_name");
                                reply.profilePic = replyUserInfo.optString("profile_pic");
                                reply.videoId = replyObj.optString("video_id");
                                reply.commentText = replyObj.optString("comments");
                                reply.created = replyObj.optString("created");
                                JSONObject replyCountObj = replyObj.optJSONObject("count");
                                reply.likeCount = replyCountObj.optString("like_count");
                                reply.liked = replyCountObj.optString("liked");
                                subMainArray.add(reply);

                            }
                            // The guard keeps any list the Comment already holds and creates one
                            // only when the field is null.
                            if (comment.subComments == null) {
                                comment.subComments = new ArrayList<>();
                            }
                            comment.subComments.addAll(subMainArray);
                            mainArray.add(comment);

                        }
                        listener.onListLoaded(mainArray);

                    }
                } catch (Exception e) {

                    listener.onFailure(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The action value is passed through as given. The raw response is handed to onSuccess without
     * checking its code.
     */
    public static void likeOrDislikeVideo(Activity activity, String video_id, String action, final ResultListener listener) {
        JSONObject params = new JSONObject();

        try {

            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("video_id", video_id);
            params.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=likeDislikeVideo", params, new StringCallback() {
            @Override
            public void accept(String result) {

                listener.onSuccess(result);


            }
        });
    }

    /**
     * Records a view of the video as the stored user. No callback is passed, so nothing here reads
     * the response or reports a failure.
     */
    public static void updateVideoView(Activity activity, String videoId) {
        JSONObject params = new JSONObject();
        try {

            params.put("fb_id", AppPrefs.prefs.getString("u_id", "0"));
            params.put("id", videoId);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        HttpClient.post(activity, "https://service.example/API/index.php?p=updateVideoView", params, null);
    }

    /**
     * Below API 23 there are no runtime permissions, so true is returned. On API 23 and above, a
     * missing grant starts the system request with request code 1 and returns false at once. The
     * user's answer arrives later in the activity's onRequestPermissionsResult, so false means not
     * yet granted rather than denied.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int storagePermission = activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return false;
        }
        return true;
    }

    /**
     * Counts below 1000 come back as plain digits. Otherwise exp is log base 1000 truncated to an
     * int, and it picks both the divisor and the suffix: "1500" gives exp 1 and "1.5 k", while
     * "2500000" gives exp 2 and "2.5 M". Text that does not parse as an int, including values
     * beyond int range, is returned unchanged. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String formatCount(String count) {
        try {
            int number = Integer.parseInt(count);
            if (number < 1000) return "" + number;
            int exp = (int) (Math.log(number) / Math.log(1000));
            return String.format("%.1f %c", number / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        } catch (Exception e) {
            return count;
        }
    }


    /**
     * backPress false turns off cancelling by an outside touch. outsidePress false makes the
     * dialog not cancelable at all, which blocks both the back key and outside touches. The two
     * flags therefore act by this code rather than by their names, and showMessageDialog and
     * showLoadingDialog handle them the same way.
     */
    public static void showProgressDialog(Context context, boolean backPress, boolean outsidePress) {
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.item_dialog_progress);
        progressDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.d_round_white_background));
        // The bar is looked up in the dialog's own layout after setContentView and stored in the
        // shared field, so setProgress can update it from elsewhere.
        progressBar = progressDialog.findViewById(R.id.dialogProgressProgressBar);

        if (!backPress) {
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!outsidePress) {
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Nothing here sets the message text; callers reach the dialog through the messageDialog
     * field.
     */
    public static void showMessageDialog(Context context, boolean backPress, boolean outsidePress) {
        messageDialog = new Dialog(context);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.item_dialog_msg);
        messageDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.d_round_white_background));

        if (!backPress) {
            messageDialog.setCanceledOnTouchOutside(false);
        }
        if (!outsidePress) {
            messageDialog.setCancelable(false);
        }
        messageDialog.show();
    }


    /**
     * This is the dialog that the callbacks of followUser and deleteVideo close through
     * dismissLoadingDialog.
     */
    public static void showLoadingDialog(Context context, boolean backPress, boolean outsidePress) {
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.item_dialog_loading_view);
        loadingDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.d_round_white_background));

        if (!backPress) {
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!outsidePress) {
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }


    /**
     * Does nothing when no progress dialog is open, because dismissProgressDialog clears the
     * field. Progress values are passed to the bar unchanged.
     */
    public static void setProgress(int progress) {
        if (VideoApiHelper.progressBar != null) {
            VideoApiHelper.progressBar.setProgress(progress);
        }
    }

    /**
     * Clears progressBar before cancelling so that late setProgress calls do nothing. The
     * progressDialog field still points at the cancelled dialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressBar = null;
            progressDialog.cancel();
        }
    }

    /**
     * Uses cancel rather than dismiss, so any cancel listener set on the dialog runs as it closes.
     */
    public static void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.cancel();
        }
    }


    /**
     * The isShowing check means calls after the first do nothing. The field keeps its last dialog.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Copies source into target, creating target's parent directories if needed. An existing target
     * is truncated and overwritten.
     */
    public static void copyFile(File source, File target) throws IOException {
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        if (!target.exists()) {
            target.createNewFile();
        }
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        // The input channel is assigned first, so the finally block closes it even when opening
        // the output fails. transferFrom copies from position 0 up to the source size read when
        // the call starts.
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(target).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null)
                inputChannel.close();
            if (outputChannel != null)
                outputChannel.close();
        }
    }

    /**
     * Finds the start time in seconds of a sync sample near targetTime. Samples are counted from 1
     * to match the numbering in track.getSyncSamples(), which must be sorted for the binary
     * searches to work. Each sample's start time is the running sum of earlier durations divided
     * by the track timescale. Example: three samples of 1000 units at timescale 1000, with sync
     * samples 1 and 3, give sync times 0.0 and 2.0. A targetTime of 1.5 returns 2.0 when takeNext
     * is true and 0.0 otherwise, and 2.5 returns 2.0.
     */
    public static double findSyncSampleTime(Track track, double targetTime, boolean takeNext) {
        // start time in seconds of each sync sample, indexed like track.getSyncSamples()
        double[] syncTimes = new double[track.getSyncSamples().length];
        long sampleNumber = 0;
        double currentTime = 0;
        for (int index = 0; index < track.getSampleDurations().length; index++) {
            long delta = track.getSampleDurations()[index];
            if (Arrays.binarySearch(track.getSyncSamples(), ++sampleNumber) >= 0) {
                syncTimes[Arrays.binarySearch(track.getSyncSamples(), sampleNumber)] = currentTime;
            }
            currentTime += (double) delta / track.getTrackMetaData().getTimescale();
        }
        double previous = 0;

        // first sync time after targetTime, or the one before it; the last one if none is later
        for (double syncTime : syncTimes) {
            // A sync time equal to targetTime is not later, so it becomes previous. When the very
            // first sync time is already later, previous is still 0, so takeNext false returns
            // 0.0.
            if (syncTime > targetTime) {

                return takeNext ? syncTime : previous;
            }
            previous = syncTime;
        }
        // Reached when no sync time is later than targetTime. With no sync samples at all, syncTimes is
        // empty and this index throws.
        return syncTimes[syncTimes.length - 1];
    }
}
