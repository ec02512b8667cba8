// Stand-in for the part of xUtils 2 (com.lidroid.xutils) that the payment screens call; not served by any registry.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds the @ViewInject fields and @OnClick methods declared by an activity's own class (not its
 * superclasses). Call it after setContentView, so that findViewById finds the views.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Only this Activity overload exists here; xUtils 2's ViewUtils also has inject overloads for
	 * a View and for a separate handler object.
	 */
	public static void inject(Activity activity) {
		Class<?> cls = activity.getClass();

		for (Field field : cls.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			View view = activity.findViewById(viewInject.value());
			try {
				field.setAccessible(true);
				field.set(activity, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		for (Method method : cls.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = activity.findViewById(id);
				// A layout without this id simply gets no handler.
				if (view == null) {
					continue;
				}
				view.setOnClickListener(new MethodClickListener(activity, method));
			}
		}
	}

	/**
	 * Calls the annotated method on the activity with the clicked view.
	 */
	private static class MethodClickListener implements View.OnClickListener {
		private final Object target;
		private final Method method;

		MethodClickListener(Object target, Method method) {
			this.target = target;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(target, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
