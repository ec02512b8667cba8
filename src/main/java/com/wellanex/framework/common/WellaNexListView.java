package com.wellanex.framework.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that can be linked to another one, so that two columns of the same rows move
 * together.
 */
public class WellaNexListView extends ListView {
	// Shape only: filled by the waybill management issue.

	private WellaNexListView anotherView = null;

	public WellaNexListView(Context context) {
		super(context);
	}

	public WellaNexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WellaNexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAnotherView(WellaNexListView anotherView) {
		this.anotherView = anotherView;
	}

}
