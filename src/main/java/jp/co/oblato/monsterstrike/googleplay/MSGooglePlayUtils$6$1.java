package jp.co.oblato.monsterstrike.googleplay;

import android.os.AsyncTask;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshots;

class MSGooglePlayUtils$6$1 extends AsyncTask
{
	final MSGooglePlayUtils$6 parent;

	MSGooglePlayUtils$6$1(MSGooglePlayUtils$6 task)
	{
		super();
		parent = task;
	}

	@Override
	protected Object doInBackground(Object params[])
	{
		// This deletes the same metadata a second time and waits for the result.
		return Games.Snapshots.delete(MSGooglePlayUtils.apiClient, MSGooglePlayUtils.snapshotMetadata).await();
	}

	@Override
	protected void onPostExecute(Object object)
	{
		Snapshots.DeleteSnapshotResult deleteSnapshotResult = (Snapshots.DeleteSnapshotResult)object;

		int status = deleteSnapshotResult.getStatus().getStatusCode();
		boolean success = deleteSnapshotResult.getStatus().isSuccess();

		// A failed delete ends the cycle and is reported with status 0; a snapshot that the first
		// delete already removed is not found here, which counts as deleted.
		if (!success && status != GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND)
		{
			MSGooglePlayUtils.finishedWithDelete(0);
			return;
		}

		// 連続で削除
		MSGooglePlayUtils.finishedDeleteData();
	}
}
