/*
 * Converts an sp size to pixels, rounded: 14.3sp at scale 2 gives 29.
 */
package com.ixrevex.utils;

import android.content.Context;

public class DensityUtils {

	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
}
