package com.dorvarex.share.tencent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.MyPhoto;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.ui.view.WaitDialog;
import com.lanrelix.russula.R;
import com.lib.tencent.bean.TencentUser;
import com.lib.tencent.manager.OnGetTencentUserInfoListener;
import com.lib.tencent.manager.TencentApiList;
import com.lib.tencent.manager.TencentOauthUtil;
import com.tencent.weibo.sdk.android.api.util.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 腾讯微博分享: composes a post of the article in the extras "main_data" (Main_data) and
 * "top_data" (Top_data) - its title and sub_title, share link and picture - that the user may
 * edit, and sends it through TencentApiList. The token kept by the Tencent Weibo sign-in is used
 * while it is valid; otherwise the user signs in first.
 */
public class PublishActivity extends Activity implements View.OnClickListener {
	/** Must match the callback address registered for the Tencent Weibo app. */
	private static final String REDIRECT_URL = "http://www.tencent.com/";

	private Main_data main_data;
	private Top_data top_data;
	private EditText content;
	private ImageView picture;
	/** The article's picture as downloaded; null until then or when there is none. */
	private byte[] pictureData;
	private WaitDialog waitDialog = new WaitDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tencent_publish);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			main_data = extras.getParcelable("main_data");
			top_data = extras.getParcelable("top_data");
		}
		content = (EditText) findViewById(R.id.publish_content);
		picture = (ImageView) findViewById(R.id.publish_picture);
		findViewById(R.id.publish_cancel).setOnClickListener(this);
		findViewById(R.id.publish_send).setOnClickListener(this);
		content.setText(getSharedText());
		content.setSelection(content.getText().length());
		loadPicture(getPhotoPath());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_cancel:
			finish();
			break;
		case R.id.publish_send:
			final String message = content.getText().toString().trim();
			if (message.length() == 0) {
				Toast.makeText(this, R.string.publish_tencent_empty, Toast.LENGTH_SHORT).show();
				break;
			}
			TencentUser user = getSavedUser();
			if (user != null) {
				publish(user, message);
			} else {
				new TencentOauthUtil(this, getAppKey(), getAppSecret(), REDIRECT_URL).startOauth(new OnGetTencentUserInfoListener() {
					@Override
					public void onGetUserInfo(TencentUser tencentUser) {
						publish(tencentUser, message);
					}
				});
			}
			break;
		}
	}

	/**
	 * Title and sub_title (either may be missing) and the share link, of top_data when there is
	 * one, else of main_data.
	 */
	private String getSharedText() {
		String title = null, sub_title = null, share_link = null;
		if (top_data != null) {
			title = top_data.title;
			sub_title = top_data.sub_title;
			// as on the article screens, the page is share_link_wx less its last three characters
			if (top_data.share_link_wx != null && top_data.share_link_wx.length() > 3) {
				share_link = top_data.share_link_wx.substring(0, top_data.share_link_wx.length() - 3);
			}
		}
		if (main_data != null) {
			if (title == null && sub_title == null) {
				title = main_data.title;
				sub_title = main_data.sub_title;
			}
			if (TextUtils.isEmpty(share_link)) {
				share_link = main_data.share_link;
			}
		}
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			text.append(title);
		}
		if (!TextUtils.isEmpty(sub_title) && !sub_title.equals(title)) {
			text.append(text.length() > 0 ? " " : "").append(sub_title);
		}
		if (!TextUtils.isEmpty(share_link)) {
			text.append(text.length() > 0 ? " " : "").append(share_link);
		}
		return text.toString();
	}

	/**
	 * The article's middle-size picture: top_data's photo, main_data's, then the first of each
	 * one's photos; null when there is none.
	 */
	private String getPhotoPath() {
		String path = null;
		if (top_data != null) {
			path = middleOf(top_data.photo, top_data.photos);
		}
		if (path == null && main_data != null) {
			path = middleOf(main_data.photo, main_data.photos);
		}
		return path;
	}

	private static String middleOf(MyPhoto photo, List<MyPhoto> photos) {
		if (photo != null && !TextUtils.isEmpty(photo.photo_middle)) {
			return photo.photo_middle;
		}
		if (photos != null && photos.size() > 0 && photos.get(0) != null && !TextUtils.isEmpty(photos.get(0).photo_middle)) {
			return photos.get(0).photo_middle;
		}
		return null;
	}

	/**
	 * Downloads the picture off the main thread, keeps its bytes for the post and shows it; a
	 * picture that can't be had leaves the post without one.
	 */
	private void loadPicture(final String path) {
		if (path == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(path).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					in.close();
					final byte[] data = out.toByteArray();
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap == null) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pictureData = data;
							picture.setImageBitmap(bitmap);
							picture.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Sends the post off the main thread; a success answer (ret 0) closes the screen.
	 */
	private void publish(final TencentUser user, final String message) {
		waitDialog.showDialog(this, getString(R.string.publish_tencent_sending), false);
		final byte[] pic = pictureData;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = TencentApiList.sendMessage(getAppKey(), getAppSecret(), user, message, pic);
				boolean ok = false;
				try {
					ok = response != null && new JSONObject(response).optInt("ret", -1) == 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean sent = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						waitDialog.hideDialog(PublishActivity.this);
						if (sent) {
							Toast.makeText(PublishActivity.this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(PublishActivity.this, R.string.weibosdk_demo_toast_share_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The user of the kept sign-in while its token is valid (signed in at AUTHORIZETIME for
	 * EXPIRES_IN seconds), else null.
	 */
	private TencentUser getSavedUser() {
		String access_token = Util.getSharePersistent(this, "ACCESS_TOKEN");
		if (TextUtils.isEmpty(access_token)) {
			return null;
		}
		long expires_in, authorize_time;
		try {
			expires_in = Long.parseLong(Util.getSharePersistent(this, "EXPIRES_IN"));
			authorize_time = Long.parseLong(Util.getSharePersistent(this, "AUTHORIZETIME"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (authorize_time + expires_in <= System.currentTimeMillis() / 1000) {
			return null;
		}
		TencentUser user = new TencentUser();
		user.setAccess_token(access_token);
		user.setExpires_in(expires_in);
		user.setOpen_id(Util.getSharePersistent(this, "OPEN_ID"));
		user.setOpen_key(Util.getSharePersistent(this, "OPEN_KEY"));
		return user;
	}

	private static String getAppKey() {
		return Util.getConfig().getProperty("APP_KEY");
	}

	private static String getAppSecret() {
		return Util.getConfig().getProperty("APP_KEY_SEC");
	}

	@Override
	protected void onDestroy() {
		waitDialog.hideDialog(this);
		super.onDestroy();
	}
}
