/*
 * Wraps one list of BookingRecordInfo entries; the list is null until assigned.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class BookingRecords{
	public List<BookingRecordInfo> recList;
}
