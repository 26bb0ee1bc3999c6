/*
 * Holds one community topic parsed from JSON: its text, like, follow and reply counters, and two
 * timestamps. fromJson reads each key with opt getters, so a missing number becomes 0 rather than
 * throwing.
 */
package com.bralaro.sdks.game.community.entity;

import org.json.JSONObject;

public class TopicEntity {
	
	public long followed_at;	// follow time
	public int id;
	public String subject;
	public String content;
	public int likes;
	public int follows;
	public int replies;
	public long created_at;		// timestamp
	
	public static TopicEntity fromJson(JSONObject entityObject) {
		TopicEntity entity = new TopicEntity();
		entity.followed_at = entityObject.optLong("followed_at");
		entity.id = entityObject.optInt("id");
		entity.subject = entityObject.optString("subject");
		entity.content = entityObject.optString("content");
		entity.likes = entityObject.optInt("likes");
		entity.follows = entityObject.optInt("follows");
		entity.replies = entityObject.optInt("replies");
		entity.created_at = entityObject.optLong("created_at");
		return entity;
	}
}
