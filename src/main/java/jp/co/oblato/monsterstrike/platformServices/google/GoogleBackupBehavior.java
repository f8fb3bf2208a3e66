/*
 * Backs game data up to Play Games saved snapshots. A load opens the named snapshot
 * asynchronously, reads its bytes in SnapshotReadCallback and maps the status through
 * SNAPSHOT_LOAD_RESULT. A save runs on an AsyncTask that opens the snapshot with blocking calls,
 * settles conflicts in resolveSnapshot, and writes and commits the data; CommitResultCallback then
 * reports the outcome. The default callbacks hand every result to MSGooglePlayUtils.
 */
package jp.co.oblato.monsterstrike.platformServices.google;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import jp.co.oblato.monsterstrike.CrashlyticsHelper;
import jp.co.oblato.monsterstrike.MonsterStrikeApplication;
import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior;

import java.io.IOException;
import java.util.Iterator;

public class GoogleBackupBehavior
  implements BackupBehavior
{
  static final String TAG = GoogleBackupBehavior.class.getSimpleName();
  /**
   * Package-visible so the nested callbacks and GoogleGameService.getApiClient can reach it. The
   * builder gives this same client to the sign-in behaviour.
   */
  GoogleApiClient client;
  /**
   * Returned by the getters; PlatformService passes these to every load and save it starts.
   */
  private BackupBehavior.SaveCallback saveCallback = new ForwardingSaveCallback(this);
  private BackupBehavior.LoadCallback loadCallback = new ForwardingLoadCallback(this);
  
  private GoogleBackupBehavior(GoogleApiClient client)
  {
    this.client = client;
  }
  
  /**
   * Creates a new instance on each call; nothing is cached.
   */
  public static GoogleBackupBehavior getInstance(GoogleApiClient client)
  {
    return new GoogleBackupBehavior(client);
  }
  
  // Resolves snapshot conflicts by keeping the most recently modified one, giving up after five attempts.
  final Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult result, int attempt)
  {
    // Each pass handles one open result. Resolving a conflict can return yet another conflict, so
    // the new result is fed back into the loop.
    while (true)
    {
      // Counts passes, including the current one. Called with 0, the first conflict makes it 1. On
      // the fifth consecutive conflict (attempt 5), the method still calls resolveConflict but
      // then returns null instead of looping.
      attempt++;
      int statusCode = result.getStatus().getStatusCode();
      Log.i(TAG, "Save Result status: " + statusCode);
      
      switch (statusCode)
      {

      case GamesStatusCodes.STATUS_OK: 
        return result.getSnapshot();
      
      // Status 4002 is treated exactly like STATUS_OK, and its snapshot is used.
      case 4002: 
        return result.getSnapshot();
      
      case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT: 
        Snapshot snapshot = result.getSnapshot();
        Snapshot conflictingSnapshot = result.getConflictingSnapshot();
        Snapshot chosenSnapshot = snapshot;
        
        // The copy with the later last-modified timestamp wins, and a tie keeps the opened
        // snapshot. For example, 1000 against 2000 picks the conflicting copy.
        if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictingSnapshot.getMetadata().getLastModifiedTimestamp())
        {
          chosenSnapshot = conflictingSnapshot;
        }
        String conflictId = result.getConflictId();
        
        // await blocks until the resolution completes; SaveSnapshotTask calls this from its
        // background thread.
        Snapshots.OpenSnapshotResult resolvedResult = Games.Snapshots.resolveConflict(this.client, conflictId, chosenSnapshot).await();
        
        if (attempt >= 5)
        {
          Log.e(TAG, "Could not resolve snapshot conflicts");
          return null;
        }
        // The resolved result is checked on the next pass, because it may report success, another
        // conflict or another status.
        result = resolvedResult;
        break;
      
      default: 
        // Any other status gives null, which SaveSnapshotTask reports as a failed save.
        return null;
      }
    }
  }
  
  @Override
  public final BackupBehavior.LoadCallback getLoadCallback()
  {
    return this.loadCallback;
  }
  
  @Override
  public final void showAchievements(Activity activity)
  {
    // Uses request code 5001, the only code handlesRequest accepts, so
    // PlatformService.handleActivityResult consumes this activity's result.
    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(this.client), 5001);
  }
  
  @Override
  public final void loadBackup(BackupBehavior.LoadCallback callback)
  {
    SnapshotReadCallback loadResultCallback = new SnapshotReadCallback(this, callback);
    
    // The final true lets open create the snapshot if none exists. The forwarder hands the result
    // to the read callback once it arrives.
    Games.Snapshots.open(this.client, MSGooglePlayUtils.makeSnapshotName(), true).setResultCallback(new OpenResultForwarder(this, loadResultCallback));
  }
  
  @Override
  public final void saveBackup(byte[] data, BackupBehavior.SaveCallback callback)
  {
    // Runs the blocking open, resolve and commit on AsyncTask's background thread, so none of the
    // await calls run on the caller's thread.
    new SaveSnapshotTask(this, data, callback).execute(new Void[0]);
  }
  
  @Override
  public final boolean handlesRequest(int requestCode)
  {
    return requestCode == 5001;
  }
  
  @Override
  public final BackupBehavior.SaveCallback getSaveCallback()
  {
    return this.saveCallback;
  }

  /**
   * Reports saves to MSGooglePlayUtils: success as true with zero codes, and failure as false with
   * 99 in place of the first zero.
   */
  static class ForwardingSaveCallback
    implements BackupBehavior.SaveCallback
  {
    final GoogleBackupBehavior behavior;

    ForwardingSaveCallback(GoogleBackupBehavior behavior)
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

  /**
   * Reports loads the same way, forwarding whatever bytes the read callback passes, on failure as
   * well.
   */
  static class ForwardingLoadCallback
    implements BackupBehavior.LoadCallback
  {
    final GoogleBackupBehavior behavior;

    ForwardingLoadCallback(GoogleBackupBehavior behavior)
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

  /**
   * Finishes a load: it reads the opened snapshot, then lets the status choose between
   * reconnecting, success and failure.
   */
  static class SnapshotReadCallback
    implements ResultCallback<Snapshots.OpenSnapshotResult>
  {
    final GoogleBackupBehavior behavior;
    final BackupBehavior.LoadCallback callback;

    SnapshotReadCallback(GoogleBackupBehavior behavior, BackupBehavior.LoadCallback callback)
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
          // Closes without committing, because a load only reads.
          Games.Snapshots.discardAndClose(this.behavior.client, snapshot);
        }
        catch (IOException e)
        {
          CrashlyticsHelper.getInstance(MonsterStrikeApplication.getAppContext()).logException(e);
          // A read error reports failure with an empty array and returns before the status is
          // checked.
          this.callback.onLoadFailed(new byte[0]);
          return;
        }
      }
      // Unlisted codes map to UNDEFINED, which has no message and counts as failure. For example,
      // status 4000 logs the not-found message and calls onLoadFailed with whatever bytes were
      // read.
      SNAPSHOT_LOAD_RESULT loadResult = SNAPSHOT_LOAD_RESULT.fromCode(result.getStatus().getStatusCode());
      if (loadResult.message != null) {
        Log.e(GoogleBackupBehavior.TAG, loadResult.message);
      }
      // A reconnect status calls neither callback and does not retry the load. It uses reconnect
      // when the client is connected and connect when it is not.
      if (loadResult.reconnectRequired) {
        if (this.behavior.client.isConnected()) {
          this.behavior.client.reconnect();
        } else {
          this.behavior.client.connect();
        }
      } else if (loadResult.succeeded) {
        this.callback.onLoaded(data);
      } else {
        this.callback.onLoadFailed(data);
      }
    }
  }

  /**
   * Passes the open result to the wrapped callback and does nothing when that callback is null.
   * Because ResultCallback is raw here, the call is unchecked.
   */
  static class OpenResultForwarder
    implements ResultCallback<Snapshots.OpenSnapshotResult>
  {
    final GoogleBackupBehavior behavior;
    final ResultCallback callback;

    OpenResultForwarder(GoogleBackupBehavior behavior, ResultCallback callback)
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

  /**
   * Performs a save off the calling thread. doInBackground always returns null, so the outcome
   * reaches the caller only through the callback.
   */
  static class SaveSnapshotTask
    extends AsyncTask<Void, Void, Boolean>
  {
    final GoogleBackupBehavior behavior;
    final byte[] data;
    final BackupBehavior.SaveCallback callback;

    SaveSnapshotTask(GoogleBackupBehavior behavior, byte[] data, BackupBehavior.SaveCallback callback)
    {
      this.behavior = behavior;
      this.data = data;
      this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
      Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(this.behavior.client, MSGooglePlayUtils.makeSnapshotName(), true).await();
      Snapshot snapshot = this.behavior.resolveSnapshot(openResult, 0);
      if (snapshot != null)
      {
        // Writes the data into the snapshot's contents, then commits with no metadata change. The
        // commit outcome arrives later in CommitResultCallback, after doInBackground has returned.
        snapshot.getSnapshotContents().writeBytes(this.data);

        Games.Snapshots.commitAndClose(this.behavior.client, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).setResultCallback(new CommitResultCallback(this, snapshot));
      }
      else
      {
        // When the open fails or a conflict cannot be settled, failure is reported directly from
        // the background thread.
        this.callback.onSaveFailed();
      }
      return null;
    }
  }

  /**
   * Reports the commit outcome to the save callback.
   */
  static class CommitResultCallback
    implements ResultCallback<Snapshots.CommitSnapshotResult>
  {
    final SaveSnapshotTask task;
    final Snapshot snapshot;

    CommitResultCallback(SaveSnapshotTask task, Snapshot snapshot)
    {
      this.task = task;
      this.snapshot = snapshot;
    }

    @Override
    public void onResult(Snapshots.CommitSnapshotResult result)
    {
      // Only a success status counts; any other commit status reports a failed save.
      if (result.getStatus().isSuccess()) {
        this.task.callback.onSaved();
      } else {
        this.task.callback.onSaveFailed();
      }
    }
  }

  /**
   * Deletes every snapshot in the loaded list one at a time, awaiting each delete, so onResult
   * blocks until the last one finishes. It then releases the buffer and calls
   * finishedWithDelete(1).
   */
  static class DeleteAllSnapshotsCallback
    implements ResultCallback<Snapshots.LoadSnapshotsResult>
  {
    /**
     * Nothing assigns it, so it must be set before onResult runs.
     */
    GoogleBackupBehavior behavior;

    @Override
    public void onResult(Snapshots.LoadSnapshotsResult result)
    {
      // Deletion runs whatever the load status.
      Iterator iterator = result.getSnapshots().iterator();
      while (iterator.hasNext())
      {
        SnapshotMetadata metadata = (SnapshotMetadata)iterator.next();
        Games.Snapshots.delete(this.behavior.client, metadata).await();
      }
      result.getSnapshots().release();
      MSGooglePlayUtils.finishedWithDelete(1);
    }
  }

  /**
   * Turns a load status code into three things: whether it succeeded, whether the client must
   * reconnect, and what to log. Only SUCCESS (code 0) succeeds, and only CLIENT_RECONNECT_REQUIRED
   * (code 2) triggers a reconnect.
   */
  enum SNAPSHOT_LOAD_RESULT
  {
    SUCCESS(true, 0, null),  NOT_FOUND(false, 4000, "Snapshot STATUS_STATE_KEY_NOT_FOUND"),  NETWORK_ERROR_NO_DATA(false, 4, "Snapshot STATUS_NETWORK_ERROR_NO_DATA"),  NETWORK_ERROR_STALE_DATA(false, 3, "Snapshot STATUS_NETWORK_ERROR_STALE_DATA"),  CLIENT_RECONNECT_REQUIRED(false, 2, "Snapshot STATUS_CLIENT_RECONNECT_REQUIRED", true),  UNDEFINED(false, -1, null);

    private final int statusCode;
    final boolean succeeded;
    final boolean reconnectRequired;
    final String message;

    private SNAPSHOT_LOAD_RESULT(boolean succeeded, int statusCode, String message)
    {
      this(succeeded, statusCode, message, false);
    }

    private SNAPSHOT_LOAD_RESULT(boolean succeeded, int statusCode, String message, boolean reconnectRequired)
    {
      this.succeeded = succeeded;
      this.statusCode = statusCode;
      this.message = message;
      this.reconnectRequired = reconnectRequired;
    }

    /**
     * Searches values() in order, and any code no constant holds yields UNDEFINED. For example,
     * fromCode(3) gives NETWORK_ERROR_STALE_DATA and fromCode(7) gives UNDEFINED.
     */
    public static SNAPSHOT_LOAD_RESULT fromCode(int code)
    {
      for (SNAPSHOT_LOAD_RESULT result : values()) {
        if (result.statusCode == code) {
          return result;
        }
      }
      return UNDEFINED;
    }
  }
}
