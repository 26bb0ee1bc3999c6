/*
 * Callback that receives the fetched friends list as one JSON array.
 */
package com.bralaro.sdks.facebook;

import com.norretro.viewinterface.WebInterface;

import org.json.JSONArray;

public interface FbFriendsCallback extends WebInterface {
    void onGetFriends(JSONArray array);
}
