/*
 * Checks the main screen's navigation drawer and how settings reach the camera, with a granted
 * back camera from Devices. pick fires one menu item and returns the next intent the activity
 * started, so each call consumes one started intent. Some tests pause and resume the controller
 * between steps because the screen rereads preferences and reapplies camera settings on resume.
 */
package com.zalbetia.laserlevelpro;

import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;

import com.zalbetia.preferences.SettingsActivity;
import com.zalbetia.smartruler.ActivityRuler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private ActivityController<ActivityLaserLevel> controller;
    private ActivityLaserLevel activity;

    @Before
    public void start() {
        Devices.backCamera();
        controller = Devices.startMain();
        activity = controller.get();
    }

    /** Picks a drawer item and returns what it started. */
    private Intent pick(int item) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Returns null when the item started nothing, so every test that calls getComponent on the
        // result expects an activity to be started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void itemsStartTheirScreens() {
        assertEquals(ActivityRuler.class.getName(), pick(R.id.ruler).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), pick(R.id.preferences).getComponent().getClassName());
        Intent records = pick(R.id.records);
        assertEquals(MeasureListActivity.class.getName(), records.getComponent().getClassName());
        // The records item opens the measure list with 0 in the "data" extra.
        assertEquals(0, records.getIntExtra("data", -1));
    }

    @Test
    public void chartsFollowTheChartTypeSettingAfterResume() {
        assertEquals(ActivityChartLine.class.getName(), pick(R.id.charts).getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("key_chart_type", false).commit();
        // The pause and resume make the screen reread the chart type; by default it is a line
        // chart, and with false it becomes a bar chart.
        controller.pause().resume();
        assertEquals(ActivityChartBar.class.getName(), pick(R.id.charts).getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirAddresses() {
        Intent rate = pick(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.laserlevelpro"), rate.getData());
        // Both the rating item and the developer item open their pages with ACTION_VIEW intents;
        // only their data is compared here.
        assertEquals(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"), pick(R.id.zalbetia).getData());
        assertEquals(Uri.parse("https://privacy.example/home"), pick(R.id.privacy_policy).getData());
    }

    @Test
    public void contactOpensTheMailChooserOrToastsWithoutMailApp() {
        Intent chooser = pick(R.id.contact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:support@example.com"), mail.getData());

        // With checkActivities on, an intent that no installed app can handle is not started, so
        // the contact item shows the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pick(R.id.contact);
        assertEquals("No e-mail clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChangedInSettingsReachTheCameraOnResume() {
        // By default, the camera's picture width is the middle size Devices offered, not the
        // largest.
        assertEquals(1280, Devices.cameraParameters().getPictureSize().width);
        controller.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("key_cam_antibanding")).setValue("50hz");
        ((CheckBoxPreference) settings.findPreference("key_image_resolution")).setChecked(true);
        // The settings are edited while the main screen is paused; they reach the camera only when
        // it resumes, and then the largest width, 4000, is used.
        controller.resume();
        assertEquals("50hz", Devices.cameraParameters().getAntibanding());
        assertEquals(4000, Devices.cameraParameters().getPictureSize().width);
    }
}
