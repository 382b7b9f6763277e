/*
 * Draws one dot for each item of the attached Gallery's adapter, as a FlowIndicator, and reads the
 * count again on every measure and draw. setViewFlow resets the selection to 0. onItemSelected
 * records the selected position and asks for a new layout when the count differs from the one last
 * measured. Dot radius and gap are fixed in dp and turned into pixels once, at construction.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A row of circle dots under a Gallery, one dot per item: the selected item's dot is filled
 * white, the others are pale. Set it as the Gallery's OnItemSelectedListener after setViewFlow.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int ACTIVE_COLOR = Color.WHITE;
	private static final int INACTIVE_COLOR = Color.argb(120, 255, 255, 255);

	private float radius;
	private float spacing;
	private int currentPosition = 0;
	/**
	 * -1 matches no real count, so a selection made before any measure always requests a layout.
	 */
	private int lastCount = -1;
	private Gallery viewFlow;
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 6 * density;
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(ACTIVE_COLOR);
		mPaintInactive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(INACTIVE_COLOR);
	}

	@Override
	public void setViewFlow(Gallery view) {
		viewFlow = view;
		currentPosition = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// Scrolling changes no state here and only triggers a redraw.
		invalidate();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		currentPosition = position;
		// the gallery gets its adapter after setViewFlow, so the dot count is known only now
		if (getCount() != lastCount) {
			requestLayout();
		}
		invalidate();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private int getCount() {
		if (viewFlow == null || viewFlow.getAdapter() == null) {
			return 0;
		}
		return viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		lastCount = count;
		// For example, at density 2 with no padding and five dots, radius 8 and spacing 12 give a
		// width of 80 + 48 + 1 = 129 and a height of 17.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * spacing + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// the dots are centred in the view
		float rowWidth = count * 2 * radius + (count - 1) * spacing;
		// Half the spare width goes to the left of the row; for example, a 200 px view with the
		// 128 px row of five dots starts the dots at 36.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + radius + i * (2 * radius + spacing);
			// Only the dot at currentPosition gets the active paint, so a position at or beyond
			// the count lights no dot.
			canvas.drawCircle(cx, cy, radius, i == currentPosition ? mPaintActive : mPaintInactive);
		}
	}
}
