/*
 * Maps an Android Uri to a file-system path by recognising storage, downloads and media document
 * URIs and querying the content resolver's _data column; it also posts Runnables to the
 * application's handler. getPath chooses the branch from the Uri's authority or scheme and
 * delegates queries to getDataColumn. Any caught exception is logged and turned into a null
 * result.
 */
package com.syrano.homebridge.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.SyranoMobileApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(AndroidUtils.class);

	/**
	 * Returns the _data value of the first row, or null when the query gives no cursor, returns no
	 * rows or throws; the cursor is closed in finally in every case.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = "_data";
		String[] projection = {column};
		String result = null;

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int index = cursor.getColumnIndexOrThrow(column);
				result = cursor.getString(index);
			}
		} catch (Exception e) {
			LOGGER.error("CHECKING::" + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The DocumentsContract calls sit behind the SDK check, which && evaluates first, so older
	 * devices never reach them.
	 */
	@SuppressLint("NewApi")
	public static String getPath(Uri uri) {
		try {
			final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

			if (isKitKat && DocumentsContract.isDocumentUri(SyranoMobileApplication.getAppContext(), uri)) {
				if (isExternalStorageDocument(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					// A document ID such as "primary:Download/a.pdf" splits into the volume
					// "primary" and the relative path, giving the external storage directory plus
					// "/Download/a.pdf"; other volumes fall through to null.
					String[] split = docId.split(":");
					String type = split[0];

					if ("primary".equalsIgnoreCase(type)) {
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					}
				} else if (isDownloadsDocument(uri)) {
					String id = DocumentsContract.getDocumentId(uri);
					// The ID is parsed as a long; a non-numeric ID throws NumberFormatException,
					// which is caught below and gives null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
					return getDataColumn(SyranoMobileApplication.getAppContext(), contentUri, null, null);
				} else if (isMediaDocument(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					String[] split = docId.split(":");
					String type = split[0];
					Uri contentUri = null;
					switch (type) {
						case "image":
							contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							break;
						case "video":
							contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							break;
						case "audio":
							contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							break;
					}
					String selection = "_id=?";
					// An ID without a colon makes split[1] throw ArrayIndexOutOfBoundsException,
					// which the outer catch turns into null.
					String[] selectionArgs = {split[1]};

					return getDataColumn(SyranoMobileApplication.getAppContext(), contentUri, selection, selectionArgs);
				}
			} else {
				// For non-document URIs, content URIs are queried directly, file URIs give their
				// path, and any other scheme ends at null.
				if ("content".equalsIgnoreCase(uri.getScheme())) {
					return getDataColumn(SyranoMobileApplication.getAppContext(), uri, null, null);
				} else if ("file".equalsIgnoreCase(uri.getScheme())) {
					return uri.getPath();
				}
			}
		} catch (Exception e) {
			LOGGER.error("CHECKING::" + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	private static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	public static void runOnUIThread(Runnable runnable) {
		runOnUIThread(runnable, 0);
	}

	/**
	 * A zero delay posts immediately; any other value waits that many milliseconds.
	 */
	private static void runOnUIThread(Runnable runnable, long delay) {
		if (delay == 0) {
			SyranoMobileApplication.applicationHandler.post(runnable);
		} else {
			SyranoMobileApplication.applicationHandler.postDelayed(runnable, delay);
		}
	}
}
