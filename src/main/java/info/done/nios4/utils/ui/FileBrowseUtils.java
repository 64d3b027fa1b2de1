package info.done.nios4.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.FileInputStream;

// TODO skeleton (issue 3)
public class FileBrowseUtils {

	public interface BrowseCallback {
		void onIntentCreated(Intent intent);
	}

	public interface ResultCallback {
		void onFileInput(FileInputStream fis);
	}

	public static void browseRequest(Activity activity, String title, BrowseCallback callback) {
		throw new UnsupportedOperationException();
	}

	public static void browseResult(Activity activity, Uri uri, ResultCallback callback) {
		throw new UnsupportedOperationException();
	}
}
