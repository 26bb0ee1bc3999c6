/*
 * Keeps a long-lived WebSocket push connection running as an Android service, with a heartbeat,
 * reconnect backoff and messaging over broadcasts. onCreate restores client settings from file
 * storage, detects rapid repeated restarts and then runs pushServiceInit, which registers the
 * broadcast receivers, opens the socket and schedules a repeating ping alarm. The app reaches the
 * service only through broadcasts: static helpers send login, logout and data intents that
 * SendDataReceiver turns into sendData calls on WsMsgUploadHelper. Server frames come back through
 * onWsResponse, which applies timing settings, hands push payloads to GcmPushHelper and returns
 * receipts. The socket, the helper's socket, the alarm intent and the error count are shared state
 * that the close, end and mode-change paths reset together.
 */
package com.ixrodex.sdk.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;
import com.ixrodex.sdk.CommonReceiver;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.CrashHandler;
import com.bralaro.define.DeviceInfo;
import com.bralaro.util.AppUtil;
import com.bralaro.util.FileDataUtil;
import com.bralaro.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PushService extends Service implements WsMsgUploadHelper.WsMessageCallback {

	/**
	 * Current connection, or null between a teardown and the next successful connect;
	 * checkSocketConnection reconnects whenever it is null or not open.
	 */
	private WebSocket socket;
	/**
	 * Repeat interval of the ping alarm in milliseconds; onHeartbeat replaces it with the server
	 * value, floored at 30000.
	 */
	private int pingDelayMillis = 240000;
	private AlarmManager alarmManager;
	private PendingIntent pingAlarmIntent;
	private MobUser loginUser;
	private  WsMsgUploadHelper msgUploadHelper;
	/**
	 * Static so that the static receiverMessage can build intents; it stays null until the service
	 * has been created once in this process.
	 */
	private static Context ctx;
	/**
	 * Set while a connect attempt is in flight, so overlapping initSocket calls from the
	 * receivers, the alarm and the reconnect timer start only one attempt; the connect callback
	 * clears it on success and on failure.
	 */
	private boolean isSocketConnecting;
	/**
	 * Bounds of the random base reconnect delay used by resetSocket; the server can replace both
	 * through onHeartbeat.
	 */
	private int reconnectMin = 1000;
	private int reconnectMax = 5000;
	/**
	 * Consecutive connection failures, raised on failed connects and on close callbacks, reset to
	 * zero on each successful connect and capped at 5 by resetSocket.
	 */
	private int connectErrorCount = 0;
	/**
	 * True while initialisation is held back after repeated quick restarts; onStart skips its
	 * connection check until pushServiceInit clears it.
	 */
	private boolean isSystemSleepKilling = false;//是否被系统杀死
	/**
	 * Created on the thread running onCreate, so deferred init, delayed reconnects and
	 * notification clicks all run on that thread's looper.
	 */
	private Handler handler = new Handler();

	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.printPushSend("PushService.onCreate()");
		ctx = getApplicationContext();
		// Loaded early so that later connects find Config.clientId filled, even when the process
		// restarted without the app setting it.
		checkClientId();
		
		long start = System.currentTimeMillis();
		//检测是否被系统杀死
		String createTimeKey = "p_s_create_time";//上次service创建时间
		String recreateCountKey = "p_s_recreate_count";//上次被系统杀死重启计数
		// A creation less than 30 seconds after the previous one raises a stored restart counter;
		// a slower one resets it to 0. Example: the first quick restart in a row reads 0 and saves
		// 1, and only the fifth in a row reads 4, which exceeds 3 and sets isSystemSleepKilling.
		try {
			String stored = FileDataUtil.getFileData(getBaseContext(),createTimeKey, "0");
			long lastCreateTime = Long.parseLong(stored);
			long nowTime = System.currentTimeMillis();
			if (nowTime-lastCreateTime <30000) {
				stored = FileDataUtil.getFileData(getBaseContext(),recreateCountKey, "0");
				int recreateCount = Integer.parseInt(stored);
				FileDataUtil.saveFileData(getBaseContext(), recreateCountKey,recreateCount+1+"");
				if (recreateCount>3) {//多次被系统杀死
					isSystemSleepKilling = true;
				}
			}else {
				FileDataUtil.saveFileData(getBaseContext(), recreateCountKey,"0");
			}
			// Saved on every creation, so the 30-second window is measured from the previous
			// creation and not from the first one of a burst.
			FileDataUtil.saveFileData(getBaseContext(), createTimeKey,System.currentTimeMillis()+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long costTime  = System.currentTimeMillis()-start;
		LogUtil.printHTTP("Save and read Service create time costtime : "+ costTime+"ms."+"isSystemSleepKilling == "+isSystemSleepKilling);
		// After repeated quick restarts, receivers, socket and alarm all wait 60 seconds before
		// being set up.
		if (isSystemSleepKilling) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pushServiceInit();
				}
			}, 60000);
		}else {
			pushServiceInit();
		}
	}
	
	/**
	 * Receivers are registered before the first connect so later connectivity and config
	 * broadcasts can trigger reconnects; the alarm armed here is armed again by initSocket once a
	 * connection succeeds. Clearing the flag lets onStart resume its connection checks.
	 */
	private void pushServiceInit(){
		isSystemSleepKilling = false;
		GcmPushHelper.getInstance().setContext(getApplicationContext());
		registerReceiver();//注册监听网络变化
		initSocket();
		initPingAlarm();
		GcmPushHelper.getInstance().setContext(getBaseContext());
	}
	
	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		 // 通知栏被点击
        if ( intent!=null && "com.ixrodex.sdk.N.O".equals(intent.getAction()) ){
        	// Posted rather than run inline, so the click is handled after onStart returns.
        	handler.post(new Runnable() {
				@Override
				public void run() {
					notificationClick(intent);
				}
			});
        }
        // While init is deferred the receivers and socket are not set up yet, so no connect is
        // attempted here.
        if (!isSystemSleepKilling) {
        	checkSocketConnection();
		}
	}
	

	
	/**
	 * Fills Config from file storage only when no client id is set, then reports whether one is
	 * available now; initSocket refuses to connect without it. A failed read or parse falls back
	 * to test mode 1, while settings parsed before the failing one keep their loaded values.
	 */
	private boolean checkClientId(){
		boolean result = true;
		if (Config.clientId == null || Config.clientId.length() ==0 ) {
			try {
				Config.clientId = FileDataUtil.getFileData(ctx, "client_id");
				Config.isTestMode = Integer.parseInt(FileDataUtil.getFileData(ctx, "is_test_mode","1"));
				Config.isThServer = Boolean.parseBoolean(FileDataUtil.getFileData(ctx, "is_th_server","false"));
				Config.isShowLog = Boolean.parseBoolean(FileDataUtil.getFileData(ctx, "is_show_log","false"));
			} catch (Exception e) {
				//不应该报异常，运行到此表示程序逻辑有Bug
				LogUtil.printFile(getApplicationContext(), "xxxxxxxxxxx", CrashHandler.obtainExceptionInfo(e));
				Config.isTestMode = 1;
			}
		}
		
		if (Config.clientId == null || Config.clientId.length() <= 0) {
			result = false;
		}
		return result;
	}
	
	//检测网络变化，切换测试和线上环境服务器重新链接
	public class ConfigChangeReceiver extends BroadcastReceiver {
		/**
		 * On this action the receiver rereads the stored test mode and reconnects only if it
		 * differs from the mode the socket was opened with.
		 */
		public static final String CONFIG_CHANGE_ACTION = "com.ixrodex.config.CHANGE";

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.printPushSend(intent.getAction());
			if (CONFIG_CHANGE_ACTION.equals(intent.getAction())) {
				try {
					Config.isTestMode = Integer.parseInt(FileDataUtil.getFileData(ctx, "is_test_mode","1"));
				} catch (Exception e) {
					e.printStackTrace();
					Config.isTestMode = 1;
				} 
				// A connectivity change reconnects only when a network is up and the socket is
				// down; it never closes a live socket.
				resetSocketConnectByMode(Config.isTestMode);
			}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				checkSocketConnection();
			}
		}
	}
	
	
	/**
	 * Replaces any earlier alarm with one that fires at once and then every pingDelayMillis of
	 * elapsed realtime, waking the device; SendDataReceiver turns each firing into a ping. The
	 * explicit cancel and FLAG_CANCEL_CURRENT let a new interval take over from the old alarm.
	 */
	private void initPingAlarm(){
		if (alarmManager == null) {
			alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		}
		
		cancelPingAlarm();
		
		Intent intent = new Intent(SendDataReceiver.PING_ACTION);
		pingAlarmIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		long firstTime = SystemClock.elapsedRealtime();
		
		// 每隔一段时间唤醒一次CPU ，做心跳检测
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pingDelayMillis, pingAlarmIntent);
	}
	
	/**
	 * Fetches the AlarmManager lazily, since teardown paths can reach this before initPingAlarm
	 * has run; does nothing while no alarm intent is held.
	 */
	private void cancelPingAlarm(){
		if (alarmManager == null) {
			alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		}
		if (pingAlarmIntent != null) {
			alarmManager.cancel(pingAlarmIntent);
		}
	}
	
	/**
	 * Creates the upload helper once and registers this service for its responses; later connects
	 * only hand the same helper the new socket.
	 */
	private void initSocketHelper(){
		if (msgUploadHelper == null) {
			msgUploadHelper = new WsMsgUploadHelper(socket);
			msgUploadHelper.setMsgCallback(this);
		}else {
			msgUploadHelper.setSocket(socket);
		}
	}
	
	/**
	 * Test mode in effect at the last connect attempt; -1 before any attempt.
	 */
	private int lastMode = -1;//初始化socket时环境 
	
	/**
	 * Tears down the socket and alarm only when the mode differs from lastMode, then reconnects if
	 * a network is up. With a null socket the close throws and is ignored, and the finally block
	 * still clears the helper's socket and the alarm reference.
	 */
	public void resetSocketConnectByMode(int mode){
		if (mode != lastMode) {
			try {
				socket.close();
				cancelPingAlarm();
				socketPingRunnable.lastPingTime = 0;
			} catch (Exception e) {
			}finally{
				if (msgUploadHelper != null)msgUploadHelper.setSocket(null);
				socket = null;
				pingAlarmIntent = null;
			}
			checkSocketConnection();
		}
	}
	
	
	public  void initSocket(){
		
		if (!checkClientId()) return;
		if (isSocketConnecting) return;
		isSocketConnecting = true;
		
		LogUtil.printPush("init Socket : "+ Config.getWssHost());
		
		lastMode = Config.isTestMode;
		LogUtil.printPush("lastMode = "+lastMode);
		
		AsyncHttpGet request = new AsyncHttpGet(Config.getWssHost().replaceFirst("^ws", "http"));
		for (Map.Entry<String, String> header : makePushHeaders().entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
		AsyncHttpClient.getDefaultInstance().websocket(request, null, new AsyncHttpClient.WebSocketConnectCallback() {
			@Override
			public void onCompleted(Exception ex, WebSocket webSocket) {
				// A failed attempt only counts an error and returns; no retry is scheduled here,
				// so the next connectivity change, ping alarm or start request tries again.
				isSocketConnecting = false;
				 if (ex != null){
					 try {
						 LogUtil.printPush(CrashHandler.obtainExceptionInfo(ex));
					} catch (Exception e) {
					}
					 ex.printStackTrace();
					 connectErrorCount++;
					 return;
				 }
				 // On success the error count resets and both the helper and the ping alarm are
				 // bound to the new socket.
				 connectErrorCount = 0;
				 socket = webSocket;
				 initSocketHelper();
				 initPingAlarm();//重连后重新开始心跳
				 
			     LogUtil.printPush("Socket Connect Success!");
			     
			     // A close raises the error count before resetting, so repeated drops lengthen the
			     // next reconnect delay; the end callback below resets without counting.
			     socket.setClosedCallback(new CompletedCallback() {
					@Override
					public void onCompleted(Exception ex) {
						if (ex != null){
							ex.printStackTrace();
							LogUtil.printHTTP(ex.getMessage());
						}
						connectErrorCount++;
						//连接断开
						LogUtil.printPush("onClosedCallback");
						resetSocket();
					}
				});
			      
			     socket.setEndCallback(new CompletedCallback() {
					@Override
					public void onCompleted(Exception ex) {
						if (ex != null) {
							ex.printStackTrace();
							LogUtil.printHTTP(ex.getMessage());
						}
						LogUtil.printPush("onEndCallback");
						resetSocket();
					}
				});
			     
			    
			     
			     socket.setPingCallback(new WebSocket.PingCallback() {
					@Override
					public void onPingReceived(String data) {
					}
				});
			     
			     socket.setPongCallback(new WebSocket.PongCallback() {
					@Override
					public void onPongReceived(String data) {
						LogUtil.printPush("onPongReceived : "+data);
					}
				});
			}
		});
	}
	
	//Websocket 连接断开处理
	private void resetSocket(){
		// Clears the shared connection state and, only if a network is up, schedules
		// checkSocketConnection after a random delay; without a network, the connectivity receiver
		// is what reconnects later.
		try {
			socket.close();
			cancelPingAlarm();
			socketPingRunnable.lastPingTime = 0;
		} catch (Exception e) {
		}finally{
			msgUploadHelper.setSocket(null);
			socket = null;
			pingAlarmIntent = null;
		}
		
		// Capping at 5 bounds the added delay at 4 × 4 × 15000 = 240000 ms.
		if(connectErrorCount > 5) connectErrorCount = 5;
		
		if (checkNetworkConnection()){
			Random r = new Random();
			// Delay is a random value in [reconnectMin, reconnectMax] plus (errors − 1)² × 15000
			// ms. Example with defaults: 3 errors gives 1000–5000 plus 60000, so 61–65 seconds.
			// nextInt needs reconnectMax not below reconnectMin, since its bound must be at least
			// 1.
			int delay = r.nextInt(reconnectMax-reconnectMin+1)+reconnectMin;
			if (connectErrorCount>0) {
				int count = connectErrorCount-1;
				delay = delay+count*count*15000;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkSocketConnection();
				}
			}, delay);
		}
	}
	
	/**
	 * Builds the handshake headers from device info, Config, the GCM token and, once the helper
	 * reports message 10004 as sent, the logged-in user. Hashtable rejects null values, so any
	 * getter here returning null throws NullPointerException out of this method.
	 */
	private Hashtable<String, String> makePushHeaders(){
		DeviceInfo deviceInfo = DeviceInfo.getInstance(getBaseContext());
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("games-model", Build.MODEL);
		map.put("games-imei", deviceInfo.getIMEI());
		map.put("games-gid", "");
		map.put("games-client-id", Config.clientId);
		map.put("games-mac", deviceInfo.getMacAddress());
		map.put("games-androidId", deviceInfo.getAndroidId());
		map.put("games-appVersionCode", deviceInfo.getAppVersionCode());
		map.put("games-appVersionName", deviceInfo.getAppVersionName());
		map.put("games-sysVersionCode", "" + Build.VERSION.SDK_INT);
		map.put("games-sysVersionName", Build.VERSION.RELEASE);
		map.put("games-screenSize", deviceInfo.getDisplaySize());
		map.put("games-language", deviceInfo.getSystemLanguage());
		map.put("games-netType", deviceInfo.getNetType());
		map.put("games-campaign", deviceInfo.getCampaign());
		map.put("games-packageName", deviceInfo.getPackageName());
		map.put("games-phoneNumber", deviceInfo.getPhoneNumber());
		map.put("games-countryCode", deviceInfo.getCountryCode());
		map.put("games-customerId", deviceInfo.getCustomerId());
		
		map.put("games-phoneMNC", AppUtil.getMNC(getBaseContext()));
		
		map.put("games-device", GcmPushHelper.getInstance().getGcmToken());
		
		map.put("games-platform", "android");//平台
		
		map.put("games-releasePlatform", AppUtil.getReleasePlatform());//通道
		
        //登陆信息
		try {
			
			boolean isMsg10004Sent  = msgUploadHelper != null && msgUploadHelper.isMsg10004SendSuccess();

			if ( loginUser != null && isMsg10004Sent) {
				map.put("games-user-id", loginUser.getUserid());
				map.put("games-token", loginUser.getToken());
				map.put("games-loginType", loginUser.getLoginType()+"");
				
				if (!TextUtils.isEmpty(loginUser.getRoleId())) {
					map.put("games-role-id", loginUser.getRoleId());
				}
				if (!TextUtils.isEmpty(loginUser.getRoleName())) {
					// Free-text names are URL-encoded as UTF-8 so non-ASCII text fits in a header;
					// ids and numbers go in unchanged, and power, gold or level of zero or less
					// are left out.
					map.put("games-role-name", URLEncoder.encode(loginUser.getRoleName(),"UTF-8"));
				}
				if (!TextUtils.isEmpty(loginUser.getServerId())) {
					map.put("games-server-id", loginUser.getServerId());
				}
				if (!TextUtils.isEmpty(loginUser.getServerName())) {
					map.put("games-server-name", URLEncoder.encode(loginUser.getServerName(),"UTF-8"));
				}
				if (!TextUtils.isEmpty(loginUser.getProfession())) {
					map.put("games-career", URLEncoder.encode(loginUser.getProfession(),"UTF-8"));
				}
				if (loginUser.getPower() > 0) {
					map.put("games-power", loginUser.getPower()+"");
				}
				if (loginUser.getGold() > 0) {
					map.put("games-gold", loginUser.getGold()+"");
				}
				if (loginUser.getLevel() > 0) {
					map.put("games-level", loginUser.getLevel()+"");
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return map;
	}
	

	/**
	 * Pings whenever a socket object exists and reconnects when none does; with no network it does
	 * nothing.
	 */
	private void beginSocketPing(){
		if (checkNetworkConnection()) {
			if (socket != null) {
				LogUtil.printPushSend("ping");
				socket.ping("");
			}else {
				checkSocketConnection();
			}
		}
	}
	
	/**
	 * Only mobile and Wi-Fi count; a device connected through any other network type reports no
	 * network here.
	 */
	private boolean checkNetworkConnection(){
		LogUtil.printPushSend("checkNetworkConnection");
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 无移动网络或无WIFI的设备上对应的NetworkInfo为null
		if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) return true;
		return false;
	}
	
	/**
	 * The shared reconnect entry point: connects only with a network up and the socket missing or
	 * closed, and initSocket further drops the call while an attempt is pending.
	 */
	private void checkSocketConnection(){
		if (checkNetworkConnection()) {
			if (socket == null || !socket.isOpen())initSocket();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startPushService(Context ctx){
		Intent intent = new Intent(ctx, PushService.class);
		ctx.startService(intent);
	}
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConfigChangeReceiver.CONFIG_CHANGE_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mConfigChangeReceiver = new ConfigChangeReceiver();
		registerReceiver(mConfigChangeReceiver, filter);
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(SendDataReceiver.SEND_DATA_ACTION);
		filter2.addAction(SendDataReceiver.USER_STATUS_CHANGE_ACTION);
		filter2.addAction(SendDataReceiver.PING_ACTION);
		sendDataReceiver = new SendDataReceiver();
		// Login state and frames to send come from this app alone: other apps' broadcasts are kept
		// out where Android allows it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(sendDataReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(sendDataReceiver, filter2);
		
	}
	
	 /**
	  * Kept so onDestroy can unregister them; both stay null when init was deferred and the
	  * service died first.
	  */
	 private ConfigChangeReceiver mConfigChangeReceiver;
	 private SendDataReceiver sendDataReceiver;
	
	/**
	 * The token is not used; posts push message type 1 through GcmPushHelper on the handler.
	 */
	private void sendRegistrationToServer(String token) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				GcmPushHelper.getInstance().sendPushMessage(1);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		if (mConfigChangeReceiver !=null) unregisterReceiver(mConfigChangeReceiver);
		if (sendDataReceiver !=null) unregisterReceiver(sendDataReceiver);
		// Nothing of the service outlives it: no reconnect, ping alarm or open socket.
		handler.removeCallbacksAndMessages(null);
		cancelPingAlarm();
		if (socket != null) {
			// Callbacks are removed before closing so the close cannot run resetSocket and post a
			// new reconnect after the handler was just cleared.
			socket.setClosedCallback(null);
			socket.setEndCallback(null);
			socket.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Carries the sender package as 'from' because SendDataReceiver drops intents from any other
	 * package; the user travels as a Serializable extra. A type above 0, equal to 0 or negative
	 * makes the receiver send message 10004, 10003 or 12002.
	 */
	public static void  onUserLogin(Context ctx, MobUser data , int exchangeLoginType ,String thirdUserName){
	
		Intent intent = new Intent();
		intent.setAction(SendDataReceiver.USER_STATUS_CHANGE_ACTION);
		intent.putExtra("from", ctx.getPackageName());
		intent.putExtra("il", true);
		intent.putExtra("d", data);
		intent.putExtra("t", exchangeLoginType);
		if (thirdUserName !=null) {
			intent.putExtra("tn", thirdUserName);
		}
		ctx.sendBroadcast(intent);
	}
	
	/**
	 * Makes the receiver clear loginUser and send message 12001.
	 */
	public static void onLogout(Context ctx){
		Intent intent = new Intent();
		intent.setAction(SendDataReceiver.USER_STATUS_CHANGE_ACTION);
		intent.putExtra("from", ctx.getPackageName());
		intent.putExtra("il", false);
		ctx.sendBroadcast(intent);
	}
	
	//发送数据
	public static void sendSocketData(Context ctx,int actionId,JSONObject actionData){
		
		// A null payload becomes an empty string, which fails JSON parsing in the receiver and is
		// then sent as a null object.
		Intent intent = new Intent();
		intent.setAction(SendDataReceiver.SEND_DATA_ACTION);
		intent.putExtra("from", ctx.getPackageName());
		intent.putExtra("a", actionId);
		intent.putExtra("d", actionData !=null ? actionData.toString():"");
		ctx.sendBroadcast(intent);
	}
	
	//将收到的消息转发给CommonReceiver
	public static void receiverMessage(int actionId, JSONObject response){
		// Addressed to CommonReceiver by explicit component, with isMsg set to tell it apart from
		// a click intent using the same action. Needs ctx from onCreate.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(ctx, CommonReceiver.class));
		intent.setAction("com.ixrodex.sdk.N.O");
		intent.putExtra("isMsg", true);
		intent.putExtra("i", actionId);
		intent.putExtra("d", response != null ? response.toString() : "");
		ctx.sendBroadcast(intent);
	}
	
	/**
	 * Handles alarm pings, outgoing data and login changes; any exception is printed and the
	 * intent dropped.
	 */
	public class SendDataReceiver extends BroadcastReceiver{
		public static final String SEND_DATA_ACTION = "com.ixrodex.sdk.S";
		public static final String USER_STATUS_CHANGE_ACTION = "com.ixrodex.sdk.us.c";
		public static final String PING_ACTION = "com.ixrodex.sdk.P";//ping
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.printPushSend(intent.getAction());
			try {
				// Pings skip the package check because the alarm intent built in initPingAlarm
				// carries no 'from' extra.
				if (PING_ACTION.equals(intent.getAction())) {
					socketPingRunnable.run();
					return;
				}
				String fromPkg = intent.getStringExtra("from");//本app内才管用
				
				if (!getPackageName().equals(fromPkg)) return;//非本 pkg 不收
				
				if (SEND_DATA_ACTION.equals(intent.getAction())) {
					int actionId = intent.getIntExtra("a", 0);
					String data = intent.getStringExtra("d");
					JSONObject jobj = null;
					try {
						jobj = new JSONObject(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendData(actionId, jobj);
				}else if (USER_STATUS_CHANGE_ACTION.equals(intent.getAction())) {
					boolean isLogin = intent.getBooleanExtra("il", false);
					if (isLogin) {
						// Kept so later handshakes can put the user into the headers once message
						// 10004 counts as sent.
						loginUser = (MobUser)intent.getSerializableExtra("d");
						int exChangeLoginType = intent.getIntExtra("t", -1);
						String thirdName = intent.getStringExtra("tn");
						if (exChangeLoginType > 0) {//第三方承认的用户
							JSONObject jobj = makeUserData(loginUser);
							try {
								jobj.put("id", loginUser.getLoginType());
								jobj.put("thirdName", thirdName);
							} catch (JSONException e) {}
							sendData(10004, jobj);
						}else if (exChangeLoginType == 0) {//游客
							JSONObject jobj = makeUserData(loginUser);
							sendData(10003, jobj);
						}else {
							JSONObject jobj = makeUserData(loginUser);
							sendData(12002, jobj);
						}
					}else {
						loginUser = null;
						sendData(12001, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the login message body with the same keys as makePushHeaders, but values are not
	 * URL-encoded and numbers stay numeric; a null user yields an empty object.
	 */
	public static JSONObject makeUserData(MobUser data){
		JSONObject jobj = new JSONObject();
		if (data != null) {
			try {
				jobj.put("games-user-id", data.getUserid());
				jobj.put("games-token", data.getToken());
				
				if (!TextUtils.isEmpty(data.getRoleId())) {
					jobj.put("games-role-id", data.getRoleId());
				}
				if (!TextUtils.isEmpty(data.getRoleName())) {
					jobj.put("games-role-name", data.getRoleName());
				}
				if (!TextUtils.isEmpty(data.getServerId())) {
					jobj.put("games-server-id", data.getServerId());
				}
				if (!TextUtils.isEmpty(data.getServerName())) {
					jobj.put("games-server-name", data.getServerName());
				}
				if (!TextUtils.isEmpty(data.getProfession())) {
					jobj.put("games-career", data.getProfession());
				}
				if (data.getPower() > 0) {
					jobj.put("games-power", data.getPower());
				}
				if (data.getGold() > 0) {
					jobj.put("games-gold", data.getGold());
				}
				if (data.getLevel() > 0) {
					jobj.put("games-level", data.getLevel());
				}
				jobj.put("games-loginType", data.getLoginType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jobj;
	}
	
	/**
	 * Nudges a reconnect when the helper reports no usable socket, then hands the message over
	 * anyway; before the first successful connect creates the helper, the message is dropped.
	 */
	private void sendData(int actionId, JSONObject actionData){
		
		if (msgUploadHelper != null) {
			if (!msgUploadHelper.isSocketAvailable()) checkSocketConnection();
			msgUploadHelper.sendMsg(actionId, actionData);
		}
	}

	//点击PUSH 消息跳转处理    "N.O"
	private void notificationClick(Intent intent){
		
		// The target activity intent rides inside the click as extra 'i'; without it the click is
		// ignored. A click with task id 't' also reports message 10005 with that task and message
		// id 'mi', which is 0 when absent.
		Intent activityIntent = intent.getParcelableExtra("i");
		
		if (activityIntent !=null ) {
			intent.getIntExtra("y", 0);
			
			String taskId = intent.getStringExtra("t");
			int messageId = intent.getIntExtra("mi", 0);
			
			if (taskId !=null) {
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("task_id", taskId);
					jobj.put("id", messageId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendData(10005, jobj);//通知后台点击回执
			}
			//点击通知栏切换到目标activity
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//intent不是由activity启动的
			getApplicationContext().startActivity(activityIntent);
		}
	}
	
	/**
	 * Example: a server heartbeat of 20000 becomes 30000; the alarm is rebuilt only when the
	 * interval actually changes, while the reconnect bounds are taken exactly as sent.
	 */
	public void onHeartbeat(int heartbeat ,int reconnectMin ,int reconnectMax) {
		if(heartbeat < 30000) heartbeat = 30000;
		if (pingDelayMillis != heartbeat) {
			pingDelayMillis = heartbeat;
			initPingAlarm();
		}
		this.reconnectMin = reconnectMin;
		this.reconnectMax = reconnectMax;
	}

	/**
	 * Non-repeat 20001 applies heartbeat and reconnect timing, defaulting to 110000, 1000 and 5000
	 * for missing fields; non-repeat 20002 passes the push payload to GcmPushHelper.
	 */
	@Override
	public void onWsResponse(int action , final String taskId ,boolean isRepeat,JSONObject jobj) {
		
		//透传服务器回执
		int msgId = jobj.optInt("id");
		if (!isRepeat) {
			if (action == 20001) {
				if (jobj != null) {
					int heartbeat = jobj.optInt("heartbeat",110000);
		    		int reconnect_min = jobj.optInt("reconnect_min",1000);
		    		int reconnect_max = jobj.optInt("reconnect_max",5000);
					onHeartbeat(heartbeat, reconnect_min, reconnect_max);
				}
			}else if (action == 20002) {//接受到push 消息
	    		//透传action
	    		
	    		String title = jobj.optString("title");
	    		String msg = jobj.optString("message");
	    		int type = jobj.optInt("type"); //action
	    		String data = jobj.optString("data");
	            boolean allowRepeat = jobj.optBoolean("allow_repeat", false);
	    		GcmPushHelper.getInstance().handlePushData(msgId, title, msg, type, data, allowRepeat,taskId);    		
	    	}
		}
		
		//20000~30000 范围的指令发送回执
		if (action > 20000 && action < 30000) {
			if (taskId != null && msgId > 0) {
				JSONObject receipt = new JSONObject();
				try {
					receipt.put("task_id", taskId);
					receipt.put("id", msgId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendData(action, receipt);
			}
		}
	}
	
	private SocketPingRunnable socketPingRunnable = new SocketPingRunnable();
	
	/**
	 * One ping tick that logs the gap since the previous tick; the teardown paths reset
	 * lastPingTime to 0 so the first tick after a reconnect logs no gap.
	 */
	private class SocketPingRunnable implements Runnable{
		
		@Override
		public void run() {
			try {
				if (lastPingTime > 0) {
					int interval = (int) (System.currentTimeMillis()-lastPingTime);
					LogUtil.printPush("ping time : "+interval);
				}
				lastPingTime = System.currentTimeMillis();
				beginSocketPing();
			} catch (Exception e) {
				LogUtil.printPushSend(CrashHandler.obtainExceptionInfo(e));
			}
		}
		
		/**
		 * Wall-clock time of the last tick, or 0 when none since the last reset.
		 */
		long lastPingTime = 0;
	}
	
	long lastTestPingTime = 0;
	
	/**
	 * Posts push message type 2 through GcmPushHelper when run.
	 */
	private Runnable pushRunnable = new Runnable() {
		
		@Override
		public void run() {
			GcmPushHelper.getInstance().sendPushMessage(2);
		}
	};

}
