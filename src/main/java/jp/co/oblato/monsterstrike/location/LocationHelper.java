/*
 * Fetches the device location through LocationManager and records progress in a State field that
 * callers poll. start either reuses a recent last-known fix, when setUseCache(true) was called
 * first, or registers this object as a listener on the network provider, or on GPS if network is
 * disabled. onLocationChanged then stores the fix and sets SUCCESS, or sets USE_MOCK if the fix
 * comes from a mock source. stop and close remove the listener, and getLocation, getLatitude and
 * getLongitude expose the fix only while state is SUCCESS. CheckState changes only through
 * markCheckWaiting and markCheckStopped.
 */
package jp.co.oblato.monsterstrike.location;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;

import jp.co.oblato.monsterstrike.LocationManagerHelper;

/**
 * Helper class that fetches the location and tracks the fetch state.
 */
public class LocationHelper implements LocationListener, LocationDispatcher {

    private static final String TAG = LocationHelper.class.getSimpleName();

    /**
     * Five minutes in milliseconds: a cached fix older than this is dropped, and when two cached
     * fixes are further apart than this, the newer one wins regardless of accuracy.
     */
    private static final long CACHE_ALLOWED_MILLIS = 300000L;

    private final LocationManager locationManager;

    private final ContentResolver contentResolver;

    /**
     * Last non-mock fix; it is kept after stop but only returned while state is SUCCESS.
     */
    private Location location;

    /**
     * Read only by start; it defaults to false, so start requests live updates unless caching was
     * enabled.
     */
    private boolean useCache;

    private LocationDispatcher.State state = LocationDispatcher.State.NONE;

    private LocationDispatcher.CheckState checkState = LocationDispatcher.CheckState.NONE;

