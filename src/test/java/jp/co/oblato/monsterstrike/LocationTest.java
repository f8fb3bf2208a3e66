/*
 * Drives LocationManagerHelper through Robolectric's location shadow. setUp grants both location
 * permissions, leaves GPS as the only enabled provider and starts the MonsterStrike activity. Each
 * test then starts the helper, feeds fixes through simulate, and reads the status and coordinates
 * that the helper keeps in static state. Because that state is static, the later steps of the
 * second test depend on what its earlier steps left, so their order matters.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Shadow of the application's LocationManager, kept so tests can push fixes, set last-known
     * locations and switch providers after setUp.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so anything the activity sets up already sees both
        // location permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Network is disabled so GPS is the only enabled provider; the second test later disables
        // GPS as well to reach the case with no provider.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // StartTest shows that setting up MonsterStrike also sets up the location helper and
        // leaves its status at 0.
        Robolectric.buildActivity(MonsterStrike.class).setup();
    }

    /**
     * Draining the main looper after posting the fix makes the listener callbacks queued on it run
     * before the test reads the helper.
     */
    private void simulate(Location location) {
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each fix comes from the GPS provider and is stamped with the current time; mock marks it as
     * a mock location, which the second test uses to reach a different status.
     */
    private static Location fix(double latitude, double longitude, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        return location;
    }

    @Test
    public void fixFromEnabledProviderGivesSuccessAndCoordinates() {
        LocationManagerHelper.locationServiceStart();
        // Status is 1 after start and before any fix arrives; the fix at 35.6, 139.7 moves it to
        // 2, and stop moves it to 3.
        assertEquals(1, LocationManagerHelper.getStatus());
        simulate(fix(35.6, 139.7, false));
        assertEquals(2, LocationManagerHelper.getStatus());
        assertEquals(35.6, LocationManagerHelper.getLatitude(), 0);
        assertEquals(139.7, LocationManagerHelper.getLongitude(), 0);
        LocationManagerHelper.locationServiceStop();
        assertEquals(3, LocationManagerHelper.getStatus());
    }

    @Test
    public void mockFixNoProviderCacheAndNoDispatcher() {
        LocationManagerHelper.locationServiceStart();
        simulate(fix(1, 2, true));
        // A mock fix gives status 4 and leaves latitude at 0, so its coordinates are not taken.
        assertEquals(4, LocationManagerHelper.getStatus());
        assertEquals(0, LocationManagerHelper.getLatitude(), 0);

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(10, 20, false));
        // With last-known use switched on, starting again picks up the cached GPS fix at once:
        // status 2 and longitude 20, with no simulate call.
        LocationManagerHelper.setIsUseLastKnownLocation(true);
        LocationManagerHelper.locationServiceStart();
        assertEquals(2, LocationManagerHelper.getStatus());
        assertEquals(20, LocationManagerHelper.getLongitude(), 0);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationManagerHelper.locationServiceStart();
        // Once GPS is disabled too, no provider is enabled, and start gives -2.
        assertEquals(-2, LocationManagerHelper.getStatus());

        // After unregistering, status stays -2, and both latitude and the check status read 0.
        LocationManagerHelper.unResistDispatcher();
        assertEquals(-2, LocationManagerHelper.getStatus());
        assertEquals(0, LocationManagerHelper.getLatitude(), 0);
        assertEquals(0, LocationManagerHelper.getCheckStatus());
    }
}
