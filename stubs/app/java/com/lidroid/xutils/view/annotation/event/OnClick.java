// Stand-in for the part of xUtils 2 (com.lidroid.xutils) that the payment screens call; not served by any registry.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking one View that ViewUtils.inject binds as the click handler of the views
 * with the given ids.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	/**
	 * xUtils 2's OnClick also has a parentId element, which this stub lacks.
	 */
	int[] value();
}
