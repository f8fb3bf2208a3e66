package jp.co.oblato.monsterstrike.googleplay;

import com.google.android.gms.games.Games;

import jp.co.oblato.monsterstrike.MonsterStrike;

class MSGooglePlayUtils$2 implements Runnable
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
			// If the intent cannot be built or started, for example when the client is not
			// connected, the native side is asked to reconnect.
			MSGooglePlayUtils.googlePlayGameConnector();
		}
    }
}
