/*
 * Drives an on-screen camera settings menu. It reads the camera's supported white balance, focus,
 * scene, color effect and exposure compensation values from DeviceCameraControl, shows one
 * category at a time in a horizontal RecyclerView or an exposure plus/minus panel, and sends each
 * pick back to the camera. The constructor finds the views and wires the listeners.
 * setCameraParams must run once a camera is open, to load the supported lists and current values
 * and to hide the buttons of unsupported settings. Touching the surrounding container closes an
 * open menu, restores the button row and writes that menu's value to the default
 * SharedPreferences.
 */
package com.zalbetia.camera.menucontroller;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetia.adapters.CamMenuListAdapter;
import com.zalbetia.camera.DeviceCameraControl;
import com.zalbetia.laserlevelpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives item clicks from the adapter through itemCamMenuClicked. The adapter's type field
 * decides which camera setting a click changes.
 */
public class CameraMenuController implements CamMenuListAdapter.OnRecyclerViewCamListener {
    private Handler handler;
    private Activity activity;
    /**
     * These values serve both as the adapter's type and as typeBottomMenu, and the switches in
     * four methods branch on them. The MENU_EXPOSURE_COMPENSATION value is never given to the
     * adapter, because that category uses its own panel.
     */
    public static final int MENU_AWB = 0;
    public static final int MENU_FOCUS_MODE = 1;
    public static final int MENU_SCENE_MODE = 2;
    public static final int MENU_COLOR_EFFECT = 3;
    public static final int MENU_EXPOSURE_COMPENSATION = 4;
    /**
     * Holds the last menu opened. Only saveCameraPreferences reads it, and closing a menu does not
     * reset it.
     */
    private int typeBottomMenu = MENU_AWB;
    private String autoWhiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    private String sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
    private String colorEffect = Camera.Parameters.EFFECT_NONE;

    /**
     * Each index is a position in its category's supported list. swapAdapterData uses it as the
     * adapter's selection when that menu reopens. It is -1 when indexOf could not find the
     * camera's current value.
     */
    private int indexAWB = 0;
    private int indexFocusMode = 0;
    private int indexSceneMode = 0;
    private int indexColorEffect = 0;

    /**
     * The index counts whole steps between exposureIndexMin and exposureIndexMax, and
     * exposureCompensation is that count times the step, in EV.
     */
    private float exposureCompensation = 0;
    private float exposureCompensationStep = 0;
    private int exposureCompensationIndex;
    private int exposureIndexMax;
    private int exposureIndexMin;

    private List<String> listAWB;
    private List<String> listFocusModes;
    private List<String> listSceneModes;
    private List<String> listColorEffects;

    private SharedPreferences mSharedPreferences;

    //recycler view
    private CamMenuListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ImageButton ibWhiteBalance, ibFocusMode, ibSceneMode, ibColorEffect, ibExposure, ibExposurePlus, ibExposureMinus;
    private LinearLayout layoutCamBottomButtons;
    private LinearLayout layoutCamMenuBottom;
    private LinearLayout layoutCamMenuExposure;
    private TextView tvCamMenuTitle;
    private TextView tvExposure;
    private RelativeLayout layoutCamMenuContainer;
    private DeviceCameraControl cameraControl;


    /**
     * setViews must run before addCameraButtonsListener, because the listeners attach to the views
     * it looks up. The preferences are only read later, when a touch closes a menu.
     */
    public CameraMenuController(Activity activity, Handler handler, DeviceCameraControl cameraControl) {
        this.handler = handler;
        this.activity = activity;
        this.cameraControl = cameraControl;
        setViews();
        addCameraButtonsListener();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

    }

