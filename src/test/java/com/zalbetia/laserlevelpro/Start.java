/*
 * Launches the main activity through the shared Devices helpers, camera first, and prints what it
 * builds. print() walks the view tree depth first, one line per view with its class, resource id
 * and whether it is hidden, indenting two spaces per level. The drawer's items are listed from its
 * menu afterwards, visible ones only.
 */
package com.zalbetia.laserlevelpro;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host here: the launcher activity under Robolectric, with the permissions
 * granted and camera 0 on the shadow camera, and prints what the main screen shows. Run it with
 * the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // The camera is set up before the activity starts, as the class comment describes.
        Devices.backCamera();
        ActivityLaserLevel activity = Devices.startMain().get();
        System.out.println("Main screen of " + activity.getString(R.string.app_name) + ":");
        print(activity.findViewById(R.id.drawer_layout), "  ");
        System.out.println("Drawer items:");
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Items hidden from the drawer are not printed.
            if (menu.getItem(i).isVisible()) System.out.println("  " + menu.getItem(i).getTitle());
        }
    }

    private static void print(View view, String indent) {
        // Views without an id are printed without one, because getResourceEntryName has no name to
        // give for NO_ID.
        String id = view.getId() != View.NO_ID ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + shown);
        // A NavigationView's children are not walked; its entries are printed from its menu in
        // start() instead.
        if (view instanceof ViewGroup && !(view instanceof NavigationView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
