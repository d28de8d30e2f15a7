/*
 * Sign-up screen for email accounts. It checks that name, email and password are filled in, then
 * sends them with an optional referral code to SignUpTask as an "email" login. On success it opens
 * VerifyEmailActivity with the email and reg id.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.tasks.SignUpTask;

/**
 * Registers a new email account through SignUpTask; on success the verify screen opens.
 */
public class SignUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        findViewById(R.id.buttonSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = LoginActivity.required((EditText) findViewById(R.id.editTextName), "Name can not be empty");
                String email = LoginActivity.required((EditText) findViewById(R.id.editTextEmail), "Email can not be empty");
                String password = LoginActivity.required((EditText) findViewById(R.id.editTextPassword), "Password can not be empty");
                // The referral code is optional, so an empty field is sent as an empty string with
                // no error.
                String referCode = ((EditText) findViewById(R.id.editTextReferCode)).getText().toString().trim();
                // The task starts only when all three required fields had text. Each empty one has
                // already been marked by required.
                if (name != null && email != null && password != null) {
                    new SignUpTask(SignUpActivity.this, name, email, password, referCode, "email").runIfOnline();
                }
            }
        });
    }

    /**
     * Sends the values under the keys "email" and "reg_id", which VerifyEmailActivity reads back.
     * Finishing removes this screen from the back stack.
     */
    public void openVerifyEmail(String email, String regId) {
        Intent intent = new Intent(this, VerifyEmailActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("reg_id", regId);
        startActivity(intent);
        finish();
    }
}
