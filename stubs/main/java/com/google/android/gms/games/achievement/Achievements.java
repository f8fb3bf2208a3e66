/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public interface Achievements {
    void unlock(GoogleApiClient client, String id);

    Intent getAchievementsIntent(GoogleApiClient client);

    interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }
}
