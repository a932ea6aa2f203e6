/*
 * Runs on a background thread. It reads all photo-angle measures through the shared
 * DatabaseManager and releases its hold on the database. It then uses jxl to build a one-sheet
 * workbook: a header row, then one row per measure in stored order. The path, or null, passes from
 * doInBackground to onPostExecute, which reports it on the main thread. Start it with execute(0).
 */
package com.zalbetia.databases;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.zalbetia.data.Measure;
import com.zalbetia.laserlevelpro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes the stored measures of one type (0: the photo-angle records) to an .xls file under
 * external storage, then toasts the file's path or the failure.
 */
public class AyncDBExportXLSTask extends AsyncTask<Integer, Void, String> {

    /**
     * Relative to external storage, and created by the first export.
     */
    static final String EXPORT_FOLDER = "Acme Tools/Laser Level Capture";
    /**
     * Column titles in the order of the column indexes used by addCell below; adding a field means
     * changing both.
     */
    private static final String[] HEADER = {"Date", "Title", "Angle", "Azimuth", "Pitch", "Roll", "Bearing",
            "Latitude", "Longitude", "Altitude", "Address", "Note"};

    private final Activity activity;

    public AyncDBExportXLSTask(Activity activity) {
        this.activity = activity;
    }

    /** @return the written file's path, or null when nothing could be exported */
    @Override
    protected String doInBackground(Integer... types) {
        // Any type other than 0, or no type at all, exports nothing and ends in the failure toast.
        if (types.length == 0 || types[0] != 0) {
            return null;
        }
        DatabaseManager manager = DatabaseManager.getDatabaseManager(activity);
        List<Measure> measures;
        // Paired with closeDatabase in finally, so the open count drops back even if the query
        // throws, and the database is released before the slower file writing starts.
        manager.openDatabase();
        try {
            measures = manager.getMeasureListAnglePhoto();
        } finally {
            manager.closeDatabase();
        }
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), EXPORT_FOLDER);
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
            // Named measures_ plus the current time in yyyyMMdd_HHmmss form, then .xls.
            File file = new File(folder, "measures_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".xls");
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet("Measures", 0);
            for (int col = 0; col < HEADER.length; col++) {
                sheet.addCell(new Label(col, 0, HEADER[col]));
            }
            // Row 0 holds the header, so measure i lands in row i + 1.
            int row = 1;
            for (Measure m : measures) {
                sheet.addCell(new Label(0, row, m.getFormattedDate()));
                sheet.addCell(new Label(1, row, m.getTitle()));
                // Angles and coordinates go in as numeric cells, so a spreadsheet can calculate
                // with them; the text fields go in as labels.
                sheet.addCell(new Number(2, row, m.getAnglePhoto()));
                sheet.addCell(new Number(3, row, m.getAngleAzimuth()));
                sheet.addCell(new Number(4, row, m.getAnglePitch()));
                sheet.addCell(new Number(5, row, m.getAngleRoll()));
                sheet.addCell(new Label(6, row, m.getBearing()));
                sheet.addCell(new Number(7, row, m.getLatitude()));
                sheet.addCell(new Number(8, row, m.getLongitude()));
                sheet.addCell(new Number(9, row, m.getAltitude()));
                sheet.addCell(new Label(10, row, m.getAddress()));
                sheet.addCell(new Label(11, row, m.getNote()));
                row++;
            }
            // Nothing reaches the file until write(), and close() completes it; a failure in
            // either goes to the catch and returns null.
            workbook.write();
            workbook.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // jxl reports write failures as IOException and WriteException
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // An empty table still produces a file with only the header row, and a success toast.
        if (path != null) {
            Toast.makeText(activity, activity.getString(R.string.export_saved_to_) + path, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.export_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
