/*
 * Stand-in for the games service's sign-in base activity. No account service exists here: a sign-in
 * that the user begins succeeds at once, and none starts by itself.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	private final GameHelper gameHelper = new GameHelper();
	private final GoogleApiClient apiClient = new GoogleApiClient();
	private boolean signedIn;

	public GameHelper getGameHelper() {
		return gameHelper;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void beginUserInitiatedSignIn() {
		signedIn = true;
		onSignInSucceeded();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
