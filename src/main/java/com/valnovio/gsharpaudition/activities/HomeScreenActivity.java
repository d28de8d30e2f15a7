/*
 * Runs the main screen: a navigation drawer whose header shows the stored name, email and profile
 * picture, and a single frame whose content changes with the chosen drawer item. onCreate first
 * shows the picture saved on disk, then refreshes it from the Facebook Graph API (login method 1)
 * or from a stored URL (method 2) through loadProfilePic. Drawer selections go through
 * showFragment, which sets the onSelectSongScreen flag; onBackPressed reads that flag to choose
 * between returning to song selection and asking to quit. Logout clears the stored preferences,
 * signs out of Facebook or Google depending on the login method, and opens the login screen as a
 * fresh task. Missing startup permissions are requested once, and refusing the first one closes
 * the screen.
 */
package com.valnovio.gsharpaudition.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.fragments.ContactUsFragment;
import com.valnovio.gsharpaudition.fragments.HelpFragment;
import com.valnovio.gsharpaudition.fragments.HomeFragment;
import com.valnovio.gsharpaudition.fragments.LeaderboardFragment;
import com.valnovio.gsharpaudition.fragments.SelectSongFragment;
import com.valnovio.gsharpaudition.fragments.SettingsFragment;
import com.valnovio.gsharpaudition.fragments.WalletFragment;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeScreenActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for the whole batch from checkPermissions, matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_INTERNET = 12;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Settings, wallet, help and contact are built once in initFragments and reused on every
     * selection, while the song list and the leaderboard get new instances on each selection.
     */
    HomeFragment aboutFragment;
    LeaderboardFragment leaderboardFragment;
    WalletFragment walletFragment;
    SettingsFragment settingsFragment;
    SelectSongFragment auditionFragment;
    CircularImageView profilePicView;
    ContactUsFragment contactFragment;
    HelpFragment helpFragment;

    /**
     * Only showFragment changes this, and it starts true because initFragments puts
     * SelectSongFragment in the frame directly, without going through showFragment.
     */
    boolean onSelectSongScreen = true; // represents which is current screen. we have to use it for back button


    public NavigationView navigationView;

    /**
     * Holds the picture last shown in the header: first the decoded saved file, then whatever
     * loadProfilePic decodes after a download.
     */
    Bitmap profilePicBitmap;

    private GoogleSignInOptions signInOptions;
    /**
     * Built in onCreate and used only by the Google sign-out in onNavigationItemSelected;
     * enableAutoManage ties its connection to this activity's lifecycle.
     */
    private GoogleApiClient apiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before anything else so the Graph request and LoginManager logout
        // below can use the current Facebook session.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_home_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The first title matches the fragment that initFragments shows at startup.
        getSupportActionBar().setTitle("SELECT SONG");


        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // syncState puts the toolbar toggle icon in line with the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // show the side menu icons in their own colours instead of tinting them
        navigationView.setItemIconTintList(null);


        // The drawer header is child 0 of the navigation view, and it holds the name, email, edit
        // link and picture views.
        View headerView = navigationView.getHeaderView(0);
        String email = PrefsManager.getInstance(this).getLoginEmail();
        String username = PrefsManager.getInstance(this).getLoginName();
        TextView emailView = (TextView) headerView.findViewById(R.id.userEmailId);
        TextView usernameView = (TextView) headerView.findViewById(R.id.userName);
        emailView.setText(email);
        usernameView.setText(username);
        Log.i("User_info", username + "----" + email);
        TextView editProfileText = (TextView) headerView.findViewById(R.id.editProfileTextView);
        editProfileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before leaving so it is not still open when the user comes
                // back.
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(HomeScreenActivity.this, EditProfileActivity.class));
            }
        });


        profilePicView = (CircularImageView) headerView.findViewById(R.id.userProfilePic);


        String imagePath = AppConfig.getUserProfilePicPath();
        File imageFile = new File(imagePath);

        // Without a saved file the picture view keeps its layout default until a download below
        // succeeds.
        if (imageFile.exists()) {
            //Set profile pic from saved file if file exists
            profilePicBitmap = BitmapFactory.decodeFile(imagePath);
            profilePicView.setImageBitmap(profilePicBitmap);
        }

        // now decide whether to load new profile pic from facebook/google
        int loginMethod = PrefsManager.getInstance(this).getLoginMethod();
        // Method 1 asks the Graph API for the signed-in user; the picture URL is read from
        // picture.data.url in the reply.
        if (loginMethod == 1) {
            Bundle params = new Bundle();
            params.putString("fields", "id,email,gender,cover,picture.type(normal)");


            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // If any step of reading the reply throws, for example because a key
                            // is missing, the exception is caught here and the saved picture
                            // stays.
                            if (response != null) {
                                try {
                                    JSONObject data = response.getJSONObject();
                                    Log.i("Response", data.toString());
                                    if (data.has("picture")) {
                                        String profilePicUrl = data.getJSONObject("picture").getJSONObject("data").getString("url");
                                        Log.i("DP_URL", profilePicUrl);
                                        loadProfilePic(profilePicUrl);
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            ).executeAsync();

        } else if (loginMethod == 2) {
            // Method 2 uses a URL stored at login; when none was stored, no download starts.
            String url = PrefsManager.getInstance(this).getProfilePicUrl();

            if (url != null)
                loadProfilePic(url);
        }


        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();


        // The first fragment is put in place before the permission check, so the song list appears
        // behind any permission dialog.
        initFragments();
        boolean permissionsGranted = checkPermissions();
        if (!permissionsGranted) {
            //Just wait for permissions please.
            return;
        }


    }

    /**
     * Creates the fragment instances that are reused and commits the song-selection fragment into
     * the frame. The commit is asynchronous, so the fragment is attached after onCreate returns.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        settingsFragment = new SettingsFragment();
        walletFragment = new WalletFragment();
        aboutFragment = new HomeFragment();
        contactFragment = new ContactUsFragment();
        leaderboardFragment = new LeaderboardFragment();
        helpFragment = new HelpFragment();

        auditionFragment = new SelectSongFragment();

        fragmentTransaction.replace(R.id.home_screen_frame_layout, auditionFragment).commit();
    }


    /**
     * Checks three cases in order: an open drawer is closed; any screen other than song selection
     * goes back to a new song list; on the song list a Yes/No dialog asks before finishing. For
     * example, Back pressed on Wallet shows "Select Song" and sets onSelectSongScreen back to true
     * through showFragment.
     */
    @Override
    public void onBackPressed() {


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (!onSelectSongScreen) {

            auditionFragment = new SelectSongFragment();
            showFragment(auditionFragment, "Select Song");

        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Quit GSharp")
                    .setIcon(null)
                    .setMessage("Are you sure you want to quit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Finishing this activity leaves the app, because logout starts the
                            // login screen in a cleared task and this screen is the one that
                            // follows.
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();

        }
    }




    /**
     * Logout picks the sign-out path from the stored login method. The Facebook branch and method
     * 0 clear at once, while the Google branch clears only when the signOut callback returns. Any
     * other login value leaves the user signed in. Every branch ends by closing the drawer, and
     * the method returns true so the item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.nav_logout_button) {
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            //Facebook and Google logins sign out of their service too.
            if (prefsManager.getLoginMethod() == 1) {
                LoginManager.getInstance().logOut();
                logoutAndOpenLogin();
            } else if (prefsManager.getLoginMethod() == 2) {
                // The local state is cleared only after Google confirms sign-out, so the next
                // sign-in can show the account chooser again.
                Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        logoutAndOpenLogin();
                    }
                });
            } else if (prefsManager.getLoginMethod() == 0) {
                logoutAndOpenLogin();
            }

        } else if (id == R.id.nav_help_button) {
            showFragment(helpFragment, "Help");
        } else if (id == R.id.nav_settings_button) {
            showFragment(settingsFragment, "Settings");
        } else if (id == R.id.nav_wallet_button) {
            showFragment(walletFragment, "Wallet");
        } else if (id == R.id.nav_contact_button) {
            showFragment(contactFragment, "Contact Us");
        } else if (id == R.id.nav_audition_button) {
            auditionFragment = new SelectSongFragment();
            showFragment(auditionFragment, "Select Song");
        } else if (id == R.id.nav_leaderboard_button) {
            // A new leaderboard instance is made for each selection, so its contents are loaded
            // again every time it opens.
            showFragment(new LeaderboardFragment(), "Leaderboard");
        } else if (id == R.id.nav_myrecordings_button) {
            // My recordings opens as a separate activity on top of this one, so the frame and the
            // back-button flag stay as they were.
            startActivity(new Intent(this, RecordingsActivity.class));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Clears every stored preference, including the login method and profile URL read in onCreate,
     * before opening the login screen. NEW_TASK with CLEAR_TASK removes this activity and its back
     * stack, so Back from the login screen cannot return here.
     */
    private void logoutAndOpenLogin() {
        PrefsManager.getInstance(this).clearAll();
        Intent loginIntent = new Intent(HomeScreenActivity.this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }


    /**
     * This function handles showcasing the correct fragment in the activity
     * The logic is that whenever, some menu button is pressed, we do "replace" on the "frameLayout" in the activity
     * That replaces stuff on screen with new fragment.
     * **/

    public void showFragment(Fragment currentFragment, String title) {
        // Sets the flag that onBackPressed reads: only a SelectSongFragment counts as the song
        // screen.
        if (currentFragment instanceof SelectSongFragment) {
            onSelectSongScreen = true;
        } else {
            onSelectSongScreen = false;
        }

        // A new transaction is started on each call because a transaction that has been committed
        // cannot be committed again.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.home_screen_frame_layout, currentFragment).commit();
        getSupportActionBar().setTitle(title);
    }

    /**
     * Check permissions when launching the app.
     * If permissions are not granted, ask for them.
     */
    private boolean checkPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        List<String> permissionsToCheck = new ArrayList<>();
        for (String permission : permissions) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsToCheck.add(permission);
            }
        }
        if (!permissionsToCheck.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToCheck.toArray(new String[permissionsToCheck.size()]), MY_PERMISSIONS_REQUEST_INTERNET);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_INTERNET: {
                // Only the first entry of grantResults decides. If it is refused, or if the array
                // is empty, a toast is shown and the screen closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("onRequestPermission", "MULTIPLE Permission manually granted");

                } else {
                    Toast.makeText(this, "please grant app permissions to proceed", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
            default:
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    /**
     * Downloads the picture, writes it as a JPEG at quality 90 of 100 into a folder under external
     * storage, then decodes that file for display. A failure at any step leaves the current
     * picture unchanged. Picasso holds its target only weakly, so the screen keeps it.
     */
    private Target profilePicTarget;

    /**
     * Each call replaces profilePicTarget, so only the latest download keeps a strongly held
     * target and updates the header.
     */
    private void loadProfilePic(String url) {
        profilePicTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                try {
                    // The folder is made under the external storage root when it is missing. This
                    // is the reason WRITE_EXTERNAL_STORAGE is in the startup permission list.
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + "/" + AppConfig.appFolder);

                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    }

                    File file = new File(myDir, AppConfig.userProfilePicFile);
                    FileOutputStream fout = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                    fout.close();

                    // The view is given the picture decoded from the JPEG just written, so it
                    // shows exactly what the next start will read from disk.
                    profilePicBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    profilePicView.setImageBitmap(profilePicBitmap);
                } catch (Exception e) {

                }

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Picasso calls the target on the main thread, so it can set the image view directly.
        Picasso.with(this).load(url).into(profilePicTarget);
    }

}
