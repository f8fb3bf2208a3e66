/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.SnapshotStore;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    /** Saved games, kept in memory. */
    public static final Snapshots Snapshots = new SnapshotStore();

    /** Achievements the player unlocked. */
    public static final Set<String> unlockedAchievements = new LinkedHashSet<>();

    public static final Achievements Achievements = new Achievements() {
        @Override
        public void unlock(GoogleApiClient client, String id) {
            // Unlocks only go into unlockedAchievements, where Play Games sends them to its
            // servers.
            unlockedAchievements.add(id);
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
        }
    };

    /** The signed-in player. */
    public static String playerId = "g01234567890";
    public static String playerName = "Player One";

    public static final Players Players = new Players() {
        @Override
        public Player getCurrentPlayer(GoogleApiClient client) {
            return new Player() {
                @Override
                public String getPlayerId() {
                    return playerId;
                }

                @Override
                public String getDisplayName() {
                    return playerName;
                }
            };
        }
    };

    private Games() {
    }

    /**
     * Signs nothing out and answers status 0 at once.
     */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
