/*
 * Checks the cache classes through a fresh instance for every read and write, so each assertion
 * relies on the values living outside the object that stored them. The first test stores a login
 * and a token, reads them back through new instances, then clears both. The second pins what each
 * cache returns when nothing was stored. The third shows BaseCache.getUserFlag preferring the
 * stored user's uid over the stored visitor uid.
 */
package com.dorvarex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.bean.login.LoginInfoNormal;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.bean.login.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void keptValuesOutliveTheCacheObjectUntilCleared() {
		UserLoginInfo login = new UserLoginInfo();
		login.normalInfo = new LoginInfoNormal();
		login.normalInfo.username = "zhang";
		login.normalInfo.password = "ABC";
		new CacheUserLoginInfo().setUserLoginInfo(login);
		MyAccessToken token = new MyAccessToken();
		token.access_token = "t1";
		new CacheMyAccessToken().setMyAccessToken(token);

		assertEquals("zhang", new CacheUserLoginInfo().getUserLoginInfo().normalInfo.username);
		// otherInfo was never set, so a kept login comes back with only the parts that were
		// written.
		assertNull(new CacheUserLoginInfo().getUserLoginInfo().otherInfo);
		assertEquals("t1", new CacheMyAccessToken().getMyAccessToken().access_token);

		new CacheUserLoginInfo().clearData();
		new CacheMyAccessToken().clearData();
		// After clearData the login cache still returns an object, with only normalInfo null,
		// while the token cache returns null itself.
		assertNull(new CacheUserLoginInfo().getUserLoginInfo().normalInfo);
		assertNull(new CacheMyAccessToken().getMyAccessToken());
	}

	@Test
	public void emptyCachesGiveWhatTheirCallersReadWithoutACheck() {
		// These caches return an object even when empty, so callers can read fields at once; the
		// expert and uid caches below return null instead.
		assertNotNull(new CacheUserInfo().getUserInfo());
		assertNotNull(new CacheCustomerInfo().getCustomerInfo());
		IndexInfo index = new CacheIndexInfo().getIndexInfo();
		// An empty index cache reports top_data as an empty list rather than null, main_data as
		// null and theme_style as 801.
		assertEquals(0, index.top_data.size());
		assertNull(index.main_data);
		assertEquals(801, index.theme_style);
		assertNull(new CacheExpertInfo().getExpertInfo());
		assertNull(new CacheUid().getUid());
	}

	@Test
	public void userFlagIsTheUserThenTheVisitor() {
		// With neither a visitor uid nor a user stored, the flag is the empty string, not null.
		assertEquals("", BaseCache.getUserFlag());
		new CacheUid().setUid("v42");
		assertEquals("v42", BaseCache.getUserFlag());
		UserInfo user = new UserInfo();
		user.uid = "7";
		new CacheUserInfo().setUserInfo(user);
		assertEquals("7", BaseCache.getUserFlag());
		new CacheUserInfo().clearData();
		// Clearing the user makes the flag fall back to the visitor uid, which stayed stored.
		assertEquals("v42", BaseCache.getUserFlag());
	}
}
