/*
 * Wraps one list of HotInfo items, null until assigned.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class HotSearchInfo {

	public List<HotInfo> hotinfo;
}
