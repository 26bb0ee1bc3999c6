/*
 * Drives level-targeted floating messages for the current user: init registers push listeners once
 * and requests the server list, and both routes save or remove entries in the LevelMsg cache and
 * then rebuild the in-memory map with updateLevelMsg. onGameLevel, called with the player's level,
 * lazily runs init and passes each cached non-float message to showLevelMsg, which filters by
 * level range and account type, shows the view, records the message in the account message table
 * and schedules hiding at its end time. Float messages are shown on arrival through onFloatMsg.
 */
package com.norretro.floatmenu;

import android.content.Context;

import com.ixrodex.open.VsgmOpenManager;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.AccountMessageBo;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.common.ConfigUtil;
import com.bralaro.util.AppUtil;
import com.bralaro.util.SqlliteUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance. It holds the application context and the in-memory map of currently active
 * messages, keyed by id string like the cache.
 */
public enum LevelMsgManager {
    INSTANCE;

    /**
     * Set by init; cache and database calls that read this field need init to have run first.
     */
    private Context ctx;
    /**
     * Null until the first updateLevelMsg, which creates it; onGameLevel relies on that.
     */
    private HashMap<String, LevelMsg> levelMsgMap;
    /**
     * Set true as soon as init starts and reset on a failed or non-success response, so the next
     * onGameLevel retries the request.
     */
    private boolean isInit;

    /**
     * Its null check limits listener registration to the first init; later calls repeat only the
     * HTTP request.
     */
    private PushMessageManager.PushMessageListener pushListener;


    public void init(Context ctx) {
        // The application context outlives activities, so the singleton does not keep one alive.
        this.ctx = ctx.getApplicationContext();
        isInit = true;
        if (pushListener == null) {
            pushListener = new PushMessageManager.PushMessageListener() {
                @Override
                public void onMessagePush(JSONObject signalMessageJson) {
                    int status = signalMessageJson.optInt("status", 0);
                    int id = signalMessageJson.optInt("id");
                    String taskId = signalMessageJson.optString("task_id");
                    JSONObject levelMsgData = signalMessageJson.optJSONObject("data");
                    // ended_at arrives in seconds and is scaled to milliseconds for comparison
                    // with server time; status 1 with a future end merges the data into the cache,
                    // anything else removes the cache entry.
                    if (status == 1 && signalMessageJson.optLong("ended_at") * 1000 > PushMessageManager.INSTANCE.getServerTime()) {
                        try {
                            levelMsgData.put("id", id);
                            levelMsgData.put("task_id", taskId);
                            levelMsgData.put("started_at", signalMessageJson.optLong("started_at"));
                            levelMsgData.put("ended_at", signalMessageJson.optLong("ended_at"));
                        } catch (Exception e) {

                        }
                        LevelMsg.saveLevelMsg(INSTANCE.ctx, id + "", levelMsgData);
                    } else {
                        LevelMsg.removeLevelMsg(INSTANCE.ctx, id + "");
                    }
                    // Only a message that is kept shows; a removal may carry no data.
                    if (status == 1 && levelMsgData != null) {
                        onFloatMsg(INSTANCE.ctx,levelMsgData);
                    }

                    updateLevelMsg(INSTANCE.ctx);
                }
            };
            PushMessageManager.INSTANCE.setMessageListener(20002, new PushMessageManager.PushMessageListener() {
                @Override
                public void onMessagePush(JSONObject pushMsg) {
                    int userState = pushMsg.optInt("user_state");
                    String openType = pushMsg.optString("type");
                    // Type 20002 messages are shown at once without caching, only when user_state
                    // is 3 and the type is not payment or topic while the matching menu reports a
                    // nonzero visibility value.
                    if (
                            !(ConfigUtil.getViewVisible("menu_payment") != 0 && openType.equals(VsgmOpenManager.ACTION_PAYMENT))
                                    && !(ConfigUtil.getViewVisible("menu_topic") != 0 && openType.equals(VsgmOpenManager.ACTION_TOPIC))
                                    && userState==3
                            ){
                        LevelMsg levelMsg = new LevelMsg();
                        levelMsg.title = pushMsg.optString("title");
                        levelMsg.content = pushMsg.optString("message");
                        levelMsg.open_type = pushMsg.optInt("type");
                        levelMsg.open_param = pushMsg.optString("data");
                        levelMsg.id = pushMsg.optInt("id");
                        levelMsg.taskId = pushMsg.optString("task_id");
                        // isPushMsg makes saveToAccountMsg ignore this message.
                        levelMsg.isPushMsg = true;
                        SDKMenuManager.getInstance(null).showFloatLocalMsgView(levelMsg);
                    }
                }
            });
            // 20006 uses the stored listener, which saves data without isFloatMsg, so such
            // messages show on arrival and can show again on later onGameLevel calls.
            PushMessageManager.INSTANCE.setMessageListener(20006, pushListener);

            PushMessageManager.INSTANCE.setMessageListener(20009, new PushMessageManager.PushMessageListener() {
                @Override
                public void onMessagePush(JSONObject signalMessageJson) {
                    int status = signalMessageJson.optInt("status", 0);
                    int id = signalMessageJson.optInt("id");
                    String taskId = signalMessageJson.optString("task_id");
                    JSONObject levelMsgData = signalMessageJson.optJSONObject("data");
                    if (status == 1 && signalMessageJson.optLong("ended_at") * 1000 > PushMessageManager.INSTANCE.getServerTime()) {
                        try {
                            levelMsgData.put("id", id);
                            levelMsgData.put("task_id", taskId);
                            levelMsgData.put("started_at", signalMessageJson.optLong("started_at"));
                            levelMsgData.put("ended_at", signalMessageJson.optLong("ended_at"));
                            // Unlike 20006, the stored copy is marked as a float message, so
                            // onGameLevel skips it and it shows only on arrival.
                            levelMsgData.put("isFloatMsg", true);
                        } catch (Exception e) {

                        }
                        LevelMsg.saveLevelMsg(INSTANCE.ctx, id + "", levelMsgData);
                    } else {
                        LevelMsg.removeLevelMsg(INSTANCE.ctx, id + "");
                    }
                    // Only a message that is kept shows; a removal may carry no data.
                    if (status == 1 && levelMsgData != null) {
                        onFloatMsg(INSTANCE.ctx,levelMsgData);
                    }

                    updateLevelMsg(INSTANCE.ctx);
                }
            });
        }
        // Requests the full list for this release platform; the reply goes to listener below.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("releasePlatform", AppUtil.getReleasePlatform());
        HttpRequest request = SdkHttpRequest.postRequest(Config
                .getPayNewHost(), "/splash/level", params)
                .setFlagKey("signature");

        request.setHttpEventListener(listener);
        request.asyncStart();
    }

