/*
 * Wraps one database's SQLite file. Reads return rows as ContentValues, writes post
 * SynconeEvents.DidUpdate for their table, and background threads bring users down from the server
 * or copy a template into the file. Every method that touches db calls openDatabase and closes
 * only if that call opened it, so a caller that opens first can run many calls on one handle and
 * closes it itself. Template loads post Start, TemplateLoading, Progress, then TemplateLoaded and
 * Success or an Error, and Complete last in every case.
 */
package info.done.syncone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import timber.log.Timber;

/**
 * The data of one database: an SQLite file at context.getDatabasePath(database.name).
 */
public class Syncone {
	private final Context context;
	private final Database database;
	/**
	 * Null while closed; set by openDatabase and cleared by closeDatabase, and shared by all
	 * methods.
	 */
	private SQLiteDatabase db;

	public Syncone(Context context, Database database) {
		// The application context is kept, so a long-lived object or its threads hold no Activity.
		this.context = context.getApplicationContext();
		this.database = database;
	}

	public Context getContext() {
		return context;
	}

	public Database getDatabase() {
		return database;
	}

	/**
	 * @return true when this call opened the database, so the caller closes it.
	 */
	public boolean openDatabase() {
		// An open handle is reused and the false result tells the caller not to close it.
		if (db != null && db.isOpen())
			return false;
		// The file is created if missing, so opening never fails just because the database is new.
		db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(database.name), null);
		return true;
	}

	public void closeDatabase() {
		if (db != null)
			db.close();
		db = null;
	}

	/**
	 * Builds a JSON object from so_settings rows, name to value. A value that parses as a JSON
	 * object or array is stored as that structure; anything else, a number such as "42" included,
	 * stays as the original text. Text that JSON cannot read is stored as text too, and a null
	 * value leaves no key.
	 */
	public JSONObject getSynconeSettings() {
		JSONObject settings = new JSONObject();
		for (ContentValues row : modelForTable("so_settings", null, null, null, null)) {
			String value = row.getAsString("value");
			try {
				Object parsed = value == null ? null : new JSONTokener(value.trim()).nextValue();
				settings.put(row.getAsString("name"), parsed instanceof JSONObject || parsed instanceof JSONArray ? parsed : value);
			} catch (JSONException e) {
				try {
					settings.put(row.getAsString("name"), value);
				} catch (JSONException ignored) {
				}
			}
		}
		return settings;
	}

	public ContentValues modelForTable(String table, String gguid) {
		// The first row with that gguid, or null when there is none.
		return getFirst(modelForTable(table, null, null, "gguid = ?", new String[]{gguid}));
	}

	public List<ContentValues> modelForTable(String table, String[] columns, String orderBy, String where, String[] whereArgs) {
		List<ContentValues> rows = new ArrayList<>();
		boolean opened = openDatabase();
		// The cursor is closed by the try before finally closes the database; null columns and
		// orderBy give all columns in storage order.
		try (Cursor c = db.query(table, columns, where, whereArgs, null, null, orderBy)) {
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
				rows.add(row);
			}
		} finally {
			if (opened)
				closeDatabase();
		}
		return rows;
	}

	public static ContentValues getFirst(List<ContentValues> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public boolean tableExists(String table) {
		// Looks the name up in sqlite_master without case, so "Info" finds "info"; views do not
		// count.
		return !modelForTable("sqlite_master", new String[]{"name"}, null, "type = 'table' AND name = ? COLLATE NOCASE", new String[]{table}).isEmpty();
	}

	//// Writes: each posts DidUpdate for its table

	public long insert(String table, ContentValues values) {
		boolean opened = openDatabase();
		try {
			// Returns the new row id; on failure the exception still goes through finally.
			return db.insertOrThrow(table, null, values);
		} finally {
			if (opened)
				closeDatabase();
			// Posted from finally, so listeners hear of the table even when the write threw.
			EventBus.getDefault().post(new SynconeEvents.DidUpdate(table));
		}
	}

	public int update(String table, ContentValues values, String where, String[] whereArgs) {
		boolean opened = openDatabase();
		try {
			return db.update(table, values, where, whereArgs);
		} finally {
			if (opened)
				closeDatabase();
			EventBus.getDefault().post(new SynconeEvents.DidUpdate(table));
		}
	}

	public int delete(String table, String where, String[] whereArgs) {
		boolean opened = openDatabase();
		try {
			return db.delete(table, where, whereArgs);
		} finally {
			if (opened)
				closeDatabase();
			EventBus.getDefault().post(new SynconeEvents.DidUpdate(table));
		}
	}

	/**
	 * Inserts or updates the record with values' gguid, stamping its tid; a new record gets eli 0
	 * and arc 0 unless given.
	 */
	public void saveRecord(String table, ContentValues values) {
		// The caller's values are changed in place: they gain tid, and on insert eli and arc.
		values.put("tid", SynconeUtils.getTidFromDate(new Date()));
		String gguid = values.getAsString("gguid");
		// values must carry the gguid, which alone picks update or insert.
		if (modelForTable(table, gguid) != null) {
			update(table, values, "gguid = ?", new String[]{gguid});
		} else {
			if (!values.containsKey("eli"))
				values.put("eli", 0);
			if (!values.containsKey("arc"))
				values.put("arc", 0);
			insert(table, values);
		}
	}

	//// Users and permissions

	/**
	 * A mask that is null or 0 allows everybody; the user's own databases allow everything.
	 */
	public boolean isUserAllowed(Long categories) {
		// Categories are bit masks: a mask of 6 lets through a user with 4 (4 & 6 = 4) and stops
		// one with 1 (1 & 6 = 0). Admin databases skip the check.
		if (categories == null || categories == 0 || database.admin)
			return true;
		User user = UserLoginManager.getUser(context);
		// Without a logged-in user a non-zero mask always denies.
		if (user == null)
			return false;
		// The logged user is matched by e-mail against so_users without case; a missing row or
		// null categories denies.
		ContentValues me = getFirst(modelForTable("so_users", null, null, "username = ? COLLATE NOCASE", new String[]{user.email}));
		Long mine = me == null ? null : me.getAsLong("categories");
		return mine != null && (mine & categories) != 0;
	}

	public boolean hasAdminSettings() {
		return database.admin;
	}

	//// Server

	public Uri prepareURL(String action) {
		// The action is appended to config_server_url as text, then db=name is added; for "users"
		// this gives the server URL plus "users?db=" and the database name.
		return Uri.parse(context.getString(R.string.config_server_url) + action).buildUpon()
				.appendQueryParameter("db", database.name)
				.build();
	}

	/**
	 * Stand-in: a sync brings down into so_users the users that the server holds for this
	 * database, and nothing else.
	 */
	public void sync() {
		// Runs off the calling thread; Complete is posted even when the users could not be brought
		// down.
		new Thread(() -> {
			EventBus.getDefault().post(new SynconeEvents.Start());
			try {
				syncUsers();
			} catch (IOException | JSONException e) {
				Timber.w(e, "sync: users not brought down");
			} finally {
				EventBus.getDefault().post(new SynconeEvents.Complete());
			}
		}).start();
	}

	/**
	 * Adds each user of the server's list that so_users does not hold (by username, ignoring case).
	 */
	private void syncUsers() throws IOException, JSONException {
		JSONArray users;
		HttpURLConnection connection = (HttpURLConnection) new URL(prepareURL("users").toString()).openConnection();
		// getInputStream throws IOException on an HTTP error status, which sync logs.
		try (InputStream in = connection.getInputStream()) {
			users = new JSONArray(IOUtils.toString(in, StandardCharsets.UTF_8));
		} finally {
			connection.disconnect();
		}
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			String username = user.getString("username");
			// Users already present, by username without case, are left as they are.
			if (!modelForTable("so_users", null, null, "username = ? COLLATE NOCASE", new String[]{username}).isEmpty())
				continue;
			// MAX always returns one row, holding null on an empty table: then the id is 1,
			// otherwise the maximum plus one (7 gives 8).
			Long maxId = getFirst(modelForTable("so_users", new String[]{"MAX(id) AS id"}, null, null, null)).getAsLong("id");
			JSONObject param = user.optJSONObject("param");
			ContentValues row = new ContentValues();
			row.put("id", maxId == null ? 1 : maxId + 1);
			row.put("username", username);
			// No param object gives null; a param without the key gives an empty string.
			row.put("display_name", param == null ? null : param.optString("display_name"));
			row.put("initials", param == null ? null : param.optString("initials"));
			// A user without categories gets 0.
			row.put("categories", user.optLong("categories"));
			insert("so_users", row);
		}
	}

	//// Templates

	public void loadTemplate(final String url) {
		new Thread(() -> {
			EventBus.getDefault().post(new SynconeEvents.Start());
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				// Any status but 200 becomes an IOException, so "HTTP 404" arrives as the
				// ERR_UNABLE_TO_CONNECT detail.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + connection.getResponseCode());
				// The content length is -1 when the server does not send it; copyTemplate then
				// posts no Progress.
				copyTemplate(connection.getInputStream(), connection.getContentLength(), null);
			} catch (IOException e) {
				postError(R.string.ERR_UNABLE_TO_CONNECT, e.getMessage());
			} finally {
				if (connection != null)
					connection.disconnect();
				EventBus.getDefault().post(new SynconeEvents.Complete());
			}
		}).start();
	}

	/**
	 * Copies the template into this database's file and checks it: a file that is not a database,
	 * or whose SEED is not among non-null seedFilters, is an Error and its file is removed.
	 */
	public void loadTemplate(final InputStream in, final String[] seedFilters) {
		new Thread(() -> {
			EventBus.getDefault().post(new SynconeEvents.Start());
			try {
				// A file stream's size is exact; for other streams available() is only what can be
				// read now, and 0 means no Progress.
				long size = in instanceof FileInputStream ? ((FileInputStream) in).getChannel().size() : in.available();
				copyTemplate(in, size, seedFilters);
			} catch (IOException e) {
				// A read or copy failure reports the template as invalid, not as a connection
				// error.
				postError(R.string.ERR_TEMPLATE_INVALID, e.getMessage());
			} finally {
				EventBus.getDefault().post(new SynconeEvents.Complete());
			}
		}).start();
	}

	private void copyTemplate(InputStream in, long size, String[] seedFilters) throws IOException {
		EventBus.getDefault().post(new SynconeEvents.TemplateLoading());
		// The database file is overwritten whole, whatever it held before.
		File file = context.getDatabasePath(database.name);
		// The databases folder may not exist yet for a new install.
		file.getParentFile().mkdirs();
		// in is declared as a resource too, so the caller's stream is closed here.
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[16384];
			long copied = 0;
			int read;
			while ((read = input.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				copied += read;
				// With size 32768, the first 16384-byte read posts 0.5; min keeps it at most 1 if
				// more bytes arrive than announced.
				if (size > 0)
					EventBus.getDefault().post(new SynconeEvents.Progress(Math.min(1f, copied / (float) size)));
			}
		}
		String seed;
		try {
			// Reading the settings opens the copied file; a file that SQLite cannot read as a
			// database, or one without so_settings, throws SQLiteException.
			seed = getSynconeSettings().optString("SEED", null);
		} catch (SQLiteException e) {
			removeFile(file);
			postError(R.string.ERR_TEMPLATE_INVALID, null);
			return;
		}
		// seedFilters null accepts any seed; otherwise a template without SEED gives null, which
		// matches only a null filter entry.
		if (seedFilters != null && !Arrays.asList(seedFilters).contains(seed)) {
			removeFile(file);
			postError(R.string.ERR_TEMPLATE_SEED, seed);
			return;
		}
		// Reached only after the file passed both checks.
		EventBus.getDefault().post(new SynconeEvents.TemplateLoaded(database));
		EventBus.getDefault().post(new SynconeEvents.Success());
	}

	private void removeFile(File file) {
		// Any handle this object holds is closed before deleteDatabase removes the file and
		// SQLite's side files.
		closeDatabase();
		SQLiteDatabase.deleteDatabase(file);
	}

	private void postError(int messageRes, String detail) {
		EventBus.getDefault().post(new SynconeEvents.Error(messageRes, detail));
	}
}
