package jp.co.oblato.monsterstrike.googleplay;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

final class MSGooglePlayUtils$5 implements ResultCallback
{
	@Override
	public final void onResult(Result result){
		Snapshots.OpenSnapshotResult openSnapshotResult = (Snapshots.OpenSnapshotResult)result;
		// Every failure path still passes this empty array, never null, to the native side.
		byte[] data = new byte[0];

		if (openSnapshotResult.getStatus().isSuccess()){
			try{
				data = openSnapshotResult.getSnapshot().getSnapshotContents().readFully();
				Games.Snapshots.discardAndClose(MSGooglePlayUtils.apiClient, openSnapshotResult.getSnapshot());
				if (data.length > 0){
					// Error types here extend the 1, 2 and 99 set: 4 means the open failed, 5
					// means the data was empty, and 6 means reading threw.
					MSGooglePlayUtils.finishedWithDownload(true, data, 0, 0, "");	// OK
				}
				else{
					MSGooglePlayUtils.finishedWithDownload(false, data, 5, 0, "");	// NG: データが空
				}
			}
			catch (IOException e){
				Log.e("SavedGames", "Exception reading snapshot: " + e.getMessage());
				// On a read exception, the exception message is passed in the conflictId slot.
				MSGooglePlayUtils.finishedWithDownload(false, data, 6, 0, e.getMessage());	// NG: 読み込み例外
			}
		}
		else{
			int status = openSnapshotResult.getStatus().getStatusCode();

			MSGooglePlayUtils.finishedWithDownload(false, data, 4, status, openSnapshotResult.getConflictId());	// NG: オープン失敗
		}
	}
}
