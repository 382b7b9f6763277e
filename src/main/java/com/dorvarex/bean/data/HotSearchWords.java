/*
 * Wraps one list of HotWords entries, null until assigned.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class HotSearchWords {
	public List<HotWords> wordlist;
}
