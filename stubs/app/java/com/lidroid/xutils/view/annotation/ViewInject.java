// Stand-in for the part of xUtils 2 (com.lidroid.xutils) that the payment screens call; not served by any registry.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewUtils.inject sets to the view with the given id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 * xUtils 2 also gives this annotation a parentId element, which this stub lacks.
	 */
	int value();
}
