/*
 * Keeps the customer info under the key "customer_info"; reading never gives null, since an empty
 * CustomerInfo is returned when nothing is kept, and saving null removes the entry.
 */
package com.dorvarex.cache;

import com.dorvarex.bean.data.CustomerInfo;

public class CacheCustomerInfo extends BaseCache {

	public CacheCustomerInfo() {
		super("customer_info");
	}

	public CustomerInfo getCustomerInfo() {
		CustomerInfo value = loadBean(CustomerInfo.class);
		return value == null ? new CustomerInfo() : value;
	}

	public void setCustomerInfo(CustomerInfo value) {
		saveBean(value);
	}
}
