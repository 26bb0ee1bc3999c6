/*
 * Stand-in for the Google Play Games sign-in service, which can't be reached here: sign-in
 * answers at once that the player is signed in, and the leaderboard and achievement screens
 * are plain pages that name what they are.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.app.AlertDialog;

public class PlayGamesStandIn {

	public interface SignInCallback {
		void onSignIn(boolean success);
	}

	private static boolean signedIn;

	public static boolean isSignedIn() {
		return signedIn;
	}

	public static void signIn(Activity activity, SignInCallback callback) {
		signedIn = true;
		callback.onSignIn(true);
	}

	public static void showLeaderboards(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Leaderboards").setMessage("Play Games stand-in").show();
	}

	public static void showAchievements(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Achievements").setMessage("Play Games stand-in").show();
	}
}
