package jp.co.oblato.monsterstrike.platformServices.google;

import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior$SaveCallback;

class GoogleBackupBehavior$1
  implements BackupBehavior$SaveCallback
{
  final GoogleBackupBehavior behavior;
  
  GoogleBackupBehavior$1(GoogleBackupBehavior behavior)
  {
    this.behavior = behavior;
  }
  
  @Override
  public final void onSaved()
  {
    MSGooglePlayUtils.finishedWithUpload(true, 0, 0, "");
  }
  
  @Override
  public final void onSaveFailed()
  {
    MSGooglePlayUtils.finishedWithUpload(false, 99, 0, "");
  }
}
