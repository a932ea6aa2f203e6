/*
 * Charts four series for each saved measurement (photo angle, azimuth, pitch and roll) as colored
 * lines that share x positions 0, 1, 2 and so on, so the values of one measurement line up
 * vertically. onCreate loads the entries from the database manager before createChart builds the
 * data sets, and that order must stay. A floating button saves the chart image under external
 * storage, named with a date pattern from settings, and reports the result in a toast. The
 * database is opened on start and closed on stop, and sticky immersive full screen is restored
 * whenever the window regains focus.
 */
package com.zalbetia.laserlevelpro;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityChartLine extends AppCompatActivity {

    private LineChart mChart;
    private LineData data;
    private DatabaseManager mDatabaseManager;
    private List<Measure> measurements;
    /**
     * Shared x counter for all four series; the loading loop advances it once per measurement and
     * createChart sets it back to 0.
     */
    private int chartIndex = 0;
    RelativeLayout layoutMain;
    private FloatingActionButton fabSaveChart;

    private ArrayList<Entry> entriesAngle;
    private LineDataSet datasetAngle;
    private ArrayList<Entry> entriesAzimuth;
    private LineDataSet datasetAzimuth;
    private ArrayList<Entry> entriesPitch;
    private LineDataSet datasetPitch;
    private ArrayList<Entry> entriesRoll;
    private LineDataSet datasetRoll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatabaseManager = DatabaseManager.getDatabaseManager(this);
        // onStart runs right after onCreate and calls openDatabase again; with onStop it reopens
        // the database each time the screen returns.
        mDatabaseManager.openDatabase();
        setContentView(R.layout.activity_chart_line);

        getEntriesFromDatabase();
        createChart();
        layoutMain = findViewById(R.id.layoutChartLine);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String dateFormat = prefs.getString(getString(R.string.key_image_date_format), "yyyyMMdd_HHmmss");
        fabSaveChart = findViewById(R.id.fabSaveChart);
        fabSaveChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mChart != null) {
                    // With the fallback pattern a name is the charts label, an underscore, eight
                    // date digits, an underscore and six time digits; Locale.ROOT keeps the digits
                    // independent of the device language.
                    String fileName = getString(R.string.charts) + "_" +  new SimpleDateFormat(dateFormat, Locale.ROOT).format(new Date());

                    // The capture folder is created first so that saveToPath, which gets the same
                    // folder relative to external storage, has somewhere to write.
                    File path = new File(Environment.getExternalStorageDirectory(), "Acme Tools/Laser Level Capture");
                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    // A false result means the image was not written, which selects the failure
                    // toast.
                    if (!mChart.saveToPath(fileName, "/Acme Tools/Laser Level Capture")) {
                        Toast.makeText(ActivityChartLine.this, R.string.cam_ctrl_could_not_save_the_image_, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActivityChartLine.this, getString(R.string.cam_ctrl_image_saved_successfully_) + "Acme Tools/Laser Level Capture/" + fileName, Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });
    }

    private void getEntriesFromDatabase() {
        entriesAngle = new ArrayList<>();
        entriesAzimuth = new ArrayList<>();
        entriesPitch = new ArrayList<>();
        entriesRoll = new ArrayList<>();

        measurements = mDatabaseManager.getMeasureListAnglePhoto();

        // One loop fills all four lists, so they always have equal length and entry n of each list
        // belongs to the same measurement at x = n.
        for (Measure measure : measurements) {
            // Each stored angle is a double narrowed to float for the chart.
            entriesAngle.add(new Entry(chartIndex, (float)measure.getAnglePhoto()));
            entriesAzimuth.add(new Entry(chartIndex, (float)measure.getAngleAzimuth()));
            entriesPitch.add(new Entry(chartIndex, (float)measure.getAnglePitch()));
            entriesRoll.add(new Entry(chartIndex, (float)measure.getAngleRoll()));
            chartIndex++;
        }
    }

    private void createChart() {


        mChart = findViewById(R.id.chart_view);
        mChart.clear();
        mChart.setDescription("Measurment #");
        // Resetting the counter means a later reload of the entries would number points from 0
        // again.
        chartIndex = 0;

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);

        // The lines rise into place over 2500 ms when the chart first shows.
        mChart.animateY(2500);

        datasetAngle = new LineDataSet(entriesAngle, "Angle");
        // All four sets use the same width and marker radius, so only color tells the series
        // apart: red for angle, yellow for azimuth, blue for pitch and green for roll.
        datasetAngle.setLineWidth(1.75f);
        datasetAngle.setCircleRadius(5f);
        datasetAngle.setColor(Color.RED);
        datasetAngle.setCircleColor(Color.RED);

        datasetAzimuth = new LineDataSet(entriesAzimuth, "Azimuth");
        datasetAzimuth.setLineWidth(1.75f);
        datasetAzimuth.setCircleRadius(5f);
        datasetAzimuth.setColor(Color.YELLOW);
        datasetAzimuth.setCircleColor(Color.YELLOW);

        datasetPitch = new LineDataSet(entriesPitch, "Pitch");
        datasetPitch.setLineWidth(1.75f);
        datasetPitch.setCircleRadius(5f);
        datasetPitch.setColor(Color.BLUE);
        datasetPitch.setCircleColor(Color.BLUE);

        datasetRoll = new LineDataSet(entriesRoll, "Roll");
        datasetRoll.setLineWidth(1.75f);
        datasetRoll.setCircleRadius(5f);
        datasetRoll.setColor(Color.GREEN);
        datasetRoll.setCircleColor(Color.GREEN);

        data = new LineData();

        // Only add the data sets when there are measurements to show
        if (!entriesAngle.isEmpty()) {
            data.addDataSet(datasetAngle);
            data.addDataSet(datasetAzimuth);
            data.addDataSet(datasetPitch);
            data.addDataSet(datasetRoll);
        }


        mChart.setData(data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDatabaseManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDatabaseManager.closeDatabase();
    }

    // This snippet hides the status bar.
    public void hideSystemUI() {
        // Set the sticky immersive flag.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        View decorView = getWindow().getDecorView();
        // The flags are applied again each time the window regains focus, because the system can
        // clear them while the screen is not in front, for example after a dialog.
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }
}
