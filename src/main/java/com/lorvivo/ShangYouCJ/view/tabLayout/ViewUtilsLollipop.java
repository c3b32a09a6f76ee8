/*
 * Gives a view an outline that follows its bounds by setting ViewOutlineProvider.BOUNDS on it.
 */
package com.lorvivo.ShangYouCJ.view.tabLayout;

import android.view.View;
import android.view.ViewOutlineProvider;

public class ViewUtilsLollipop {

	static void setBoundsViewOutlineProvider(View view) {
		view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
	}
}
