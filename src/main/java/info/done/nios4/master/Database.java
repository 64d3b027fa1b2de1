package info.done.nios4.master;

import android.content.Context;

import info.done.syncone.Syncone;
import info.done.syncone.SynconeFileManager;

/**
 * A database the app knows: name is its key (and its SQLite file's name), label what the user
 * sees.
 */
public class Database {
	public String name;
	public String label;
	public boolean local;
	public boolean admin;
	public String cloudSeed;
	public String cloudSize;

	public Syncone syncone(Context context) {
		return new Syncone(context, this);
	}

	public SynconeFileManager fileManager(Context context) {
		return SynconeFileManager.get(context, this);
	}
}
