/*
 * Finishes a password reset: it shows the email passed in, checks the verification code, the new
 * password and its confirmation, then sends regId, the password and the code through
 * EmailLoginTask. A reply with status 1 shows a toast and opens LoginActivity in a cleared task.
 * resendCode sends regId and email with the "reset" mode through SocialLoginTask, and its callback
 * does nothing with the reply.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.tasks.EmailLoginTask;
import com.valnovio.gsharpaudition.tasks.SocialLoginTask;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
    private String regId;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Both extras come from the launching intent and are null if it did not supply them.
        regId = getIntent().getStringExtra("REGID");
        email = getIntent().getStringExtra("EMAIL");
        ((TextView)findViewById(R.id.textViewUserEmailID)).setText(email);

        Button buttonResetPassword = (Button) findViewById(R.id.buttonResetPassword);

        // The three fields are looked up again on each tap, and at most one error is shown per
        // tap.
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText editTextVerificationCode = (EditText) findViewById(R.id.editTextVerificationCode);
                EditText editTextPassword = (EditText) findViewById(R.id.editTextPassword);
                EditText editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirmPassword);

                // The checks run in order: an empty code is rejected first, then an empty
                // password, then a password that differs from its confirmation.
                if(editTextVerificationCode.getText().toString().equals("")){
                    editTextVerificationCode.setError("Verification code can not be left empty!");
                }else if(editTextPassword.getText().toString().equals("")){
                    editTextPassword.setError("Field can not be left empty!");
                }else if(!editTextPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())){
                    editTextConfirmPassword.setError("Password doesn't match");
                }else{
                    // runIfOnline starts the request only when a connection is available.
                    new EmailLoginTask(ResetPasswordActivity.this, regId, editTextPassword.getText().toString(), editTextVerificationCode.getText().toString(), new JsonCallback() {
                        @Override
                        public void onJson(JSONObject obj) {
                            try {
                                // Only status 1 counts as success; any other status leaves this
                                // screen as it is with no message, and a reply with no "status"
                                // key throws JSONException, which is caught and printed.
                                boolean success = obj.getInt("status") == 1;
                                if (success) {
                                    Toast.makeText(ResetPasswordActivity.this, "Password successfully changed!!", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                                    // CLEAR_TOP removes any activities above an existing
                                    // LoginActivity, including this one, and NEW_TASK starts it as
                                    // a new task if none is running.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).runIfOnline();
                }
            }
        });
    }

    /**
     * Takes a View so it can act as a button's click handler; it repeats the request with the same
     * regId and email read in onCreate.
     */
    public void resendCode(View view){
        new SocialLoginTask(this, regId, email, "reset", new JsonCallback() {
            @Override
            public void onJson(JSONObject obj) {

            }
        }).runIfOnline();
    }
}
