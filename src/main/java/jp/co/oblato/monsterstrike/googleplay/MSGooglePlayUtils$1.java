package jp.co.oblato.monsterstrike.googleplay;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

class MSGooglePlayUtils$1 implements ResultCallback
{
	@Override
	public void onResult(Result resultData)
	{
		Achievements.LoadAchievementsResult result = (Achievements.LoadAchievementsResult)resultData;

		try
		{
			// A status other than OK leaves the earlier map and flag untouched.
			if 	(result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
			{
				AchievementBuffer buffer = result.getAchievements();
				if (buffer != null)
				{
					for (Achievement achievement : buffer)
					{
						// Entries are overwritten in place, so reloading keeps the first-seen
						// order but updates each state.
						MSGooglePlayUtils.achievementStates.put(achievement.getAchievementId(), (achievement.getState() == Achievement.STATE_UNLOCKED));
					}
					buffer.release();

					MSGooglePlayUtils.achievementsLoaded = 1;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure partway through clears everything, so a half-filled map is never
			// reported as loaded.
			MSGooglePlayUtils.achievementStates.clear();
			MSGooglePlayUtils.achievementsLoaded = 0;
		}
	}
}
