/*
 * Reads so_users rows through Syncone.modelForTable and wraps each row in a User; the public
 * methods differ only in the filter they pass to users(). E-mail matching uses SQLite's NOCASE
 * collation, so case differences between the stored username and the given e-mail do not prevent a
 * match.
 */
package info.done.syncone;

import android.content.ContentValues;

import info.done.nios4.master.UserLoginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The users of a database (so_users).
 */
public class SynconeUsersProvider {

	public static List<User> getUsersAll(Syncone syncone) {
		return users(syncone, null, null);
	}

	/**
	 * The signed-in user's row; none when nobody is signed in.
	 */
	public static List<User> getUsersOnlyMe(Syncone syncone) {
		info.done.nios4.master.User me = UserLoginManager.getUser(syncone.getContext());
		if (me == null)
			return Collections.emptyList();
		return users(syncone, "username = ? COLLATE NOCASE", new String[]{me.email});
	}

	public static String getLabelForUserEmail(Syncone syncone, String email) {
		List<User> found = users(syncone, "username = ? COLLATE NOCASE", new String[]{email});
		// With no matching row the e-mail itself is returned; with several matching rows, the
		// first row's label is used.
		return found.isEmpty() ? email : found.get(0).getLabel();
	}

	private static List<User> users(Syncone syncone, String where, String[] whereArgs) {
		List<User> users = new ArrayList<>();
		for (ContentValues row : syncone.modelForTable("so_users", null, "id", where, whereArgs))
			users.add(new User(row));
		return users;
	}

	public static class User {
		public final int id;
		public final String displayName;
		public final String initials;
		public final String email;

		User(ContentValues row) {
			Integer userId = row.getAsInteger("id");
			// A row without an id becomes 0, and missing text columns become "", so getLabel never
			// receives null from a row.
			id = userId == null ? 0 : userId;
			displayName = StringUtils.defaultString(row.getAsString("display_name"));
			initials = StringUtils.defaultString(row.getAsString("initials"));
			email = StringUtils.defaultString(row.getAsString("username"));
		}

		public String getLabel() {
			return getLabel(displayName, initials, email);
		}

		/**
		 * The display name, else the initials, else the e-mail.
		 */
		public static String getLabel(String displayName, String initials, String username) {
			// Blank counts as missing: ("", "BB", "b@y") gives "BB", and three blank values give
			// null.
			return StringUtils.firstNonBlank(displayName, initials, username);
		}
	}
}
