/*
 * Reads the scripts stored for the "users" event and binds each to the changed usernames, ready
 * for ScriptUtils.runScripts.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;

import info.done.nios4.master.DatabaseManager;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;

import java.util.ArrayList;
import java.util.List;

public class UtentiEditorFragment {

	/**
	 * The scripts of event "users", to run for the changed users.
	 */
	public static List<Script> getScriptPerUtentiModificati(ScriptLibrary.Program.Implementation implementation, List<String> usernames) {
		List<Script> scripts = new ArrayList<>();
		// Rows come in query order, with no sort, and every Script gets the same usernames list
		// object.
		for (ContentValues row : DatabaseManager.getCurrentSynconeNN(implementation.getContext())
				.modelForTable("so_scripts", null, null, "event = ?", new String[]{"users"}))
			scripts.add(new Script(row.getAsString("name"), row.getAsString("code"), usernames));
		return scripts;
	}
}
