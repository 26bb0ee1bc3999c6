/*
 * Holds one community message parsed from a JSON object: sender and receiver identities split into
 * server, user and role parts, plus read state, text and template fields. fromJson copies each key
 * with org.json's opt getters, so a missing key gives 0 for numbers and an empty string for text
 * instead of throwing. isSelected is never read from JSON and starts false.
 */
package com.bralaro.sdks.game.community.entity;

import org.json.JSONObject;

public class MessageEntity {
	
	public int id;				// message id
	public String sender_server_id;
	public String sender_user_id;
	public String sender_role_id;
	public String sender_role_name;
	public String receiver_server_id;
	public String receiver_user_id;
	public String receiver_role_id;
	public String receiver_role_name;
	public long created_at;		// timestamp
	public int template_id;
	/**
	 * Stored as the int the key holds, so any value is accepted; a missing key gives 0.
	 */
	public int is_read;
	public String content;
	public String template_content;
	public int post_id;
	public String subject;
	
	/**
	 * Not filled by fromJson; it stays false until other code sets it.
	 */
	public boolean isSelected;
	
	public static MessageEntity fromJson(JSONObject entityObject) {
		MessageEntity entity = new MessageEntity();
		entity.id = entityObject.optInt("id");
		entity.sender_server_id = entityObject.optString("sender_server_id");
		entity.sender_user_id = entityObject.optString("sender_user_id");
		entity.sender_role_id = entityObject.optString("sender_role_id");
		entity.sender_role_name = entityObject.optString("sender_role_name");
		entity.receiver_server_id = entityObject.optString("receiver_server_id");
		entity.receiver_user_id = entityObject.optString("receiver_user_id");
		entity.receiver_role_id = entityObject.optString("receiver_role_id");
		entity.receiver_role_name = entityObject.optString("receiver_role_name");
		entity.created_at = entityObject.optLong("created_at");
		entity.template_id = entityObject.optInt("template_id");
		entity.is_read = entityObject.optInt("is_read");
		entity.content = entityObject.optString("content");
		entity.template_content = entityObject.optString("template_content");
		entity.post_id = entityObject.optInt("post_id");
		entity.subject = entityObject.optString("subject");
		return entity;
	}
	
	
}
