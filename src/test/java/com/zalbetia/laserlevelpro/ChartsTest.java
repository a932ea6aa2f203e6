/*
 * Runs the two chart screens under Robolectric against measures written straight into the
 * database. store fills the database first, the screen is then built, and the tests read back its
 * data sets. In the bar test, a click on the save button is checked through its toast and the PNG
 * file it writes.
 */
package com.zalbetia.laserlevelpro;

import android.app.Activity;
import android.os.Environment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /**
     * Each stored measure derives its other angles from the photo angle by adding 100, 200 and
     * 300, so every chart series can be predicted from a single number.
     */
    private static void store(double... angles) {
        DatabaseManager db = DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication());
        db.openDatabase();
        for (double angle : angles) {
            Measure m = new Measure();
            m.setAnglePhoto(angle);
            // For angle 5 this stores azimuth 105, pitch 205 and roll 305.
            m.setAngleAzimuth(angle + 100);
            m.setAnglePitch(angle + 200);
            m.setAngleRoll(angle + 300);
            db.addMeasureAnglePhoto(m);
        }
        db.closeDatabase();
    }

    @Test
    public void theLineChartHoldsFourSetsWithOneEntryPerMeasure() {
        store(5, 7);
        LineChart chart = (LineChart) Robolectric.buildActivity(ActivityChartLine.class).setup().get()
                .findViewById(R.id.chart_view);
        List<LineDataSet> sets = chart.getData().getDataSets();
        assertEquals(4, sets.size());
        String[] labels = {"Angle", "Azimuth", "Pitch", "Roll"};
        for (int s = 0; s < 4; s++) {
            assertEquals(labels[s], sets.get(s).getLabel());
            List<Entry> entries = sets.get(s).getValues();
            assertEquals(2, entries.size());
            for (int i = 0; i < 2; i++) {
                assertEquals(i, entries.get(i).getX(), 0);
                // Entry i of set s lies at x = i, and its y is the i-th stored angle, 5 or 7, plus
                // 100 * s. For example, the second Roll entry is 7 + 300 = 307.
                assertEquals(5 + 2 * i + 100 * s, entries.get(i).getY(), 0);
            }
        }
    }

    @Test
    public void withoutMeasuresTheLineChartHasNoSet() {
        LineChart chart = (LineChart) Robolectric.buildActivity(ActivityChartLine.class).setup().get()
                .findViewById(R.id.chart_view);
        // Nothing is stored in this test, so the chart gets data with no sets rather than no data
        // at all.
        assertEquals(0, chart.getData().getDataSets().size());
    }

    @Test
    public void theBarChartHoldsOneBarPerMeasureAndSavesItsImage() {
        store(5, -7, 9);
        Activity screen = Robolectric.buildActivity(ActivityChartBar.class).setup().get();
        BarDataSet bars = ((BarChart) screen.findViewById(R.id.chart_view)).getData().getDataSets().get(0);
        assertEquals(3, bars.getValues().size());
        // Negative angles are kept as they are; the second bar is -7, not 7.
        assertEquals(-7, bars.getValues().get(1).getY(), 0);
        assertEquals(2, bars.getValues().get(2).getX(), 0);

        screen.findViewById(R.id.fabSaveChart).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Image saved successfully: Acme Tools/Laser Level Capture/Charts_"));
        // The file name is the toast's last path segment with ".png" added; the file must exist
        // and must not be empty.
        String name = toast.substring(toast.lastIndexOf('/') + 1) + ".png";
        File folder = new File(Environment.getExternalStorageDirectory(), "Acme Tools/Laser Level Capture");
        assertTrue(new File(folder, name).length() > 0);
    }
}
