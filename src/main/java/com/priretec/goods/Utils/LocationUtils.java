/*
 * Answers a position request with at most one Location. It first tries each enabled provider's
 * cached fix in the order LocationManager lists them. Failing that, it waits for one live fix from
 * the first enabled provider. It saves every fix it reports through SPTools before calling the
 * listener.
 */
package com.priretec.goods.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * The device's position: the last known fix of an enabled provider, else its next fix.
 * Each fix is also kept in SPTools as "latitude"/"longitude".
 */
public class LocationUtils {

    public interface OnLocationResultListener {
        void onLocationResult(Location location);

        void OnLocationChange(Location location);
    }

    /**
     * One shared instance for the process, made by the first getInstance call.
     */
    private static LocationUtils instance;

    private final Context context;

    private LocationUtils(Context context) {
        // The application Context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    public void getLngAndLat(final OnLocationResultListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission the listener is never called.
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        List<String> providers = manager.getProviders(true);
        // The first provider with a cached fix wins, even if another provider's fix is newer.
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                keep(location);
                listener.onLocationResult(location);
                return;
            }
        }
        // Asks the first enabled provider for fixes every 1000 ms with no minimum distance. The
        // first fix removes the listener, so it fires once. With no enabled provider, nothing ever
        // reports back.
        if (!providers.isEmpty()) {
            manager.requestLocationUpdates(providers.get(0), 1000, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    manager.removeUpdates(this);
                    keep(location);
                    listener.onLocationResult(location);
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
            });
        }
    }

    private static void keep(Location location) {
        // Latitude and longitude are stored as floats, which keep about seven significant digits.
        SPTools.putFloat("latitude", (float) location.getLatitude());
        SPTools.putFloat("longitude", (float) location.getLongitude());
    }
}
