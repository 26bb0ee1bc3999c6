/*
 * A lazily created singleton that forwards sign-in, state and screen requests to PlayGamesStandIn.
 * The boolean sign-in result is turned into a call to one of the two callback methods.
 */
package com.bralaro.common;

import android.app.Activity;

import com.google.android.gms.games.PlayGamesStandIn;

/**
 * Signs the player in to Google Play Games and opens its leaderboards and achievements.
 */
public class GoogleGameLoginHelper {

	/**
	 * Each signIn answer calls exactly one of these two methods.
	 */
	public interface GoogleGameLoginCallback {
		void onSuccess();

		void onFail();
	}

	private static GoogleGameLoginHelper instance;

	/**
	 * Synchronized so that two first calls on different threads still share a single instance.
	 */
	public static synchronized GoogleGameLoginHelper getInstance() {
		if (instance == null) {
			instance = new GoogleGameLoginHelper();
		}
		return instance;
	}

	/**
	 * Asks PlayGamesStandIn on every call; no sign-in state is cached here.
	 */
	public boolean isGoogleServiceConnected() {
		return PlayGamesStandIn.isSignedIn();
	}

	public void loginGoogleGame(Activity activity, final GoogleGameLoginCallback callback) {
		PlayGamesStandIn.signIn(activity, new PlayGamesStandIn.SignInCallback() {
			@Override
			public void onSignIn(boolean success) {
				if (success) {
					callback.onSuccess();
				} else {
					callback.onFail();
				}
			}
		});
	}

	public void startAchievementView(Activity activity) {
		PlayGamesStandIn.showAchievements(activity);
	}

	public void startLeaderboards(Activity activity) {
		PlayGamesStandIn.showLeaderboards(activity);
	}
}
