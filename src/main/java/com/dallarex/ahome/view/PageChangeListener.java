/*
 * Gives ViewPager page-change callbacks a type of this package, adding no methods of its own.
 */
package com.dallarex.ahome.view;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
