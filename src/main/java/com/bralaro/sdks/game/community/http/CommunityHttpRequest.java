/*
 * Builds requests to the forum API, one factory per endpoint, and reports each JSON reply through
 * a single callback. Every factory passes only an endpoint path; the one-argument constructor
 * supplies POST and the forum host from Config. A caller creates a request, fills its headers with
 * initHeaders, then calls asyncStart with a RequestCallback. The request registers itself as its
 * own HttpEventListener and maps the reply to onResult with the endpoint path, the data payload
 * and an error code.
 */
package com.bralaro.sdks.game.community.http;

import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.common.http.MVHttpRequest;
import com.bralaro.define.DeviceInfo;

import org.json.JSONObject;

public class CommunityHttpRequest extends MVHttpRequest implements HttpRequest.HttpEventListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Set only by asyncStart with a non-null argument; each listener method checks it for null
	 * before use.
	 */
	private RequestCallback callback;

	public CommunityHttpRequest(String method, String url, String function) {
		super(method, url, function);
	}

	public CommunityHttpRequest(String function) {
		// Every factory below comes through here, so all community calls are POSTs to
		// Config.getForumApiHost() with the path as the function.
		this("post", Config.getForumApiHost(), function);
	}

	public static CommunityHttpRequest createRankBattleRequest() {
		return new CommunityHttpRequest("/rank/fighting");
	}

	public static CommunityHttpRequest createRankWealthRequest() {
		return new CommunityHttpRequest("/rank/money");
	}

	/*********************************************************************************
	 * cancels the follow when already following, creates it otherwise
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createFollowRequest(boolean cancel) {
		// The flag alone picks the path; no current follow state is checked here.
		if (cancel) {
			return new CommunityHttpRequest("/user/role_follow_cancel");
		}
		return new CommunityHttpRequest("/user/role_follow_create");
	}

	/*********************************************************************************
	 * all follows
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createAllFollow() {
		return new CommunityHttpRequest("/follow/all");
	}

	/*********************************************************************************
	 * followed ranks
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createFollowRank() {
		return new CommunityHttpRequest("/follow/rank");
	}

	/*********************************************************************************
	 * followed topics
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createFollowTopic() {
		return new CommunityHttpRequest("/follow/topic");
	}

	/*********************************************************************************
	 * publish topic
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createPublishTopic() {
		return new CommunityHttpRequest("/topic/publish");
	}

	/*********************************************************************************
	 * reply
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createReplyTopic() {
		return new CommunityHttpRequest("/topic/reply");
	}

	/*********************************************************************************
	 * personal message
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createPersonalMsg() {
		return new CommunityHttpRequest("/message/activity");
	}

	/*********************************************************************************
	 * system message
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createSystemMsg() {
		return new CommunityHttpRequest("/message/system");
	}

	/*********************************************************************************
	 * delete message
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createMessageDelete() {
		return new CommunityHttpRequest("/message/delete");
	}

	/*********************************************************************************
	 * read message
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createMessageRead() {
		return new CommunityHttpRequest("/message/activity_set_read");
	}

	/*********************************************************************************
	 * rank message
	 *
	 *********************************************************************************/
	public static CommunityHttpRequest createRankNote() {
		return new CommunityHttpRequest("/message/rank");
	}

	public void initHeaders() {
		// Fills the request headers from the shared DeviceInfo; call it before asyncStart so they
		// are part of the sent request.
		initHeader(DeviceInfo.getInstance(null));
	}

	public void asyncStart(RequestCallback callback) {
		// With no callback the listener is never installed, so this class does not parse the reply
		// and no result reaches the caller.
		if (callback == null) {
			asyncStart();
		} else {
			this.callback = callback;
			// The callback is stored and the listener registered before the request starts, so the
			// reply can reach onResult.
			this.setHttpEventListener(this);
			asyncStart();
		}
	}

	public interface RequestCallback {
		/**
		 * errorCode is 0 on success, the server's code when the server rejects the call, and -1 on
		 * a transport failure; data is the raw "data" value on success and null otherwise.
		 */
		void onResult(String function, Object data, int errorCode);
	}

	@Override
	public void requestDidStart(HttpRequest httpRequest) {

	}

	@Override
	public void requestDidSuccess(HttpRequest httpRequest, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A reply counts as success only when status is 1; a missing status defaults to 0 and
			// is treated as a failure. Example: {"status":0,"code":403} gives onResult(path, null,
			// 403), while a failure body with no code gives errorCode 0, the same as success, so
			// errorCode alone does not tell the two apart.
			if (json.optInt("status", 0) == 1) {
				Object data = json.opt("data");
				if (callback != null)
					callback.onResult(getFunction(), data, 0);
			} else {
				int code = json.optInt("code");
				if (callback != null)
					callback.onResult(getFunction(), null, code);
			}

		} catch (Exception e) {
			// A body that is not valid JSON ends here: the error is printed and the callback is
			// not called.
			e.printStackTrace();
		}
	}

	@Override
	public void requestDidFailed(HttpRequest httpRequest) {
		// A failure at the HTTP level reports errorCode -1 with no data.
		if (callback != null)
			callback.onResult(getFunction(), null, -1);
	}
}
