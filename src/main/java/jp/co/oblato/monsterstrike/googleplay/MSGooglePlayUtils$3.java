package jp.co.oblato.monsterstrike.googleplay;

import com.google.android.gms.games.Games;

import jp.co.oblato.monsterstrike.MonsterStrike;

class MSGooglePlayUtils$3 implements Runnable
{
	final MSGooglePlayUtils owner;

	MSGooglePlayUtils$3(MSGooglePlayUtils utils)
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
			// If the achievements intent fails, the native side is asked to reconnect instead of
			// the screen being shown.
			MSGooglePlayUtils.googlePlayGameConnector();
		}
    }
}
