/*
 * Builds throwaway SQLite databases for Robolectric tests. write creates the empty system tables
 * and then runs the caller's statements on the same file. create wraps write in a new local, admin
 * Database with a random name. It registers that Database through DatabaseManager, makes it
 * current and returns its Syncone, so each test works on a fresh file.
 */
package info.done.nios4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

/**
 * Test data: SQLite files with the system tables of design.md plus the given statements.
 */
public class TestDb {
	private static final String[] SYSTEM = {
			"CREATE TABLE so_settings(name TEXT, value TEXT)",
			"CREATE TABLE so_tables(tablename TEXT, label TEXT, newlabel TEXT, editcategories INTEGER, param TEXT)",
			"CREATE TABLE so_fields(gguid TEXT, tablename TEXT, fieldname TEXT, fieldlabel TEXT, fieldtype INTEGER, displayable INTEGER, position INTEGER)",
			"CREATE TABLE so_forms(gguid TEXT, tablename TEXT, label TEXT, type TEXT, param TEXT)",
			"CREATE TABLE so_users(id INTEGER, username TEXT, display_name TEXT, initials TEXT, categories INTEGER)",
			"CREATE TABLE so_counters(gguid TEXT, name TEXT, label TEXT, value INTEGER)",
			"CREATE TABLE so_constants(gguid TEXT, name TEXT, label TEXT, value TEXT)",
			"CREATE TABLE so_scripts(gguid TEXT, name TEXT, event TEXT, code TEXT)",
			"CREATE TABLE so_cart(gguid TEXT, form TEXT, item TEXT, item2 TEXT, quantity REAL)",
	};

	/**
	 * Writes an SQLite file holding the system tables, then runs the statements.
	 */
	public static File write(File file, String... sql) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String s : SYSTEM)
			db.execSQL(s);
		// Caller statements run after the system tables exist, so they can insert into so_users,
		// so_fields and the other system tables.
		for (String s : sql)
			db.execSQL(s);
		db.close();
		return file;
	}

	/**
	 * A local database (the user's own) made current, with the given statements run.
	 */
	public static Syncone create(Context context, String label, String... sql) {
		Database database = new Database();
		// A random name keeps each test's SQLite file, and its files folder under that name, apart
		// from those of other tests.
		database.name = UUID.randomUUID().toString();
		database.label = label;
		database.local = true;
		database.admin = true;
		write(context.getDatabasePath(database.name), sql);
		DatabaseManager.updateDatabases(context, Collections.singletonList(database), true, false);
		DatabaseManager.setCurrentDatabase(context, database.name);
		return database.syncone(context);
	}
}
