/*
 * Verification screen reached from sign-up. It shows the email and sends the entered code with the
 * reg id to VerifyEmailTask. When the task succeeds it calls completeVerification, which sends the
 * user back to login.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.tasks.VerifyEmailTask;

/**
 * Takes the code that was emailed on sign-up and checks it through VerifyEmailTask with the
 * account's reg id. A right code opens the login screen.
 */
public class VerifyEmailActivity extends BaseActivity {
    private String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        // The reg id comes from the "reg_id" extra set by SignUpActivity.openVerifyEmail, and it
        // is sent with every code check.
        regId = getIntent().getStringExtra("reg_id");
        ((TextView) findViewById(R.id.textViewUserEmailID)).setText(getIntent().getStringExtra("email"));

        findViewById(R.id.buttonVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText codeEdit = (EditText) findViewById(R.id.editTextVerificationCode);
                String code = codeEdit.getText().toString().trim();
                // An empty or blank code is marked on the field and never sent.
                if (code.isEmpty()) {
                    codeEdit.setError("Enter the code from your email");
                } else {
                    new VerifyEmailTask(VerifyEmailActivity.this, regId, code).runIfOnline();
                }
            }
        });
    }

    public void completeVerification() {
        Toast.makeText(this, "Your email is verified. Please log in.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes any screens above an existing login screen in the task, so Back does
        // not lead to the sign-up or verify screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
