package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.q;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play Games, under the shrunk build's names (the service can't be reached
 * here). The player is the client's Google account. It keeps unlocked achievements, their
 * increments and submitted scores; the achievement and leaderboard screens are intents.
 */
public final class c_2 {
    /** The games API. */
    public static final Object c = new Object();
    public static final Players o = new Players();
    public static final Leaderboards j = new Leaderboards();
    public static final Achievements g = new Achievements();

    /** The signed-in player's id. */
    public static String b(q client) {
        // Derives a name-based UUID from the account name, so the id is fixed per account, whereas
        // real player ids come from the games service.
        return UUID.nameUUIDFromBytes(client.getAccount().name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Signs the player out. */
    public static void c(q client) {
        client.g();
    }

    public static class Player {
        private final String accountName;

        Player(String accountName) {
            this.accountName = accountName;
        }

        /** The account's name. */
        public String b() {
            return accountName;
        }

        /** The display name: the account's name before its '@'. */
        public String e() {
            return accountName.split("@")[0];
        }
    }

    public static class Players {
        public Player a(q client) {
            return new Player(client.getAccount().name);
        }
    }

    public static class Leaderboards {
        public final Map<String, Integer> scores = new ConcurrentHashMap<String, Integer>();

        public Intent a(q client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }

        public void a(q client, String leaderboardId, int score) {
            // Keeps only the last score, even a lower one, whereas the real leaderboard keeps the
            // player's best.
            scores.put(leaderboardId, score);
        }
    }

    public static class Achievements {
        public final Set<String> unlocked = ConcurrentHashMap.newKeySet();
        public final Map<String, Integer> steps = new ConcurrentHashMap<String, Integer>();

        public Intent a(q client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public void a(q client, String achievementId) {
            unlocked.add(achievementId);
        }

        public void a(q client, String achievementId, int increment) {
            steps.merge(achievementId, increment, Integer::sum);
        }
    }
}
