/*
 * Lets the user view and set a city, state and country, either from a GPS fix turned into an
 * address by the platform Geocoder or from a manual-entry screen, and returns them to the caller.
 * getCurrentCity starts GPS updates and a ten-second timer. The first fix reaching
 * locationListener, or the last known fix taken by GetLastLocation after the timer fires, stops
 * the updates. GetAddressTask then geocodes that fix on a background thread, writes the three
 * fields and posts updateLocationUI back to the UI thread. The three string fields are the shared
 * state read by the label, the manual screen and backClick.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityLocation extends SuperActivity {

    private TextView locationTextView;
    private ProgressBar locationProgressBar;
    /**
     * First fix kept across lookups; once set, getCurrentCity geocodes it again instead of asking
     * the GPS.
     */
    private Location currentLocation;

    private String country;
    private String state;
    private String city;
    private LocationManager locationManager;
    /**
     * True while a GPS lookup is pending, so repeated taps on getCurrentCity start only one
     * lookup.
     */
    private boolean isLocating;
    /**
     * Created for each lookup in getCurrentCity, cancelled by the path that ends the lookup, and
     * cancelled again in onDestroy.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra becomes an empty string; when the intent has no extras at all the
            // three fields stay null, which updateLocationUI and backClick both accept.
            this.country = (String) (extras.getSerializable("country") != null ? extras.getSerializable("country") : "");
            this.state = (String) (extras.getSerializable("state") != null ? extras.getSerializable("state") : "");
            this.city = (String) (extras.getSerializable("city") != null ? extras.getSerializable("city") : "");
        }

        locationTextView = (TextView)findViewById(R.id.textView_location_value);
        locationProgressBar = (ProgressBar)findViewById(R.id.progressBar_location);
    }

    @Override
    protected void onResume(){
        super.onResume();

        applySkin();

        // On return from the manual screen this runs after onActivityResult, so the label shows
        // the values that were just stored.
        updateLocationUI();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops GPS updates while the screen is hidden.
        stopUsingGPS();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void applySkin(){
        skinName = ApplicationPeriodTrackerLite.getSkin();
        setBackgroundById(R.id.layout_location_titlebar);
        setBackgroundById(R.id.button_location_back);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2100 is taken, whatever the request code; any other result leaves the
        // fields as they were.
        if(resultCode == 2100){
            this.country = (String)data.getExtras().getSerializable("country");
            this.state = (String)data.getExtras().getSerializable("state");
            this.city = (String)data.getExtras().getSerializable("city");
        }
    }

    /**
     * Joins the non-empty parts in the order city, state, country, each followed by a comma and
     * space, then deletes the last comma; with no parts the label is cleared.
     */
    private void updateLocationUI(){
        Log.d("ActivityLocation", "updateLocationUI");
        StringBuilder locationValue = new StringBuilder();
        if(city != null && city.length() > 0){
            locationValue.append(city);
            locationValue.append(", ");
        }
        if(state != null && state.length() > 0){
            locationValue.append(state);
            locationValue.append(", ");
        }
        if(country != null && country.length() > 0){
            locationValue.append(country);
            locationValue.append(", ");
        }
        if(locationValue.length() > 0){
            // Example: city Lyon and country France build "Lyon, France, " (14 chars); deleting
            // index 12 removes the final comma and leaves "Lyon, France " with a trailing space.
            locationValue.deleteCharAt(locationValue.length() - 2);
            locationTextView.setText(locationValue.toString());
        }
        else{
            locationTextView.setText("");
        }
    }

    /**
     * Runs on a background thread from GetAddressTask, so it writes the fields directly but
     * reaches the views only through runOnUiThread.
     */
    private void getAddressFromGeocoder(double latitude, double longitude){
        Log.d("ActivityLocation", "getAddressFromGeocoder");
        Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            boolean locationAlive = Geocoder.isPresent();
            if(locationAlive) {
                // Asks for at most one address; an empty list leaves the fields and label
                // unchanged and shows no dialog.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    city = address.getLocality();
                    state = address.getAdminArea();
                    country = address.getCountryName();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateLocationUI();
                        }
                    });
                }
            }
            else{
                // With no geocoder backend on the device, the same dialog as for a failed lookup
                // is shown.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showFailedToDecode();
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure, such as an IOException from getFromLocation, ends in the decode-failure
            // dialog.
            ex.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    showFailedToDecode();
                }
            });
        }
    }

    /**
     * Moves the geocoder call off the UI thread; its String result is always empty and carries
     * nothing.
     */
    private class GetAddressTask extends AsyncTask<Location, Void, String> {
        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        protected String doInBackground(Location... params) {
            Location loc = params[0];
            getAddressFromGeocoder(loc.getLatitude(), loc.getLongitude());
            return "";
        }
    }

    /**
     * Receives GPS fixes once getCurrentCity registers it; the first non-null fix ends the lookup.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            if(loc != null) {
                if (currentLocation == null) {
                    // Keeps only the first fix ever seen, but the geocode below always uses the
                    // fix just received.
                    currentLocation = loc;
                }
                new GetAddressTask(ActivityLocation.this).execute(loc);

                locationProgressBar.setVisibility(View.GONE);
                stopUsingGPS();
                isLocating = false;
                // The timer is never null here, because getCurrentCity creates it before
                // registering this listener; cancelling it stops GetLastLocation if that has not
                // yet run.
                timer.cancel();
            }
        }
        @Override
        public void onProviderDisabled(String provider){}
        @Override
        public void onProviderEnabled(String provider){}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){}
    };

    /**
     * Ten-second fallback that runs on the Timer's own thread: it takes the last known GPS fix
     * instead of waiting longer and hands the UI work to the UI thread.
     */
    private class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            timer.cancel();
            final Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Stored even when null, so the next tap starts a fresh GPS lookup instead of reusing
            // a fix.
            currentLocation = location;
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ActivityLocation", "GetLastLocation");
                            locationProgressBar.setVisibility(View.GONE);
                            isLocating = false;

                            stopUsingGPS();

                            if(location != null) {
                                new GetAddressTask(ActivityLocation.this).execute(currentLocation);
                            }
                            else{
                                // With no fix at all, the lookup ends with the location-failure
                                // dialog.
                                showFailedToLocate();
                            }
                        }
                    });
        }
    }

    private void showFailedToLocate(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(getString(R.string.failed_to_get_location_text));
        alertDialog.setPositiveButton(getString(R.string.button_ok), null);
        alertDialog.show();
    }

    private void showFailedToDecode(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(getString(R.string.location_restart_device_text));
        alertDialog.setPositiveButton(getString(R.string.button_ok), null);
        alertDialog.show();
    }

    private void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.gps_settings));
        alertDialog.setMessage(getString(R.string.gps_disabled_text));

        // Opens the system location settings so GPS can be turned on; nothing restarts the lookup
        // afterwards, so the user must tap again.
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Does nothing before the first lookup, while locationManager is still null.
     */
    private void stopUsingGPS(){
        if(locationManager != null){
            locationManager.removeUpdates(locationListener);
        }
    }

    public void backClick(View view){
        // Reuses the launching intent, so its other extras go back with the result. A part the
        // geocoder left null goes back as "", which is what ActivityEditProfile measures.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("country", country != null ? country : "");
        resultIntent.putExtra("state", state != null ? state : "");
        resultIntent.putExtra("city", city != null ? city : "");
        setResult(2000, resultIntent);
        onBackPressed();
    }

    public void loadManualLocation(View view){
        Intent intent = new Intent(this, ActivityManualLocation.class);
        intent.putExtra("country", country);
        intent.putExtra("state", state);
        intent.putExtra("city", city);
        // Request code 2101; onActivityResult checks only for result code 2100, not for this
        // request code.
        startActivityForResult(intent, 2101);

        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    public void getCurrentCity(View view){
        Log.d("ActivityLocation", "getCurrentCity");
        if(isLocating == false) {
            isLocating = true;
            locationProgressBar.setVisibility(View.VISIBLE);

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(isGPSEnabled) {
                if (locationManager != null) {
                    // A fix from an earlier lookup is geocoded again at once, with no GPS request
                    // and no timer.
                    if (currentLocation == null) {
                        // fall back to the last known location if no update arrives within 10 seconds
                        timer = new Timer();
                        timer.schedule(new GetLastLocation(), 10000);
                        // A minimum time and distance of 0 ask for every fix; the listener removes
                        // itself after the first one.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    } else {
                        new GetAddressTask(ActivityLocation.this).execute(currentLocation);
                        locationProgressBar.setVisibility(View.GONE);
                        isLocating = false;
                    }
                }
            }
            else{
                // With GPS off, the lookup ends at once and the settings dialog is offered.
                locationProgressBar.setVisibility(View.GONE);
                isLocating = false;
                showSettingsAlert();
            }
        }
    }
}
