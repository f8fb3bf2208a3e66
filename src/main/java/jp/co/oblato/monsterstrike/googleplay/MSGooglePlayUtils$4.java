package jp.co.oblato.monsterstrike.googleplay;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

final class MSGooglePlayUtils$4 extends AsyncTask
{
	final String snapshotName;
	final byte[] contents;

	MSGooglePlayUtils$4(String name, byte[] data)
	{
		super();
		snapshotName = name;
		contents = data;
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		int retryCount = 0;
		boolean success = true;

		// This starts at 99 so that an exception escaping below leaves the "error during
		// processing" type in place.
		MSGooglePlayUtils.lastErrorType = 99;		// 変換処理中にエラー発生
		MSGooglePlayUtils.lastStatusCode = 0;
		MSGooglePlayUtils.lastConflictId = "";

		Snapshots.OpenSnapshotResult openSnapshotResult = 
				Games.Snapshots.open(MSGooglePlayUtils.apiClient, snapshotName, true).await();

		// The retry count starts at 0, so resolveSnapshot tries conflict resolution at most twice.
		Snapshot snapshot = MSGooglePlayUtils.resolveSnapshot(openSnapshotResult, retryCount);
		if (snapshot == null) {
			Log.w("SavedGames", "Could not open Snapshot for update.");
			MSGooglePlayUtils.lastErrorType = 1;	// openSnapshotResult エラー発生
			// The status and conflict id come from the first open, not from any later resolve
			// attempt.
			MSGooglePlayUtils.lastStatusCode = openSnapshotResult.getStatus().getStatusCode();
			MSGooglePlayUtils.lastConflictId = openSnapshotResult.getConflictId();
			success = false;
		}
		else{

			// The contents are replaced in full, and the metadata is left unchanged by
			// EMPTY_CHANGE.
			snapshot.getSnapshotContents().writeBytes(contents);
			// コミット処理
			Snapshots.CommitSnapshotResult commitSnapshotResult = Games.Snapshots.commitAndClose(MSGooglePlayUtils.apiClient, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).await();

			if (!commitSnapshotResult.getStatus().isSuccess())
			{
				Log.w("SavedGames", "Failed to commit Snapshot.");
				MSGooglePlayUtils.lastErrorType = 2;	// commitAndCloseSnapshotResult エラー発生
				MSGooglePlayUtils.lastStatusCode = commitSnapshotResult.getStatus().getStatusCode();
				MSGooglePlayUtils.lastConflictId = "";
				success = false;
			}
		}
		return success;
	}

	@Override
	protected final void onPostExecute(Object object1){
		// This unboxes the Boolean returned by doInBackground, which is always set.
		boolean savedSuccess = (Boolean)object1;

		if (savedSuccess){
			// On success the error fields are reported as 0, 0 and an empty string, whatever the
			// statics hold.
			MSGooglePlayUtils.finishedWithUpload(true, 0, 0, "");		// GoogleCloud:データ保存ファイルの作成に成功
		}
		else{
			MSGooglePlayUtils.finishedWithUpload(false, MSGooglePlayUtils.lastErrorType, MSGooglePlayUtils.lastStatusCode, MSGooglePlayUtils.lastConflictId);		// GoogleCloud:データ保存ファイルの作成に失敗
		}
	}

	@Override
	protected final void onPreExecute(){

	}
}
