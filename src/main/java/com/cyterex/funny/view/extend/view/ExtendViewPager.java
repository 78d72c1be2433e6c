/*
 * A ViewPager subclass with just the two constructors, the second of which inflation uses when the
 * pager is declared in a layout.
 */
package com.cyterex.funny.view.extend.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the horizontal feed.
 */
public class ExtendViewPager extends ViewPager {
	public ExtendViewPager(Context context) {
		super(context);
	}

	public ExtendViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
