/*
 * Stand-in for FirebaseUI's sign-in screen (see AuthUI): a name, an e-mail and a sign-in button;
 * it signs that user in and returns RESULT_OK. Back returns RESULT_CANCELED.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        final EditText name = new EditText(this);
        name.setHint("Name");
        final EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                // Any text containing @ passes and no password is asked for, unlike FirebaseUI's
                // e-mail sign-in.
                if (TextUtils.isEmpty(address) || !address.contains("@")) {
                    email.setError("E-mail");
                    return;
                }
                FirebaseAuth.getInstance().signIn(name.getText().toString().trim(), address);
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(name);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}
