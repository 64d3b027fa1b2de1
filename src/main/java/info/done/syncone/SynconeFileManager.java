/*
 * Maps a file field's JSON value to a file stored in the database's folder, and back.
 * packJsonObject builds the value that getFileGGUIDForCampo and getFileNameForCampo read.
 * writeFileForCampo copies a picked file in under a fresh gguid. getFileForCampo resolves a gguid
 * to its path, either directly or by posting the result to a FileCallback on the main thread.
 */
package info.done.syncone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import info.done.nios4.master.Database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.MediaSource;

/**
 * The files of a database's fields: filesDir/files/<database name>/<file gguid>. A field's value
 * is {"gguid":…,"name":…}.
 */
public class SynconeFileManager {
	private final File folder;

	private SynconeFileManager(File folder) {
		this.folder = folder;
	}

	public static SynconeFileManager get(Context context, Database database) {
		return new SynconeFileManager(new File(new File(context.getFilesDir(), "files"), database.name));
	}

	private static JSONObject valueOf(SynconeCampo campo) {
		try {
			// A value that is not a JSON object, including the "" of an empty field, yields an
			// empty object, so the getters below return null instead of throwing.
			return new JSONObject(campo.getObj().toString());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static String getFileGGUIDForCampo(SynconeCampo campo) {
		// optString gives "" for a missing key, and defaultIfBlank turns that, or a
		// whitespace-only value, into null.
		return StringUtils.defaultIfBlank(valueOf(campo).optString("gguid"), null);
	}

	public static String getFileNameForCampo(SynconeCampo campo) {
		return StringUtils.defaultIfBlank(valueOf(campo).optString("name"), null);
	}

	/**
	 * An empty field's value ("") when gguid is null.
	 */
	public static String packJsonObject(String gguid, String name) {
		if (gguid == null)
			return "";
		try {
			return new JSONObject().put("gguid", gguid).put("name", name).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String sanitizeFileName(String name) {
		// Path separators, the characters : * ? " < > | and control characters each become '_':
		// "a/b:c.jpg" becomes "a_b_c.jpg".
		return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	public File getFileForCampo(SynconeCampo campo, String gguid) {
		return StringUtils.isBlank(gguid) ? null : new File(folder, gguid);
	}

	/**
	 * Hands the field's file to the callback on the main thread; a local database has nothing to
	 * download, so a missing file is an error.
	 */
	public void getFileForCampo(Context context, SynconeCampo campo, String gguid, WeakReference<FileCallback> callback) {
		final File file = getFileForCampo(campo, gguid);
		// The result arrives on a later main-loop pass even when the caller is already on the main
		// thread. It is dropped if the callback has been garbage-collected meanwhile.
		new Handler(Looper.getMainLooper()).post(() -> {
			FileCallback cb = callback.get();
			if (cb == null)
				return;
			if (file == null)
				cb.onFileManagerError(null);
			else if (file.exists())
				cb.onFileManagerFile(file);
			else
				cb.onFileManagerError(new FileNotFoundException(file.getPath()));
		});
	}

	/**
	 * Copies the file in under a new gguid, which is returned.
	 */
	public String writeFileForCampo(SynconeCampo campo, File file) throws IOException {
		String gguid = UUID.randomUUID().toString();
		// copyFile creates the database folder when it is missing; if the copy fails it throws
		// IOException, so no gguid is returned.
		FileUtils.copyFile(file, getFileForCampo(campo, gguid));
		return gguid;
	}

	public String guessFileNameForCampo(File file, MediaSource source, SynconeCampo campo, String gguid) {
		String name = file.getName();
		// A name with a blank base, such as ".jpg", is replaced by a name of the form
		// yyyyMMdd_HHmmss.jpg taken from the current local time.
		if (StringUtils.isNotBlank(FilenameUtils.getBaseName(name)))
			return name;
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
	}

	public interface FileCallback {
		void onFileManagerFile(File file);

		void onFileManagerDownloadProgress(int current, int max);

		void onFileManagerError(Exception error);
	}
}
