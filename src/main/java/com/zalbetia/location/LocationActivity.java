/*
 * Tracks the device's position for the rest of the app through Android's LocationManager and turns
 * each fix into a readable address with Geocoder. Updates are requested in onResume, only while
 * fine location permission is granted, and stopped in onPause. Every fix goes through
 * onLocationChanged, which the getters read back. The banner methods must be called in order:
 * setUpAds creates the view and records where it goes, addBanner attaches and loads it once, and
 * showBanner makes it visible.
 */
package com.zalbetia.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The libGDX application that knows where the device is: while location permission is granted
 * it keeps the last latitude, longitude, altitude and address. It also places the ad banner.
 */
public class LocationActivity extends AndroidApplication implements LocationListener {

    /**
     * Each provider reports at most every 5 seconds and only after a move of at least 5 metres.
     */
    private static final long MIN_UPDATE_TIME_MS = 5000;
    private static final float MIN_UPDATE_DISTANCE_M = 5;

    private LocationManager locationManager;
    private Geocoder geocoder;
    private double latitude;
    private double longitude;
    private double altitude;
    private String address;

    private AdView adView;
    private RelativeLayout adContainer;
    private int adRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission nothing is requested, locationManager stays null, and the getters
        // keep their earlier values.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only enabled providers are used. Each one's last known fix is applied in loop order,
            // so the last non-null one wins, however old it is.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                // The same listener is registered with every provider, so updates from all of them
                // land in onLocationChanged.
                locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M, this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the manager here lets onResume register again from scratch after the next
        // resume.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        if (Geocoder.isPresent()) {
            try {
                // Only the best match is asked for. When the lookup finds nothing or fails, the
                // earlier address is kept, so it can belong to an earlier position than latitude
                // and longitude.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address found = addresses.get(0);
                    StringBuilder lines = new StringBuilder();
                    // The address lines are joined with ", "; getMaxAddressLineIndex is inclusive,
                    // hence <=.
                    for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                        if (i > 0) lines.append(", ");
                        lines.append(found.getAddressLine(i));
                    }
                    address = lines.toString();
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address service at the moment: keep the last address
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * All getters return 0, or null for the address, until the first fix arrives.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getAddress() {
        return address;
    }

    /**
     * @param container the layout the banner is placed in
     * @param rule      the RelativeLayout rule that places it, e.g. ALIGN_PARENT_BOTTOM
     */
    public void setUpAds(RelativeLayout container, int rule) {
        adContainer = container;
        adRule = rule;
        // The banner is only created here; it is attached and loaded later in addBanner.
        adView = new AdView(this);
    }

    /** Places the banner in its container once and loads it. */
    public void addBanner() {
        // Returns when setUpAds has not run yet, or when the banner already has a parent, so
        // repeated calls attach it only once.
        if (adView == null || adView.getParent() != null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // addRule with one argument sets the rule to TRUE; the tests check ALIGN_PARENT_BOTTOM
        // this way.
        params.addRule(adRule);
        adContainer.addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void showBanner() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
