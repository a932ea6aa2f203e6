/*
 * Shows stored measurement records in a list for the record type passed in the intent's "data"
 * extra; only type 0, the angle photo records, is supported and any other value closes the screen.
 * The records are loaded once in onCreate from the DatabaseManager and handed to a
 * MeasureListAdapter. Two floating buttons act on the same type: one deletes all rows after a
 * confirmation dialog and empties the list on screen, the other exports them through an async task
 * when write storage permission is held. The database is opened while the screen is visible and
 * closed in onStop.
 */
package com.zalbetia.laserlevelpro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zalbetia.adapters.MeasureListAdapter;
import com.zalbetia.data.Measure;
import com.zalbetia.databases.AyncDBExportXLSTask;
import com.zalbetia.databases.DatabaseManager;
import com.zalbetia.permissions.PermissionsUtils;

import java.util.List;

public class MeasureListActivity extends AppCompatActivity implements
        MeasureListAdapter.OnRecyclerViewMeasureClickListener {

    /**
     * Stays -1 until read from the intent; selects which records are loaded, deleted and exported.
     */
    private int type = -1;
    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private MeasureListAdapter mAdapter;
    private FloatingActionButton fabLog, fabClearDB;
    private DatabaseManager mDBManager;
    private List<Measure> listMeasure;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prev_measures);
        // open the database
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        // Opened here because the list is read below, before onStart runs.
        mDBManager.openDatabase();
        // get the intent
        intent = this.getIntent();
        if (intent != null) {
            // A missing extra gives 0, the records type.
            type = intent.getIntExtra("data", 0);
        }
        switch (type) {
            case 0:
                setTitle(getString(R.string.records));
                listMeasure = mDBManager.getMeasureListAnglePhoto();
                System.out.println("List size " + listMeasure.size());
                for (Measure measure : listMeasure) {
                    System.out.println("Angle " + measure.getAnglePhoto());
                }
                break;
            default:
                // Returns before setViews, whose adapter exists only for type 0, so no views or
                // listeners are set up for other types.
                finish();
                return;
        }
        setViews();
        setButtonListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop so the database is reopened whenever the screen becomes visible again.
        mDBManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDBManager.closeDatabase();
    }

    private void setViews() {
        toolbar = findViewById(R.id.toolbarPrevMeasure);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.recyclerViewPrevMeasure);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // initialize the adapter
        switch (type) {
            case 0:
                // Mode 0 matches the record type loaded in onCreate.
                mAdapter = new MeasureListAdapter(this, listMeasure, 0);
                break;
            default:
                break;
        }
        mAdapter.setClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        fabLog = findViewById(R.id.fabLog);
        fabClearDB = findViewById(R.id.fabClearDB);
    }

    private void setButtonListeners() {
        fabClearDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuild = new AlertDialog.Builder(MeasureListActivity.this);
                // Not cancelable, so the two buttons are the only way to close the dialog.
                alertBuild.setTitle(R.string.export_delete_data)
                        .setCancelable(false)
                        .setMessage(R.string.export_clear_all_data)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(R.string.export_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (type) {
                                    case 0:
                                        // Only type 0 deletes from the database; the on-screen
                                        // list is cleared afterwards for any type.
                                        mDBManager.deleteAllMeasuresPhoto();
                                        break;
                                    default:
                                        break;
                                }
                                // also clear the adapter and the list
                                listMeasure.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(R.string.export_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alertBuild.create();
                alert.show();
            }
        });

        fabLog.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Export needs write storage permission; the record type is passed to the task as
                // its parameter.
                if (ActivityCompat.checkSelfPermission(MeasureListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    AyncDBExportXLSTask exportDBTask = new AyncDBExportXLSTask(MeasureListActivity.this);
                    exportDBTask.execute(type);
                } else { // request write external permission
                    // This tap only requests the permission; no export starts until the button is
                    // pressed again with permission held.
                    PermissionsUtils.requestWriteExternalPermission(MeasureListActivity.this);
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish(); // return from here
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void itemMeasureClicked(View view, int position) {

    }
}
