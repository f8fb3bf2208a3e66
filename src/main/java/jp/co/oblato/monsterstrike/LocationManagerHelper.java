/*
 * Connects native code to one registered LocationDispatcher through static methods. Most of these
 * methods are synchronized on the class, so registration, removal and reads do not interleave.
 * When no dispatcher is registered, each query returns a fallback (UNSUPPORTED, NONE or 0) and
 * each command does nothing. setupSingleton and desposeSingleton are implemented natively.
 */
package jp.co.oblato.monsterstrike;

import java.io.IOException;

import jp.co.oblato.monsterstrike.location.LocationDispatcher;

/**
 * LocationDispatcherを、NDKへ橋渡しをするヘルパークラス。
 */
public final class LocationManagerHelper {
    public static final String TAG = LocationManagerHelper.class.getSimpleName();

    /**
     * Holds the single dispatcher. Reads and writes to it happen only inside the synchronized
     * methods here.
     */
    private static LocationDispatcher locationDispatcher;

    /**
     * A counter that callers bump through updateCount; locationServiceStop resets it to zero.
     */
    private static int mUpdateCount = 0;

    /**
     * シングルトンを解放します。（C++のコード側での実装にまかせております
     */
    public static native void desposeSingleton();
    public synchronized static void unResistDispatcher() {
        if (locationDispatcher != null) {
            try {
                locationDispatcher.close();
            } catch (IOException e) {
                // Even when close throws, the finally block still clears the reference before
                // returning.
                return;
            } finally {
                locationDispatcher = null;
            }
        }
    }

    public static void updateCount() {
        mUpdateCount++;
    }
    public static int getUpdateCount() {
        return mUpdateCount;
    }

    /**
     * Registering a new dispatcher closes the previous one first, and a failure to close it is
     * ignored.
     */
    public synchronized static void resistDispatcher(LocationDispatcher dispatcher) {
        if (LocationManagerHelper.locationDispatcher != null) {
            try {
                LocationManagerHelper.locationDispatcher.close();
            } catch (IOException e) {
                // no process
            }
        }
        LocationManagerHelper.locationDispatcher = dispatcher;
    }

    /**
     * 現在の位置情報の状態を返します
     */
    public synchronized static int getStatus() {
        if (locationDispatcher == null) {
            return LocationDispatcher.State.UNSUPPORTED.getValue();
        }

        return locationDispatcher.getState().getValue();
    }

    public synchronized static int getCheckStatus() {
        if (locationDispatcher == null) {
            return LocationDispatcher.CheckState.NONE.getValue();
        }

        return locationDispatcher.getCheckState().getValue();
    }


    /**
     * Geolocationを利用可能にします
     */
    public synchronized static void locationServiceStart() {
        if (locationDispatcher != null) {
            locationDispatcher.start();
        }
    }

    /**
     * Geolocationの利用を中止します
     */
    public synchronized static void locationServiceStop() {
        mUpdateCount = 0;
        if (locationDispatcher != null) {
            locationDispatcher.stop();
        }
    }

    /**
     * シングルトンを初期化します。（C++のコード側での実装にまかせております
     */
    public static native void setupSingleton();

    public synchronized static double getLatitude() {
        if (locationDispatcher == null) {
            // A return of 0 is also a real coordinate, so callers need getStatus to tell "no
            // dispatcher" apart from a real reading.
            return 0;
        }

        return locationDispatcher.getLatitude();
    }

    /*
     * 現在位置の経度を返します
     */
    public synchronized static double getLongitude() {
        if (locationDispatcher == null) {
            return 0;
        }

        return locationDispatcher.getLongitude();
    }

    public synchronized static void setIsUseLastKnownLocation(boolean isUseLastKnownLocation) {
        if (locationDispatcher != null) {
            // With no dispatcher registered, this setting is dropped and does not carry over to
            // one registered later.
            locationDispatcher.setUseCache(isUseLastKnownLocation);
        }
    }
}
