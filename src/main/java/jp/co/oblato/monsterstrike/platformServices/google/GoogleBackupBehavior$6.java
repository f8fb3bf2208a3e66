package jp.co.oblato.monsterstrike.platformServices.google;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Iterator;

import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;

/**
 * Deletes every listed snapshot one by one and then reports completion.
 */
class GoogleBackupBehavior$6
  implements ResultCallback<Snapshots.LoadSnapshotsResult>
{
  /**
   * Never assigned in the shown code, so it must be set before onResult runs.
   */
  GoogleBackupBehavior behavior;
  
  @Override
  public void onResult(Snapshots.LoadSnapshotsResult result)
  {
    // The status only selects a branch that does nothing, so deletion runs whatever the load
    // status.
    switch (result.getStatus().getStatusCode())
    {
    case 0: 
    case 1: 
    default: 
      break;
    case 4000: 
    {
      String tag = GoogleBackupBehavior.TAG;
      break;
    }
    case 4002: 
    {
      String tag = GoogleBackupBehavior.TAG;
      break;
    }
    case 4005: 
    {
      String tag = GoogleBackupBehavior.TAG;
    }
    }
    Iterator iterator = result.getSnapshots().iterator();
    while (iterator.hasNext())
    {
      SnapshotMetadata metadata = (SnapshotMetadata)iterator.next();
      // Each delete blocks, so this callback must not run on the main thread.
      Snapshots.DeleteSnapshotResult deleteResult = (Snapshots.DeleteSnapshotResult)Games.Snapshots.delete(this.behavior.client, metadata).await();
      switch (deleteResult.getStatus().getStatusCode())
      {
      case 0: 
      case 1: 
      default: 
        break;
      case 4000: 
      {
        String tag = GoogleBackupBehavior.TAG;
        break;
      }
      case 4002: 
      {
        String tag = GoogleBackupBehavior.TAG;
        break;
      }
      case 4005: 
      {
        String tag = GoogleBackupBehavior.TAG;
      }
      }
      if (deleteResult.getStatus().isSuccess()) {
        String tag = GoogleBackupBehavior.TAG;
      } else {
        String tag = GoogleBackupBehavior.TAG;
      }
    }
    // With no snapshots the loop does nothing, and completion is still reported.
    if (result.getSnapshots().getCount() == 0) {
      String tag = GoogleBackupBehavior.TAG;
    }
    result.getSnapshots().release();
    // Completion is always reported with 1, whatever each delete returned.
    MSGooglePlayUtils.finishedWithDelete(1);
  }
}
