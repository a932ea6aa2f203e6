/*
 * Runs the measurement records end to end under Robolectric. record() fills and submits the record
 * screen as a capture would, and records() opens the list screen. Each test then checks the list
 * rows, the stored rows, the clear dialog or the spreadsheet export against what was recorded. The
 * database manager is opened before each test and closed after it, and tests query it directly to
 * check what the screens stored.
 */
package com.zalbetia.laserlevelpro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbetia.data.Measure;
import com.zalbetia.databases.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeasuresTest {

    /**
     * Folder the export is expected to write its .xls file into; the permission test expects it
     * not to exist when nothing was exported.
     */
    private final File exports = new File(Environment.getExternalStorageDirectory(), "Acme Tools/Laser Level Capture");
    private DatabaseManager db;

    @Before
    public void openDatabase() {
        // Opened here as well as by the screens, because the tests read stored measures straight
        // from it.
        db = DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication());
        db.openDatabase();
    }

    @After
    public void closeDatabase() {
        // Pairs with openDatabase so every test ends with the manager closed.
        db.closeDatabase();
    }

    /** Records a measurement as the record screen does when the overlay opens it. */
    private static void record(float angle, String title, String note) {
        Bundle bundle = new Bundle();
        // Shown in the list as "Angle: 12.5°" and written to the sheet's third column for the
        // value 12.5; other readings such as longitude, pitch and roll are left unset.
        bundle.putFloat("anglePhoto", angle);
        // Together with bearing "E" this gives the "Azimuth: 90.0° E" part of the list row.
        bundle.putFloat("azimuth", 90);
        bundle.putString("bearing", "E");
        // Checked back from the database in aRecordWithoutTitleOrNoteStillSaves.
        bundle.putDouble("latitude", 42.5);
        bundle.putString("address", "1 Main Street");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageRecord.class);
        // The record screen takes its readings from a bundle nested under "bundle", the same shape
        // the capture test finds in the intent the overlay starts.
        intent.putExtra("bundle", bundle);
        // setup() runs the screen through create, start and resume, so its views exist before the
        // fields are filled.
        ActivityImageRecord screen = Robolectric.buildActivity(ActivityImageRecord.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etTitle)).setText(title);
        ((EditText) screen.findViewById(R.id.etNote)).setText(note);
        screen.findViewById(R.id.btnRecord).performClick();
        // the snackbar times out, and its dismissal closes the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Confirms the save completed and the screen closed, so a following record() call starts
        // from a finished first one.
        assertTrue(screen.isFinishing());
    }

    private static MeasureListActivity records() {
        // A "data" value of 0 is the list type that shows the recorded measures; a value of 1
        // makes the screen finish (see withoutExtrasTheRecordsShowAndAnotherTypeCloses).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureListActivity.class).putExtra("data", 0);
        return Robolectric.buildActivity(MeasureListActivity.class, intent).setup().get();
    }

    private static String row(MeasureListActivity screen, int position, int view) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewPrevMeasure);
        // getChildAt indexes the laid-out child views, not adapter positions, so it matches a row
        // position only while every row is on screen; two short rows stay within that.
        return ((TextView) list.getChildAt(position).findViewById(view)).getText().toString();
    }

    @Test
    public void recordedMeasurementsAreListedInOrder() {
        record(12.5f, "Wall", "north side");
        record(-3f, "Floor", "");
        // The list is opened after both records, so its adapter is filled from the stored rows and
        // not from live updates.
        MeasureListActivity screen = records();
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerViewPrevMeasure)).getAdapter().getItemCount());
        // The first measure recorded is expected at position 0, so the list runs oldest first.
        assertEquals("Wall", row(screen, 0, R.id.tvItemTitle));
        assertEquals("north side", row(screen, 0, R.id.tvItemNote));
        assertEquals("1 Main Street", row(screen, 0, R.id.tvItemLocation));
        // Only the start of the angles line is checked; any text after the bearing is not
        // compared.
        assertTrue(row(screen, 0, R.id.tvItemAngles).startsWith("Angle: 12.5°, Azimuth: 90.0° E"));
        assertEquals("Floor", row(screen, 1, R.id.tvItemTitle));
    }

    @Test
    public void aRecordWithoutTitleOrNoteStillSaves() {
        record(1f, "", "");
        List<Measure> stored = db.getMeasureListAnglePhoto();
        assertEquals(1, stored.size());
        // Empty fields are stored as empty strings, not null.
        assertEquals("", stored.get(0).getTitle());
        assertEquals(42.5, stored.get(0).getLatitude(), 0);
    }

    @Test
    public void withoutExtrasTheRecordsShowAndAnotherTypeCloses() {
        // One stored row is enough to tell the list shown without the extra apart from an empty
        // one.
        record(1f, "a", "");
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), MeasureListActivity.class);
        MeasureListActivity screen = Robolectric.buildActivity(MeasureListActivity.class, bare).setup().get();
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerViewPrevMeasure)).getAdapter().getItemCount());
        // The intent that was already used is given "data" 1 and reused; a screen built from it is
        // expected to finish at once.
        bare.putExtra("data", 1);
        assertTrue(Robolectric.buildActivity(MeasureListActivity.class, bare).setup().get().isFinishing());
    }

    @Test
    public void clearEmptiesTableAndListOnlyOnYes() {
        record(1f, "a", "");
        MeasureListActivity screen = records();
        RecyclerView list = screen.findViewById(R.id.recyclerViewPrevMeasure);

        // Opens the confirmation dialog; the latest dialog is the one this click showed.
        screen.findViewById(R.id.fabClearDB).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Runs any work the dialog click posted to the main thread before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.getMeasureListAnglePhoto().size());
        // The list is read through the reference taken before the dialog, so the same adapter must
        // reflect the outcome in place.
        assertEquals(1, list.getAdapter().getItemCount());

        screen.findViewById(R.id.fabClearDB).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getMeasureListAnglePhoto().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void exportWritesTheMeasuresToAnXlsFile() throws Exception {
        record(12.5f, "Wall", "north side");
        record(-3f, "Floor", "");
        // Without this grant the export only requests the permission (see the next test).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Routes AsyncTask background work to an executor that runs it at once on the calling
        // thread, so the export file exists when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        records().findViewById(R.id.fabLog).performClick();
        // Runs the work the export posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        File[] files = exports.listFiles((dir, name) -> name.endsWith(".xls"));
        assertEquals(1, files.length);
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        // Three rows: one header row and one row for each of the two measures.
        assertEquals(3, sheet.getRows());
        // jxl indexes cells as column, row, so column 1 holds the title and column 2 the angle;
        // column 0 is not checked.
        assertEquals("Title", sheet.getCell(1, 0).getContents());
        assertEquals("Wall", sheet.getCell(1, 1).getContents());
        assertEquals("12.5", sheet.getCell(2, 1).getContents());
        assertEquals("Floor", sheet.getCell(1, 2).getContents());
    }

    @Test
    public void exportWithoutPermissionAsksForItAndWritesNothing() {
        record(1f, "a", "");
        MeasureListActivity screen = records();
        // No permission was granted in this test, so the click is expected to ask for it instead
        // of exporting.
        screen.findViewById(R.id.fabLog).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing was written, and the export folder was not even created.
        assertFalse(exports.exists());
    }
}
