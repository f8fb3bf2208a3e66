package jp.co.oblato.monsterstrike.platformServices.google;

import android.os.AsyncTask;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior$SaveCallback;

/**
 * Opens, resolves and writes the snapshot off the main thread; the result is always null.
 */
class GoogleBackupBehavior$5
  extends AsyncTask<Void, Void, Boolean>
{
  final GoogleBackupBehavior behavior;
  final byte[] data;
  final BackupBehavior$SaveCallback callback;
  
  GoogleBackupBehavior$5(GoogleBackupBehavior behavior, byte[] data, BackupBehavior$SaveCallback callback)
  {
    this.behavior = behavior;
    this.data = data;
    this.callback = callback;
  }
  
  @Override
  protected Boolean doInBackground(Void... params)
  {
    // Blocking open; allowed only because this runs in the background.
    Snapshots.OpenSnapshotResult openResult = (Snapshots.OpenSnapshotResult)Games.Snapshots.open(this.behavior.client, MSGooglePlayUtils.makeSnapshotName(), true).await();
    Snapshot snapshot = this.behavior.resolveSnapshot(openResult, 0);
    if (snapshot != null)
    {
      // Overwrites the whole snapshot contents with the given bytes.
      snapshot.getSnapshotContents().writeBytes(this.data);
      
      // Metadata is left unchanged; success is reported later from the commit callback, not here.
      Games.Snapshots.commitAndClose(this.behavior.client, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).setResultCallback(new GoogleBackupBehavior$5$1(this, snapshot));
    }
    else
    {
      String tag = GoogleBackupBehavior.TAG;
      // Runs on the background thread, so the callback must not touch UI directly.
      this.callback.onSaveFailed();
    }
    return null;
  }
}
