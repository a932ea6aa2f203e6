/*
 * Loads the saved photo-angle measurements from the database manager and draws each one as a bar,
 * in the order they are returned, at x positions 0, 1, 2 and so on. onCreate fetches the entries
 * before createChart builds the chart from them, so that order must stay. A floating button saves
 * an image of the chart under external storage, named with a date pattern from settings, and
 * reports the result in a toast. The database is opened on start and closed on stop, and sticky
 * immersive full screen is restored whenever the window has focus.
 */
package com.zalbetia.laserlevelpro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityChartBar extends AppCompatActivity {

    private BarChart mChart;
    private BarData data;
    private DatabaseManager mDatabaseManager;
    private List<Measure> measurementsAngle;
    /**
     * Next x position for a bar; getEntriesFromDatabase advances it once per measurement and
     * createChart sets it back to 0.
     */
    private int chartIndex = 0;
    RelativeLayout layoutMain;
    private FloatingActionButton fabSaveChart;

    private ArrayList<BarEntry> entriesAngle;
    private BarDataSet dataset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatabaseManager = DatabaseManager.getDatabaseManager(this);
        // onStart runs right after onCreate and calls openDatabase again; with onStop it reopens
        // the database each time the screen returns.
        mDatabaseManager.openDatabase();
        setContentView(R.layout.activity_chart_bar);

        layoutMain = findViewById(R.id.layoutChartBar);

        getEntriesFromDatabase();
        createChart();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With the fallback pattern a name is the charts label, an underscore, eight date digits,
        // an underscore and six time digits.
        final String dateFormat = prefs.getString(getString(R.string.key_image_date_format), "yyyyMMdd_HHmmss");
        fabSaveChart = findViewById(R.id.fabSaveChart);
        fabSaveChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mChart != null) {
                    // Locale.ROOT keeps the formatted digits independent of the device language.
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
                        Toast.makeText(ActivityChartBar.this, R.string.cam_ctrl_could_not_save_the_image_, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActivityChartBar.this, getString(R.string.cam_ctrl_image_saved_successfully_) + "Acme Tools/Laser Level Capture/" + fileName, Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });

    }

    private void getEntriesFromDatabase() {
        entriesAngle = new ArrayList<>();

        measurementsAngle = mDatabaseManager.getMeasureListAnglePhoto();

        for (Measure measure : measurementsAngle) {
            // The angle is a double narrowed to float; bar n sits at x = n, so three measurements
            // give bars at 0, 1 and 2.
            entriesAngle.add(new BarEntry(chartIndex, (float)measure.getAnglePhoto()));
            chartIndex++;
        }
    }

    private void createChart() {


        mChart = findViewById(R.id.chart_view);
        mChart.clear();
        mChart.setDescription("Measurment #");
        // Resetting the counter means a later reload of the entries would number bars from 0
        // again.
        chartIndex = 0;

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);

        // The bars grow upward over 1000 ms when the chart first shows.
        mChart.animateY(1000);

        dataset = new BarDataSet(entriesAngle, "Angle");
        // Template colors are given to the bars in turn and repeat when there are more bars than
        // colors.
        dataset.setColors(ColorTemplate.VORDIPLOM_COLORS);

        data = new BarData(dataset);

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