    private void setViews() {

        // Gives the adapter a non-null, empty starting list before any camera data exists.
        listAWB = new ArrayList<>();
        layoutCamMenuContainer = activity.findViewById(R.id.layoutCamMenuContainer);
        mRecyclerView = activity.findViewById(R.id.recyclerViewCamMenu);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts on an empty list with type MENU_AWB. Real items arrive through
        // swapAdapterData.
        mAdapter = new CamMenuListAdapter(activity, listAWB, MENU_AWB);
        mAdapter.setClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        layoutCamBottomButtons = activity.findViewById(R.id.layoutCamBottomButtons);
        // All three panels start hidden, so the first touch on the container only reveals the
        // button row and saves nothing.
        layoutCamBottomButtons.setVisibility(View.INVISIBLE);

        layoutCamMenuBottom = activity.findViewById(R.id.layoutCameraBottomMenu);
        layoutCamMenuBottom.setVisibility(View.INVISIBLE);


        layoutCamMenuExposure = activity.findViewById(R.id.layoutCamMenuExposure);
        layoutCamMenuExposure.setVisibility(View.INVISIBLE);

        ibWhiteBalance = activity.findViewById(R.id.ibWhiteBalance);
        ibFocusMode = activity.findViewById(R.id.ibFocusMode);
        ibSceneMode = activity.findViewById(R.id.ibSceneMode);
        ibColorEffect = activity.findViewById(R.id.ibColorEffect);
        ibExposure = activity.findViewById(R.id.ibExposure);
        tvCamMenuTitle = activity.findViewById(R.id.tvCamMenuTitle);
        tvExposure = activity.findViewById(R.id.tvExposure);
        ibExposureMinus = activity.findViewById(R.id.ibExposureMinus);
        ibExposurePlus = activity.findViewById(R.id.ibExposurePlus);

    }

