/*
 * Releases the drawables held by views so their memory can be reclaimed. It detaches each
 * drawable's callback and clears backgrounds and ImageView images. One overload takes a single
 * view and one takes an array. A third walks an Activity's own declared fields by reflection and
 * clears each one holding a View. Every overload then requests garbage collection.
 */
package com.teldelix.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class VpAux {


	public static void destroyView(View view) {
		if (view != null) {
			Drawable drawable = view.getBackground();
			if (drawable != null) {
				// Detaching the callback stops the drawable from referencing the view.
				drawable.setCallback(null);
				view.destroyDrawingCache();
				view.setBackgroundResource(0);
				// setBackground only exists from API 16, so older releases use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16) {
					view.setBackgroundDrawable(null);
				} else {
					view.setBackground(null);
				}
			}
			if (view instanceof ImageView) {
				drawable = ((ImageView) view).getDrawable();
				if (drawable != null) {
					drawable.setCallback(null);
					((ImageView) view).setImageResource(0);
					((ImageView) view).setImageDrawable(null);
				}
			}
			System.gc();
		}
	}

	public static void destroyView(View[] views) {
		if (views != null && views.length != 0) {
			for (View view : views) {
				destroyView(view);
			}
			System.gc();
		}
	}

	public static void destroyView(Activity activity) {
		// getDeclaredFields returns only this class's own fields, not inherited ones, so views
		// held by a superclass are not reached.
		Field[] fl = activity.getClass().getDeclaredFields();
		for (Field field : fl) {
			try {
				// Needed to read private fields. A field that cannot be read is logged and
				// skipped, and the loop continues.
				field.setAccessible(true);
				Object obj = field.get(activity);
				if (obj instanceof View) {
					destroyView((View) obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}

}
