// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin; play-services-auth is tied
// to Google Play services): the sign-in intent opens SignInStandInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInStandInActivity.class);
    }

    public Task<Void> signOut() {
        // Succeeds at once, with no account stored to clear.
        return Tasks.forResult(null);
    }
}
