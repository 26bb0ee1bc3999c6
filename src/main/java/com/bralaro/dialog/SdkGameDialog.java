/*
 * One layout serves all six account views. showView picks the title and submit texts from the
 * view's name and hides the fields and buttons that view does not use. Every click goes through
 * one listener: submit gathers the needed fields with fill, and send posts them with
 * MobUserManager.accountRequest, keeping the submit button disabled until the callback comes back.
 * A success on a login-type path closes the dialog, and dismiss reports a cancel only if the
 * dialog opened on Login and nobody logged in.
 */
package com.bralaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.Keys;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.ResourceUtil;
import com.norretro.viewinterface.BaseOnClickListener;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * The account views, one at a time: login (guest or account), register, setting (bind an email
 * or a phone), forgot password, upgrade a guest to an account, and change password. Each sends
 * its fields to the login host; an empty field is refused first, and a failure shows the
 * server's message.
 */
public class SdkGameDialog extends Dialog {

	public enum ViewType {
		Login, Register, Setting, ForgetPassword, UpgradeAccount, ChangePassword
	}

	private final Activity activity;
	private ViewType viewType;
	/**
	 * Fixed at construction. Switching from Login to Register with showView still counts as opened
	 * to login, so closing the register view without success reports a cancel.
	 */
	private final boolean openedToLogin;
	/**
	 * Set only after a successful guest login, login, register or upgrade in send.
	 */
	private boolean loggedIn;
	private TextView title;
	private TextView message;
	private EditText email;
	private EditText password;
	private EditText newPassword;
	private EditText phone;
	private TextView submit;

	public SdkGameDialog(Activity activity) {
		this(activity, ViewType.Login);
	}

