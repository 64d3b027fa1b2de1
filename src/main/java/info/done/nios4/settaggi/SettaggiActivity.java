package info.done.nios4.settaggi;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import info.done.nios4.master.DatabaseManager;

// TODO skeleton (issue 4): the activity itself; the three checks are done
public class SettaggiActivity extends AppCompatActivity {

	public enum Tabs {
		INFO, CONTATORI, COSTANTI
	}

	/**
	 * The current database has an info table.
	 */
	public static boolean infoExists(Context context) {
		return DatabaseManager.getCurrentSynconeNN(context).tableExists("info");
	}

	public static boolean contatoriIsEmpty(Context context) {
		return DatabaseManager.getCurrentSynconeNN(context).modelForTable("so_counters", null, null, null, null).isEmpty();
	}

	public static boolean costantiIsEmpty(Context context) {
		return DatabaseManager.getCurrentSynconeNN(context).modelForTable("so_constants", null, null, null, null).isEmpty();
	}
}
