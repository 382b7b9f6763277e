package com.dorvarex.util.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvarex.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image resizer whose data are picture addresses: it downloads them over HTTP and decodes them
 * no bigger than the asked size.
 */
public class ImageFetcher extends ImageResizer {
	private static final int TIMEOUT = 10 * 1000;

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		byte[] bytes = downloadUrl(String.valueOf(data));
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return decodeSampledBitmapFromByteArray(bytes, mImageWidth, mImageHeight);
	}

	/** The body of the address, or null when it cannot be had. */
	public static byte[] downloadUrl(String urlString) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[Constants.BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
