/*
 * Shows one picture of a pager. The number given to newInstance travels in the fragment's
 * arguments and is read back in onCreate. Once the activity exists, that activity's image worker
 * loads the picture into the inflated ImageView. The hosting pager calls cancelWork when it drops
 * the page, which stops any load still under way for that view.
 */
package com.dorvarex.ui.bitmapfun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvarex.util.bitmapfun.ImageWorker;
import com.lanrelix.russula.R;

/**
 * One page of the picture pagers (ArticlePhotoViewActivity, ImageDetailActivity): shows picture
 * number n of the hosting activity's image worker. A tap on it goes to the activity when that
 * listens for clicks.
 */
public class ArticlePhotoViewFragment extends Fragment {
	/**
	 * Key of the picture number in the arguments bundle; the number is kept there so the fragment
	 * can be recreated from its arguments alone.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";
	private int mImageNum;
	private ImageView mImageView;
	private ImageWorker mImageWorker;

	public static ArticlePhotoViewFragment newInstance(int imageNum) {
		ArticlePhotoViewFragment f = new ArticlePhotoViewFragment();
		Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);
		return f;
	}

	public ArticlePhotoViewFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the number is -1, which onActivityCreated treats as nothing to load.
		mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only these two hosts supply a worker; under any other activity mImageWorker stays null
		// and no picture is loaded.
		if (getActivity() instanceof ArticlePhotoViewActivity) {
			mImageWorker = ((ArticlePhotoViewActivity) getActivity()).getImageWorker();
		} else if (getActivity() instanceof ImageDetailActivity) {
			mImageWorker = ((ImageDetailActivity) getActivity()).getImageWorker();
		}
		if (mImageWorker != null && mImageNum >= 0) {
			mImageWorker.loadImage(mImageNum, mImageView);
		}
		// The activity itself is the listener, so under ImageDetailActivity a tap on the picture
		// reaches its onClick.
		if (getActivity() instanceof View.OnClickListener) {
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	/** Stops loading this page's picture and lets its view go. */
	public void cancelWork() {
		// Null before onCreateView and after an earlier cancelWork, so a second call does nothing.
		if (mImageView != null) {
			ImageWorker.cancelWork(mImageView);
			mImageView.setImageDrawable(null);
			mImageView = null;
		}
	}
}
