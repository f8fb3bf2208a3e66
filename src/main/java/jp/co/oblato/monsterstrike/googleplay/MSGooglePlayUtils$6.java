package jp.co.oblato.monsterstrike.googleplay;

import android.os.AsyncTask;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.Iterator;

final class MSGooglePlayUtils$6 extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object params[])
	{
		return Games.Snapshots.load(MSGooglePlayUtils.apiClient, false).await();
	}

	@Override
	protected final void onPostExecute(Object object)
	{
		Snapshots.LoadSnapshotsResult loadSnapshotsResult = (Snapshots.LoadSnapshotsResult)object;

		int status = loadSnapshotsResult.getStatus().getStatusCode();
		ArrayList<String> snapshotNameArray = new ArrayList<String>();

		Iterator<SnapshotMetadata> it = loadSnapshotsResult.getSnapshots().iterator();
		// Only the first snapshot is handled in each run; the follow-up task continues with the
		// rest.
		if (it.hasNext())
		{
			SnapshotMetadata metadata = it.next();
			// This is kept in a static because the follow-up task reads the target from here; the
			// frozen copy outlives the released buffer.
			MSGooglePlayUtils.snapshotMetadata = metadata.freeze();

			Games.Snapshots.delete(MSGooglePlayUtils.apiClient, metadata);

			// 削除完了後に残りのデータを続けて削除する
			new MSGooglePlayUtils$6$1(this).execute(new Void[0]);
		}

		int count = loadSnapshotsResult.getSnapshots().getCount();//保存数を取得
		loadSnapshotsResult.getSnapshots().release();

		// Completion is sent once, with status 1, on the pass that finds no snapshots left.
		if (count == 0)
		{
			MSGooglePlayUtils.finishedWithDelete(1);
		}
	}
}
