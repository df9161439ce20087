// Stand-in for Google Sign-In's account picker (com.google.android.gms.auth.api.signin;
// play-services-auth is tied to Google Play services): a screen built in code with a name and an
// e-mail field; "Sign in" returns them with RESULT_OK, back returns RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInStandInActivity extends Activity {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(name);

        final EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            // An empty e-mail is refused here because getSignedInAccountFromIntent would treat it
            // as cancelled.
            if (address.isEmpty()) {
                email.setError("Required");
                return;
            }
            Intent result = new Intent();
            result.putExtra(EXTRA_NAME, name.getText().toString().trim());
            result.putExtra(EXTRA_EMAIL, address);
            setResult(RESULT_OK, result);
            finish();
        });
        layout.addView(signIn);

        setContentView(layout);
        // Set before any click, so finishing without Sign in carries RESULT_CANCELED and no
        // extras.
        setResult(RESULT_CANCELED);
    }
}
