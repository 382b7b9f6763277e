package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.LeaveMessageInfo;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Leaving a message and listing the messages left, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeaveMessageTest {

	private static LeaveMessagesActivity send(String content, String realname, String contact) {
		LeaveMessagesActivity form = Robolectric.buildActivity(LeaveMessagesActivity.class).setup().get();
		((EditText) form.findViewById(R.id.content)).setText(content);
		((EditText) form.findViewById(R.id.realname)).setText(realname);
		((EditText) form.findViewById(R.id.contact)).setText(contact);
		form.findViewById(R.id.right_btn).performClick();
		return form;
	}

	@Test
	public void aMessageIsLeftThenListed() throws Exception {
		BookingTest.guestToken();
		LeaveMessagesActivity form = send("请问周末开门吗？", "王五", "13900000000");
		Backend.waitFor(form::isFinishing);
		assertEquals("留言提交成功...", ShadowToast.getTextOfLatestToast());

		LeaveMessageRecordActivity records = Robolectric.buildActivity(LeaveMessageRecordActivity.class).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.list);
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("请问周末开门吗？", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lm_content))
				.getText().toString());
		list.performItemClick(null, 0, 0);
		Intent shown = shadowOf(records).getNextStartedActivity();
		assertEquals(LeaveMessagesActivity.class.getName(), shown.getComponent().getClassName());
		LeaveMessagesActivity message = Robolectric.buildActivity(LeaveMessagesActivity.class, shown).setup().get();
		assertEquals("王五", ((EditText) message.findViewById(R.id.realname)).getText().toString());
		assertEquals("13900000000", shown.<LeaveMessageInfo>getParcelableExtra(LeaveMessagesActivity.BUNDLE_NAME).contact_info);
	}

	@Test
	public void theFormRefusesAnEmptyMessage() throws Exception {
		BookingTest.guestToken();
		send("", "王五", "13900000000");
		assertEquals("留言未填写！", ShadowToast.getTextOfLatestToast());
	}
}
