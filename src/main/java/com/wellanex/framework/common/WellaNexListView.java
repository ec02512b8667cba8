/*
 * A list view that replays every touch it receives on a linked list, so dragging either list moves
 * both when each is linked to the other. A flag on the receiving list marks a replayed touch,
 * which stops the two lists from passing it back and forth without end.
 */
package com.wellanex.framework.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that can be linked to another one, so that two columns of the same rows move
 * together: every touch on this list is handed on to the linked one as well.
 */
public class WellaNexListView extends ListView {

	private WellaNexListView anotherView = null;

	// True while a touch handed on from the linked list is being handled, so it is not handed back.
	private boolean isLinkedTouch = false;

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

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This list handles the touch first, and its own result is returned whatever the linked
		// list does.
		boolean result = super.onTouchEvent(ev);
		if (anotherView != null && !isLinkedTouch) {
			// The linked list gets its own copy, never the caller's event; the copy is recycled
			// once it has been handled.
			MotionEvent copy = MotionEvent.obtain(ev);
			anotherView.isLinkedTouch = true;
			try {
				anotherView.onTouchEvent(copy);
			} finally {
				// Cleared in finally so that an exception in the linked list cannot leave it
				// unable to pass on its own later touches.
				anotherView.isLinkedTouch = false;
				copy.recycle();
			}
		}
		return result;
	}

}
