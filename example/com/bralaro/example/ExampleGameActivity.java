package com.bralaro.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.BralaRoSDKListener;
import com.bralaro.sdks.game.ExitGameListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain game that embeds the SDK: it points the SDK at the pre-release hosts and starts it.
 * What the SDK tells the game is kept in events. Back asks the SDK to exit.
 */
public class ExampleGameActivity extends Activity {
	public final List<String> events = new ArrayList<String>();
	public MobUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView game = new TextView(this);
		game.setText("Example game");
		setContentView(game);

		Config.isTestMode = 2;
		Config.clientId = "1001";
		BralaRoSDK.getInstance().initSDK(this, new BralaRoSDKListener() {
			@Override
			public void didLoginSuccess(MobUser mobUser) {
				user = mobUser;
				events.add("didLoginSuccess " + mobUser.getUserid());
			}

			@Override
			public void didLogout() {
				user = null;
				events.add("didLogout");
			}

			@Override
			public void didCancel() {
				super.didCancel();
				events.add("didCancel");
			}
		});
	}

	@Override
	public void onBackPressed() {
		BralaRoSDK.getInstance().exitGame(new ExitGameListener() {
			@Override
			public void didExitSuccess() {
				events.add("didExitSuccess");
				finish();
			}

			@Override
			public void didExitSuccessWithoutPopup() {
				events.add("didExitSuccessWithoutPopup");
				finish();
			}
		});
	}
}
