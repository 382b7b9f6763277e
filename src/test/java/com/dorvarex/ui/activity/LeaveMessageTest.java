/*
 * Tests LeaveMessagesActivity and LeaveMessageRecordActivity against the test backend, each
 * starting with BookingTest.guestToken(). The send helpers fill the three form fields and tap
 * right_btn, and a successful send finishes the form. The tests cover a message listed and
 * reopened, an empty message refused, a send to a closed port that keeps the form open, and a
 * photo that goes only with the message it was taken for. The record list is read back through its
 * adapter.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.net.ServerSocket;

/** Leaving a message and listing the messages left, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeaveMessageTest {

	/**
	 * Builds a fresh form each call, so no text or photo carries over from an earlier send.
	 */
	private static LeaveMessagesActivity send(String content, String realname, String contact) {
		return send(Robolectric.buildActivity(LeaveMessagesActivity.class).setup().get(), content, realname, contact);
	}

	/**
	 * Returns the form so callers can wait on isFinishing, which is how a successful send shows.
	 */
	private static LeaveMessagesActivity send(LeaveMessagesActivity form, String content, String realname, String contact) {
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
		// Waits for exactly one record, then builds row 0 straight from the adapter, which needs
		// no layout.
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("请问周末开门吗？", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lm_content))
				.getText().toString());
		// Tapping a record reopens LeaveMessagesActivity with the record parcelled under
		// BUNDLE_NAME.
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
		// The empty-content check shows its toast right away, so no wait is needed.
		send("", "王五", "13900000000");
		assertEquals("留言未填写！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMessageThatCannotBeSentKeepsTheForm() throws Exception {
		BookingTest.guestToken();
		String kept = System.getProperty("backend.url");
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so requests to it fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			LeaveMessagesActivity form = send("请问周末开门吗？", "王五", "13900000000");
			// Any toast ends the wait; it must be the network-error one, and the form must stay
			// open.
			Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
			assertFalse(form.isFinishing());
		} finally {
			// Restored in finally so later tests reach the backend again.
			System.setProperty("backend.url", kept);
		}
	}

	@Test
	public void aPhotoGoesOnlyWithTheMessageItWasTakenFor() throws Exception {
		BookingTest.guestToken();
		LeaveMessagesActivity form = Robolectric.buildActivity(LeaveMessagesActivity.class).setup().get();
		// The image view opens a sheet whose first action starts the camera. Its result, a content
		// URI, makes the form start a crop, and the crop's result carries a 300 by 300 bitmap.
		form.findViewById(R.id.imageView).performClick();
		MyInfoActivityTest.sheetButton(R.id.action_first).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		send(form, "附上照片", "王五", "13900000000");
		Backend.waitFor(form::isFinishing);
		// The second message comes from a fresh form with no photo taken.
		LeaveMessagesActivity next = send("没有照片", "王五", "13900000000");
		Backend.waitFor(next::isFinishing);

		LeaveMessageRecordActivity records = Robolectric.buildActivity(LeaveMessageRecordActivity.class).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.list);
		Backend.waitFor(() -> list.getAdapter().getCount() == 2);
		// In the list's order, only the first message sent has a non-empty photo.
		assertNotEquals("", ((LeaveMessageInfo) list.getAdapter().getItem(0)).photo);
		assertEquals("", ((LeaveMessageInfo) list.getAdapter().getItem(1)).photo);
	}
}
