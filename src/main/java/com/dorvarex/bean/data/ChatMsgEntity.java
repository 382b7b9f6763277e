package com.dorvarex.bean.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgEntity {
	public String name = "";
	public long date = 0;
	public long ctime = 0;
	public String uuid = "";
	public String msg = "";

	public boolean fromMe = false;
	public int type = 0;

	public String content = "";
	
	public int duration = 0;
	
	public int imageWidth = 0;
	public int imageHeight = 0;
	
	public String longitude = "";
	public String latitude = "";

	/**
	 * String fields start as a single space, not empty, overriding the field initializers above.
	 */
	public ChatMsgEntity() {
		name = " ";
		date = 0;
		duration = 0;
		ctime = 0;
		uuid = " ";
		msg = " ";
		fromMe = false;
		type = 0;
		imageWidth = 0;
		imageHeight = 0;
		content = " ";
		longitude = " ";
		latitude = " ";
	}
	
	// Parses the JSON held in msg into the typed fields
	public void format(){
		// Bad JSON or a missing key is only printed. Fields set before the failing key keep their
		// new values; the rest keep their old ones. uuid and ctime may be absent: the app's own
		// messages carry only content and type (plus the type's fields).
		try {
			JSONObject json = new JSONObject(msg);
			uuid = json.optString("uuid", uuid);
			content = json.getString("content");
			ctime = json.optLong("ctime", ctime);
			type = json.getInt("type");
			// Unknown types leave duration, image size and coordinates untouched.
			switch (type) {
			case 2: // voice
				duration = json.getInt("voice_length");
				break;
			case 1: // image
				imageWidth = json.getInt("image_width");
				imageHeight  = json.getInt("image_height");
				break;
			case 3: // location
				longitude = json.getString("longitude");
				latitude = json.getString("latitude");
				break;	
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
