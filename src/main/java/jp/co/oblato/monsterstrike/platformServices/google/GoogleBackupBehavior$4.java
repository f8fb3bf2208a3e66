package jp.co.oblato.monsterstrike.platformServices.google;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Forwards the open result; a null inner callback drops it silently.
 */
class GoogleBackupBehavior$4
  implements ResultCallback<Snapshots.OpenSnapshotResult>
{
  final GoogleBackupBehavior behavior;
  final ResultCallback callback;
  
  GoogleBackupBehavior$4(GoogleBackupBehavior behavior, ResultCallback callback)
  {
    this.behavior = behavior;
    this.callback = callback;
  }
  
  @Override
  public void onResult(Snapshots.OpenSnapshotResult result)
  {
    if (this.callback != null) {
      this.callback.onResult(result);
    }
  }
}