	public SdkGameDialog(Activity activity, ViewType viewType) {
		super(activity);
		this.activity = activity;
		this.viewType = viewType;
		this.openedToLogin = viewType == ViewType.Login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("vsgm_tony_sdk_view_account"));
		title = (TextView) findViewById(ResourceUtil.getId("account_title"));
		message = (TextView) findViewById(ResourceUtil.getId("account_message"));
		email = (EditText) findViewById(ResourceUtil.getId("account_email"));
		password = (EditText) findViewById(ResourceUtil.getId("account_password"));
		newPassword = (EditText) findViewById(ResourceUtil.getId("account_new_password"));
		phone = (EditText) findViewById(ResourceUtil.getId("account_phone"));
		submit = (TextView) findViewById(ResourceUtil.getId("account_submit"));
		// Each of these five ids must exist in the layout; otherwise findViewById returns null and
		// setting the listener throws.
		for (String name : new String[] { "account_submit", "account_guest", "account_to_register",
				"account_to_forget", "account_close" }) {
			findViewById(ResourceUtil.getId(name)).setOnClickListener(clickListener);
		}
		showView(viewType);
	}

	/** Shows the fields and buttons of this view. */
	public void showView(ViewType type) {
		viewType = type;
		// The resource names come from the enum name in lower case, e.g. ForgetPassword uses
		// vsgm_tony_account_forgetpassword and vsgm_tony_account_forgetpassword_submit, so
		// renaming an enum value means renaming those strings too. Locale.US keeps the
		// lower-casing the same whatever the device's language.
		String name = type.name().toLowerCase(java.util.Locale.US);
		title.setText(ResourceUtil.getStringId("vsgm_tony_account_" + name));
		submit.setText(ResourceUtil.getStringId("vsgm_tony_account_" + name + "_submit"));
		// Clears any message left over from the previous view.
		message.setText("");
		boolean login = type == ViewType.Login;
		setVisible(email, login || type == ViewType.Register || type == ViewType.Setting || type == ViewType.ForgetPassword
				|| type == ViewType.UpgradeAccount);
		setVisible(password, login || type == ViewType.Register || type == ViewType.UpgradeAccount || type == ViewType.ChangePassword);
		setVisible(newPassword, type == ViewType.ChangePassword);
		setVisible(phone, type == ViewType.Setting);
		// The guest, register and forgot-password links show only on the login view.
		setVisible(findViewById(ResourceUtil.getId("account_guest")), login);
		setVisible(findViewById(ResourceUtil.getId("account_to_register")), login);
		setVisible(findViewById(ResourceUtil.getId("account_to_forget")), login);
	}

	private static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private final BaseOnClickListener clickListener = new BaseOnClickListener() {
		@Override
		public void onBaseClick(View v) {
			int id = v.getId();
			// The ids are looked up by name at run time, so they are not constants a switch could
			// use and are compared one by one.
			if (id == ResourceUtil.getId("account_close")) {
				dismiss();
			} else if (id == ResourceUtil.getId("account_to_register")) {
				showView(ViewType.Register);
			} else if (id == ResourceUtil.getId("account_to_forget")) {
				showView(ViewType.ForgetPassword);
			} else if (id == ResourceUtil.getId("account_guest")) {
				// A guest login sends no fields.
				send(MobUserManager.GUEST_LOGIN, new Hashtable<String, String>());
			} else {
				submit();
			}
		}
	};

	private void submit() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		switch (viewType) {
		case Login:
			// The && stops at the first empty field; fill has then already shown the message, and
			// params is dropped.
			if (fill(params, Keys.POST_KEY_EMAIL, email) && fill(params, Keys.POST_KEY_PASSWORD, password)) {
				send(MobUserManager.LOGIN, params);
			}
			break;
		case Register:
			if (fill(params, Keys.POST_KEY_EMAIL, email) && fill(params, Keys.POST_KEY_PASSWORD, password)) {
				send(MobUserManager.REGISTER, params);
			}
			break;
		case UpgradeAccount:
			if (fill(params, Keys.POST_KEY_EMAIL, email) && fill(params, Keys.POST_KEY_PASSWORD, password)) {
				send(MobUserManager.UPGRADE, params);
			}
			break;
		case ForgetPassword:
			if (fill(params, Keys.POST_KEY_EMAIL, email)) {
				send(MobUserManager.FORGET_PASSWORD, params);
			}
			break;
		case ChangePassword:
			if (fill(params, Keys.POST_KEY_PASSWORD, password) && fill(params, Keys.POST_KEY_NEW_PASSWORD, newPassword)) {
				send(MobUserManager.CHANGE_PASSWORD, params);
			}
			break;
		case Setting:
			// A filled email is bound and the phone is ignored; the phone is used only when the
			// email field is empty.
			if (!TextUtils.isEmpty(email.getText())) {
				fill(params, Keys.POST_KEY_EMAIL, email);
				send(MobUserManager.BIND_EMAIL, params);
			} else if (fill(params, Keys.POST_KEY_PHONE, phone)) {
				send(MobUserManager.BIND_PHONE, params);
			}
			break;
		}
	}

	/** Puts the field's text in params; an empty field is refused and said so. */
	private boolean fill(Hashtable<String, String> params, String key, EditText field) {
		// The text is trimmed, so a field holding only spaces counts as empty and values are sent
		// without surrounding spaces.
		String text = field.getText().toString().trim();
		if (text.length() == 0) {
			message.setText(ResourceUtil.getStringId("vsgm_tony_account_empty_field"));
			return false;
		}
		params.put(key, text);
		return true;
	}

	private void send(final String path, Hashtable<String, String> params) {
		// Disabled to stop a second request while one is in flight; the callback enables it again
		// first, whatever the result.
		submit.setEnabled(false);
		MobUserManager.getInstance().accountRequest(path, params, new MobUserManager.AccountCallback() {
			@Override
			public void onResult(boolean success, String msg, JSONObject data) {
				submit.setEnabled(true);
				if (!success) {
					// An empty server message falls back to the unknown-error text.
					message.setText(TextUtils.isEmpty(msg) ? activity.getString(ResourceUtil.getStringId("vsgm_tony_err_unknown")) : msg);
					return;
				}
				// These four paths leave a user logged in, so the dialog closes with no cancel.
				// The other paths keep it open and show the server's message, or the done text
				// when the message is empty.
				if (path.equals(MobUserManager.GUEST_LOGIN) || path.equals(MobUserManager.LOGIN)
						|| path.equals(MobUserManager.REGISTER) || path.equals(MobUserManager.UPGRADE)) {
					loggedIn = true;
					dismiss();
				} else {
					message.setText(TextUtils.isEmpty(msg) ? activity.getString(ResourceUtil.getStringId("vsgm_tony_account_done")) : msg);
				}
			}
		});
	}

	/** A login view closed before anybody logged in is a cancelled login. */
	@Override
	public void dismiss() {
		// loggedIn is already set by send before its dismiss, so a successful login never reports
		// a cancel here.
		super.dismiss();
		if (openedToLogin && !loggedIn && BralaRoSDK.getInstance().getSdkListener() != null) {
			BralaRoSDK.getInstance().getSdkListener().didCancel();
		}
	}
}
