package info.done.nios4.moduli.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;

import info.done.nios4.master.Database;
import info.done.syncone.SynconeFileManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

// TODO skeleton (issue 9)
public class DataListItem {
	public Title title;
	public String subtitle;
	public String value;
	public String gguid;

	public DataListItem(Context context, String table, ContentValues values, JSONObject layout, Map<String, Map<String, Object>> types, Object unused, String imageField, Set<String> hidden) {
		throw new UnsupportedOperationException();
	}

	public boolean hasImmagine() {
		return false;
	}

	public void loadImmagine(Activity activity, Database database, SynconeFileManager fileManager, ImageView imageView) {
	}

	public static class Title {
		public String getText() {
			return null;
		}

		public boolean isPlaceholder() {
			return false;
		}
	}
}
