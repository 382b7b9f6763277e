/*
 * Wraps one list of Expert items, which stays null until assigned.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class ExpertInfo
{
	public List<Expert> expert;

}
