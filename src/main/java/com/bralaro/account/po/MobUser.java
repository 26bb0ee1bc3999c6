/*
 * A serializable value object holding the user fields and the role fields. Every String except
 * userid and token starts as "", and every number starts at 0. MobUserManager.toUser builds a new
 * instance from each server answer and copies the role fields over from the previous user when the
 * userid matches.
 */
package com.bralaro.account.po;

import java.io.Serializable;

/**
 * A logged-in user and the game role the game last told the SDK about.
 * The type is "0" for a guest; loginType is how the user logged in (MobUserManager.LOGIN_*).
 * The role fields are "" until the game tells the SDK its role.
 */
public class MobUser implements Serializable {
	/**
	 * Changing this value makes MobUser objects that were serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * userid and token have no initial value, so they stay null until set, unlike the other
	 * Strings.
	 */
	private String userid;
	private String token;
	/**
	 * An int defaults to 0, which equals MobUserManager.LOGIN_GUEST, so a new MobUser reads as a
	 * guest login until setLoginType is called.
	 */
	private int loginType;
	private String type = "";
	private String email = "";
	/**
	 * MobUserManager.toUser carries roleId through coinFunds over to the new user only when the
	 * previous user's userid matches the answer's. A login as a different user therefore starts
	 * with "" and 0 here.
	 */
	private String roleId = "";
	private String roleName = "";
	private String serverId = "";
	private String serverName = "";
	private String profession = "";
	/**
	 * power and gold are long, while level and coinFunds are int. Only the long fields hold values
	 * above 2147483647.
	 */
	private long power;
	private long gold;
	private int level;
	private int coinFunds;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public long getPower() {
		return power;
	}

	public void setPower(long power) {
		this.power = power;
	}

	public long getGold() {
		return gold;
	}

	public void setGold(long gold) {
		this.gold = gold;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCoinFunds() {
		return coinFunds;
	}

	public void setCoinFunds(int coinFunds) {
		this.coinFunds = coinFunds;
	}
}
