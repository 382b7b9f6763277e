/*
 * Wraps one list of TalkBg entries, null until assigned.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class TalkBgInfo
{
	public List<TalkBg> talkBg;
}