    private HttpRequest.HttpEventListener listener = new HttpRequest.HttpEventListener() {
        @Override
        public void requestDidStart(HttpRequest httpRequest) {
        }

        @Override
        public void requestDidSuccess(HttpRequest httpRequest, String response) {
            try {
                JSONObject responseJson = new JSONObject(response);
                int status = responseJson.optInt("status");
                // An outer status other than 1 resets isInit so the request is retried on the next
                // onGameLevel.
                if (status == 1) {
                    JSONArray levels = responseJson.optJSONArray("data");
                    if (levels != null) {
                        for (int i = 0; i < levels.length(); i++) {

                            JSONObject levelJo = levels.optJSONObject(i);
                            int id = levelJo.optInt("id");
                            int statusInnerMsg = levelJo.optInt("status");
                            // Inner status 0 withdraws the message; any other value stores it with
                            // its times and id merged into data.
                            if (statusInnerMsg == 0) {
                                LevelMsg.removeLevelMsg(ctx, id + "");
                            } else {
                                JSONObject data = levelJo.optJSONObject("data");
                                long started_at = levelJo.optLong("started_at");
                                long ended_at = levelJo.optLong("ended_at");
                                String openType = data.optString("open_type");
                                data.put("started_at", started_at);
                                data.put("ended_at", ended_at);
                                data.put("id", id);
                                boolean isOpenType = true;
                                // Topic messages are not cached while menu_topic reports a nonzero
                                // visibility value; a copy cached earlier stays.
                                if (ConfigUtil.getViewVisible("menu_topic") != 0 && openType.equals(VsgmOpenManager.ACTION_TOPIC)) {
                                    isOpenType=false;
                                }
                                if (isOpenType) {
                                    LevelMsg.saveLevelMsg(ctx, id + "", data);
                                }
                            }
                        }
                        // The map is rebuilt only when the data array exists.
                        updateLevelMsg(ctx);
                    }
                } else {
                    isInit = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void requestDidFailed(HttpRequest httpRequest) {
            isInit = false;
        }
    };


    /**
     * Does nothing without a current user. The saved JSON carries this role's read flag, and
     * saveLevelMsg keeps the other roles' flags from the stored entry.
     */
    public void setLevelMsgRead(LevelMsg levelMsg) {
        MobUser user = MobUserManager.getInstance().getCurrentUser();
        if (user != null) {
            levelMsg.is_read = true;
            LevelMsg.saveLevelMsg(ctx, levelMsg.id + "", levelMsg.toJson(user));
            saveToAccountMsg(ctx, levelMsg);
        }
    }

    /**
     * Without a current user the map is created if needed but otherwise left unchanged; with one,
     * it is rebuilt from the cache keeping only messages whose window strictly contains server
     * time.
     */
    public void updateLevelMsg(Context ctx) {
        if (levelMsgMap == null) {
            levelMsgMap = new HashMap<>();
        }
        MobUser user = MobUserManager.getInstance().getCurrentUser();
        if (user != null) {
            levelMsgMap.clear();
            JSONObject allLevelMsgJson = LevelMsg.getAllLevelMsg(ctx);
            Iterator<String> iterator = allLevelMsgJson.keys();
            long serverTime = PushMessageManager.INSTANCE.getServerTime();
            while (iterator.hasNext()) {
                String key = iterator.next();
                LevelMsg msg = LevelMsg.fromJson(allLevelMsgJson.optJSONObject(key), user);

                // Example: started_at 1000 and ended_at 5000 keep the message at server time 3000
                // but drop it at 5000.
                if (msg.started_at < serverTime && msg.ended_at > serverTime) {

                    levelMsgMap.put(key, msg);
                    System.out.println(msg.grade_min);
                }
            }

        }
    }

    /**
     * Copies a shown or read message into the local account message table as read with type "3";
     * pushed messages are skipped.
     */
    private void saveToAccountMsg(Context ctx, LevelMsg levelMsg) {
        if (!levelMsg.isPushMsg) {


            AccountMessageBo accountMessageBo = new AccountMessageBo();
            accountMessageBo.setTitle(levelMsg.title);
            accountMessageBo.setContent(levelMsg.content);
            accountMessageBo.setOpenType(levelMsg.open_type + "");
            accountMessageBo.setOpenUrl(levelMsg.open_param);
            accountMessageBo.setId(levelMsg.id);
            accountMessageBo.setUserId(MobUserManager.getInstance().getCurrentUserId());
            accountMessageBo.setRead("1");
            accountMessageBo.setMessageId(levelMsg.id + "");
            accountMessageBo.setType("3");
            accountMessageBo.setCreatedAtStr(levelMsg.started_at + "");
            // End time and record time are stored in seconds, while started_at stays a millisecond
            // string.
            accountMessageBo.setEndTime(levelMsg.ended_at / 1000);
            accountMessageBo.setTime(PushMessageManager.INSTANCE.getServerTime() / 1000);

            // A first insert stamps the creation time with current server time instead of
            // started_at; an existing record with this id is updated.
            if (SqlliteUtil.isNotStored(AccountMessageBo.class, ctx, levelMsg.id)) {
                accountMessageBo.setCreatedAtStr(PushMessageManager.INSTANCE.getServerTime() + "");
                SqlliteUtil.saveObject(accountMessageBo, ctx);
            } else {
                SqlliteUtil.updateById(accountMessageBo, ctx);
            }
        }
    }

    /**
     * The parsed copy is flagged as a float message only in memory; whether it shows still goes
     * through showLevelMsg with the user's type and stored level.
     */
    private void onFloatMsg(Context ctx,JSONObject data) {
        MobUser user = MobUserManager.getInstance().getCurrentUser();
        if (user != null) {
            LevelMsg levelMsg = LevelMsg.fromJson(
                    data
                    , user);
            levelMsg.isFloatMsg = true;
            // User type "0" maps to account type 2 and any other type to 1, matching
            // LevelMsg.account_type.
            int currentType = user.getType().equalsIgnoreCase("0") ? 2 : 1;
            int level = user.getLevel();
            showLevelMsg(levelMsg, currentType, level);
        }
    }

    /**
     * Needs a current user, else nothing happens. Storing the level on the user first lets
     * onFloatMsg filter with it later.
     */
    public void onGameLevel(Context ctx, int level) {
        MobUser user = MobUserManager.getInstance().getCurrentUser();
        if (user != null) {

            user.setLevel(level);
            // The reply arrives asynchronously, so the loop below uses the map as cached so far.
            if (!isInit) {
                init(ctx);
            }
            // After this call the map is non-null even when there is no user.
            if (levelMsgMap == null) {
                updateLevelMsg(ctx);
            }

            Iterator<String> iterator = levelMsgMap.keySet().iterator();
            int currentType = user.getType().equalsIgnoreCase("0") ? 2 : 1;
            while (iterator.hasNext()) {
                String key = iterator.next();
                LevelMsg dataMsg = levelMsgMap.get(key);
                // && binds tighter than ||, so a message is skipped if it is a payment type while
                // menu_payment reports a nonzero value, or if FloatLevelMsgView.isNotAlertToday
                // returns true for its id.
                if (ConfigUtil.getViewVisible("menu_payment") != 0 && String.valueOf(dataMsg.open_type).equals(VsgmOpenManager.ACTION_PAYMENT)
                        || FloatLevelMsgView.isNotAlertToday(ctx, dataMsg.id)) {
                    continue;
                }
                // Float messages were shown on arrival and are not repeated on level changes.
                if (!dataMsg.isFloatMsg) {
                    showLevelMsg(dataMsg, currentType, level);
                }

            }
        }
    }

    /**
     * A daemon timer, so its thread does not keep the process alive; all hide tasks queue on this
     * one thread.
     */
    private final Timer hideTimer = new Timer(true);

    /**
     * Four cases on the grade bounds, where 0 means unbounded. Example: grade_min 10 and grade_max
     * 20 show at level 15 but not 21; grade_min 0 and grade_max 20 show at any level up to 20.
     * Each case also needs account_type 0 or equal to currentType.
     */
    private void showLevelMsg(LevelMsg dataMsg, int currentType, int level) {
        //代表所有等级
        if (dataMsg.grade_min == 0 && dataMsg.grade_max == 0) {

            if (dataMsg.account_type == 0 || dataMsg.account_type == currentType) {
                dataMsg.level = level;
                SDKMenuManager.getInstance(null).showFloatLocalLevelMsgView(dataMsg);
                saveToAccountMsg(ctx, dataMsg);

            }
        }
        //最大等级
        else if (dataMsg.grade_min == 0 && dataMsg.grade_max != 0) {
            if (dataMsg.grade_max >= level && (dataMsg.account_type == 0 || dataMsg.account_type == currentType)) {
                dataMsg.level = level;
                SDKMenuManager.getInstance(null).showFloatLocalLevelMsgView(dataMsg);
                saveToAccountMsg(ctx, dataMsg);
            }
        }
        //最小等级
        else if (dataMsg.grade_min != 0 && dataMsg.grade_max == 0) {
            if (dataMsg.grade_min <= level && (dataMsg.account_type == 0 || dataMsg.account_type == currentType)) {
                dataMsg.level = level;
                SDKMenuManager.getInstance(null).showFloatLocalLevelMsgView(dataMsg);
                saveToAccountMsg(ctx, dataMsg);
            }

        }
        //等级范围
        else {
            if (dataMsg.grade_min <= level && dataMsg.grade_max >= level && (dataMsg.account_type == 0 || dataMsg.account_type == currentType)) {
                dataMsg.level = level;
                SDKMenuManager.getInstance(null).showFloatLocalLevelMsgView(dataMsg);
                saveToAccountMsg(ctx, dataMsg);
            }
        }

        // The hide task is scheduled whenever the end time is ahead, whether or not a case above
        // showed the message; ended_at and the delay are both in milliseconds.
        long timeLeft = dataMsg.ended_at - PushMessageManager.INSTANCE.getServerTime();
        if (timeLeft > 0) {
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on its own thread, so the view is hidden via the activity's
                    // UI thread.
                    BralaRoSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            SDKMenuManager.getInstance(null).hideFloatLocalMsgView();
                        }
                    });
                    // One timer thread serves every message; the task ends after one run.
                    cancel();
                }
            }, timeLeft);
        }

    }

}
