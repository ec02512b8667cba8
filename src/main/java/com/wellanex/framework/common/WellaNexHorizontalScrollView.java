package com.wellanex.framework.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that can be linked to up to two others, so that a title row and its
 * item rows scroll together.
 */
public class WellaNexHorizontalScrollView extends HorizontalScrollView {
	// Shape only: filled by the waybill management issue.

	private WellaNexHorizontalScrollView firstView = null;
	private WellaNexHorizontalScrollView secondView = null;

	public WellaNexHorizontalScrollView(Context context) {
		super(context);
	}

	public WellaNexHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WellaNexHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAnotherView(WellaNexHorizontalScrollView first, WellaNexHorizontalScrollView second) {
		this.firstView = first;
		this.secondView = second;
	}

}
