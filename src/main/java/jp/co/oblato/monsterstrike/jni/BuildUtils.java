/*
 * Returns the device's supported ABIs as one comma-separated string. On API 21 and later it reads
 * the full list; on older releases it reads the two legacy CPU ABI fields.
 */
package jp.co.oblato.monsterstrike.jni;

import android.os.Build;
import android.text.TextUtils;

public class BuildUtils {
    public static String getSupportABI() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? TextUtils.join(",", Build.SUPPORTED_ABIS) : TextUtils.join(",", new String[]{Build.CPU_ABI, Build.CPU_ABI2});
    }

}
