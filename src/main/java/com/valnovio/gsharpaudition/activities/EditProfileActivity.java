/*
 * Shows the signed-in user's profile from local storage. The picture comes from the file at
 * AppConfig's profile path when that file exists, and the email, name and phone come from
 * PrefsManager. Buttons go back or open the change-password screen, and pickImage launches the
 * system picker for an image.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import java.io.File;

public class EditProfileActivity extends BaseActivity {


    private ImageView backButton;
    Button changePasswordButton;
    EditText emailEdit, nameEdit, phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);


        backButton = (ImageView) this.findViewById(R.id.backBtn);
        changePasswordButton = (Button) this.findViewById(R.id.buttonChangePassword);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent intent = new Intent(EditProfileActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);


            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        CircularImageView profileImage = (CircularImageView) this.findViewById(R.id.userProfilePic);

        String imagePath = AppConfig.getUserProfilePicPath();

        File imageFile = new File(imagePath);

        // The file is decoded only when it exists; otherwise the layout's default image stays.
        if (imageFile.exists()) {
            Bitmap profileBitmap = BitmapFactory.decodeFile(imagePath);
            profileImage.setImageBitmap(profileBitmap);

        }
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        PrefsManager prefsManager = PrefsManager.getInstance(this);

        emailEdit = (EditText) findViewById(R.id.editTextEmail);
        nameEdit = (EditText) findViewById(R.id.editTextName);
        phoneEdit = (EditText) findViewById(R.id.editTextPhoneNumber);

        // The phone is set only when stored, while the email and name are set directly, even when
        // the stored values are null.
        if (prefsManager.getLoginNumber() != null) {
            phoneEdit.setText(prefsManager.getLoginNumber());
        }
        emailEdit.setText(prefsManager.getLoginEmail());
        nameEdit.setText(prefsManager.getLoginName());


    }

    /**
     * The View parameter matches the signature that a layout onClick attribute calls. Asks for any
     * openable image, and the result comes back through onActivityResult with request code 200.
     */
    public void pickImage(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 200);
    }
}
