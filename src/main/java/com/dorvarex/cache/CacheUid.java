package com.dorvarex.cache;

/** The chat's visitor id; null until the backend gave one. */
public class CacheUid extends BaseCache {

	public CacheUid() {
		super("uid");
	}

	public String getUid() {
		return loadString();
	}

	public void setUid(String uid) {
		saveString(uid);
	}
}
