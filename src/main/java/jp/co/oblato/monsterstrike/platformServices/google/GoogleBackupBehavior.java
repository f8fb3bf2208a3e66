package jp.co.oblato.monsterstrike.platformServices.google;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior$LoadCallback;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior$SaveCallback;

/**
 * Backs up save data as a single Play Games snapshot using one shared client.
 */
public class GoogleBackupBehavior
  implements BackupBehavior
{
  static final String TAG = GoogleBackupBehavior.class.getSimpleName();
  GoogleApiClient client;
  /**
   * Fixed callbacks forward results to MSGooglePlayUtils.
   */
  private BackupBehavior$SaveCallback saveCallback = new GoogleBackupBehavior$1(this);
  private BackupBehavior$LoadCallback loadCallback = new GoogleBackupBehavior$2(this);
  
  private GoogleBackupBehavior(GoogleApiClient client)
  {
    this.client = client;
  }
  
  public static GoogleBackupBehavior getInstance(GoogleApiClient client)
  {
    return new GoogleBackupBehavior(client);
  }
  
  // Resolves snapshot conflicts by keeping the most recently modified one, giving up after five attempts.
  final Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult result, int attempt)
  {
    while (true)
    {
      attempt++;
      int statusCode = result.getStatus().getStatusCode();
      Log.i(TAG, "Save Result status: " + statusCode);
      
      switch (statusCode)
      {

      case 0: 
        return result.getSnapshot();
      
      case 4002: 
        return result.getSnapshot();
      
      case 4004: 
        Snapshot snapshot = result.getSnapshot();
        Snapshot conflictingSnapshot = result.getConflictingSnapshot();
        Snapshot chosenSnapshot = snapshot;
        
        // On equal timestamps the first snapshot is kept.
        if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictingSnapshot.getMetadata().getLastModifiedTimestamp())
        {
          chosenSnapshot = conflictingSnapshot;
        }
        String conflictId = result.getConflictId();
        
        Snapshots.OpenSnapshotResult resolvedResult = (Snapshots.OpenSnapshotResult)Games.Snapshots.resolveConflict(this.client, conflictId, chosenSnapshot).await();
        
        // The fifth resolve result is discarded, not inspected.
        if (attempt >= 5)
        {
          Log.e(TAG, "Could not resolve snapshot conflicts");
          return null;
        }
        result = resolvedResult;
        break;
      
      // Every other status is treated as unusable and gives null.
      default: 
        return null;
      }
    }
  }
  
  @Override
  public final BackupBehavior$LoadCallback getLoadCallback()
  {
    return this.loadCallback;
  }
  
  @Override
  public final void showAchievements(Activity activity)
  {
    // 5001 must match handlesRequest, or the achievements result goes unclaimed.
    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(this.client), 5001);
  }
  
  @Override
  public final void loadBackup(BackupBehavior$LoadCallback callback)
  {
    GoogleBackupBehavior$3 loadResultCallback = new GoogleBackupBehavior$3(this, callback);
    
    // Create-if-missing is true, so a first load opens a new empty snapshot instead of failing.
    Games.Snapshots.open(this.client, MSGooglePlayUtils.makeSnapshotName(), true).setResultCallback(new GoogleBackupBehavior$4(this, loadResultCallback));
  }
  
  @Override
  public final void saveBackup(byte[] data, BackupBehavior$SaveCallback callback)
  {
    // Saving runs on an AsyncTask because conflict resolution blocks.
    new GoogleBackupBehavior$5(this, data, callback).execute(new Void[0]);
  }
  
  @Override
  public final boolean handlesRequest(int requestCode)
  {
    return requestCode == 5001;
  }
  
  @Override
  public final BackupBehavior$SaveCallback getSaveCallback()
  {
    return this.saveCallback;
  }
}
