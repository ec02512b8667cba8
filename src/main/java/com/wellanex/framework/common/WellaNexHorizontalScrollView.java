/*
 * A horizontal scroll view that pushes every change of its scroll position to up to two linked
 * views. Scrolling a linked view fires that view's own onScrollChanged, which pushes the position
 * back; the position check ends that echo after one step.
 */
package com.wellanex.framework.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that can be linked to up to two others, so that a title row and its
 * item rows scroll together: each sideways scroll is applied to the linked views too.
 */
public class WellaNexHorizontalScrollView extends HorizontalScrollView {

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

	/**
	 * Either argument may be null. Links work in one direction only, so each view in a group must
	 * be given the others.
	 */
	public void setAnotherView(WellaNexHorizontalScrollView first, WellaNexHorizontalScrollView second) {
		this.firstView = first;
		this.secondView = second;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A linked view already at this position does nothing, which ends the round trip.
		for (WellaNexHorizontalScrollView view : new WellaNexHorizontalScrollView[] { firstView, secondView }) {
			if (view != null && view.getScrollX() != l) {
				// Only the horizontal offset is copied; the linked view keeps its own vertical
				// position.
				view.scrollTo(l, view.getScrollY());
			}
		}
	}

}
