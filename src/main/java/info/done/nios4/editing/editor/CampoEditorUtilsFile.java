/*
 * Lets a field's local file leave the app in two ways. Saving goes through a headless child
 * SaveFragment, which asks the system for a document to create and copies the file into the chosen
 * target. Sharing copies the file, under the given name, into the cache's share folder and sends
 * it through the app's FileProvider. A null file does nothing in either case, and I/O failures are
 * only logged.
 */
package info.done.nios4.editing.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

/**
 * Save to the device and share of a field's local file.
 */
public class CampoEditorUtilsFile {

	/**
	 * Asks for a document (ACTION_CREATE_DOCUMENT) and copies the file into it.
	 */
	public static void valueSaveToDevice(Fragment fragment, File file, String fileName, String mimeType) {
		if (file == null) return;
		Bundle args = new Bundle();
		args.putSerializable("file", file);
		args.putString("name", fileName);
		args.putString("type", mimeType);
		SaveFragment save = new SaveFragment();
		save.setArguments(args);
		// The request runs in a child fragment so the result comes back to it, with file, name and
		// type kept in its arguments; state loss is allowed, so the transaction doesn't throw
		// after onSaveInstanceState.
		fragment.getChildFragmentManager().beginTransaction().add(save, "save_to_device").commitAllowingStateLoss();
	}

	/**
	 * Shares a copy of the file, named fileName, through the FileProvider.
	 */
	public static void valueShare(Fragment fragment, File file, String fileName, String mimeType) {
		if (file == null) return;
		Context context = fragment.requireContext();
		try {
			// The copy gives the shared file the name fileName whatever the source is called; a
			// later share with the same name overwrites it.
			File shared = new File(new File(context.getCacheDir(), "share"), fileName);
			FileUtils.copyFile(file, shared);
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shared);
			Intent intent = new Intent(Intent.ACTION_SEND)
					.setType(mimeType)
					.putExtra(Intent.EXTRA_STREAM, uri)
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			fragment.startActivity(Intent.createChooser(intent, null));
		} catch (IOException e) {
			Timber.e(e);
		}
	}

	public static class SaveFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The picker is started only on first creation, so recreation doesn't open it a second
			// time.
			if (savedInstanceState == null)
				startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
						.addCategory(Intent.CATEGORY_OPENABLE)
						.setType(getArguments().getString("type"))
						.putExtra(Intent.EXTRA_TITLE, getArguments().getString("name")), 1);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A cancelled picker or a result without a URI copies nothing.
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				File file = (File) getArguments().getSerializable("file");
				try (InputStream in = new FileInputStream(file);
						OutputStream out = requireContext().getContentResolver().openOutputStream(data.getData())) {
					IOUtils.copy(in, out);
				} catch (IOException e) {
					Timber.e(e);
				}
			}
			// The fragment removes itself whatever the result, so each save leaves none behind.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
