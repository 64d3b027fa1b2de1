/*
 * Opens the system file chooser for any openable file, then turns the chosen Uri into a
 * FileInputStream, or posts SynconeEvents.Error on EventBus when that cannot be done.
 */
package info.done.nios4.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import info.done.nios4.R;
import info.done.syncone.SynconeEvents;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks a file through the system chooser and opens the picked Uri.
 */
public class FileBrowseUtils {

	public interface BrowseCallback {
		void onIntentCreated(Intent intent);
	}

	public interface ResultCallback {
		void onFileInput(FileInputStream fis);
	}

	/**
	 * The intent is handed to the callback rather than started, so the caller starts it and
	 * receives the chosen Uri.
	 */
	public static void browseRequest(Activity activity, String title, BrowseCallback callback) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		// Only documents that can be opened as a stream are offered, of any MIME type.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		callback.onIntentCreated(Intent.createChooser(intent, title));
	}

	/**
	 * A Uri that cannot be opened is reported as a SynconeEvents.Error.
	 */
	public static void browseResult(Activity activity, Uri uri, ResultCallback callback) {
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			// A stream that is not a FileInputStream, or null, is treated like a missing file and
			// ends in the same error.
			if (!(in instanceof FileInputStream))
				throw new FileNotFoundException();
			// The callback gets the open stream; this method does not close it.
			callback.onFileInput((FileInputStream) in);
		} catch (FileNotFoundException | SecurityException e) {
			// The Uri text goes with the error so the message can name it.
			EventBus.getDefault().post(new SynconeEvents.Error(R.string.ERR_FILE_NOT_EXIST, uri.toString()));
		}
	}
}
