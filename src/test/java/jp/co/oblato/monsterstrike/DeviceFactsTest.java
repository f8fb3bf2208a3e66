/*
 * Robolectric checks of device facts: the device id stays the same across syncs and the corporate
 * id is derived from it, root detection notices an installed superuser package, and the ABI string
 * joins the supported ABIs.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import jp.co.oblato.monsterstrike.jni.BuildUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Test
    public void corpIdIsMd5OfSuffixAndIdStableWithinRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpenUDID.syncContext(app);
        String id = OpenUDID.getOpenUDIDInContext();
        OpenUDID.syncContext(app);
        assertEquals(id, OpenUDID.getOpenUDIDInContext());
        // The expected corporate id is the MD5 of the prefix, a dot and the device id, written as
        // 32 upper-case hex digits. %032X restores the leading zeros that BigInteger drops.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("corp." + id).getBytes("UTF-8"));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), OpenUDID.getCorpUDID("corp"));
    }

    @Test
    public void rootCheckerFindsInstalledSuperuserPackage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo superuser = new PackageInfo();
        superuser.packageName = "eu.chainfire.supersu";
        shadowOf(app.getPackageManager()).installPackage(superuser);
        assertTrue(RootChecker.checkRootStatus(app));
    }

    @Test
    public void supportAbiListsTheAbis() {
        // Build.SUPPORTED_ABIS is a static final field, so it is replaced by reflection. The
        // expected result joins the entries in order with commas and no spaces.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"arm64-v8a", "armeabi-v7a"});
        assertEquals("arm64-v8a,armeabi-v7a", BuildUtils.getSupportABI());
    }
}