    private void addCameraButtonsListener() {
        layoutCamMenuContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A menu is open only when the button row is hidden and one of the two panels is
                // showing. Only in that case is the open category's value saved, once.
                if (layoutCamBottomButtons.getVisibility() == View.INVISIBLE && (layoutCamMenuBottom.getVisibility() == View.VISIBLE || layoutCamMenuExposure.getVisibility() == View.VISIBLE)) {
                    saveCameraPreferences();
                }
                // This listener runs for every MotionEvent of a gesture, not only for the first
                // one. After the first event the row is visible, so later events do not save
                // again. Returning false leaves the touch unconsumed.
                layoutCamBottomButtons.setVisibility(View.VISIBLE);
                layoutCamMenuBottom.setVisibility(View.INVISIBLE);
                layoutCamMenuExposure.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // Returning true consumes touches inside the list panel, so they do not reach the
        // container listener and close the menu.
        layoutCamMenuBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Does the same for the exposure panel, so taps between its plus and minus buttons keep it
        // open.
        layoutCamMenuExposure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ibWhiteBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is set after the menu opens. The exposure button sets no title,
                // because its panel has its own text view.
                openCameraMenu(MENU_AWB);
                tvCamMenuTitle.setText(R.string.cam_menu_ctrl_white_balance);

            }
        });

        ibFocusMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraMenu(MENU_FOCUS_MODE);
                tvCamMenuTitle.setText(R.string.cam_menu_ctrl_focus_mode);
            }
        });

        ibSceneMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraMenu(MENU_SCENE_MODE);
                tvCamMenuTitle.setText(R.string.cam_menu_ctrl_scene_mode);
            }
        });

        ibColorEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraMenu(MENU_COLOR_EFFECT);
                tvCamMenuTitle.setText(R.string.cam_menu_ctrl_color_effect);
            }
        });

        ibExposure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraMenu(MENU_EXPOSURE_COMPENSATION);
            }
        });

        ibExposureMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index stops at exposureIndexMin, so the camera is never given a value below
                // its reported range.
                if (exposureCompensationIndex > exposureIndexMin) {
                    exposureCompensationIndex--;
                    setExposureCompensation();
                }
            }
        });
        ibExposurePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror bound stops the index at exposureIndexMax.
                if (exposureCompensationIndex < exposureIndexMax) {
                    exposureCompensationIndex++;
                    setExposureCompensation();
                }
            }
        });
    }

    /**
     * open camera menu list Bottom controls
     *
     * @param type one of the MENU_* constants
     */
    private void openCameraMenu(int type) {
        // The button row and the open panel are never visible together, and the container touch
        // listener relies on this to know that a menu is open.
        layoutCamBottomButtons.setVisibility(View.INVISIBLE);
        typeBottomMenu = type;
        if (type == MENU_EXPOSURE_COMPENSATION) {
            layoutCamMenuExposure.setVisibility(View.VISIBLE);
        } else {
            layoutCamMenuBottom.setVisibility(View.VISIBLE);
            layoutCamMenuBottom.bringToFront();
            // The type must be set before swapAdapterData, which chooses the list by
            // mAdapter.type.
            mAdapter.type = type;
            swapAdapterData();
        }
    }

    private void setExposureCompensation() {
        // For example, a step of 0.33333334 with an index of 2 gives 0.6666667. Multiplying by 100
        // and rounding gives 67, and dividing by 100 shows "0.67 EV".
        exposureCompensation = exposureCompensationStep * exposureCompensationIndex;
        tvExposure.setText(Math.round(exposureCompensation * 100f) / 100f + " EV");
        // The camera receives the integer step index, not the EV value.
        cameraControl.setExposureCompensation(exposureCompensationIndex);
    }

    @Override
    public void itemCamMenuClicked(View view, int position) {
        // Storing the position and notifying the adapter redraws the highlighted item.
        mAdapter.selectedPosition = position;
        mAdapter.notifyDataSetChanged();
        // The position is read from the cached list of the current type. The stored index is what
        // swapAdapterData restores on the next opening.
        switch (mAdapter.type) {
            case MENU_AWB:
                autoWhiteBalance = listAWB.get(position);
                cameraControl.setWhiteBalance(autoWhiteBalance);
                indexAWB = position;
                break;
            case MENU_FOCUS_MODE:
                focusMode = listFocusModes.get(position);
                cameraControl.setFocusMode(focusMode);
                indexFocusMode = position;
                break;
            case MENU_SCENE_MODE:
                sceneMode = listSceneModes.get(position);
                cameraControl.setSceneMode(listSceneModes.get(position));
                indexSceneMode = position;
                break;
            case MENU_COLOR_EFFECT:
                colorEffect = listColorEffects.get(position);
                cameraControl.setColorEffect(colorEffect);
                indexColorEffect = position;
                break;
            default:
                break;
        }
    }

    /**
     * It is synchronized, so two overlapping calls cannot interleave their updates of the cached
     * lists and indices.
     */
    synchronized public void setCameraParams() {
        // Without camera permission it returns at once, and all lists keep their previous values.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;

        if (cameraControl == null || cameraControl.getCurrentCamera() == null) {
            return;
        }

        listAWB = cameraControl.getSupportedWhiteBalance();
        listSceneModes = cameraControl.getSupportedScenesModes();
        listColorEffects = cameraControl.getSupportedColorEffects();
        try {
            // If this query throws, listFocusModes keeps its previous value. That value is null
            // before the first successful call, which hides the focus button below.
            listFocusModes = cameraControl.getSupportedFocusModes();

        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        exposureIndexMax = cameraControl.getMaxExposureCompensation();
        exposureIndexMin = cameraControl.getMinExposureCompensation();
        // A min and max of both zero is how Camera.Parameters reports that exposure compensation
        // is unsupported; its button is hidden like every other unsupported setting's.
        if (exposureIndexMax == 0 && exposureIndexMin == 0) {
            //This camera doesn't support exposure compensation.
            ibExposure.setVisibility(View.GONE);
        } else {

            // The current index comes from the camera, so the label shows the camera's existing
            // compensation rather than zero.
            exposureCompensationIndex = cameraControl.getExposureComensationIndex();
            exposureCompensationStep = cameraControl.getExposureCompensationStep();
            exposureCompensation = exposureCompensationStep * exposureCompensationIndex;
            tvExposure.setText(Math.round(exposureCompensation * 100f) / 100f + " eV");
        }

        // A null list hides that category's button. A non-null list looks up the camera's current
        // value, and indexOf gives -1 when the value is not in the list.
        if (listAWB == null) {
            ibWhiteBalance.setVisibility(View.GONE);
        } else {
            autoWhiteBalance = cameraControl.getWhiteBalance();
            indexAWB = listAWB.indexOf(autoWhiteBalance);
        }
        if (listFocusModes == null) {
            ibFocusMode.setVisibility(View.GONE);
        } else {
            focusMode = cameraControl.getFocusMode();
            indexFocusMode = listFocusModes.indexOf(focusMode);
        }

        if (listSceneModes == null) {
            ibSceneMode.setVisibility(View.GONE);
        } else {
            sceneMode = cameraControl.getSceneMode();
            indexSceneMode = listSceneModes.indexOf(sceneMode);
        }

        if (listColorEffects == null) {
            ibColorEffect.setVisibility(View.GONE);
        } else {
            colorEffect = cameraControl.getColorEffect();
            indexColorEffect = listColorEffects.indexOf(colorEffect);
        }

        // This fills the adapter for its current type, which is MENU_AWB until a menu is opened.
        // The first list the user opens therefore already has data.
        swapAdapterData();
    }

    /**
     * The adapter list comes from a fresh query of cameraControl and falls back to the cached list
     * only when that query returns null. Without a camera control the adapter keeps its list.
     */
    private void swapAdapterData() {
        // Each case sets the selected position before swap, so the adapter has the right highlight
        // when it redraws with the new list.
        if (mAdapter != null && cameraControl != null) {
            switch (mAdapter.type) {
                case MENU_AWB:
                    mAdapter.selectedPosition = indexAWB;
                    if (cameraControl.getSupportedWhiteBalance() != null)
                        mAdapter.swap(cameraControl.getSupportedWhiteBalance());
                    else
                        mAdapter.swap(listAWB);
                    break;
                case MENU_FOCUS_MODE:
                    mAdapter.selectedPosition = indexFocusMode;
                    if (cameraControl.getSupportedFocusModes() != null)
                        mAdapter.swap(cameraControl.getSupportedFocusModes());
                    else
                        mAdapter.swap(listFocusModes);
                    break;
                case MENU_SCENE_MODE:
                    mAdapter.selectedPosition = indexSceneMode;
                    if (cameraControl.getSupportedScenesModes() != null)
                        mAdapter.swap(cameraControl.getSupportedScenesModes());
                    else
                        mAdapter.swap(listSceneModes);
                    break;
                case MENU_COLOR_EFFECT:
                    mAdapter.selectedPosition = indexColorEffect;
                    if (cameraControl.getSupportedColorEffects() != null)
                        mAdapter.swap(cameraControl.getSupportedColorEffects());
                    else
                        mAdapter.swap(listColorEffects);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the value of the last opened category (typeBottomMenu) is written, under a key read
     * from string resources. Exposure is stored as its integer index, not as EV.
     */
    private void saveCameraPreferences() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        switch (typeBottomMenu) {
            case MENU_AWB:
                editor.putString(activity.getResources().getString(R.string.key_cam_white_balance), autoWhiteBalance);
                break;
            case MENU_FOCUS_MODE:
                editor.putString(activity.getResources().getString(R.string.key_cam_focus_mode), focusMode);
                break;
            case MENU_SCENE_MODE:
                editor.putString(activity.getResources().getString(R.string.key_cam_scene_mode), sceneMode);

                break;
            case MENU_COLOR_EFFECT:
                editor.putString(activity.getResources().getString(R.string.key_cam_color_effect), colorEffect);
                break;
            case MENU_EXPOSURE_COMPENSATION:
                editor.putInt(activity.getResources().getString(R.string.key_cam_exposure_compensation_index), exposureCompensationIndex);
                break;
            default:
                break;
        }
        // commit writes to disk synchronously on the calling thread. Its boolean result is not
        // checked.
        editor.commit();
    }
}
