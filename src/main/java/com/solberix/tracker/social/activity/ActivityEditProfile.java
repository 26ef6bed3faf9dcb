/*
 * Lets the signed-in user edit a social profile (name, location, social handles, gender, biography
 * and photo) and submit it to the social web service. The editable values live in plain fields.
 * They are filled from the shared SocialEngine profile on a fresh start, from the saved-state
 * bundle after recreation, or from results that child screens, the camera or the gallery return,
 * and updateUI copies them onto the views. Submitting builds a key-value map plus an optional
 * image, tracks the pending request in a map, and posts the outcome to a Handler, which hides the
 * loading overlay and either closes the screen or shows an error dialog. A local broadcast fills
 * the form once the profile arrives, and onStop cancels any requests still pending.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.ImageFileContentProvider;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityEditProfile extends SuperActivity {
    /**
     * Request codes for the camera and gallery pickers; onActivityResult matches them against
     * requestCode together with RESULT_OK, whereas the child screens are told apart by result code
     * alone.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PHOTOLIBRARY_REQUEST = 2888;
    private final boolean isDisableCustomLog = true;
    /**
     * Created during field initialisation on the main thread, so the handler is bound to that
     * thread's looper and handleMessage runs there even when network callbacks arrive on another
     * thread.
     */
    private final RequestHandler requestHandler = new RequestHandler(this);
    private AlertDialog requestFailedDialog;
    private AlertDialog noInternetDialog;
    /**
     * Set true in onPause and false in onCreate and onResume; the network callbacks and the
     * handler check it so that no result is posted or acted on while the screen is in the
     * background.
     */
    private boolean hasExited = false;
    /**
     * A newly picked or captured photo; when non-null it takes precedence over
     * currentPhotoURLString in updateUI and is sent as the image part of the update request.
     */
    private Bitmap photoBitmap;
    /**
     * Pending requests keyed by request type, so a second submit of the same type replaces the
     * earlier entry; callbacks remove their own entry, onStop cancels and clears the rest, and
     * onResume hides the overlay only when the map is empty.
     */
    private Map<String, PerformNetworkRequest> requestsPerformed;
    private String firstName;
    private String lastName;
    private String city;
    private String state;
    private String country;
    private String twitter;
    private String instagram;
    private String pinterest;
    private String tumblr;
    private String blog;
    private String currentPhotoURLString;
    private String biography;
    /**
     * Not stored in the saved-state bundle; onResume re-reads it from currentProfile, and updateUI
     * shows it only when it is greater than zero.
     */
    private int age;
    /**
     * 1 marks the F button pressed, 2 the M button, and any other value leaves both unpressed;
     * onClickGender writes it and updateUI reads it.
     */
    private int genderValue;
    private TextView nameTextView;
    private TextView ageTextView;
    private TextView locationTextView;
    private TextView biographyTextView;
    private Button fButton;
    private Button mButton;
    private View loadingView;
    private TextView loadingTextView;
    /**
     * The profile the form was filled from; it is parcelled into the saved-state bundle, and its
     * presence there decides whether onCreate restores the edits.
     */
    private SocialUserProfile currentProfile;
    /**
     * True only when onCreate restored the fields from a bundle; getCurrentUserInformation then
     * skips copying from the profile, so restored edits are not overwritten.
     */
    private boolean isSavedInstanceCalled;
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("ActivityEditProfile", "BroadcastReceiver");
            saveToTempFile("ActivityEditProfile->BroadcastReceiver");
            // A broadcast without a "message" extra is taken to mean the profile is ready; a
            // broadcast that carries any message leaves the screen as it is.
            if (message == null) {

                loadingView.setVisibility(View.INVISIBLE);

                // Only the first profile delivery fills the form; once currentProfile is set,
                // later broadcasts just hide the overlay and leave unsaved edits in place.
                if (currentProfile == null) {
                    Log.d("BroadcastReceiver", "Got profile");
                    saveToTempFile("ActivityEditProfile->Got profile");
                    currentProfile = SocialEngine.userInfo;
                    getCurrentUserInformation();
                    updateUI();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        hasExited = false;

        Log.d("ActivityEditProfile", "onCreate");
        saveToTempFile("ActivityEditProfile->onCreate");

        // Empty-string defaults let updateUI and getUserInfoFromUI call length() on these fields
        // even when no profile is available yet.
        firstName = "";
        lastName = "";
        country = "";
        state = "";
        city = "";
        twitter = "";
        instagram = "";
        pinterest = "";
        tumblr = "";
        blog = "";
        currentPhotoURLString = null;
        biography = "";
        photoBitmap = null;

        isSavedInstanceCalled = false;
        requestsPerformed = new HashMap<String, PerformNetworkRequest>();

        // onSaveInstanceState writes this key only when a profile existed, so its presence means
        // the whole set of edited fields was saved alongside it.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_user_profile")) {
            Log.d("ActivityEditProfile", "getting saved instance");
            saveToTempFile("ActivityEditProfile->getting saved instance");
            firstName = savedInstanceState.getString("firstName");
            lastName = savedInstanceState.getString("lastName");
            country = savedInstanceState.getString("country");
            state = savedInstanceState.getString("state");
            city = savedInstanceState.getString("city");
            twitter = savedInstanceState.getString("twitter");
            instagram = savedInstanceState.getString("instagram");
            pinterest = savedInstanceState.getString("pinterest");
            tumblr = savedInstanceState.getString("tumblr");
            blog = savedInstanceState.getString("blog");
            currentPhotoURLString = savedInstanceState.getString("currentPhotoURLString");
            biography = savedInstanceState.getString("biography");
            genderValue = savedInstanceState.getInt("genderValue");
            currentProfile = savedInstanceState.getParcelable("current_user_profile");
            photoBitmap = savedInstanceState.getParcelable("photo_bitmap");
            hasExited = savedInstanceState.getBoolean("hasExited");
            isSavedInstanceCalled = true;
        } else {
            // A fresh start takes whatever profile the engine already holds, which may still be
            // null until the state broadcast arrives.
            currentProfile = SocialEngine.userInfo;
        }

        // Must run before updateUI; after a restore it does nothing because isSavedInstanceCalled
        // is true.
        getCurrentUserInformation();
        nameTextView = (TextView) findViewById(R.id.textView_edit_name);
        ageTextView = (TextView) findViewById(R.id.textView_user_age_value);
        locationTextView = (TextView) findViewById(R.id.textView_location_value);
        biographyTextView = (TextView) findViewById(R.id.textView_about_me_value);

        biographyTextView.setSingleLine(false);

        fButton = (Button) findViewById(R.id.radioButton_F);
        // onClickGender reads the tags 0 and 1 back and maps them to genderValue 1 and 2, so the
        // tag and the stored value differ by one.
        fButton.setTag(Integer.valueOf("0"));
        fButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGender(v);
            }
        });

        mButton = (Button) findViewById(R.id.radioButton_M);
        mButton.setTag(Integer.valueOf("1"));
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGender(v);
            }
        });

        loadingView = findViewById(R.id.layout_loading);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow touches while the loading overlay is present
                return true;
            }
        });

        // Starts hidden; updateUI shows it while the engine is connecting, and the broadcast
        // receiver or the request handler hides it again.
        loadingView.setVisibility(View.INVISIBLE);

        loadingTextView = (TextView) findViewById(R.id.textView_loading);

        // Creates the AlertDialog onCreate() and then show it later when required.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.social_activity_backup_custom_dialog_there_was));
        builder.setPositiveButton(R.string.dialog_delete_OK, null);
        requestFailedDialog = builder.create();
        // Create no internet dialog here.
        AlertDialog.Builder noInternetbuilder = new AlertDialog.Builder(this);
        noInternetbuilder.setMessage(getString(R.string.no_internet_text));
        noInternetbuilder.setPositiveButton(getString(R.string.button_ok), null);
        noInternetDialog = noInternetbuilder.create();

        // Register a BroadcastReceiver to receive local broadcast events.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(UtilitiesHelper.USER_STATE_BROADCAST));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ActivityEditProfile", "onActivityResult");
        saveToTempFile("ActivityEditProfile->onActivityResult");

        // Child screens report which field group they edited through the result code, not the
        // request code. 1000 means name, 2000 location, 3000 social handles, 4000 icon and 5000 a
        // reloaded profile. Each check runs on its own, so request codes 1001, 2001, 3001, 4001
        // and 5001 are never compared here.
        if (resultCode == 1000) {
            // These branches read data.getExtras() without a null check, so each child screen is
            // expected to return an Intent carrying the listed extras; getSerializable returns the
            // String stored by putExtra, hence the cast.
            firstName = (String) (data.getExtras().getSerializable("edited_first_name"));
            lastName = (String) (data.getExtras().getSerializable("edited_last_name"));
        }

        if (resultCode == 2000) {
            country = (String) (data.getExtras().getSerializable("country"));
            state = (String) (data.getExtras().getSerializable("state"));
            city = (String) (data.getExtras().getSerializable("city"));
        }

        if (resultCode == 3000) {
            instagram = (String) data.getExtras().getSerializable("instagram");
            tumblr = (String) data.getExtras().getSerializable("tumblr");
            blog = (String) data.getExtras().getSerializable("blog");
            pinterest = (String) data.getExtras().getSerializable("pinterest");
            twitter = (String) data.getExtras().getSerializable("twitter");
        }

        if (resultCode == 4000) {
            photoBitmap = (Bitmap) data.getExtras().getParcelable("profile_icon");
        }

        if (resultCode == 5000) {
            // Result 5000 swaps in the engine's current profile without re-reading the plain
            // fields; onResume, which runs after this method, then takes age from the new profile
            // before calling updateUI.
            currentProfile = SocialEngine.userInfo;
        }

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                Log.d("ActivityEditProfile", "take_photo_result");
                saveToTempFile("ActivityEditProfile->take photo result");
                String path = null;
                File out = null;
                // The camera was asked to write through ImageFileContentProvider.CONTENT_URI, and
                // the code expects that output as selectedNewImage.jpg in the app's files
                // directory; only when that file is absent does it fall back to the URI in the
                // returned data.
                out = new File(this.getFilesDir(), "selectedNewImage.jpg");
                if (out.exists()) {
                    path = out.getAbsolutePath();
                    saveToTempFile(String.format("ActivityEditProfile->take photo result path=%s", path));
                } else {
                    if (null != data) {
                        Log.d("ActivityEditProfile", "take_photo_result_withdata");
                        saveToTempFile("ActivityEditProfile->take photo result with data");
                        Uri chosenImageUri = data.getData();

                        Context editProfileObject = ApplicationPeriodTrackerLite.getInstance().getBaseContext();
                        ContentResolver cr = editProfileObject.getContentResolver();

                        String[] projection = { MediaStore.Images.Media.DATA };
                        // Resolves the content URI to a file path through the MediaStore DATA
                        // column, because the decode and rotate helpers take a path rather than a
                        // URI.
                        Cursor cursor = cr.query(chosenImageUri, projection, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();

                        path = cursor.getString(column_index);
                        cursor.close();
                    }

                    saveToTempFile("ActivityEditProfile->take photo result data is null");
                }
                // Decodes a downsampled bitmap for a 640 by 640 target and passes the same path to
                // rotateBitmapWithPath; any exception here is only printed, so photoBitmap keeps
                // its previous value.
                Bitmap bitmap = UtilitiesHelper.decodeSampledBitmapFromResource(path, 640, 640);
                bitmap = UtilitiesHelper.rotateBitmapWithPath(bitmap, path);
                photoBitmap = bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == PHOTOLIBRARY_REQUEST && resultCode == RESULT_OK) {
            try {
                if (null != data && 2888 == requestCode) {
                    Uri chosenImageUri = data.getData();
                    if (null != chosenImageUri) {
                        Context editProfileObject = ApplicationPeriodTrackerLite.getInstance().getBaseContext();
                        ContentResolver cr = editProfileObject.getContentResolver();

                        String[] projection = { MediaStore.Images.Media.DATA };
                        Cursor cursor = cr.query(chosenImageUri, projection, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        cursor.close();
                        Bitmap bitmap = UtilitiesHelper.decodeSampledBitmapFromResource(path, 640, 640);
                        bitmap = UtilitiesHelper.rotateBitmapWithPath(bitmap, path);
                        // A null result from decoding or rotating shows the failure dialog and
                        // leaves photoBitmap unchanged; exceptions take the same route through the
                        // catch below.
                        if (bitmap == null) {
                            showFailedRequestDialog();
                        } else {
                            photoBitmap = bitmap;
                        }
                    }
                }
            } catch (Exception e) {
                showFailedRequestDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the profile fields being edited
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is saved without a profile, so a recreated screen falls back to
        // SocialEngine.userInfo rather than restoring a partial set of edits.
        if (null != currentProfile) {
            saveToTempFile("ActivityEditProfile->onSaveInstanceState");
            savedInstanceState.putParcelable("current_user_profile", currentProfile);
            savedInstanceState.putString("firstName", firstName);
            savedInstanceState.putString("lastName", lastName);
            savedInstanceState.putString("country", country);
            savedInstanceState.putString("state", state);
            savedInstanceState.putString("city", city);
            savedInstanceState.putString("twitter", twitter);
            savedInstanceState.putString("instagram", instagram);
            savedInstanceState.putString("pinterest", pinterest);
            savedInstanceState.putString("tumblr", tumblr);
            savedInstanceState.putString("blog", blog);
            savedInstanceState.putString("currentPhotoURLString", currentPhotoURLString);
            savedInstanceState.putString("biography", biography);
            savedInstanceState.putInt("genderValue", genderValue);
            savedInstanceState.putBoolean("hasExited", hasExited);
            // The photo goes into the bundle only when present; for a missing key onCreate reads
            // null, which matches the default.
            if (null != photoBitmap) {
                savedInstanceState.putParcelable("photo_bitmap", photoBitmap);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ActivityEditProfile", "onResume");
        saveToTempFile("ActivityEditProfile->onResume");
        hasExited = false;
        applySkin();
        // Requests still running from before a pause keep the overlay up; with none pending, the
        // overlay is cleared.
        if (requestsPerformed.isEmpty()) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        if (currentProfile != null) {
            age = currentProfile.getAge();
        }
        updateUI();
    }

    @Override
    protected void onPause() {
        hasExited = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("ActivityEditProfile", "onStop");
        saveToTempFile("ActivityEditProfile->onStop");
        // The service manager takes a list, so the map's values are copied into one; the map is
        // then cleared, which lets onResume hide the overlay later.
        if (requestsPerformed.size() > 0) {
            ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
            requests.addAll(requestsPerformed.values());
            SocialWebServiceManager.cancelNetworkRequest(requests);
            requestsPerformed.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        Log.d("ActivityEditProfile", "onDestroy");
        saveToTempFile("ActivityEditProfile->onDestroy");
        super.onDestroy();
    }

    @Override
    protected void applySkin() {
        // Reads the current skin from the application before applying backgrounds to the title bar
        // and its two buttons; onResume calls this, so a skin changed on another screen shows on
        // return.
        skinName = ApplicationPeriodTrackerLite.getSkin();
        setBackgroundById(R.id.layout_edit_titlebar);
        setBackgroundById(R.id.button_edit_profile_back);
        setBackgroundById(R.id.button_edit_profile_right_item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveToTempFile("ActivityEditProfile->onBackPressed");
        // Called after super.onBackPressed so that the pop animation replaces the default
        // transition of the finishing activity.
        overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu_photo_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a camera, the take-photo item is not matched and falls through to
        // closeOptionsMenu; the other items behave the same in both branches. The method always
        // returns true, marking the selection as handled.
        if (hasCameraHardware(getApplicationContext()) == true) {
            if (item.getItemId() == R.id.item_take_photo) {
                Log.d("ActivityEditProfile", "load camera");
                saveToTempFile("ActivityEditProfile->load camera");
                // Note that the code will not work on the device without a camera
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "captured_image.jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageFileContentProvider.CONTENT_URI);
                startActivityForResult(intent, CAMERA_REQUEST);
            } else if (item.getItemId() == R.id.item_choose_photo) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, PHOTOLIBRARY_REQUEST);
            } else if (item.getItemId() == R.id.item_choose_skin_icon) {
                Intent intent = new Intent(ActivityEditProfile.this, ActivityChooseSkinIcon.class);
                // Request code 4001 is not checked on return; the chooser reports back with result
                // code 4000 and the "profile_icon" extra.
                startActivityForResult(intent, 4001);
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            } else {
            	closeOptionsMenu();
            }
        } else {
            if (item.getItemId() == R.id.item_choose_photo) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, PHOTOLIBRARY_REQUEST);
            } else if (item.getItemId() == R.id.item_choose_skin_icon) {
                Intent intent = new Intent(ActivityEditProfile.this, ActivityChooseSkinIcon.class);
                startActivityForResult(intent, 4001);
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            } else {
            	closeOptionsMenu();
            }
        }

        return true;
    }

    private void showFailedRequestDialog() {
        // Showing the dialog only when it is not already visible keeps it from stacking;
        // BadTokenException, which is thrown when the activity's window is no longer valid, is
        // swallowed.
        if (requestFailedDialog != null && requestFailedDialog.isShowing() == false) {
            try {
                requestFailedDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    private void showNoInternetDialog() {
        if (noInternetDialog != null && noInternetDialog.isShowing() == false) {
            noInternetDialog.show();
        }
    }

    private void getCurrentUserInformation() {
        Log.d("ActivityEditProfile", "getCurrentUserInformation");
        saveToTempFile("ActivityEditProfile->getCurrentUserInformation");
        // Copies the profile into the editable fields only on a fresh start. Null location fields
        // become empty strings, and social handles that are null or the literal text "null" become
        // empty, so the form never shows the word null. First name, last name and biography are
        // copied as they are.
        if (currentProfile != null && !isSavedInstanceCalled) {

            Log.d("ActivityEditProfile", "getCurrentUserInformation+currentProfile is not null");
            saveToTempFile("ActivityEditProfile->getCurrentUserInformation+current profile is not null");

            firstName = currentProfile.getFirstName();
            lastName = currentProfile.getLastName();
            age = currentProfile.getAge();
            country = currentProfile.getCountry() != null ? currentProfile.getCountry() : "";
            state = currentProfile.getState() != null ? currentProfile.getState() : "";
            city = currentProfile.getCity() != null ? currentProfile.getCity() : "";
            instagram = currentProfile.getInstagram() != null
                    && !currentProfile.getInstagram().equals("null") ? currentProfile.getInstagram() : "";
            blog = currentProfile.getBlog() != null
                    && !currentProfile.getBlog().equals("null") ? currentProfile.getBlog() : "";
            pinterest = currentProfile.getPinterest() != null
                    && !currentProfile.getPinterest().equals("null") ? currentProfile.getPinterest() : "";
            tumblr = currentProfile.getTumblr() != null
                    && !currentProfile.getTumblr().equals("null") ? currentProfile.getTumblr() : "";
            twitter = currentProfile.getTwitterName() != null
                    && !currentProfile.getTwitterName().equals("null") ? currentProfile.getTwitterName() : "";
            currentPhotoURLString = currentProfile.getPhotoURLString();
            saveToTempFile(String.format("ActivityEditProfile->getCurrentUserInformation+currentPhotoURLString=%s", currentPhotoURLString));
            genderValue = currentProfile.getGender();
            biography = currentProfile.getBiography();
        }
    }

    // Check if this device has a camera.
    private boolean hasCameraHardware(Context context) {
        // FEATURE_CAMERA reports a back-facing camera; onOptionsItemSelected uses the result to
        // decide whether the take-photo item is handled.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void updateUI() {
        // While the engine is still connecting the overlay stays up; the broadcast receiver hides
        // it when the profile arrives.
        if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_CONNECTING) {
            loadingView.setVisibility(View.VISIBLE);
        }

        Log.d("ActivityEditProfile", "updateUI");
        saveToTempFile("ActivityEditProfile->updateUI+start");
        // With both names empty this shows a single space.
        nameTextView.setText(firstName + " " + lastName);
        nameTextView.invalidate();
        if (age > 0) {
            ageTextView.setText(Integer.toString(age));
            ageTextView.invalidate();
        }
        // Set image.
        SmartImageView imageV = (SmartImageView) findViewById(R.id.imageButton_profile);
        imageV.setAdjustViewBounds(true);
        if (photoBitmap != null) {
            imageV.setImageBitmap(photoBitmap);
            saveToTempFile("ActivityEditProfile->updateUI+bitmap is not null");
        } else if (currentPhotoURLString != null) {
            imageV.setImageUrl(currentPhotoURLString);
            saveToTempFile(String.format("ActivityEditProfile->updateUI+currentPhotoURLString=%s", currentPhotoURLString));
        }

        StringBuilder locationString = new StringBuilder();

        if (city.length() > 0) {
            locationString.append(city);
            locationString.append(", ");
        }

        if (state.length() > 0) {
            locationString.append(state);
            locationString.append(", ");
        }

        if (country.length() > 0) {
            locationString.append(country);
            locationString.append(", ");
        }

        if (locationString.length() > 0) {
            // Each part that is present adds ", " after it, and deleting the character at length
            // minus 2 removes the comma of the last separator; for city "Paris" and country
            // "France", "Paris, France, " becomes "Paris, France " with a trailing space.
            locationString.deleteCharAt(locationString.length() - 2);
            locationTextView.setText(locationString.toString());
        } else {
            locationTextView.setText("");
        }

        locationTextView.invalidate();

        // Only a non-null biography replaces the text, so a null leaves whatever the view already
        // shows.
        if (biography != null) {
            biographyTextView.setText(biography);
            biographyTextView.invalidate();
        }

        if (genderValue == 1) { // Female
            fButton.setBackgroundResource(R.drawable.bg_rounded_left_pressed);
            mButton.setBackgroundResource(R.drawable.bg_rounded_right);
        } else if (genderValue == 2) { // Male
            fButton.setBackgroundResource(R.drawable.bg_rounded_left);
            mButton.setBackgroundResource(R.drawable.bg_rounded_right_pressed);
        } else {
            // Any value other than 1 or 2, such as 0, leaves both buttons unpressed.
            fButton.setBackgroundResource(R.drawable.bg_rounded_left);
            mButton.setBackgroundResource(R.drawable.bg_rounded_right);
        }

        saveToTempFile("ActivityEditProfile->updateUI+end");
    }

    /**
     * Names and handles are sent only when non-empty, while city, state and country are sent
     * whenever they are non-null, so a cleared location field is sent as an empty string. Gender
     * is always sent as text; for example, genderValue 2 gives "gender" = "2".
     */
    private Map<String, String> getUserInfoFromUI() {
        Map<String, String> userInfo = new HashMap<String, String>();
        if (firstName.length() > 0) {
            userInfo.put("firstName", firstName);
        }
        if (lastName.length() > 0) {
            userInfo.put("lastName", lastName);
        }
        if (twitter.length() > 0) {
            userInfo.put("twitter", twitter);
        }
        if (instagram.length() > 0) {
            userInfo.put("instagram", instagram);
        }
        if (pinterest.length() > 0) {
            userInfo.put("pinterest", pinterest);
        }
        if (tumblr.length() > 0) {
            userInfo.put("tumblr", tumblr);
        }
        if (blog.length() > 0) {
            userInfo.put("blog", blog);
        }
        userInfo.put("gender", Integer.toString(genderValue));

        if (city != null) {
            userInfo.put("city", city);
        }
        if (state != null) {
            userInfo.put("state", state);
        }
        if (country != null) {
            userInfo.put("country", country);
        }
        // The biography is taken from the text view rather than from the biography field.
        String aboutMe = (String)biographyTextView.getText().toString();
        if (aboutMe != null) {
            userInfo.put("biography", aboutMe);
        }

        return userInfo;
    }

    private void updateUserInfo() {
        Log.d("ActivityEditProfile", "updateUserInfo");
        saveToTempFile("ActivityEditProfile->updateUserInfo");

        // Without a connection, only the no-internet dialog is shown and no request is made.
        if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingTextView.setText("");

            Map<String, Object> imageMap = null;
            // The image part is attached only when a new photo was chosen; otherwise null is
            // passed and only the text fields are sent.
            if (null != photoBitmap) {
                imageMap = new HashMap<String, Object>();
                imageMap.put("imageType", "user[photo]");
                imageMap.put("imageFilename", "photo.jpeg");
                imageMap.put("photoData", photoBitmap);
            }

            SocialWebServiceManagerCallback imageUpdateCallback = new SocialWebServiceManagerCallback() {
                @Override
                public void requestComplete(Object obj, String reqType) {
                    // Every completion or failure removes its entry, but only the
                    // "updateUserWithInfo" type reaches the handler, and only while the screen is
                    // in the foreground; the outcome travels as the string "true" or "false" in
                    // msg.obj.
                    requestsPerformed.remove(reqType);
                    if (reqType.equalsIgnoreCase("updateUserWithInfo") && hasExited == false) {
                        Log.d("ActivityEditProfile", "requestComplete");
                        SocialUserProfile updatedProfile = (SocialUserProfile) obj;
                        // The returned profile becomes the shared SocialEngine profile, so other
                        // screens read the saved values.
                        SocialEngine.userInfo = updatedProfile;
                        Message msg = requestHandler.obtainMessage();
                        msg.obj = Boolean.toString(true);
                        requestHandler.sendMessage(msg);
                    }
                }

                @Override
                public void requestFailed(Object obj, String reqType) {
                    requestsPerformed.remove(reqType);
                    if (reqType.equalsIgnoreCase("updateUserWithInfo") && hasExited == false) {
                        Log.d("ActivityEditProfile", "requestFailed");
                        Message msg = requestHandler.obtainMessage();
                        msg.obj = Boolean.toString(false);
                        requestHandler.sendMessage(msg);
                    }
                }
            };
            PerformNetworkRequest request = SocialWebServiceManager.updateUserWithInfo(getUserInfoFromUI(),
                    imageMap, imageUpdateCallback);
            // The key must match the reqType the callbacks receive, because they remove the entry
            // by that string.
            requestsPerformed.put("updateUserWithInfo", request);
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Public with a single View parameter, the signature that an android:onClick handler requires.
     */
    public void backClick(View view) {
        onBackPressed();
        saveToTempFile("ActivityEditProfile->backClick");
    }

    public void update(View sender) {
        updateUserInfo();
    }

    public void editName(View sender) {
        Intent intent = new Intent(ActivityEditProfile.this, ActivityEditName.class);
        intent.putExtra("first_name", firstName);
        intent.putExtra("last_name", lastName);
        // Passes the current names so the child screen starts from them; the screen answers with
        // result code 1000 and the edited_first_name and edited_last_name extras.
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    public void changeProfilePic(View sender) {
        // Reuses the options menu as the photo picker, so the choices are the items of
        // menu_photo_settings that onOptionsItemSelected handles.
        openOptionsMenu();
    }

    public void loadLocation(View sender) {
        Intent intent = new Intent(ActivityEditProfile.this, ActivityLocation.class);
        intent.putExtra("country", country);
        intent.putExtra("state", state);
        intent.putExtra("city", city);
        startActivityForResult(intent, 2001);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    public void loadAgeOptions(View sender) {
        Intent intent = new Intent(ActivityEditProfile.this, ActivityAgeOptions.class);
        // No values are passed; when the screen returns with result code 5000, the form takes
        // SocialEngine.userInfo as its profile.
        startActivityForResult(intent, 5001);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    public void loadSocialNetworks(View sender) {
        Intent intent = new Intent(ActivityEditProfile.this, ActivitySocialNetworks.class);
        intent.putExtra("pinterest", pinterest);
        intent.putExtra("blog", blog);
        intent.putExtra("tumblr", tumblr);
        intent.putExtra("twitter", twitter);
        intent.putExtra("instagram", instagram);
        startActivityForResult(intent, 3001);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    private void onClickGender(final View v) {
        Log.d("ActivityEditProfile", "onClickGender");
        Button gender = (Button) v;
        // Looks up both buttons again instead of using the fields, then marks the tapped one
        // pressed; tag 0 gives genderValue 1 and any other tag gives 2. The choice is kept only in
        // genderValue until update is tapped.
        int tagIndex = Integer.valueOf(gender.getTag().toString()).intValue();
        Button fButton = (Button) findViewById(R.id.radioButton_F);
        Button mButton = (Button) findViewById(R.id.radioButton_M);
        if (tagIndex == 0) {
            fButton.setBackgroundResource(R.drawable.bg_rounded_left_pressed);
            mButton.setBackgroundResource(R.drawable.bg_rounded_right);
            genderValue = 1;
        } else {
            fButton.setBackgroundResource(R.drawable.bg_rounded_left);
            mButton.setBackgroundResource(R.drawable.bg_rounded_right_pressed);
            genderValue = 2;
        }
    }

    /**
     * Holds the activity weakly, so a message queued after the screen has gone does not keep it in
     * memory.
     */
    private static class RequestHandler extends Handler {
        private final WeakReference<ActivityEditProfile> activityRef;

        public RequestHandler(ActivityEditProfile activity) {
            activityRef = new WeakReference<ActivityEditProfile>(activity);
        }

        /*
         * handleMessage() defines the operations to perform when run.
         */
        @Override
        public void handleMessage(Message msg) {

            ActivityEditProfile editProfile = activityRef.get();
            Log.d("ActivityEditProfile", "RequestHandler");
            // "true" means the update was saved: the overlay is hidden and, if the screen is still
            // in front, onBackPressed closes it. Any other value, or null, hides the overlay and
            // shows the failure dialog.
            if (null != msg.obj && Boolean.valueOf(msg.obj.toString())) {
                editProfile.loadingView.setVisibility(View.INVISIBLE);
                if (!editProfile.hasExited) {
                    editProfile.onBackPressed();
                }
            } else {
                editProfile.loadingView.setVisibility(View.INVISIBLE);
                editProfile.showFailedRequestDialog();
            }
        }
    }

    /**
     * The data argument is not written anywhere; the method only deletes temp_file_log.txt from
     * the files directory if it exists and prints any exception, so each logging call clears that
     * file.
     */
    public void saveToTempFile(String data) {
        String filename = "temp_file_log.txt";
        try {
            File file = null;
            file = new File(getFilesDir(), filename);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void readTempFile() {
    }

    public void saveLog(View view) {
    }

    public void clearLog(View view) {
    }
}
