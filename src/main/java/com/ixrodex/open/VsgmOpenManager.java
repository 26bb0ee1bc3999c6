/*
 * Maps string action codes to handler classes and dispatches calls to them. A static block fills
 * the registry when the class loads. callOpenAction looks up the class, creates a handler through
 * its no-argument constructor and forwards the SDK context. The isActionNeed predicates let
 * callers check an action's prerequisites before dispatching.
 */
package com.ixrodex.open;

import android.content.Context;

import com.norretro.floatmenu.SdkMenuOpenHelper;
import com.norretro.sdkview.SdkViewOpenHelper;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.AdDialogUtil;
import com.bralaro.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Codes are compared with equals, so a caller must pass the exact string, for example "10" for
 * payment.
 */
public class VsgmOpenManager {
	
	// default BROWSER
	public static final String  ACTION_BROWSER 			= "1";
	// other app
	public static final String  ACTION_OTHER_APP 		= "2";
	// register
	public static final String  ACTION_REGISTER 		= "3";
	// setting
	public static final String  ACTION_SETTING 			= "4";
	// forget passwd
	public static final String  ACTION_FORGET_PASSWD 	= "5";
	// ad dialog
	public static final String  ACTION_AD_DIALOG_1 		= "6";
	// update account info
	public static final String  ACTION_UPDATE_ACCOUNT 	= "7";
	// account menu
	public static final String  ACTION_ACCOUNT 			= "8";
	// clean menu
	public static final String  ACTION_CLEAN 			= "9";
	// payment menu
	public static final String  ACTION_PAYMENT 			= "10";
	// battle menu
	public static final String  ACTION_TOPIC 			= "11";
	// browser in app
	public static final String  ACTION_BROWSER_IN_APP 	= "14";
	
	/**
	 * True for every other code, including unknown or null ones: "10" gives true, "3" gives false.
	 */
	public static boolean isActionNeedLogin(String action) {
		return (!ACTION_LOGIN.equals(action)) && (!ACTION_REGISTER.equals(action)) 
				&& (!ACTION_SETTING.equals(action))  && (!ACTION_FORGET_PASSWD.equals(action)); 
	}

	/**
	 * Only the payment code needs a game role, and only the topic code needs a battle.
	 */
	public static boolean isActionNeedGameRole(String action) {
		return ACTION_PAYMENT.equals(action);
	}

	public static boolean isActionNeedGameBattle(String action) {
		return ACTION_TOPIC.equals(action);
	}

	// login
	public static final String  ACTION_LOGIN = "13";
	/**
	 * Several codes share one handler class, which then branches on the action it receives.
	 */
	private static final Map<String, Class<? extends VsgmOpenInterface>> CONFIG = new HashMap<>();

	static {
		// Each code appears once; a repeated put would replace the earlier class.
		addOpenConfig(ACTION_BROWSER, OtherAppOpenHelper.class);
		addOpenConfig(ACTION_BROWSER_IN_APP, OtherAppOpenHelper.class);
		addOpenConfig(ACTION_OTHER_APP, OtherAppOpenHelper.class);
		addOpenConfig(ACTION_LOGIN, SdkViewOpenHelper.class);
		addOpenConfig(ACTION_REGISTER, SdkViewOpenHelper.class);
		addOpenConfig(ACTION_SETTING, SdkViewOpenHelper.class);
		addOpenConfig(ACTION_FORGET_PASSWD, SdkViewOpenHelper.class);
		addOpenConfig(ACTION_UPDATE_ACCOUNT, SdkViewOpenHelper.class);
		addOpenConfig(ACTION_ACCOUNT, SdkMenuOpenHelper.class);
		addOpenConfig(ACTION_CLEAN, SdkMenuOpenHelper.class);
		addOpenConfig(ACTION_AD_DIALOG_1, AdDialogUtil.class);
		addOpenConfig(ACTION_PAYMENT, SdkMenuOpenHelper.class);
		addOpenConfig(ACTION_TOPIC, SdkMenuOpenHelper.class);
	}

	/**
	 * A null code or class is skipped silently, so the registry never holds null keys.
	 */
	private static void addOpenConfig( String action, Class<? extends VsgmOpenInterface> clazz) {
		if ((action != null) && (clazz != null)) {
			CONFIG.put(action, clazz);
		}
	}
	
	/**
	 * Null for a null or unregistered code, which callOpenAction treats as nothing to do.
	 */
	private static Class<? extends VsgmOpenInterface> getOpenActionClazz(String action) {
		Class<? extends VsgmOpenInterface> ret = null;
		if (action != null) {
			ret = CONFIG.get(action);
		}
		return ret;
	}
	
	/**
	 * Null until the SDK singleton exists; handlers then receive a null context.
	 */
	private static Context getSdkContext() {
		return ((BralaRoSDK.getInstance() == null) ? null : BralaRoSDK.getInstance().getContext() );
	}
	
	/**
	 * Returns true when the code is unregistered, when no handler is created or when the handler
	 * throws; otherwise it returns the handler's result. For example "99" gives true and "14"
	 * gives false.
	 */
	public static boolean callOpenAction(String action, String desc, Object obj, int statisticsId) {
		LogUtil.printHTTP("callOpenAction ...... " + action);
		
		boolean ret = true;
		Class<? extends VsgmOpenInterface> actionClazz = getOpenActionClazz(action);
		if (actionClazz != null) {
			VsgmOpenInterface handler = null;
			try {
				try {
					// Needs an accessible no-argument constructor; if that fails, the exception is
					// swallowed and handler stays null.
					handler = actionClazz.newInstance();
					// fall back to a static singleton field when no instance was created
					if (null == handler) {
						Field field = actionClazz.getDeclaredField("instance");
						field.setAccessible(true);
						handler = (VsgmOpenInterface)field.get(null);
					}
				} catch (InstantiationException | IllegalAccessException e) {
				}
				if (handler != null) {
					ret = handler.openAction(getSdkContext(), action, desc, obj, statisticsId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}
