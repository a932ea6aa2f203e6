/*
 * Shows one measurement passed in by the caller and lets the user store it with a title and a
 * note. onCreate reads angles, compass bearing, coordinates and address from the intent's bundle
 * extra, copies them into a new Measure stamped with the current time, and fills the read-only
 * text views. setViews must run before addListeners, because the listener uses the button that
 * setViews looks up. Pressing Record adds the title and note, writes the measure through the
 * database manager, disables the button and closes the screen once the confirmation snackbar goes
 * away.
 */
package com.zalbetia.laserlevelpro;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

public class ActivityImageRecord extends AppCompatActivity {

    private DatabaseManager mDBManager;
    /**
     * Built once in onCreate; the title and note are added only when Record is pressed.
     */
    private Measure measure;
    private Toolbar toolbar;
    private EditText etNote;
    private EditText etTitle;
    private TextView tvAnglePhoto;
    private TextView tvCompass;
    private TextView tvLocation;
    private TextView tvAddress;
    private TextView tvDate;
    private Button btnRecord;
    private float anglePhoto;
    private float azimuth;
    private float pitch;
    private float roll;
    private double longitude;
    private double latitude;
    private double altitude;
    private String bearing;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a Bundle under the key bundle; missing numbers fall back
        // to 0, and a missing address or bearing is null.
        Bundle bundle = getIntent().getBundleExtra("bundle");

        setViews();
        addListeners();

        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        anglePhoto = bundle.getFloat("anglePhoto", 0);
        azimuth = bundle.getFloat("azimuth", 0);
        pitch = bundle.getFloat("pitch", 0);
        roll = bundle.getFloat("roll", 0);
        address = bundle.getString("address");
        bearing = bundle.getString("bearing");
        longitude = bundle.getDouble("longitude", 0);
        latitude = bundle.getDouble("latitude", 0);
        altitude = bundle.getDouble("altitude", 0);

        measure = new Measure();

        // The timestamp is taken when the screen opens, not when Record is pressed.
        measure.setDate(System.currentTimeMillis());
        measure.setAnglePhoto(anglePhoto);
        measure.setAngleAzimuth(azimuth);
        measure.setAnglePitch(pitch);
        measure.setAngleRoll(roll);
        measure.setBearing(bearing);
        measure.setLongitude(longitude);
        measure.setLatitude(latitude);
        measure.setAltitude(altitude);
        measure.setAddress(address);

        tvDate.setText(measure.getFormattedDate());
        tvAnglePhoto.setText(getString(R.string.angle) + ": " + anglePhoto + ",  " + getString(R.string.pitch) + ": " + pitch + "°, " + getString(R.string.roll) + ": " + roll +  "°");
        tvCompass.setText(getString(R.string.azimuth) + ": " + azimuth +  "°, " + getString(R.string.bearing) + ": " + bearing);
        // Coordinates are rounded to five decimals for display only: 48.1234567 times 100000 is
        // 4812345.67, which rounds to 4812346 and shows as 48.12346, while the Measure keeps the
        // full value.
        tvLocation.setText(getString(R.string.latitude) + ": " + (Math.round(latitude * 100000) / (double)100000) + "°, " + getString(R.string.longitude) +
                ": " + (Math.round(longitude * 100000) / (double)100000) + "°, " + getString(R.string.altitude) + ": " + altitude + "m");
        tvAddress.setText(address);
    }

    private void setViews() {
        setContentView(R.layout.activity_record_angle_photo);
        toolbar = findViewById(R.id.toolbarRecord);
        setSupportActionBar(toolbar);

        // The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        etNote = findViewById(R.id.etNote);
        tvAnglePhoto = findViewById(R.id.tvAnglePhoto);
        tvCompass = findViewById(R.id.tvCompass);
        tvLocation = findViewById(R.id.tvLocation);
        tvAddress = findViewById(R.id.tvAddress);
        etTitle = findViewById(R.id.etTitle);
        tvDate = findViewById(R.id.tvDate);
        btnRecord = findViewById(R.id.btnRecord);
    }

    private void addListeners() {
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (etTitle.getText().toString() != null) {
                    // Title and note are read when the button is clicked, so any edits made before
                    // pressing Record are saved.
                    measure.setTitle(etTitle.getText().toString());
                }

                if (etNote.getText().toString() != null) {
                    measure.setNote(etNote.getText().toString());
                }

                // The database is opened in onStart and closed in onStop, so this write depends on
                // the screen being started, as it is while the button can be pressed.
                mDBManager.addMeasureAnglePhoto(measure);
                // One save per screen: it closes once the confirmation is dismissed.
                btnRecord.setEnabled(false);
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.record_measurement_saved, Snackbar.LENGTH_SHORT);
                snackbar.show();

                // Close the screen once the confirmation has been dismissed
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // The screen closes on any kind of dismissal, whether the snackbar timed
                        // out or was swiped away.
                        finish();
                    }
                });



            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The database is opened here rather than in onCreate, so it is open only while the screen
        // is started.
        mDBManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDBManager.closeDatabase();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen like Back and saves nothing unless Record was already
        // pressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
