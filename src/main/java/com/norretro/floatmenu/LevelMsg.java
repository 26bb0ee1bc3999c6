/*
 * Keeps level-targeted messages as JSON in one SharedPreferences string, keyed by a tag (callers
 * pass the message id), and converts between that JSON and LevelMsg objects. saveLevelMsg merges a
 * new entry over the stored one, removeLevelMsg drops one, and getAllLevelMsg returns the whole
 * map for parsing with fromJson. The read flag lives inside the entry under a key built from user,
 * server and role, so one cached message holds a separate flag per role.
 */
package com.norretro.floatmenu;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelMsg {
    /**
     * Base name of the preferences file; Config.isTestMode is appended, so test and non-test modes
     * keep separate caches.
     */
    static final String DATA_SAVE_NAME = "vsgm_push_cache";

    int id;
    public String title;
    public String content;
    String taskId;
    /**
     * 0 targets every account; otherwise it is compared with 2 for users whose type is "0" and 1
     * for the rest.
     */
    int account_type;
    int level;
    int grade_min;
    int grade_max;
    int open_type;
    String open_param;
    /**
     * Read state for the role passed to fromJson only; other roles' flags stay in the stored JSON.
     */
    boolean is_read;
    boolean isPushMsg;
    boolean isFloatMsg;
    long started_at;
    long ended_at;


    /**
     * Times are written in milliseconds, which fromJson leaves unchanged; isPushMsg, isFloatMsg
     * and level are not written, and the read flag is written only when a user is given, under a
     * key such as "u1_5_r9_is_read".
     */
    public JSONObject toJson(MobUser user) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("title", title);
            jo.put("content", content);
            jo.put("grade_min", grade_min);
            jo.put("grade_max", grade_max);
            jo.put("open_type", open_type);
            jo.put("open_param", open_param);
            jo.put("account_type", account_type);
            jo.put("started_at", started_at);
            jo.put("ended_at", ended_at);
            jo.put("task_id", taskId);
            if (user != null) {
                jo.put(user.getUserid() + "_" + user.getServerId() + "_" + user.getRoleId() + "_is_read", is_read);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * A null jo yields an object with default fields; missing keys give 0, false or an empty
     * string.
     */
    public static LevelMsg fromJson(JSONObject jo, MobUser user) {
        LevelMsg levelMsg = new LevelMsg();
        if (jo != null) {
            levelMsg.id = jo.optInt("id");
            levelMsg.title = jo.optString("title");
            levelMsg.content = jo.optString("content");
            levelMsg.grade_min = jo.optInt("grade_min");
            levelMsg.grade_max = jo.optInt("grade_max");
            levelMsg.open_type = jo.optInt("open_type");
            levelMsg.open_param = jo.optString("open_param");
            levelMsg.account_type = jo.optInt("account_type");
            levelMsg.taskId = jo.optString("task_id");
            levelMsg.isFloatMsg = jo.optBoolean("isFloatMsg");

            long started_at = jo.optLong("started_at");
            long ended_at = jo.optLong("ended_at");

            // A 10-digit value is taken as seconds, so 1234567890 becomes 1234567890000, while a
            // 13-digit millisecond value passes through.
            if (String.valueOf(started_at).length() == 10) {
                started_at *= 1000;
            }
            if (String.valueOf(ended_at).length() == 10) {
                ended_at *= 1000;
            }

            levelMsg.started_at = started_at;
            levelMsg.ended_at = ended_at;

            if (user != null) {
                levelMsg.is_read = jo.optBoolean(user.getUserid() + "_" + user.getServerId() + "_" + user.getRoleId() + "_is_read", false);
            }
        }
        return levelMsg;
    }

    /**
     * json is changed in place: keys of the stored entry that json lacks are copied into it, so
     * fields such as other roles' read flags survive a refresh, while keys already in json win. An
     * unparsable stored string is replaced by a fresh object holding only this entry.
     */
    static void saveLevelMsg(Context ctx, String tag, JSONObject json) {
        SharedPreferences sp = ctx.getSharedPreferences(DATA_SAVE_NAME + "_" + Config.isTestMode, Context.MODE_PRIVATE);
        String dataString = sp.getString("level_msg", null);
        JSONObject jo = null;
        if (dataString != null) {
            try {
                jo = new JSONObject(dataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jo == null) {
            jo = new JSONObject();
        }
        try {
            if (jo.has(tag)) {//需要把已读状态保存下来
                JSONObject oldJson = jo.optJSONObject(tag);
                Iterator<String> s = oldJson.keys();
                while (s.hasNext()) {
                    String key = s.next();
                    if (!json.has(key)) {
                        json.put(key, oldJson.opt(key));
                    }
                }
            }

            jo.put(tag, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // commit finishes the write before returning, so a following getAllLevelMsg sees it.
        sp.edit().putString("level_msg", jo.toString()).commit();
    }

    /**
     * Writes only when the tag is present; an absent or unparsable store is left untouched.
     */
    static void removeLevelMsg(Context ctx, String tag) {
        SharedPreferences sp = ctx.getSharedPreferences(DATA_SAVE_NAME + "_" + Config.isTestMode, Context.MODE_PRIVATE);
        String dataString = sp.getString("level_msg", null);
        JSONObject jo = null;
        if (dataString != null) {
            try {
                jo = new JSONObject(dataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jo != null) {
            if (jo.has(tag)) {
                jo.remove(tag);
                sp.edit().putString("level_msg", jo.toString()).commit();
            }
        }
    }

    /**
     * Never returns null: a missing or unparsable store gives an empty object.
     */
    static JSONObject getAllLevelMsg(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(DATA_SAVE_NAME + "_" + Config.isTestMode, Context.MODE_PRIVATE);
        String dataString = sp.getString("level_msg", null);
        JSONObject jo = null;
        if (dataString != null) {
            try {
                jo = new JSONObject(dataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jo == null) {
            jo = new JSONObject();
        }

        return jo;
    }

}
