// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin; play-services-auth is tied
// to Google Play services): reads the account from the result of SignInStandInActivity. A
// cancelled screen gives ApiException SIGN_IN_CANCELLED (12501), as the real one does.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * Ignores options.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        String name = data.getStringExtra(SignInStandInActivity.EXTRA_NAME);
        // A stable numeric id per e-mail, like Google's account ids.
        long bits = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        // Top 64 bits of a name-based UUID of the lowercased e-mail, sign bit cleared, padded to
        // 19 digits after a leading 1.
        String id = "1" + String.format("%019d", bits & Long.MAX_VALUE);
        return Tasks.forResult(new GoogleSignInAccount(id, email, name == null ? "" : name));
    }
}
