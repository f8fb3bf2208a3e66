/*
 * Connects the game's native code to Google Play Games for cloud saves and achievements, with
 * results reported back through the native finishedWith callbacks. The constructor fills the
 * shared static context and apiClient, so it must run before any static method here. A save opens
 * the snapshot with creation allowed in SaveSnapshotTask, resolves conflicts through
 * resolveSnapshot, writes and commits, then reports via finishedWithUpload. A load opens without
 * creation and reports through LoadSnapshotCallback. A delete loops DeleteAllSnapshotsTask and
 * DeleteAndContinueTask, removing one snapshot per pass, until a pass finds none or a delete
 * fails.
 */
package jp.co.oblato.monsterstrike.googleplay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.oblato.monsterstrike.MonsterStrike;

// -------------------------------------------------------------
// GooglePlay 関連サービス処理
// -------------------------------------------------------------
public class MSGooglePlayUtils
{
	/**
	 * Cast to MonsterStrike wherever an activity is needed, so the context passed to the
	 * constructor must be a MonsterStrike.
	 */
	static Context context;
	/**
	 * Used by every Games call in this class and assigned only by the constructor.
	 */
	static GoogleApiClient apiClient;
	/**
	 * Hands the target from DeleteAllSnapshotsTask to DeleteAndContinueTask, which deletes the
	 * snapshot stored here.
	 */
	static SnapshotMetadata snapshotMetadata;

	/**
	 * Maps each achievement id to whether it is unlocked; it is filled only by the load callback
	 * in AchievementsLoadCallback.
	 */
	static LinkedHashMap<String, Boolean> achievementStates = new LinkedHashMap<String, Boolean>();
	/**
	 * Set to 1 after a successful load has filled achievementStates and reset to 0 if handling the
	 * result throws; a non-OK status or a null buffer leaves it unchanged.
	 */
	static int achievementsLoaded = 0;

	public static boolean enabled = false;

	/**
	 * Each save first sets this to 99 and lowers it to 1 or 2 only on a known failure; on success
	 * it stays 99, but onPostExecute then reports 0.
	 */
	public static int lastErrorType = 0;			// GooglePlayのエラータイプ : 0=エラー無し
													// 1=openSnapshotResult エラー発生
													// 2=commitAndCloseSnapshotResult エラー発生
													// 99=処理中にエラー発生

	public static int lastStatusCode = 0;			// GooglePlayのステータスコード

	/**
	 * Holds the failed open's conflict id, or an empty string after a commit failure or a
	 * successful save.
	 */
	public static String lastConflictId = "";		// GooglePlayの競合ID

	public static native boolean isUseingSavedGames();
	public static native String makeSnapshotName();

	/**
	 * Called by the achievement and leaderboard tasks when starting their screen throws.
	 */
	public static native void googlePlayGameConnector();

	public static native void finishedWithAuth(boolean enabled, String name);
	/**
	 * LoadSnapshotCallback uses errorType 4 for a failed open, 5 for empty data and 6 for a read
	 * exception.
	 */
	public static native void finishedWithDownload(boolean isSuccess, byte[] data, int errorType, int statusCode, String conflictId);
	public static native void finishedWithUpload(boolean isSuccess, int errorType, int statusCode, String conflictId);
	/**
	 * Receives 1 when a pass finds no snapshots left and 0 when a delete fails for a reason other
	 * than not-found.
	 */
	public static native void finishedWithDelete(int status);

	// -------------------------------------------------------------
	// コンストラクタ
	// -------------------------------------------------------------
	public MSGooglePlayUtils(Context inContext, GoogleApiClient inApiClient)
	{
		context   = inContext;
		apiClient = inApiClient;
	}

