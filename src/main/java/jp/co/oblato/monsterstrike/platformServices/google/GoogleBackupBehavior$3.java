package jp.co.oblato.monsterstrike.platformServices.google;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

import jp.co.oblato.monsterstrike.CrashlyticsHelper;
import jp.co.oblato.monsterstrike.MonsterStrikeApplication;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior$LoadCallback;

/**
 * Reads the opened snapshot, then maps the status to load, failure or reconnect.
 */
class GoogleBackupBehavior$3
  implements ResultCallback<Snapshots.OpenSnapshotResult>
{
  final GoogleBackupBehavior behavior;
  final BackupBehavior$LoadCallback callback;
  
  GoogleBackupBehavior$3(GoogleBackupBehavior behavior, BackupBehavior$LoadCallback callback)
  {
    this.behavior = behavior;
    this.callback = callback;
  }
  
  @Override
  public void onResult(Snapshots.OpenSnapshotResult result)
  {
    // Contents are read before the status is checked; a failed open holds no snapshot, so it
    // leaves the array empty and the status below decides the outcome.
    Snapshot snapshot = result.getSnapshot();
    byte[] data = new byte[0];
    if (snapshot != null)
    {
      try
      {
        data = snapshot.getSnapshotContents().readFully();
        Games.Snapshots.discardAndClose(this.behavior.client, snapshot);
      }
      catch (IOException e)
      {
        CrashlyticsHelper.getInstance(MonsterStrikeApplication.getAppContext()).logException(e);
        // A read error reports failure with an empty array, never null.
        this.callback.onLoadFailed(new byte[0]);
        return;
      }
    }
    GoogleBackupBehavior$SNAPSHOT_LOAD_RESULT loadResult = GoogleBackupBehavior$SNAPSHOT_LOAD_RESULT.fromCode(result.getStatus().getStatusCode());
    if (loadResult.message != null) {
      Log.e(GoogleBackupBehavior.TAG, loadResult.message);
    }
    // Reconnect needed: neither callback is called, so the caller gets no result.
    if (loadResult.reconnectRequired) {
      if (this.behavior.client.isConnected()) {
        this.behavior.client.reconnect();
      } else {
        this.behavior.client.connect();
      }
    } else if (loadResult.succeeded) {
      this.callback.onLoaded(data);
    } else {
      // Unmapped codes become UNDEFINED, which is not a success.
      this.callback.onLoadFailed(data);
    }
  }
}
