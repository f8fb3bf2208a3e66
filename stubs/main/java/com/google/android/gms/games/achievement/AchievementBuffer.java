/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
    /**
     * Always empty; Play's buffer holds loaded achievements.
     */
    private final List<Achievement> achievements = new ArrayList<>();

    public void release() {
        achievements.clear();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }
}
