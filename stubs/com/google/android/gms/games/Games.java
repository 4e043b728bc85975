/*
 * Stand-in for the games service. It keeps in memory what reached it: the best score sent to each
 * leaderboard and the steps added to each achievement.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final class Leaderboards {
		public static final Map<String, Long> scores = new HashMap<String, Long>();

		public static synchronized void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
			scores.merge(leaderboardId, score, Math::max);
		}
	}

	public static final class Achievements {
		public static final Map<String, Integer> steps = new HashMap<String, Integer>();

		public static synchronized void increment(GoogleApiClient client, String achievementId, int numSteps) {
			steps.merge(achievementId, numSteps, Integer::sum);
		}
	}
}
