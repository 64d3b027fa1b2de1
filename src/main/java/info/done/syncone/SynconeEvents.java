/*
 * Defines the event objects posted during a Syncone run. Subscribers tell them apart by class, so
 * each carries only what its stage needs: a progress fraction, the loaded Database, an error
 * message resource with optional detail, or the names of updated tables.
 */
package info.done.syncone;

import android.content.Context;

import info.done.nios4.master.Database;

/**
 * Events posted on EventBus.getDefault() by Syncone, from the thread that does the work.
 */
public class SynconeEvents {

	public static class Start {
	}

	public static class TemplateLoading {
	}

	public static class Progress {
		private final float progressBar;

		public Progress(float progressBar) {
			this.progressBar = progressBar;
		}

		/**
		 * From 0 to 1.
		 */
		public float getProgressBar() {
			return progressBar;
		}
	}

	public static class TemplateLoaded {
		private final Database database;

		public TemplateLoaded(Database database) {
			this.database = database;
		}

		public Database getDatabase() {
			return database;
		}
	}

	public static class Success {
	}

	public static class Error {
		private final int messageRes;
		private final String detail;

		public Error(int messageRes, String detail) {
			this.messageRes = messageRes;
			this.detail = detail;
		}

		public String getErrorMessage(Context context) {
			String message = context.getString(messageRes);
			// The detail, when present, goes on its own line after the localized message.
			return detail == null ? message : message + "\n" + detail;
		}
	}

	public static class Complete {
	}

	public static class DidUpdate {
		private final String[] tables;

		public DidUpdate(String... tables) {
			this.tables = tables;
		}

		public boolean didUpdateTable(String table) {
			// Table names compare without regard to case, so "EVENTS" matches "events". A
			// DidUpdate built with no names matches nothing.
			for (String t : tables) {
				if (t.equalsIgnoreCase(table))
					return true;
			}
			return false;
		}
	}
}
