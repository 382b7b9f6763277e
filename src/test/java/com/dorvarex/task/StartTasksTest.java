package com.dorvarex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.CustomerInfo;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.cache.CacheCustomerInfo;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.cache.CacheMyAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/** The first tasks of the start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTasksTest {

	@Test
	public void guestTokenThenIndexThenCustomerInfoAreKept() throws Exception {
		Backend.start();
		final AtomicReference<MyAccessToken> token = new AtomicReference<MyAccessToken>();
		new TaskMyGetAccessTokenAuto(new TaskMyGetAccessTokenAuto.OnTaskGetMyAccessTokenListener() {
			@Override
			public void onTaskGetMyAccessTokenAutoListener(MyAccessToken t) {
				token.set(t);
			}
		}).execute();
		Backend.waitFor(() -> token.get() != null);
		assertEquals(token.get().access_token, new CacheMyAccessToken().getMyAccessToken().access_token);

		final AtomicReference<IndexInfo> index = new AtomicReference<IndexInfo>();
		new TaskGetIndexInfo(new TaskGetIndexInfo.OnTaskGetIndexInfoListener() {
			@Override
			public void onTaskGetIndexInfoListener(IndexInfo info) {
				index.set(info);
			}
		}).execute();
		Backend.waitFor(() -> index.get() != null);
		assertTrue(new CacheIndexInfo().getIndexInfo().main_data.size() >= 8);

		final AtomicReference<CustomerInfo> customer = new AtomicReference<CustomerInfo>();
		new TaskGetCustomerInfo(new TaskGetCustomerInfo.OnTaskGetCustomerInfoListener() {
			@Override
			public void onTaskGetCustomerInfoListener(CustomerInfo info) {
				customer.set(info);
			}
		}).execute();
		Backend.waitFor(() -> customer.get() != null);
		assertNotNull(new CacheCustomerInfo().getCustomerInfo().kf_telephone);
	}

	@Test
	public void anUnreachableBackendGivesNoToken() throws Exception {
		Backend.start();
		String kept = System.getProperty("backend.url");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("backend.url", "http://127.0.0.1:" + port);
		try {
			final AtomicReference<Boolean> called = new AtomicReference<Boolean>(false);
			final AtomicReference<MyAccessToken> token = new AtomicReference<MyAccessToken>();
			new TaskMyGetAccessTokenAuto(new TaskMyGetAccessTokenAuto.OnTaskGetMyAccessTokenListener() {
				@Override
				public void onTaskGetMyAccessTokenAutoListener(MyAccessToken t) {
					token.set(t);
					called.set(true);
				}
			}).execute();
			Backend.waitFor(called::get);
			assertNull(token.get());
			assertNull(new CacheMyAccessToken().getMyAccessToken());
		} finally {
			if (kept == null) {
				System.clearProperty("backend.url");
			} else {
				System.setProperty("backend.url", kept);
			}
		}
	}
}
