package jp.co.oblato.monsterstrike.googleplay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.LinkedHashMap;

import jp.co.oblato.monsterstrike.MonsterStrike;

// -------------------------------------------------------------
// GooglePlay 関連サービス処理
// -------------------------------------------------------------
public class MSGooglePlayUtils
{
	/**
	 * The constructor sets these statics, so every static method here assumes an instance has been
	 * built first; a later instance replaces them for all callers.
	 */
	static Context context;
	static GoogleApiClient apiClient;
	static SnapshotMetadata snapshotMetadata;

	/**
	 * Maps each achievement id to whether it is unlocked; it is filled only by the load callback
	 * in MSGooglePlayUtils$1.
	 */
	static LinkedHashMap<String, Boolean> achievementStates = new LinkedHashMap<String, Boolean>();
	/**
	 * This is 1 once a successful load has filled achievementStates, and 0 otherwise or after a
	 * failed load.
	 */
	static int achievementsLoaded = 0;

	public static boolean enabled = false;

	public static int lastErrorType = 0;			// GooglePlayのエラータイプ : 0=エラー無し
													// 1=openSnapshotResult エラー発生
													// 2=commitAndCloseSnapshotResult エラー発生
													// 99=処理中にエラー発生

	public static int lastStatusCode = 0;			// GooglePlayのステータスコード

	public static String lastConflictId = "";		// GooglePlayの競合ID

	public static native boolean isUseingSavedGames();
	public static native String makeSnapshotName();

	public static native void googlePlayGameConnector();

	public static native void finishedWithAuth(boolean enabled, String name);
	public static native void finishedWithDownload(boolean isSuccess, byte[] data, int errorType, int statusCode, String conflictId);
	public static native void finishedWithUpload(boolean isSuccess, int errorType, int statusCode, String conflictId);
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
		// 5001 is the request code that both the achievements screen and the leaderboard screen
		// are started with.
		if (requestCode == 5001)
		{
			// On this result code the helper is disconnected, so the next Games call needs a
			// reconnect.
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
		// This counts calls, not resolutions: retry is incremented before the check, so at most
		// two resolveConflict calls are made before giving up.
		final int MAX_RETRY = 3;

		int status = result.getStatus().getStatusCode();

		Snapshot snapshot = null;

		retry++;

		switch (status)
		{
			case GamesStatusCodes.STATUS_OK:
				snapshot = result.getSnapshot();
				break;

			// Status 4002 is handled like STATUS_OK and hands back the snapshot as it is. Any
			// other status falls through and returns null.
			case 4002:
				snapshot = result.getSnapshot();
				break;

			case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
				snapshot = result.getSnapshot();
				Snapshot conflict = result.getConflictingSnapshot();

			  	// Resolve between conflicts by selecting the newest of the conflicting snapshots.
			  	SnapshotMetadata snapshotMetadata = snapshot.getMetadata();
			  	SnapshotMetadata conflictMetadata = conflict.getMetadata();

			  	// On equal timestamps the first snapshot wins.
			  	if (snapshotMetadata.getLastModifiedTimestamp() < conflictMetadata.getLastModifiedTimestamp())
			  	{
			  		snapshot = conflict;
			  	}

				// Resolve the conflict
				Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(apiClient, result.getConflictId(), snapshot).await();

				// The resolve result can report a fresh conflict, so it goes back through the same
				// switch.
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
			// Failures are swallowed, so the caller gets no signal whether the unlock went
			// through.
			Games.Achievements.unlock(apiClient, androidId);
		}
		catch (Exception e)
		{
		}
    }

    // 実績画面の表示 
    public final void showAchievements()
    {
	    ((MonsterStrike)context).runOnUiThread(new MSGooglePlayUtils$3(this));
    }

	public static void getUserDataFromGoogleCloud(){

    	String snapshotName = makeSnapshotName();

    	// The false flag means a missing snapshot is not created; the read result arrives through
    	// the native finishedWithDownload in MSGooglePlayUtils$5.
    	Games.Snapshots.open(apiClient, snapshotName, false).setResultCallback(new MSGooglePlayUtils$5());
    }

	static public void finishedDeleteData(){

    	// The task deletes one snapshot per run and then starts itself again until none are left.
    	new MSGooglePlayUtils$6().execute(new Void[0]);
	}

	static public void deleteUserDataFromGoogleCloudSG(){
		MSGooglePlayUtils.finishedDeleteData();
	}

	public static void saveUserDataToGoogleCloud(final byte[] data)
    {
    	String snapshotName = makeSnapshotName();

    	// This runs on a background thread because the open and commit calls in the task block
    	// with await().
    	new MSGooglePlayUtils$4(snapshotName, data).execute(new Void[0]);
    }
}
