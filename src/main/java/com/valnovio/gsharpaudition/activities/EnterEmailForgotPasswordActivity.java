/*
 * Looks up an account by the email typed on this screen and, when the server finds it, opens
 * ResetPasswordActivity with the returned reg_id and the email. Each tap on the search button
 * builds a LoginTask2 with the field text and a JsonCallback, then starts it through runIfOnline.
 * The callback either starts the next screen or shows the server's message.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.tasks.LoginTask2;
import com.valnovio.gsharpaudition.tasks.NetworkTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterEmailForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email_forgot_password);

        Button buttonSearchEmail = (Button) findViewById(R.id.buttonSearchEmail);
        buttonSearchEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkTask resetPasswordTask = new LoginTask2(EnterEmailForgotPasswordActivity.this, ((EditText) findViewById(R.id.editTextSearchEmail)).getText().toString(), new JsonCallback() {
                    @Override
                    public void onJson(JSONObject result) {
                        try {
                            // Only a status of exactly 1 counts as found, and any other value
                            // shows the text under data. A reply without status, or with status 1
                            // but no data object or reg_id, throws JSONException, which is only
                            // printed, so the user sees nothing.
                            if (result.getInt("status") == 1) {
                                String regId = result.getJSONObject("data").getString("reg_id");
                                Intent intent = new Intent(EnterEmailForgotPasswordActivity.this, ResetPasswordActivity.class);
                                intent.putExtra("REGID", regId);
                                // The email is read from the field again when the reply arrives,
                                // so it is whatever the field holds then, which may differ from
                                // the text that was sent.
                                intent.putExtra("EMAIL", ((EditText) findViewById(R.id.editTextSearchEmail)).getText().toString());
                                startActivity(intent);
                            } else {
                                Toast.makeText(EnterEmailForgotPasswordActivity.this, result.getString("data"), Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                resetPasswordTask.runIfOnline();
            }
        });
    }
}
