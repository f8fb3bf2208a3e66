package jp.co.oblato.monsterstrike.platformServices.google;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Reports the commit outcome to the save callback; the built message is never logged.
 */
class GoogleBackupBehavior$5$1
  implements ResultCallback<Snapshots.CommitSnapshotResult>
{
  final GoogleBackupBehavior$5 task;
  final Snapshot snapshot;
  
  GoogleBackupBehavior$5$1(GoogleBackupBehavior$5 task, Snapshot snapshot)
  {
    this.task = task;
    this.snapshot = snapshot;
  }
  
  @Override
  public void onResult(Snapshots.CommitSnapshotResult result)
  {
    String tag = GoogleBackupBehavior.TAG;
    // The snapshot is already closed by commitAndClose; only its metadata is read.
    StringBuilder message = (new StringBuilder("Wrote snapshot at ")).append(this.snapshot.getMetadata().getDeviceName()).append(" with status ").append(result.getStatus());
    
    if (result.getStatus().isSuccess()) {
      this.task.callback.onSaved();
    } else {
      this.task.callback.onSaveFailed();
    }
  }
}
