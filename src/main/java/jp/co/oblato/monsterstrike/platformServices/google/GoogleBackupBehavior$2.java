package jp.co.oblato.monsterstrike.platformServices.google;

import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior$LoadCallback;

class GoogleBackupBehavior$2
  implements BackupBehavior$LoadCallback
{
  final GoogleBackupBehavior behavior;
  
  GoogleBackupBehavior$2(GoogleBackupBehavior behavior)
  {
    this.behavior = behavior;
  }
  
  @Override
  public final void onLoaded(byte[] data)
  {
    MSGooglePlayUtils.finishedWithDownload(true, data, 0, 0, "");
  }
  
  @Override
  public final void onLoadFailed(byte[] data)
  {
    MSGooglePlayUtils.finishedWithDownload(false, data, 99, 0, "");
  }
}
