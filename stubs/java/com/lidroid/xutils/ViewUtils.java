// Stand-in for xUtils 2 (com.lidroid.xutils): ViewUtils.inject, filling @ViewInject fields from the activity's views.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	private ViewUtils() {
	}

	/** Sets each @ViewInject(id) field of the activity's class and its app superclasses to findViewById(id). */
	public static void inject(Activity activity) {
		// Fills only @ViewInject fields; xUtils also handles @ContentView and event annotations
		// like @OnClick.
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
