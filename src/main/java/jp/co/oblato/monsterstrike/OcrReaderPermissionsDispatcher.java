/*
 * Gates the copying of training data on the external-storage write permission for OcrReader.
 * checkWriteStorage either copies at once or asks the user. The activity forwards the answer to
 * onPermissionResult, which copies only when the request code matches and the grants pass.
 */
package jp.co.oblato.monsterstrike;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class OcrReaderPermissionsDispatcher {
  private static final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_CHECKWRITESTORAGE = 2;

  private OcrReaderPermissionsDispatcher() {
  }

  static void checkWriteStorage(OcrReader target) {
    if (PermissionUtils.hasSelfPermissions(target, permissions)) {
        target.copyTrainingData();
    } else {
      // Request code 2 ties the answer back to the matching case in onPermissionResult.
      ActivityCompat.requestPermissions(target, permissions, REQUEST_CHECKWRITESTORAGE);
    }
  }

  static void onPermissionResult(OcrReader target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKWRITESTORAGE:
        // For an app targeting below Marshmallow that still lacks the permission, it returns
        // without copying.
        if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, permissions))) {
          return;
        }
        // A denial leaves the training file uncopied without telling the user.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.copyTrainingData();
        }
        break;
      default:
        break;
    }
  }
}
