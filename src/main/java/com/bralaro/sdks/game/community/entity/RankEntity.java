/*
 * Holds one leaderboard row parsed from JSON, with current and previous rank and value for two
 * ranking types, and serves as a ChangeContainer item. Its change key joins user, server and role.
 * equals compares that key and also the avatar, while hashCode uses only the key. So two rows for
 * the same role with different avatars are unequal but still share a hash.
 */
package com.bralaro.sdks.game.community.entity;

import com.bralaro.sdks.game.community.ChangeContainer;

import org.json.JSONObject;

public class RankEntity implements ChangeContainer.ChangeCheckAble{

	public String user_id;
	public String role_id;
	public String role_name;
	public String server_id;
	public String server_name;
	public int value;
	public String level;
	public boolean is_follow;
	public int follows;
	public String career;
	public int rank;
	
	public int type_1_rank;
	public int type_1_value;
	public int type_2_rank;
	public int type_2_value;
	public int type_1_prev_rank;
	public int type_1_prev_value;
	public int type_2_prev_rank;
	public int type_2_prev_value;
	
	
	/**
	 * Starts as an empty string so a mock or hand-built row can pass through equals, which calls
	 * avatar.equals, without a null avatar; fromJson overwrites it.
	 */
	public String avatar="";
	
	public static RankEntity fromJson(JSONObject entityObject) {
		
		RankEntity entity = new RankEntity();
		entity.user_id = entityObject.optString("user_id");
		entity.role_id = entityObject.optString("role_id");
		entity.role_name = entityObject.optString("role_name");
		entity.server_id = entityObject.optString("server_id");
		entity.server_name = entityObject.optString("server_name");
		entity.value = entityObject.optInt("value");
		entity.level = entityObject.optString("level");
		entity.is_follow = entityObject.optBoolean("is_follow");
		entity.follows = entityObject.optInt("follows");
		entity.career = entityObject.optString("career");
		entity.rank = entityObject.optInt("rank");
		
		entity.type_1_rank = entityObject.optInt("type_1_rank");
		entity.type_1_value = entityObject.optInt("type_1_value");
		entity.type_2_rank = entityObject.optInt("type_2_rank");
		entity.type_2_value = entityObject.optInt("type_2_value");
		entity.type_1_prev_rank = entityObject.optInt("type_1_prev_rank");
		entity.type_1_prev_value = entityObject.optInt("type_1_prev_value");
		entity.type_2_prev_rank = entityObject.optInt("type_2_prev_rank");
		entity.type_2_prev_value = entityObject.optInt("type_2_prev_value");
		entity.avatar = entityObject.optString("avatar");
		
		return entity;
	}
	
	/**
	 * Builds a bare row that holds only the three identity parts, enough to produce the same
	 * change key as a real row; every other field stays at its default.
	 */
	public static RankEntity mock(String userId,String roleId,String serverId) {
		RankEntity r = new RankEntity();
		r.user_id=userId;
		r.server_id=serverId;
		r.role_id=roleId;
		return r;
	}
	
	@Override
	public String getChangeCheckKey() {
		// Example: user "7", server "3", role "12" gives "7|3|12"; a null part is written as
		// "null" by string concatenation.
		return user_id+"|"+server_id+"|"+role_id;
	}
	@Override
	public boolean equals(Object o) {
		if(o==null || !( o instanceof  RankEntity))
		{
			return false;
		}else
		{
			RankEntity other=(RankEntity) o;
			// Both the key and the avatar must match, so the same role with a new avatar counts as
			// a different entity.
			return other.getChangeCheckKey().equals(getChangeCheckKey()) && this.avatar.equals(other.avatar) ;
		}
	}

	@Override
	public int hashCode() {
		// Only the key is hashed, not avatar, so any two objects that equals accepts are
		// guaranteed the same hash.
		return getChangeCheckKey().hashCode();
	}
		
}
