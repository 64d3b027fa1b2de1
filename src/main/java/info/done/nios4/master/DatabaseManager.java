/*
 * Keeps the known databases in private preferences as one JSON object under "all", keyed by name.
 * Next to it sit the name of the current database and of the one current before it. Every read
 * parses the whole object and every write rebuilds it from a map, so entries keep the map's order.
 * The current-database getters look the stored name up in that map and build Syncone instances
 * from the result.
 */
package info.done.nios4.master;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import info.done.syncone.Syncone;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The known databases, kept as JSON in the "databases" preferences, with the current one and the
 * one used before it.
 */
public class DatabaseManager {
	private static final String PREFS = "databases";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static Map<String, Database> getDatabases(Context context) {
		Map<String, Database> databases = new LinkedHashMap<>();
		try {
			// An empty store reads as no databases; an entry without a name, or malformed JSON,
			// throws IllegalStateException.
			JSONObject all = new JSONObject(prefs(context).getString("all", "{}"));
			for (Iterator<String> it = all.keys(); it.hasNext(); ) {
				JSONObject json = all.getJSONObject(it.next());
				Database d = new Database();
				d.name = json.getString("name");
				d.label = json.optString("label", d.name);
				d.local = json.optBoolean("local");
				d.admin = json.optBoolean("admin");
				// cloudSeed and cloudSize default to null, and putOpt in saveDatabases leaves
				// nulls out, so missing values stay missing across a save.
				d.cloudSeed = json.optString("cloudSeed", null);
				d.cloudSize = json.optString("cloudSize", null);
				databases.put(d.name, d);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return databases;
	}

	private static void saveDatabases(Context context, Map<String, Database> databases) {
		JSONObject all = new JSONObject();
		try {
			for (Database d : databases.values()) {
				all.put(d.name, new JSONObject()
						.put("name", d.name).put("label", d.label).put("local", d.local).put("admin", d.admin)
						.putOpt("cloudSeed", d.cloudSeed).putOpt("cloudSize", d.cloudSize));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs(context).edit().putString("all", all.toString()).apply();
	}

	/**
	 * Replaces the known entries of the given databases; addNew adds those not known yet, and
	 * removeOthers drops every entry not given.
	 */
	public static void updateDatabases(Context context, List<Database> given, boolean addNew, boolean removeOthers) {
		Map<String, Database> databases = getDatabases(context);
		// Without removeOthers the stored map is changed in place; with it, only given entries
		// remain. E.g. stored {a, b}, given {b, c}: neither flag gives {a, new b}, removeOthers
		// alone gives {new b}, and both flags give {new b, c}.
		Map<String, Database> updated = removeOthers ? new LinkedHashMap<>() : databases;
		for (Database d : given) {
			if (addNew || databases.containsKey(d.name))
				updated.put(d.name, d);
		}
		saveDatabases(context, updated);
	}

	public static void setCurrentDatabase(Context context, String name) {
		// lastUsed moves only when the current name changes to another one, so setting the same
		// database twice keeps the older lastUsed.
		String current = prefs(context).getString("current", null);
		SharedPreferences.Editor editor = prefs(context).edit().putString("current", name);
		if (current != null && !current.equals(name))
			editor.putString("lastUsed", current);
		editor.apply();
	}

	/**
	 * Drops the entry, its SQLite file and its files folder.
	 */
	public static void removeDatabase(Context context, String name) {
		Map<String, Database> databases = getDatabases(context);
		databases.remove(name);
		saveDatabases(context, databases);
		// The entry is dropped before its files; current is cleared if it named this database,
		// while lastUsed is left and checked when it is read.
		SQLiteDatabase.deleteDatabase(context.getDatabasePath(name));
		FileUtils.deleteQuietly(new File(new File(context.getFilesDir(), "files"), name));
		if (name.equals(prefs(context).getString("current", null)))
			prefs(context).edit().remove("current").apply();
	}

	public static void setCurrentDatabaseLastUsedOrAny(Context context) {
		Map<String, Database> databases = getDatabases(context);
		String lastUsed = prefs(context).getString("lastUsed", null);
		// lastUsed wins while it is still known; otherwise the first entry in stored order is
		// used, and with no databases current is set to null.
		String current = databases.containsKey(lastUsed) ? lastUsed
				: databases.isEmpty() ? null : databases.keySet().iterator().next();
		prefs(context).edit().putString("current", current).apply();
	}

	public static Database getCurrentDatabase(Context context) {
		return getDatabases(context).get(prefs(context).getString("current", null));
	}

	/**
	 * Throws instead of returning null when no current database is set or its name is no longer
	 * known.
	 */
	public static Database getCurrentDatabaseNN(Context context) {
		Database database = getCurrentDatabase(context);
		if (database == null)
			throw new IllegalStateException("No current database");
		return database;
	}

	public static Syncone getCurrentSyncone(Context context) {
		Database database = getCurrentDatabase(context);
		return database == null ? null : database.syncone(context);
	}

	public static Syncone getCurrentSynconeNN(Context context) {
		return getCurrentDatabaseNN(context).syncone(context);
	}
}
