package com.core;

import android.content.Context;

/**
 * Looks the app's resources up by name.
 */
public class ResourceUtils {
	/**
	 * The id of the string resource with this name in the app's package, 0 when there is none.
	 */
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