	// -------------------------------------------------------------
	// アクティビティ結果処理
	// -------------------------------------------------------------
	public static void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// 5001 is the request code that both viewer tasks pass to startActivityForResult; result
		// code 10001 from those screens disconnects the GameHelper when one exists.
		if (requestCode == 5001)
		{
			if (resultCode == 10001)
			{
				GameHelper gh = ((MonsterStrike)context).getGameHelper();
				if (gh != null)
				{
					gh.disconnect();
				}
			}
		}
	}

	// -------------------------------------------------------------
	// OpenSnapshotResultの競合解決
	// -------------------------------------------------------------
	static Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult result, int retry)
	{
		final int MAX_RETRY = 3;

		int status = result.getStatus().getStatusCode();

		Snapshot snapshot = null;

		// The count is raised before any check, so a call with 0 allows three resolveConflict
		// calls: retry 1 and 2 recurse, and at retry 3 a third conflict gives null.
		retry++;

		// Any status other than these three cases leaves snapshot null, which the save task treats
		// as an open failure.
		switch (status)
		{
			case GamesStatusCodes.STATUS_OK:
				snapshot = result.getSnapshot();
				break;

			// Status 4002 is handled like success, and the returned snapshot is used as it is.
			case 4002:
				snapshot = result.getSnapshot();
				break;

			case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
				snapshot = result.getSnapshot();
				Snapshot conflict = result.getConflictingSnapshot();

			  	// Resolve between conflicts by selecting the newest of the conflicting snapshots.
			  	SnapshotMetadata snapshotMetadata = snapshot.getMetadata();
			  	SnapshotMetadata conflictMetadata = conflict.getMetadata();

			  	// The newer timestamp wins: 1000 against 2000 picks the conflicting snapshot, and
			  	// equal timestamps keep the snapshot from result.
			  	if (snapshotMetadata.getLastModifiedTimestamp() < conflictMetadata.getLastModifiedTimestamp())
			  	{
			  		snapshot = conflict;
			  	}

				// Resolve the conflict
				Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(apiClient, result.getConflictId(), snapshot).await();

				// The resolve result can report a new conflict, so it goes back through this
				// method with the raised count.
				if (retry < MAX_RETRY)
				{
					return resolveSnapshot(resolveResult, retry);
				}
				else
				{
					Log.e("SavedGames", "Could not resolve snapshot conflicts");
					snapshot = null;
				}
				break;
		}
		return snapshot;
	}

    // 実績アップデート
    public static void updateAchievement(String androidId)
    {
		try
		{ 
			// Any exception from unlock is caught and ignored, and nothing is reported to the
			// caller.
			Games.Achievements.unlock(apiClient, androidId);
		}
		catch (Exception e)
		{
		}
    }

    // 実績画面の表示 
    public final void showAchievements()
    {
	    ((MonsterStrike)context).runOnUiThread(new ShowAchievementsTask(this));
    }

	public static void getUserDataFromGoogleCloud(){

    	// Load and save reach the same snapshot only while the native code returns the same name.
    	String snapshotName = makeSnapshotName();

    	// The false flag means a missing snapshot is not created; the read result arrives through
    	// the native finishedWithDownload in LoadSnapshotCallback.
    	Games.Snapshots.open(apiClient, snapshotName, false).setResultCallback(new LoadSnapshotCallback());
    }

	static public void finishedDeleteData(){

    	// Starts one pass of the delete loop; DeleteAndContinueTask calls this again after each
    	// delete.
    	new DeleteAllSnapshotsTask().execute(new Void[0]);
	}

	static public void deleteUserDataFromGoogleCloudSG(){
		MSGooglePlayUtils.finishedDeleteData();
	}

	public static void saveUserDataToGoogleCloud(final byte[] data)
    {
    	String snapshotName = makeSnapshotName();

    	// The blocking open, resolve and commit run on the AsyncTask background thread, and the
    	// result reaches native code from onPostExecute.
    	new SaveSnapshotTask(snapshotName, data).execute(new Void[0]);
    }

	static class AchievementsLoadCallback implements ResultCallback
	{
		@Override
		public void onResult(Result resultData)
		{
			Achievements.LoadAchievementsResult result = (Achievements.LoadAchievementsResult)resultData;

			try
			{
				// A null result or any status other than OK leaves the map and the flag as they
				// were.
				if 	(result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
				{
					AchievementBuffer buffer = result.getAchievements();
					if (buffer != null)
					{
						for (Achievement achievement : buffer)
						{
							// put overwrites existing ids, while ids missing from a later load
							// keep their earlier value.
							MSGooglePlayUtils.achievementStates.put(achievement.getAchievementId(), (achievement.getState() == Achievement.STATE_UNLOCKED));
						}
						// Only the id strings and booleans are copied out before the buffer is
						// released.
						buffer.release();

						MSGooglePlayUtils.achievementsLoaded = 1;
					}
				}
			}
			catch (Exception e)
			{
				// Clearing on an exception means the map is never left partly filled while the
				// flag reads 0.
				MSGooglePlayUtils.achievementStates.clear();
				MSGooglePlayUtils.achievementsLoaded = 0;
			}
		}
	}

	static class ShowLeaderboardTask implements Runnable
	{
	    @Override
	    public void run()
	    {
			try
			{
				((MonsterStrike)MSGooglePlayUtils.context).startActivityForResult(Games.Leaderboards.getLeaderboardIntent(MSGooglePlayUtils.apiClient, "YOUR_LEADERBOARD_ID"), 5001);
			}
			catch (Exception e)
			{
				MSGooglePlayUtils.googlePlayGameConnector();
			}
	    }
	}

	static class ShowAchievementsTask implements Runnable
	{
		final MSGooglePlayUtils owner;

		ShowAchievementsTask(MSGooglePlayUtils utils)
		{
			owner = utils;
		}

	    @Override
	    public void run()
	    {
			try
			{ 
				((MonsterStrike)MSGooglePlayUtils.context).startActivityForResult(Games.Achievements.getAchievementsIntent(MSGooglePlayUtils.apiClient), 5001);
			}
			catch (Exception e)
			{
				MSGooglePlayUtils.googlePlayGameConnector();
			}
	    }
	}

	static final class SaveSnapshotTask extends AsyncTask
	{
		final String snapshotName;
		final byte[] contents;

		SaveSnapshotTask(String name, byte[] data)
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

			MSGooglePlayUtils.lastErrorType = 99;		// 変換処理中にエラー発生
			MSGooglePlayUtils.lastStatusCode = 0;
			MSGooglePlayUtils.lastConflictId = "";

			// Passing true creates the snapshot if it is missing, unlike the load path; await
			// blocks, which is only done here off the UI thread.
			Snapshots.OpenSnapshotResult openSnapshotResult = 
					Games.Snapshots.open(MSGooglePlayUtils.apiClient, snapshotName, true).await();

			Snapshot snapshot = MSGooglePlayUtils.resolveSnapshot(openSnapshotResult, retryCount);
			if (snapshot == null) {
				Log.w("SavedGames", "Could not open Snapshot for update.");
				MSGooglePlayUtils.lastErrorType = 1;	// openSnapshotResult エラー発生
				// These read the first open result rather than a resolve result, so after failed
				// conflict retries the first conflict's status and id are reported.
				MSGooglePlayUtils.lastStatusCode = openSnapshotResult.getStatus().getStatusCode();
				MSGooglePlayUtils.lastConflictId = openSnapshotResult.getConflictId();
				success = false;
			}
			else{

				// writeBytes replaces the whole contents with the given bytes.
				snapshot.getSnapshotContents().writeBytes(contents);
				// コミット処理
				Snapshots.CommitSnapshotResult commitSnapshotResult = Games.Snapshots.commitAndClose(MSGooglePlayUtils.apiClient, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).await();

				// EMPTY_CHANGE leaves the metadata as it was; a commit that does not succeed marks
				// error type 2.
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
			// Unboxes the Boolean returned by doInBackground, which is true only if the open gave
			// a snapshot and the commit succeeded.
			boolean savedSuccess = (Boolean)object1;

			if (savedSuccess){
				MSGooglePlayUtils.finishedWithUpload(true, 0, 0, "");		// GoogleCloud:データ保存ファイルの作成に成功
			}
			else{
				// The statics set in doInBackground are read here after it has finished.
				MSGooglePlayUtils.finishedWithUpload(false, MSGooglePlayUtils.lastErrorType, MSGooglePlayUtils.lastStatusCode, MSGooglePlayUtils.lastConflictId);		// GoogleCloud:データ保存ファイルの作成に失敗
			}
		}

		@Override
		protected final void onPreExecute(){

		}
	}

	static final class LoadSnapshotCallback implements ResultCallback
	{
		@Override
		public final void onResult(Result result){
			Snapshots.OpenSnapshotResult openSnapshotResult = (Snapshots.OpenSnapshotResult)result;
			// Starts as an empty array so every failure report gets a non-null byte array.
			byte[] data = new byte[0];

			if (openSnapshotResult.getStatus().isSuccess()){
				try{
					data = openSnapshotResult.getSnapshot().getSnapshotContents().readFully();
					// The contents are copied before the snapshot is closed, and discardAndClose
					// is used since nothing was changed.
					Games.Snapshots.discardAndClose(MSGooglePlayUtils.apiClient, openSnapshotResult.getSnapshot());
					if (data.length > 0){
						MSGooglePlayUtils.finishedWithDownload(true, data, 0, 0, "");	// OK
					}
					else{
						// A zero-length read counts as a failure with error type 5.
						MSGooglePlayUtils.finishedWithDownload(false, data, 5, 0, "");	// NG: データが空
					}
				}
				catch (IOException e){
					Log.e("SavedGames", "Exception reading snapshot: " + e.getMessage());
					// The exception message is passed in the conflictId argument.
					MSGooglePlayUtils.finishedWithDownload(false, data, 6, 0, e.getMessage());	// NG: 読み込み例外
				}
			}
			else{
				int status = openSnapshotResult.getStatus().getStatusCode();

				// Error type 4 carries the raw status code and the result's conflict id.
				MSGooglePlayUtils.finishedWithDownload(false, data, 4, status, openSnapshotResult.getConflictId());	// NG: オープン失敗
			}
		}
	}

	/**
	 * Each pass lists the snapshots, deletes only the first one and starts a follow-up pass.
	 */
	static final class DeleteAllSnapshotsTask extends AsyncTask
	{
		@Override
		protected final Object doInBackground(Object params[])
		{
			// false does not force a reload, so the list may come from cached data.
			return Games.Snapshots.load(MSGooglePlayUtils.apiClient, false).await();
		}

		@Override
		protected final void onPostExecute(Object object)
		{
			Snapshots.LoadSnapshotsResult loadSnapshotsResult = (Snapshots.LoadSnapshotsResult)object;

			Iterator<SnapshotMetadata> it = loadSnapshotsResult.getSnapshots().iterator();
			if (it.hasNext())
			{
				SnapshotMetadata metadata = it.next();
				// This is kept in a static because the follow-up task reads the target from here; the
				// frozen copy outlives the released buffer.
				MSGooglePlayUtils.snapshotMetadata = metadata.freeze();

				Games.Snapshots.delete(MSGooglePlayUtils.apiClient, metadata);

				// 削除完了後に残りのデータを続けて削除する
				new DeleteAndContinueTask(this).execute(new Void[0]);
			}

			// The count is read before the buffer is released; while snapshots remain, no
			// completion is sent and the follow-up task continues the loop.
			int count = loadSnapshotsResult.getSnapshots().getCount();//保存数を取得
			loadSnapshotsResult.getSnapshots().release();

			// Completion is sent once, with status 1, on the pass that finds no snapshots left.
			if (count == 0)
			{
				MSGooglePlayUtils.finishedWithDelete(1);
			}
		}
	}

	/**
	 * Runs after each pass that found a snapshot, waits for the stored snapshot to be deleted,
	 * then either ends the loop or starts the next pass.
	 */
	static class DeleteAndContinueTask extends AsyncTask
	{
		final DeleteAllSnapshotsTask parent;

		DeleteAndContinueTask(DeleteAllSnapshotsTask task)
		{
			super();
			parent = task;
		}

		@Override
		protected Object doInBackground(Object params[])
		{
			// Deletes the snapshot stored in snapshotMetadata by the preceding pass and waits for
			// the result off the UI thread.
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
}