    /**
     * locationManager may be null, and state is then UNSUPPORTED; isProviderDisabled and close
     * check for null, start and stop do not.
     */
    public LocationHelper(@NonNull final Context context) {
        contentResolver = context.getContentResolver();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            state = LocationDispatcher.State.UNSUPPORTED;
        }
    }

    /**
     * check mock location.
     *
     * @param location loc
     * @return isMock result
     */
    private boolean isMockLocation(@NonNull final Location location) {
        // API 18 and later ask the Location itself; older versions fall back to the global
        // setting, which getSetting treats as mock when it is missing.
        final boolean isMock;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // JellyBean MR2 or more
            isMock = location.isFromMockProvider();
        } else {
            // Before JellyBean MR2
            isMock = getSetting();
        }
        return isMock;
    }

    /**
     * Starts fetching the location, using a recent cached one if allowed.
     */
    @Override
    public final void start() {
        Log.v(TAG, "start fetch");
        // Both provider flags are read once and decide both which cached fixes are looked up and
        // which provider is requested.
        final boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean isNetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // WAIT is set at once; a cached fix then moves it to SUCCESS or USE_MOCK, and the
        // no-provider path overwrites it with UNSUPPORTED.
        state = LocationDispatcher.State.WAIT;

        if (useCache) {
            Location gpsLocation = null;
            if (isGpsEnabled) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            Location netLocation = null;
            if (isNetEnabled) {
                netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            Location selectedLoc = null;

            // If one fix is more than CACHE_ALLOWED_MILLIS newer it wins, otherwise the smaller
            // accuracy radius wins, with ties going to network; e.g. GPS at 0 and network at
            // 400000 picks network, since 0+300000 < 400000, while network at 200000 compares
            // accuracy.
            if (gpsLocation != null) {
                if (netLocation == null) {
                    selectedLoc = gpsLocation;
                } else {
                    if (gpsLocation.getTime() < netLocation.getTime()) {
                        if (gpsLocation.getTime() + CACHE_ALLOWED_MILLIS < netLocation.getTime()) {
                            selectedLoc = netLocation;
                        } else {
                            selectedLoc = (gpsLocation.getAccuracy() < netLocation.getAccuracy()) ? gpsLocation : netLocation;
                        }
                    } else if (netLocation.getTime() + CACHE_ALLOWED_MILLIS < gpsLocation.getTime()) {
                        selectedLoc = gpsLocation;
                    } else {
                        selectedLoc = (gpsLocation.getAccuracy() < netLocation.getAccuracy()) ? gpsLocation : netLocation;
                    }
                }
            } else {
                selectedLoc = netLocation;
            }

            Log.v(TAG, "cached location" + selectedLoc);
            if (selectedLoc != null) {
                // The chosen fix must be at most five minutes old by wall clock; a fix six minutes
                // old is discarded and live updates are requested instead.
                if (selectedLoc.getTime() + CACHE_ALLOWED_MILLIS < System.currentTimeMillis()) {
                    selectedLoc = null;
                }
            }
            if (selectedLoc != null) {
                // The cached fix goes through the live-update path so the mock check and
                // updateCount apply; no listener is registered in this case.
                onLocationChanged(selectedLoc);
                return;
            }
        }

        // Reached when caching is off or no fresh cached fix was found.
        if (!isGpsEnabled && !isNetEnabled) {
            state = LocationDispatcher.State.UNSUPPORTED;
            return;
        }

        // Network is preferred when both are enabled. A 0 ms, 0 m request delivers every update
        // until stop or close removes this listener.
        final String provider = isNetEnabled ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        locationManager.requestLocationUpdates(provider, 0L, 0.0f, this);
    }

    public final void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    public final void stop() {
        Log.v(TAG, "stop fetch");
        state = LocationDispatcher.State.STOP;
        locationManager.removeUpdates(this);
    }

    /**
     * True only when the manager exists and both providers are off; a null manager yields false.
     */
    public final boolean isProviderDisabled() {
        return locationManager != null
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Stops location updates.
     *
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
        // Guards the null manager that the constructor allows.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public final double getLatitude() {
        final Location fix = getLocation();
        // 0 is returned when there is no successful fix, which is also a valid coordinate, so
        // callers should check getState.
        return fix == null ? 0 : fix.getLatitude();
    }

    @Override
    public final double getLongitude() {
        final Location fix = getLocation();
        return fix == null ? 0 : fix.getLongitude();
    }

    public final LocationDispatcher.State getState() {
        return state;
    }

    /**
     * Sets WAIT without requesting any updates.
     */
    public final void markWaiting() {
        state = LocationDispatcher.State.WAIT;
    }

    @Nullable
    public final Location getLocation() {
        // Hides the stored fix whenever state is not SUCCESS, for example after stop or after a
        // later mock fix.
        return state == LocationDispatcher.State.SUCCESS ? location : null;
    }

    public final LocationDispatcher.CheckState getCheckState() {
        return checkState;
    }

    public final void markCheckWaiting() {
        checkState = LocationDispatcher.CheckState.WAIT;
    }

    public final void markCheckStopped() {
        checkState = LocationDispatcher.CheckState.STOP;
    }

    /**
     * on location data refresh.
     */
    @Override
    public void onLocationChanged(final Location loc) {
        // A mock fix leaves the previous location and the update count untouched, and USE_MOCK
        // makes getLocation return null.
        if (isMockLocation(loc)) {
            state = LocationDispatcher.State.USE_MOCK;
        } else {
            location = loc;
            LocationManagerHelper.updateCount();
            state = LocationDispatcher.State.SUCCESS;
        }
    }

    /**
     * Checks the mock location setting (method used before JellyBean-MR2).
     * if error return true.
     */
    @SuppressWarnings("deprecation")
    private boolean getSetting() {
        // Returns true when the setting equals 1 or is not found.
        try {
            return Settings.Secure.getInt(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION) == 1;
        } catch (Settings.SettingNotFoundException exception) {
            return true;
        }
    }

    /**
     * Called when a provider is disabled.
     */
    @Override
    public void onProviderDisabled(final String provider) {
        // NOOP
    }

    /**
     * Called when a provider is enabled.
     */
    @Override
    public void onProviderEnabled(final String provider) {
        // NOOP
    }

    /**
     * Status changes are ignored; only onLocationChanged changes state.
     */
    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // NO OP
    }
}
