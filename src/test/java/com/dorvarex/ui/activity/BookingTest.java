/*
 * Walks the booking flow through BookingEditActivity, BookingRecordActivity and
 * TalkHistoryActivity. guestToken gets a fresh token with TaskMyGetAccessTokenAuto, the form is
 * filled, its dialogs answered and the booking committed; the record list must then show one
 * booking, hand it back to the form for editing, and the history must show the edit under the same
 * record_id. A second test points backend.url at a closed port so one commit fails, then checks
 * the form stays open and that two later taps book only once. A third shows an empty phone number
 * stopping the commit with a toast and focus on that field.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.BookingRecordInfo;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.task.TaskMyGetAccessTokenAuto;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/** Booking through the form, the list of bookings and the edit of a listed one, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	/** A fresh guest token: the stand-in keeps the bookings of each token apart. */
	public static void guestToken() throws Exception {
		Backend.start();
		// The task reports through its listener, so the token passes through an AtomicReference
		// and the test waits until it is set.
		final AtomicReference<MyAccessToken> token = new AtomicReference<MyAccessToken>();
		new TaskMyGetAccessTokenAuto(new TaskMyGetAccessTokenAuto.OnTaskGetMyAccessTokenListener() {
			@Override
			public void onTaskGetMyAccessTokenAutoListener(MyAccessToken t) {
				token.set(t);
			}
		}).execute();
		Backend.waitFor(() -> token.get() != null);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the list's adapter holds exactly the given number of rows, then returns the
	 * list.
	 */
	private static ListView filledList(Activity activity, int rows) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.list);
		Backend.waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	private static Intent clickRow(ListView list, int position) {
		// The row view is built from the adapter so the click has a view even though the list was
		// never laid out; the activity the click started is then read back.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	@Test
	public void aBookingIsMadeListedAndEdited() throws Exception {
		guestToken();
		final BookingEditActivity form = Robolectric.buildActivity(BookingEditActivity.class).setup().get();
		// The experts row is enabled only once the choices have arrived, so the test waits before
		// opening its dialog.
		Backend.waitFor(() -> form.findViewById(R.id.booking_experts_container).isEnabled());
		type(form, R.id.booking_name, "张三");
		type(form, R.id.booking_phone_number, "13800000000");
		type(form, R.id.booking_department, "体检");
		form.findViewById(R.id.booking_experts_container).performClick();
		// The first item of each choice dialog is picked; the chosen expert's text is kept to
		// compare with the stored booking.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String expert = ((TextView) form.findViewById(R.id.booking_experts)).getText().toString();
		assertFalse(expert.isEmpty());
		form.findViewById(R.id.booking_district_container).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		form.findViewById(R.id.booking_datetime_container).performClick();
		// The positive button accepts the date and time the dialog opens with.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		form.findViewById(R.id.right_btn).performClick();
		// A successful commit finishes the form, which is the sign that the booking was saved.
		Backend.waitFor(form::isFinishing);

		BookingRecordActivity records = Robolectric.buildActivity(BookingRecordActivity.class).setup().get();
		ListView list = filledList(records, 1);
		assertEquals("张三", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.realname)).getText()
				.toString());
		Intent edit = clickRow(list, 0);
		assertEquals(BookingEditActivity.class.getName(), edit.getComponent().getClassName());
		BookingRecordInfo rec = edit.getParcelableExtra(BookingRecordActivity.BUNDLE_NAME);
		assertEquals(expert, rec.medical_doctor);
		// The first district item is expected to be 东城区.
		assertEquals("东城区", rec.address);

		// Opened with the record's intent, the form is filled from the record, as the phone number
		// shows.
		final BookingEditActivity editing = Robolectric.buildActivity(BookingEditActivity.class, edit).setup().get();
		assertEquals("13800000000", ((EditText) editing.findViewById(R.id.booking_phone_number)).getText().toString());
		type(editing, R.id.booking_department, "复诊");
		editing.findViewById(R.id.right_btn).performClick();
		Backend.waitFor(editing::isFinishing);

		TalkHistoryActivity history = Robolectric.buildActivity(TalkHistoryActivity.class).setup().get();
		list = filledList(history, 1);
		assertEquals("复诊", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.realname)).getText()
				.toString());
		rec = clickRow(list, 0).getParcelableExtra(TalkHistoryActivity.BUNDLE_NAME);
		// The history row carries the same record_id, so the edit changed the booking rather than
		// adding another.
		assertEquals(edit.<BookingRecordInfo>getParcelableExtra(BookingRecordActivity.BUNDLE_NAME).record_id, rec.record_id);
	}

	/** A finger's tap, which a view that is not enabled does not take. */
	private static void tap(View view) {
		// Both events share one time and the point (1,1) inside the view; idling the looper runs
		// the click that follows the UP event.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFailedBookingKeepsTheFormAndASecondTapBooksNothingMore() throws Exception {
		guestToken();
		final BookingEditActivity form = Robolectric.buildActivity(BookingEditActivity.class).setup().get();
		type(form, R.id.booking_name, "王五");
		type(form, R.id.booking_phone_number, "13700000000");
		type(form, R.id.booking_department, "体检");
		View commit = form.findViewById(R.id.right_btn);
		// The current address is saved so the finally block restores it for the later taps and
		// tests.
		String kept = System.getProperty("backend.url");
		// A socket opened on port 0 and closed again leaves a free local port with nothing
		// listening, so the commit's request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			tap(commit);
			Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
			// After the network error the form stays open with what was typed.
			assertFalse(form.isFinishing());
		} finally {
			System.setProperty("backend.url", kept);
		}

		// Two taps in a row: the single booking asserted below requires the second tap not to book
		// again.
		tap(commit);
		tap(commit);
		Backend.waitFor(form::isFinishing);
		BookingRecordActivity records = Robolectric.buildActivity(BookingRecordActivity.class).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.list);
		Backend.waitFor(() -> list.getAdapter().getCount() > 0);
		// Exactly one booking is listed; the failed attempt added none.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void anEmptyRequiredFieldKeepsTheFormOpen() throws Exception {
		Backend.start();
		BookingEditActivity form = Robolectric.buildActivity(BookingEditActivity.class).setup().get();
		type(form, R.id.booking_name, "李四");
		type(form, R.id.booking_department, "体检");
		form.findViewById(R.id.right_btn).performClick();
		// The commit stops at the first empty required field, the phone number, and puts the focus
		// there.
		assertEquals("您的联系方式未填写！", ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.booking_phone_number).hasFocus());
		assertFalse(form.isFinishing());
	}
}
