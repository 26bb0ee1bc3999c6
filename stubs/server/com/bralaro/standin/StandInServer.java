/*
 * Stand-in for the SDK's servers (login, pay, api, forum and push hosts), which can't be had
 * here: a plain server on 127.0.0.1 port 80, one for every host name (stubs/hosts maps the
 * pre-release and test names here). It answers the paths that the SDK calls from what it is sent
 * and what it keeps in memory, checks the request signatures, and serves the push WebSocket on
 * the same port. Not a rebuild of the real servers.
 */
package com.bralaro.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoWSD;

public class StandInServer extends NanoWSD {
	/** The signing keys of the client's WebAPI. */
	static final String LOGIN_KEY = "LOGIN_KEY_PLACEHOLDER";
	static final String PAY_KEY = "PAY_KEY_PLACEHOLDER";

	/** One handled request: the host it was sent to, its path and its form fields. */
	public static class Request {
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final Map<String, String> headers;

		Request(String host, String path, Map<String, String> params, Map<String, String> headers) {
			this.host = host;
			this.path = path;
			this.params = params;
			this.headers = headers;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	interface Route {
		JSONObject answer(Request request) throws Exception;
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final List<JSONObject> frames = new CopyOnWriteArrayList<JSONObject>();
	private final List<PushSocket> sockets = new CopyOnWriteArrayList<PushSocket>();
	private int nextTaskId = 1;

	/** The scroll ads of /splash/roll, as a run adds them. */
	public final List<JSONObject> scrollAds = new CopyOnWriteArrayList<JSONObject>();

	/** The level messages of /splash/level, as a run adds them. */
	public final List<JSONObject> levelMessages = new CopyOnWriteArrayList<JSONObject>();

	/** The ad popups of /splash/popup, as a run adds them; "popup_type" says which call gets each. */
	public final List<JSONObject> popups = new CopyOnWriteArrayList<JSONObject>();

	/** The start pages of /splash, as a run adds them. */
	public final List<JSONObject> splashes = new CopyOnWriteArrayList<JSONObject>();

	/** Files served as they are, by path (the start pages' images), as a run adds them. */
	public final Map<String, byte[]> servedFiles = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	/** An account of the login host. */
	public static class Account {
		public String userid;
		public String token;
		public String type;
		public String email = "";
		public String phone = "";
		public String password = "";
		public int loginType;
		public String serverId = "";
		public String roleId = "";
		public String roleName = "";
		public int level;
		public int coins;
		public final java.util.Set<String> freeCoins = new java.util.HashSet<String>();
		/** The {type, id} of the messages that the user read, as /message/markRead told. */
		public final JSONArray readMessages = new JSONArray();

		JSONObject toJson() throws Exception {
			return new JSONObject().put("userid", userid).put("token", token).put("type", type).put("email", email)
					.put("login_type", loginType);
		}
	}

	final Map<String, Account> accounts = new java.util.concurrent.ConcurrentHashMap<String, Account>();
	private int nextUserId = 10001;

	public Account account(String userid) {
		return accounts.get(userid);
	}

	private synchronized Account newAccount(String type, int loginType) {
		Account account = new Account();
		account.userid = String.valueOf(nextUserId++);
		account.type = type;
		account.loginType = loginType;
		account.token = md5(account.userid + System.nanoTime());
		accounts.put(account.userid, account);
		return account;
	}

	private Account byEmail(String email) {
		for (Account account : accounts.values()) {
			if (account.email.equalsIgnoreCase(email)) return account;
		}
		return null;
	}

	/** The account whose id and token the request carries, or null. */
	Account auth(Request request) {
		Account account = accounts.get(request.get("userid"));
		return account != null && account.token.equals(request.get("token")) ? account : null;
	}

	private void addAccountRoutes() {
		routes.put("/user/guestLogin", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				String device = request.headers.get("games-androidid");
				for (Map.Entry<String, String> guest : guestDevices.entrySet()) {
					Account account = accounts.get(guest.getKey());
					if (guest.getValue().equals(device) && "0".equals(account.type)) {
						account.token = md5(account.userid + System.nanoTime());
						return ok(account.toJson());
					}
				}
				Account account = newAccount("0", 0);
				guestDevices.put(account.userid, device == null ? "" : device);
				return ok(account.toJson());
			}
		});
		routes.put("/user/login", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = byEmail(request.get("email"));
				if (account == null || !account.password.equals(request.get("passwd"))) return fail("Wrong email or password");
				account.token = md5(account.userid + System.nanoTime());
				return ok(account.toJson());
			}
		});
		routes.put("/user/register", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				if (byEmail(request.get("email")) != null) return fail("This email is registered already");
				Account account = newAccount("1", 1);
				account.email = request.get("email");
				account.password = request.get("passwd");
				return ok(account.toJson());
			}
		});
		routes.put("/user/upgrade", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = auth(request);
				if (account == null) return fail("Please log in again");
				if (!"0".equals(account.type)) return fail("Only a guest account can be upgraded");
				if (byEmail(request.get("email")) != null) return fail("This email is registered already");
				account.email = request.get("email");
				account.password = request.get("passwd");
				account.type = "1";
				account.loginType = 1;
				return ok(account.toJson());
			}
		});
		routes.put("/user/bindEmail", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = auth(request);
				if (account == null) return fail("Please log in again");
				Account other = byEmail(request.get("email"));
				if (other != null && other != account) return fail("This email is bound to another account");
				account.email = request.get("email");
				return ok(account.toJson()).put("msg", "Email bound");
			}
		});
		routes.put("/user/bindPhone", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = auth(request);
				if (account == null) return fail("Please log in again");
				account.phone = request.get("phone");
				return ok(account.toJson()).put("msg", "Phone bound");
			}
		});
		routes.put("/user/forgetPassword", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = byEmail(request.get("email"));
				if (account == null) return fail("No account has this email");
				return ok(new JSONObject()).put("msg", "A reset link was sent to " + account.email);
			}
		});
		routes.put("/user/changePassword", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = auth(request);
				if (account == null) return fail("Please log in again");
				if (!account.password.equals(request.get("passwd"))) return fail("The password is wrong");
				account.password = request.get("newPasswd");
				return ok(account.toJson()).put("msg", "Password changed");
			}
		});
		routes.put("/user/getUrls", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				if (auth(request) == null) return fail("Please log in again");
				return ok(new JSONObject().put("service_host", "http://pre.cs.alpha-sdk.example")
						.put("gw_url", "http://pre.gw.alpha-sdk.example").put("config", config));
			}
		});
		routes.put("/tracking/getServer", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = accounts.get(request.get("userid"));
				if (account == null) return fail("No such user");
				account.serverId = request.get("server");
				account.roleId = request.get("role");
				account.roleName = request.get("roleName");
				account.level = Integer.parseInt(request.get("level"));
				Role role = new Role();
				role.userid = account.userid;
				role.serverId = account.serverId;
				role.serverName = request.get("serverName");
				role.roleId = account.roleId;
				role.roleName = account.roleName;
				role.level = request.get("level");
				Role known = role(role.key());
				if (known != null) roles.remove(known);
				roles.add(role);
				return ok(new JSONObject());
			}
		});
	}

	/** The coin and inbox paths of the api host. */
	private void addCoinRoutes() {
		routes.put("/coins/funds", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = accounts.get(request.get("account"));
				if (account == null) return fail("No such account");
				return ok(new JSONObject().put("account", account.userid).put("funds", account.coins));
			}
		});
		routes.put("/coins/freeGet", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = accounts.get(request.get("account"));
				if (account == null) return fail("No such account");
				if (!account.freeCoins.add(request.get("messageId"))) return fail("Already given");
				account.coins += FREE_COINS;
				return ok(new JSONObject().put("account", account.userid).put("funds", account.coins));
			}
		});
		routes.put("/message/markRead", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = accounts.get(request.get("account"));
				if (account == null) return fail("No such account");
				JSONArray read = new JSONArray(request.get("_d"));
				for (int i = 0; i < read.length(); i++) {
					account.readMessages.put(read.get(i));
				}
				return ok(new JSONObject());
			}
		});
		routes.put("/user/dynamicToken", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = auth(request);
				if (account == null) return fail("Please log in again");
				String flag = md5(account.userid + account.token + "SIGN_SALT_PLACEHOLDER" + request.get("time"));
				if (!flag.equals(request.get("flag"))) return fail("bad flag");
				return ok(new JSONObject().put("dynameicToken", md5("dynamic" + account.token + System.nanoTime())));
			}
		});
	}

	/** The products that the pay host sells, keyed by sku. */
	public final JSONObject products = new JSONObject();

	/** The pay paths of the api host. */
	private void addPayRoutes() {
		try {
			products.put("sku_60", new JSONObject().put("name", "60 Gems").put("amount", "0.99").put("currency_code", "USD")
					.put("quantity", "60").put("gold_name", "Gems").put("coins_quantity", "99"));
			products.put("sku_300", new JSONObject().put("name", "300 Gems").put("amount", "4.99").put("currency_code", "USD")
					.put("quantity", "300").put("gold_name", "Gems").put("coins_quantity", "499"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		routes.put("/pay/productItems", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				if (accounts.get(request.get("account")) == null) return fail("No such account");
				return ok(products);
			}
		});
		routes.put("/coins/rate", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(new JSONObject().put("currency", "USD").put("exchange_rate", String.valueOf(coinsPerUsd)));
			}
		});
	}

	/** The coins that one USD buys at /coins/rate; a run can set its own. */
	public volatile int coinsPerUsd = 100;

	/**
	 * The pay channels (campaigns) by country code. This machine's address counts as "US" for
	 * /pay/channelsByIp; a channel with "is_hot" 1 is listed by /pay/channelsHot.
	 */
	public final Map<String, JSONArray> channels = new java.util.concurrent.ConcurrentHashMap<String, JSONArray>();

	/** The names of the countries in channels, by code. */
	public final Map<String, String> countryNames = new java.util.concurrent.ConcurrentHashMap<String, String>();

	/** The orders made by /order/getId, by order id: the request's fields, then what paid it. */
	public final Map<String, Map<String, String>> orders = new java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * The coin bonuses of /coins/payoutTopupPresent, as a run sets them: on buying coins through a
	 * channel (topup) and on paying with coins (payout), each {start, expired, rate, amount_min,
	 * amount_max, channel_id}.
	 */
	public final JSONArray topupRates = new JSONArray();
	public final JSONArray payoutRates = new JSONArray();

	/** The Google Play purchases that /googlePlay/pay accepted: their purchase tokens. */
	public final List<String> playPurchases = new CopyOnWriteArrayList<String>();

	private static JSONObject byChannelId(JSONArray list, boolean hotOnly) throws Exception {
		JSONObject data = new JSONObject();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject channel = list.getJSONObject(i);
			if (!hotOnly || channel.optInt("is_hot") == 1) data.put(channel.getString("channel_id"), channel);
		}
		return data;
	}

	/** The product of this price, or null. */
	private JSONObject productByAmount(String amount) throws Exception {
		for (java.util.Iterator<String> keys = products.keys(); keys.hasNext();) {
			JSONObject product = products.getJSONObject(keys.next());
			if (Float.parseFloat(product.getString("amount")) == Float.parseFloat(amount)) return product;
		}
		return null;
	}

	/** A game role of the forum: the rankings, follows and profiles are of these. */
	public static class Role {
		public String userid = "";
		public String roleId = "";
		public String roleName = "";
		public String serverId = "";
		public String serverName = "";
		public String level = "1";
		public String career = "";
		public int power;
		public int gold;
		public String avatar = "http://pre.api.alpha-sdk.example/files/avatar.png";

		public String key() {
			return serverId + "|" + userid + "|" + roleId;
		}
	}

	/** The forum's roles, as a run adds them; a role report adds the player's own. */
	public final List<Role> roles = new CopyOnWriteArrayList<Role>();

	/** Who follows whom, as role keys "follower>followed". */
	public final java.util.Set<String> follows = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/**
	 * The forum's topics, as a run adds them: TopicEntity fields, with "role" (a role key) and
	 * "relation" (follow, publish or reply) saying whose list holds each.
	 */
	public final List<JSONObject> topics = new CopyOnWriteArrayList<JSONObject>();

	/**
	 * The forum's messages, as a run adds them: MessageEntity fields, with "receiver" (a role key)
	 * and "kind" (activity or system).
	 */
	public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();

	/** The role with this key, or null. */
	public Role role(String key) {
		for (Role role : roles) {
			if (role.key().equals(key)) return role;
		}
		return null;
	}

	/** The role of the forum request's headers (the player), or the role its fields name. */
	private static String roleKey(Request request, boolean fromFields) {
		if (fromFields && !request.get("role_id").isEmpty()) {
			return request.get("server_id") + "|" + request.get("user_id") + "|" + request.get("role_id");
		}
		return request.headers.get("games-server-id") + "|" + request.headers.get("games-user-id") + "|"
				+ request.headers.get("games-role-id");
	}

	private int followers(Role role) {
		int count = 0;
		for (String follow : follows) {
			if (follow.endsWith(">" + role.key())) count++;
		}
		return count;
	}

	private List<Role> ranked(final boolean byPower) {
		List<Role> list = new ArrayList<Role>(roles);
		Collections.sort(list, new java.util.Comparator<Role>() {
			@Override
			public int compare(Role a, Role b) {
				return byPower ? b.power - a.power : b.gold - a.gold;
			}
		});
		return list;
	}

	/** Each role's rank at the last ranking answer, by "type|role key": sent as its previous rank. */
	private final Map<String, Integer> lastRanks = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	/** The rank note that the ranking answers carry, as a run sets it. */
	public volatile String rankNoteSubject = "How the ranking works";
	public volatile String rankNoteContent = "Ranked <b>daily</b>.";

	private int previousRank(String type, Role role, int rank) {
		Integer last = lastRanks.get(type + "|" + role.key());
		return last == null ? rank : last;
	}

	/** A role as a row of the rankings and follow lists, seen by the viewer. */
	private JSONObject rankEntity(Role role, String viewer) throws Exception {
		int powerRank = ranked(true).indexOf(role) + 1;
		int goldRank = ranked(false).indexOf(role) + 1;
		return new JSONObject().put("user_id", role.userid).put("role_id", role.roleId).put("role_name", role.roleName)
				.put("server_id", role.serverId).put("server_name", role.serverName).put("level", role.level)
				.put("career", role.career).put("avatar", role.avatar).put("follows", followers(role))
				.put("is_follow", follows.contains(viewer + ">" + role.key()))
				.put("type_1_rank", powerRank).put("type_1_prev_rank", previousRank("1", role, powerRank)).put("type_1_value", role.power)
				.put("type_2_rank", goldRank).put("type_2_prev_rank", previousRank("2", role, goldRank)).put("type_2_value", role.gold);
	}

	/** The page that "current" (from 1) and "per_page" ask for, with the total. */
	private static JSONObject page(List<JSONObject> all, Request request) throws Exception {
		int perPage = Math.max(1, Integer.parseInt(request.get("per_page").isEmpty() ? "10" : request.get("per_page")));
		int from = (Math.max(1, Integer.parseInt(request.get("current").isEmpty() ? "1" : request.get("current"))) - 1) * perPage;
		JSONArray data = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + perPage); i++) {
			data.put(all.get(i));
		}
		return new JSONObject().put("data", data).put("total", all.size());
	}

	private List<JSONObject> followedRoles(String key) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Role role : roles) {
			if (follows.contains(key + ">" + role.key())) list.add(rankEntity(role, key));
		}
		return list;
	}

	private List<JSONObject> topicsOf(String key, String relation) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject topic : topics) {
			if (topic.optString("role").equals(key) && topic.optString("relation").equals(relation)) list.add(topic);
		}
		return list;
	}

	private List<JSONObject> messagesOf(String key, String kind) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject message : messages) {
			if (message.optString("receiver").equals(key) && message.optString("kind").equals(kind)) list.add(message);
		}
		return list;
	}

	/** The forum API of the forum api host. */
	private void addForumRoutes() {
		for (final String path : new String[] { "/rank/fighting", "/rank/money" }) {
			routes.put(path, new Route() {
				@Override
				public JSONObject answer(Request request) throws Exception {
					String viewer = roleKey(request, false);
					String type = path.equals("/rank/fighting") ? "1" : "2";
					List<JSONObject> rows = new ArrayList<JSONObject>();
					int me = 0;
					for (Role role : ranked(type.equals("1"))) {
						JSONObject row = rankEntity(role, viewer);
						row.put("rank", rows.size() + 1).put("value", type.equals("1") ? role.power : role.gold);
						if (role.key().equals(viewer)) me = rows.size() + 1;
						rows.add(row);
						lastRanks.put(type + "|" + role.key(), rows.size());
					}
					return ok(page(rows, request).put("me", me)
							.put("message", new JSONObject().put("subject", rankNoteSubject).put("content", rankNoteContent)));
				}
			});
		}
		Route follow = new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				String followed = request.get("following_server_id") + "|" + request.get("following_user_id") + "|"
						+ request.get("following_role_id");
				if (role(followed) == null) return fail("No such role").put("code", 404);
				if (request.path.endsWith("create")) {
					follows.add(roleKey(request, false) + ">" + followed);
				} else {
					follows.remove(roleKey(request, false) + ">" + followed);
				}
				return ok(new JSONObject());
			}
		};
		routes.put("/user/role_follow_create", follow);
		routes.put("/user/role_follow_cancel", follow);
		routes.put("/follow/all", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				String viewer = roleKey(request, false);
				String key = roleKey(request, true);
				Role role = role(key);
				if (role == null) return fail("No such role").put("code", 404);
				JSONObject detail = rankEntity(role, viewer).put("power", role.power).put("gold", role.gold);
				List<JSONObject> ranks = followedRoles(key);
				List<JSONObject> followed = topicsOf(key, "follow");
				List<JSONObject> mine = messagesOf(key, "activity");
				return ok(new JSONObject().put("detail", detail)
						.put("rank", new JSONObject().put("total", ranks.size()).put("data", new JSONArray(ranks)))
						.put("topic", new JSONObject().put("total", followed.size()).put("data", new JSONArray(followed)))
						.put("message", new JSONObject().put("total", mine.size()).put("data", new JSONArray(mine))));
			}
		});
		routes.put("/follow/rank", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(page(followedRoles(roleKey(request, true)), request));
			}
		});
		for (final String[] list : new String[][] { { "/follow/topic", "follow" }, { "/topic/publish", "publish" },
				{ "/topic/reply", "reply" } }) {
			routes.put(list[0], new Route() {
				@Override
				public JSONObject answer(Request request) throws Exception {
					return ok(page(topicsOf(roleKey(request, true), list[1]), request));
				}
			});
		}
		for (final String[] list : new String[][] { { "/message/activity", "activity" }, { "/message/system", "system" } }) {
			routes.put(list[0], new Route() {
				@Override
				public JSONObject answer(Request request) throws Exception {
					List<JSONObject> all = messagesOf(roleKey(request, false), list[1]);
					int unread = 0;
					for (JSONObject message : all) {
						if (message.optInt("is_read") == 0) unread++;
					}
					return ok(page(all, request).put("unread", unread));
				}
			});
		}
		routes.put("/message/delete", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				JSONArray ids = new JSONArray(request.get("id"));
				int deleted = 0;
				for (JSONObject message : messages) {
					for (int i = 0; i < ids.length(); i++) {
						if (message.optInt("id") == ids.getInt(i) && message.optString("receiver").equals(roleKey(request, false))) {
							messages.remove(message);
							deleted++;
						}
					}
				}
				return ok(deleted);
			}
		});
		routes.put("/message/activity_set_read", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				for (JSONObject message : messages) {
					if (String.valueOf(message.optInt("id")).equals(request.get("id"))) message.put("is_read", 1);
				}
				return ok(new JSONObject());
			}
		});
	}

	/** Paths whose next request fails (status 0, code 500), as a run sets them. */
	public final java.util.Set<String> failOnce = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** The files that the uploads brought, by the path they are served at. */
	public final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	/** The forum's flag of a forum page URL: the MD5 of its values in key order and the forum key. */
	private static String forumFlag(Map<String, String> query) {
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(query).entrySet()) {
			if (!entry.getKey().equals("flag")) values.append(entry.getValue().trim());
		}
		return md5(values + FORUM_KEY);
	}

	static final String FORUM_KEY = "FORUM_KEY_PLACEHOLDER";

	/** Keeps an uploaded file and serves it; its URL is the answer's data. */
	private JSONObject keepUpload(Request request, String host) throws Exception {
		String path = request.params.get("file");
		if (path == null) return fail("No file").put("code", 400);
		String served = "/files/uploads/" + (uploads.size() + 1);
		byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
		uploads.put(served, bytes);
		servedFiles.put(served, bytes);
		return ok("http://" + host + served);
	}

	/** The upload paths (forum images, avatars, service images) and the forum and service pages. */
	private void addUploadRoutes() {
		Route upload = new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return keepUpload(request, request.host);
			}
		};
		routes.put("/user/upload", upload);
		routes.put("/user/avatar", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				JSONObject answer = keepUpload(request, request.host);
				Role role = role(roleKey(request, false));
				if (role != null && answer.optInt("status") == 1) role.avatar = answer.getString("data");
				return answer;
			}
		});
		routes.put("/api/upload", upload);
		servedFiles.put("/", ("<html><body>Stand-in forum<button onclick=\"bralaRoServices.pickImage()\">Image</button>"
				+ "<button onclick=\"bralaRoGo.home()\">Home</button></body></html>").getBytes());
		servedFiles.put("/api/login", ("<html><body>Stand-in customer service"
				+ "<button onclick=\"bralaRoServices.pickImage()\">Image</button></body></html>").getBytes());
	}

	/** The channel and order paths: orders on the pay host, pay pages, coin payouts. */
	private void addOrderRoutes() {
		routes.put("/pay/channelsByIp", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(byChannelId(channels.get("US"), false));
			}
		});
		routes.put("/pay/channelsByCountry", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(byChannelId(channels.get(request.get("country")), false));
			}
		});
		routes.put("/pay/channelsHot", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				JSONObject hot = new JSONObject();
				for (JSONArray list : channels.values()) {
					JSONObject some = byChannelId(list, true);
					for (java.util.Iterator<String> keys = some.keys(); keys.hasNext();) {
						String id = keys.next();
						hot.put(id, some.get(id));
					}
				}
				return ok(hot);
			}
		});
		routes.put("/pay/channel", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				for (JSONArray list : channels.values()) {
					JSONObject found = byChannelId(list, false).optJSONObject(request.get("channelId"));
					if (found != null) return ok(found);
				}
				return fail("No such channel");
			}
		});
		routes.put("/coins/payoutTopupPresent", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(new JSONObject().put("topup", topupRates).put("payout", payoutRates));
			}
		});
		routes.put("/pay/countries", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				JSONArray list = new JSONArray();
				for (String code : new java.util.TreeSet<String>(channels.keySet())) {
					list.put(new JSONObject().put("code", code).put("name", countryNames.get(code)));
				}
				return ok(list);
			}
		});
		routes.put("/order/getId", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				if (accounts.get(request.get("account")) == null) return new JSONObject().put("code", 0).put("data", "No such account");
				String orderId = "order-" + (orders.size() + 1);
				orders.put(orderId, new java.util.concurrent.ConcurrentHashMap<String, String>(request.params));
				return new JSONObject().put("code", 1).put("orderId", orderId);
			}
		});
		Route transaction = new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Map<String, String> order = orders.get(request.get("orderId"));
				if (order == null) return new JSONObject().put("status", 0).put("data", "No such order");
				order.put("channelId", request.get("channelId"));
				order.put("paidBy", request.path);
				return ok("http://pre.api.alpha-sdk.example/standin/paypage?order=" + request.get("orderId"));
			}
		};
		routes.put("/transaction/create", transaction);
		routes.put("/transaction/coins", transaction);
		servedFiles.put("/standin/paypage", ("<html><body>Stand-in pay page"
				+ "<button onclick=\"vsgmWebPayFinish.finish(true)\">Pay</button>"
				+ "<button onclick=\"vsgmWebPayClose.close()\">Close</button></body></html>").getBytes());
		routes.put("/coins/payout", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				Account account = accounts.get(request.get("account"));
				Map<String, String> order = orders.get(request.get("orderId"));
				JSONObject product = productByAmount(request.get("amount"));
				if (account == null || order == null || product == null) return fail("No such account, order or product");
				int price = product.getInt("coins_quantity");
				if (account.coins < price) return fail("Not enough coins").put("code", 8101);
				account.coins -= price;
				order.put("paidBy", request.path);
				return ok(new JSONObject().put("account", account.userid).put("funds", account.coins));
			}
		});
		routes.put("/googlePlay/pay", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				if (accounts.get(request.get("account")) == null || request.get("purchase_token").isEmpty()) {
					return fail("The purchase is not valid");
				}
				playPurchases.add(request.get("purchase_token"));
				return ok(new JSONObject());
			}
		});
	}

	/** The coins that /coins/freeGet gives once per account and message. */
	public static final int FREE_COINS = 10;

	private final Map<String, String> guestDevices = new java.util.concurrent.ConcurrentHashMap<String, String>();
	/** The SDK config that /user/getUrls gives (the community with all its pages); a run may change it. */
	public final JSONObject config = new JSONObject(java.util.Collections.singletonMap("topic_type", 1));

	/** Keeps every connection as long as its client does, whatever timeout is asked: a push socket may be quiet for long. */
	@Override
	public void start(int timeout, boolean daemon) throws IOException {
		super.start(0, daemon);
	}

	public StandInServer(int port) {
		super("127.0.0.1", port);
		routes.put("/splash/level", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(new JSONArray(levelMessages));
			}
		});
		addAccountRoutes();
		addCoinRoutes();
		addPayRoutes();
		addOrderRoutes();
		addForumRoutes();
		addUploadRoutes();
		routes.put("/splash/roll", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(new JSONArray(scrollAds));
			}
		});
		routes.put("/splash/popup", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				JSONArray answer = new JSONArray();
				for (JSONObject popup : popups) {
					if (popup.optString("popup_type").equals(request.get("popupType"))) answer.put(popup);
				}
				return ok(answer);
			}
		});
		routes.put("/splash", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(new JSONArray(splashes));
			}
		});
		// Resource-download progress: kept as a request, nothing to answer.
		routes.put("/cdn/index", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				return ok(new JSONObject());
			}
		});
		routes.put("/standin/push", new Route() {
			@Override
			public JSONObject answer(Request request) throws Exception {
				int sent = push(Integer.parseInt(request.get("a")), new JSONObject(request.get("d")));
				return ok(sent);
			}
		});
	}

	/** Every request handled so far, oldest first. */
	public List<Request> requests() {
		return Collections.unmodifiableList(requests);
	}

	/** The requests handled on this path. */
	public List<Request> requests(String path) {
		List<Request> list = new ArrayList<Request>();
		for (Request request : requests) {
			if (request.path.equals(path)) list.add(request);
		}
		return list;
	}

	/** Every push frame received from the clients, oldest first. */
	public List<JSONObject> frames() {
		return Collections.unmodifiableList(frames);
	}

	/** The number of push clients connected now. */
	public int connectedClients() {
		return sockets.size();
	}

	/**
	 * Sends a frame of this action to every connected client; the data gets a fresh task_id when it
	 * has none. Returns the number of clients it reached.
	 */
	public int push(int action, JSONObject data) throws Exception {
		if (!data.has("task_id")) data.put("task_id", "task-" + (nextTaskId++));
		JSONObject frame = new JSONObject().put("m", md5(System.nanoTime() + "")).put("a", action).put("d", data);
		int sent = 0;
		for (PushSocket socket : sockets) {
			try {
				socket.send(frame.toString());
				sent++;
			} catch (IOException e) {
				sockets.remove(socket);
			}
		}
		return sent;
	}

	/** Closes every push connection, as a server restart would. */
	public void dropClients() throws IOException {
		for (PushSocket socket : sockets) {
			socket.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "stand-in restart", false);
		}
		sockets.clear();
	}

	@Override
	protected Response serveHttp(IHTTPSession session) {
		try {
			Map<String, String> files = new HashMap<String, String>();
			if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
				session.parseBody(files);
			}
			Map<String, String> params = new TreeMap<String, String>();
			for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
				params.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
			}
			params.putAll(files);
			String host = session.getHeaders().get("host");
			Request request = new Request(host == null ? "" : host, session.getUri(), params, session.getHeaders());
			byte[] file = servedFiles.get(request.path);
			if (file != null && request.host.contains(".m.forum.") && !forumFlag(params).equals(params.get("flag"))) {
				return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "bad flag");
			}
			if (file != null) {
				return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new java.io.ByteArrayInputStream(file),
						file.length);
			}
			Route route = routes.get(request.path);
			if (route == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such path: " + request.path);
			}
			requests.add(request);
			JSONObject answer = failOnce.remove(request.path) ? fail("Try again").put("code", 500)
					: signatureValid(request) ? route.answer(request) : fail("bad signature");
			return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
		}
	}

	/**
	 * A request signed under "signature" (or "flag", on the login host) must carry the client's
	 * signature: the MD5 of the values in key order and the key. The dynamic token has its own.
	 */
	private static boolean signatureValid(Request request) {
		String name = request.params.containsKey("signature") ? "signature" : "flag";
		String signature = request.params.get(name);
		if (signature == null || request.path.equals("/user/dynamicToken")) return true;
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : request.params.entrySet()) {
			if (!entry.getKey().equals(name)) text.append(entry.getValue());
		}
		String key = request.host.contains("login.") ? LOGIN_KEY : PAY_KEY;
		return signature.equals(md5(text + key));
	}

	static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("status", 1).put("data", data);
	}

	static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("status", 0).put("msg", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		return new PushSocket(handshake);
	}

	/**
	 * One push client. It is told the heartbeat settings and the server time when it connects;
	 * each request frame it sends (below 20000) is answered with a frame that carries the same "m"
	 * and "a".
	 */
	private class PushSocket extends WebSocket {
		PushSocket(IHTTPSession handshake) {
			super(handshake);
		}

		@Override
		protected void onOpen() {
			sockets.add(this);
			try {
				JSONObject settings = new JSONObject().put("heartbeat", 30000).put("reconnect_min", 1000)
						.put("reconnect_max", 3000).put("server_time", System.currentTimeMillis() / 1000)
						.put("task_id", "task-" + (nextTaskId++));
				send(new JSONObject().put("m", md5("settings" + System.nanoTime())).put("a", 20001).put("d", settings).toString());
			} catch (Exception e) {
				sockets.remove(this);
			}
		}

		@Override
		protected void onMessage(WebSocketFrame message) {
			try {
				JSONObject frame = new JSONObject(message.getTextPayload());
				frame.put("headers", new JSONObject(getHandshakeRequest().getHeaders()));
				frames.add(frame);
				// Acknowledgements (2xxxx) are answers themselves; only requests get an answer.
				if (frame.getInt("a") >= 20000) return;
				JSONObject reply = new JSONObject().put("m", frame.getString("m")).put("a", frame.getInt("a"))
						.put("d", new JSONObject().put("server_time", System.currentTimeMillis() / 1000));
				send(reply.toString());
			} catch (Exception e) {
				// A frame that is not JSON gets no answer.
			}
		}

		@Override
		protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
			sockets.remove(this);
		}

		@Override
		protected void onPong(WebSocketFrame pong) {
		}

		@Override
		protected void onException(IOException exception) {
			sockets.remove(this);
		}
	}
}
