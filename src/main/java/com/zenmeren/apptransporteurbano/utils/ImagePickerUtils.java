/*
 * Resolves a picked image's Uri to a readable file path. getPath handles the scheme first, then
 * tries queryDataColumn on the content provider. It falls back to copyToCache, which streams the
 * content through GenericUtils.copyToFile into the cache folder.
 */
package com.zenmeren.apptransporteurbano.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerUtils {

	/**
	 * A file path for a picked image: the path of a file:// URI; for a content:// URI the media
	 * store's DATA column, or, when the provider gives no file path, a copy of the content in the
	 * app's cache folder. Null for any other URI.
	 */
	public static String getPath(Context context, Uri uri) throws IOException {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		String path = queryDataColumn(context, uri);
		// A DATA path whose file does not exist for the app is not returned; the content is copied
		// instead.
		if (path != null && new File(path).exists()) {
			return path;
		}
		return copyToCache(context, uri);
	}

	private static String queryDataColumn(Context context, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					// Null when the provider holds no value in the column, which also leads to the
					// copy.
					return cursor.getString(index);
				}
			}
		} catch (IllegalArgumentException | SecurityException e) {
			// The provider has no DATA column or refuses the query: the content is copied instead.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) throws IOException {
		// openInputStream throws FileNotFoundException when the content cannot be opened. getPath
		// passes that on as an IOException.
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		// The millisecond timestamp gives each pick its own file name. Nothing here ever deletes
		// the copies.
		File file = new File(context.getCacheDir(), "picked_image_" + System.currentTimeMillis());
		GenericUtils.copyToFile(in, file);
		return file.getAbsolutePath();
	}
}
