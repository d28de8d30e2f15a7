/*
 * Collects the old password and the new password twice, marks any empty field and a mismatched
 * confirmation, and sends a change request through LoginTask with the user id stored in
 * PrefsManager. The JSON reply decides the outcome: status 1 shows a success toast and closes the
 * screen, and any other status shows the server's mssg text.
 */
package com.valnovio.gsharpaudition.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.tasks.LoginTask;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    Button confirmButton;
    EditText oldPasswordEdit ,  newPasswordEdit ,  confirmPasswordEdit ;
   String oldPassword , newPassword , confirmPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        oldPasswordEdit = (EditText) this.findViewById(R.id.editTextOldPassword);
        newPasswordEdit = (EditText) this.findViewById(R.id.editTextNewPassword);
        confirmPasswordEdit = (EditText) this.findViewById(R.id.editTextNewConfirmPassword);

        confirmButton = (Button)this.findViewById(R.id.buttonChangePasswordConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldPassword = oldPasswordEdit.getEditableText().toString();
                newPassword = newPasswordEdit.getEditableText().toString();
                confirmPassword = confirmPasswordEdit.getEditableText().toString();

                // These checks mark the fields; the request is sent only when none is empty and
                // the two new passwords match.
                if (oldPassword.equals("")) {
                    oldPasswordEdit.setError("Field code can not be left empty!");
                }
                if (newPassword.equals("")) {
                    newPasswordEdit.setError("Field can not be left empty!");
                }
                if (confirmPassword.equals("")) {
                    confirmPasswordEdit.setError("Field can not be left empty!");
                }
                // Example: old "a", new "" and confirm "" pass the match check, but the else-if
                // rejects the empty new password, so only the field errors are shown.
                if(!confirmPassword.equals(newPassword)){
                    confirmPasswordEdit.setError("Password does'nt match");
                }
                else if (!oldPassword.equals("") && !newPassword.equals("")) {

                // Passes the stored getGisID value, the old password and the new password, and
                // runIfOnline is called on the task.
                new LoginTask(ChangePasswordActivity.this,
                        PrefsManager.getInstance(getApplicationContext()).getGisID(),
                        oldPassword,
                        newPassword, new JsonCallback() {
                    @Override
                    public void onJson(JSONObject serverResponse) {
                        // Defaults to failure, so only a reply whose status equals 1 counts as
                        // success.
                        boolean success = false;

                        try {
                            success = (serverResponse.getInt("status") == 1);
                            if (success) {
                                Toast.makeText(ChangePasswordActivity.this , "Password changed successfully!!" , Toast.LENGTH_SHORT).show();
                                finish();

                            } else {
                                Toast.makeText(ChangePasswordActivity.this , serverResponse.getString("mssg") , Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).runIfOnline();
            }
        }});

    }
}
