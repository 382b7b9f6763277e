/*
 * Wraps one list of LeaveMessageInfo entries, null until assigned.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class LeaveMessageRecords
{
	public List<LeaveMessageInfo> recList;
}
