package info.done.nios4.editing.editor;

import android.support.v4.app.Fragment;

import java.io.File;

// TODO skeleton (issue 6)
public class CampoEditorUtilsFile {

	public static void valueSaveToDevice(Fragment fragment, File file, String fileName, String mimeType) {
		throw new UnsupportedOperationException();
	}

	public static void valueShare(Fragment fragment, File file, String fileName, String mimeType) {
		throw new UnsupportedOperationException();
	}
}
