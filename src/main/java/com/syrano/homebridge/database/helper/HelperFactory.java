package com.syrano.homebridge.database.helper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Singleton class used to manage the database helper so we get only one instance.
 *
 */
public class HelperFactory {

	private static DatabaseHelper databaseHelper;

	/**
	 * Returns null until setHelper is called and again after releaseHelper.
	 */
	public static DatabaseHelper getHelper() {
		return databaseHelper;
	}

	public static void releaseHelper() {
		OpenHelperManager.releaseHelper();
		databaseHelper = null;
	}

	/**
	 * call this to initialize helperFactory or it wont work
	 */
	public static void setHelper(Context context) {
		databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

}
