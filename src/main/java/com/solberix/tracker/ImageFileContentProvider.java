/*
 * Serves one fixed file in app-private storage to whoever opens this provider. openFile ignores
 * the URI's path and always resolves selectedNewImage.jpg under getFilesDir(), so every URI
 * handled here reaches that same file. Writers get it truncated and readers get it read-only,
 * while the table-style methods return null or 0.
 */
package com.solberix.tracker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the camera a file to write the photo into: CONTENT_URI opens getFilesDir()/selectedNewImage.jpg,
 * which the screens read back once the camera returns.
 */
public class ImageFileContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.solberix.tracker.lite.imagefile/selectedNewImage.jpg");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), "selectedNewImage.jpg");
		// A mode containing "w" (e.g. "w" or "rw") becomes "rwt", which truncates the previous
		// photo so a shorter new image leaves no old bytes at its end. Any other mode, such as
		// "r", opens read-only, and reading a file not yet written throws FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode.contains("w") ? "rwt" : "r"));
	}

	@Override
	public String getType(Uri uri) {
		// The type is JPEG whatever URI is passed, matching the single file openFile serves.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
