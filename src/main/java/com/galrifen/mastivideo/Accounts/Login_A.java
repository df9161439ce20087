/*
 * Runs a two-step sign-in. The Google button starts the Google sign-in screen, its answer arrives
 * in onActivityResult under RC_SIGN_IN, and a successful account goes to signUp, which posts the
 * profile to the server. Only a reply with code 200 writes the user fields and login flags to
 * AppPrefs.prefs and closes the screen. Every other outcome shows a retry toast and keeps the
 * screen open. A loading dialog covers the request from send to reply.
 */
package com.galrifen.mastivideo.Accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.aliyun.svideo.base.BaseActivity;
import com.galrifen.mastivideo.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import app.common.HttpClient;
import app.common.StringCallback;
import app.common.VideoApiHelper;
import app.core.session.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with Google, registers the account with the server (p=signup, which creates the user
 * when new) and stores the session in AppPrefs.prefs. A caller that asked for a result gets
 * RESULT_OK; "from_login" makes the main tabs show the profile next.
 */
public class Login_A extends BaseActivity {
    /**
     * Request code that ties the sign-in intent to its result in onActivityResult; any other code
     * is ignored there.
     */
    public static final int RC_SIGN_IN = 123;
    public GoogleSignInClient signInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // requestEmail adds the email to the default sign-in, so getEmail is filled in the account
        // sent to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, gso);
        findViewById(R.id.google_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
        findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent wraps the outcome in an already completed Task, so a
            // cancelled sign-in and an error both show up as an unsuccessful task.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws on a failed task, so isSuccessful is checked first.
            if (task.isSuccessful() && task.getResult() != null) {
                signUp(task.getResult());
            } else {
                AppPrefs.showToast(this, getString(R.string.something_went_wrong_try_again));
            }
        }
    }

    /**
     * Sends the Google account as the user; the server answers with the stored user in msg[0].
     */
    public final void signUp(GoogleSignInAccount account) {
        JSONObject params = new JSONObject();
        try {
            // The Google account id goes under fb_id, the same field that is later stored as u_id
            // from the reply.
            params.put("fb_id", account.getId());
            params.put("first_name", account.getGivenName());
            params.put("last_name", account.getFamilyName());
            // getPhotoUrl is null for an account without a picture, so an empty profile_pic is
            // sent instead.
            params.put("profile_pic", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
            params.put("gender", "");
            params.put("signup_type", "gmail");
            params.put("email", account.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VideoApiHelper.showLoadingDialog(this, false, false);
        HttpClient.post(this, "https://service.example/API/index.php?p=signup", params, new StringCallback() {
            @Override
            public void accept(String response) {
                // The dialog is dismissed first in the reply handler, before any parse can fail.
                VideoApiHelper.dismissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("code").equals("200")) {
                        // msg[0] is the stored user; its fb_id becomes u_id, the key other screens
                        // read for the signed-in user.
                        JSONObject user = jsonObject.getJSONArray("msg").getJSONObject(0);
                        // commit writes synchronously, so the stored session is in place before
                        // the result and finish that follow.
                        AppPrefs.prefs.edit()
                                .putString("u_id", user.optString("fb_id"))
                                .putString("u_name", user.optString("username"))
                                .putString("u_pic", user.optString("profile_pic"))
                                .putString("f_name", user.optString("first_name"))
                                .putString("l_name", user.optString("last_name"))
                                .putBoolean("is_login", true)
                                .putBoolean("from_login", true)
                                .commit();
                        setResult(RESULT_OK);
                        finish();
                        // return skips the error toast below; a non-200 code or a JSON error falls
                        // through to it.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppPrefs.showToast(Login_A.this, getString(R.string.something_went_wrong_try_again));
            }
        });
    }
}
