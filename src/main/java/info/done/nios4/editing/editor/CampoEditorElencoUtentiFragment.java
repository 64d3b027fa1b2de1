/*
 * Edits a field that holds one user's label: it lists every user when the current database has
 * admin settings and only the logged-in user otherwise, and a tap stores that row's label and
 * confirms. With admin settings it can also register a new user: a local duplicate check, then a
 * POST to "user_add" on a background thread, then on success the label is stored and a sync
 * starts. The sync's Complete event, received only between onStart and onStop, closes the progress
 * dialog, reloads the list and runs the scripts for the new user. progressDialog is non-null only
 * while a registration is pending, and syncSaveCallbackUsername holds the username until those
 * scripts finish.
 */
package info.done.nios4.editing.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.FragmentManager;

import com.lorenzostanco.utils.ProgressOverlay;
import com.lorenzostanco.utils.Request;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.settaggi.UtentiEditorAddUserDialog;
import info.done.nios4.settaggi.UtentiEditorFragment;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.nios4.welcome.database.CreateDatabaseSettaggiUtentiFragment;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeUsersProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CampoEditorElencoUtentiFragment extends CampoEditorFragment
		implements AdapterView.OnItemClickListener, ScriptLibrary.Program.Implementation {

	private Adapter adapter;
	/**
	 * The editor's result is a display label, not an id, and it starts from the field's current
	 * value.
	 */
	private String value = "";
	private List<SynconeUsersProvider.User> values = new ArrayList<>();
	private ProgressDialog progressDialog = null;
	String syncSaveCallbackUsername = null;

	@Override
	protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_campo_editor_elenco_utenti, container, false);
		// imposto il valore
		value = campo.getObj().toString();
		// preparo gli elementi
		adapter = new Adapter();
		ListView listView = view.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// gestisco l'add utente
		if (DatabaseManager.getCurrentSynconeNN(requireContext()).hasAdminSettings()) {
			view.findViewById(R.id.user_add_wrapper).setVisibility(View.VISIBLE);
			view.findViewById(R.id.user_add).setOnClickListener(v -> addUser());
		} else {
			view.findViewById(R.id.user_add_wrapper).setVisibility(View.GONE);
		}
		// carico i dati
		loadUsers();
		return view;
	}

		@Override
		public void onStart() {
			super.onStart();
			// Paired with the unregister in onStop; a sync that completes while stopped is not
			// seen here.
			EventBus.getDefault().register(this);
		}

		private void loadUsers() {
			// Clearing first keeps rows from doubling when the list reloads after a sync.
			values.clear();
			Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
			values.addAll(syncone.hasAdminSettings() ?
					// amministratore: tutti gli utenti
					SynconeUsersProvider.getUsersAll(syncone) :
					// non amministratore: solo l'utente collegato
					SynconeUsersProvider.getUsersOnlyMe(syncone)
			);
			adapter.notifyDataSetChanged();
		}

	private void addUser() {
		final Context context = requireContext();
		UtentiEditorAddUserDialog.build(context, 2L,(username, categories, displayName, initials, easy) -> {
			User collegatoUser = UserLoginManager.getUser(context);
			// A username different from the logged-in email, ignoring case, is registered
			// remotely; the logged-in user's own email only sets the value, without confirming or
			// reloading; with no logged-in user nothing happens.
			if (collegatoUser != null && ! StringUtils.equalsIgnoreCase(username, collegatoUser.email)) {
				addUserConfirm(username, categories, displayName, initials, easy);
			} else if (collegatoUser != null) {
				// se "username" è l'utente collegato imposto direttamente il valore senza registrarlo
				value = SynconeUsersProvider.getLabelForUserEmail(DatabaseManager.getCurrentSyncone(context), collegatoUser.email);
			}
		}).show();
	}

	private void addUserConfirm(final String username, final long categories, final String displayName, final String initials, final boolean easy) {
		final Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
		// controllo di duplicati
		for (SynconeUsersProvider.User utente : SynconeUsersProvider.getUsersAll(syncone)) {
			for (final String proposed : new String[] {displayName, initials}) {
				if (StringUtils.isNotBlank(proposed)) {
					for (final String saved : new String[] {utente.displayName, utente.initials, utente.email}) {
						if (StringUtils.equalsIgnoreCase(proposed.trim(), saved.trim())) {
							showErrorMessage(R.string.DUPUSER, false);
							return;
						}
					}// for saved
				}
			}// for proposed
		}
		// confermo la registrazione in remoto
		progressDialog = ProgressOverlay.show(requireContext());
		new Thread(() -> {
			// A mutable holder because the lambda can only capture effectively final locals, while
			// the catch blocks must change the flag.
			final MutableBoolean failed = new MutableBoolean(false);
			try {
				final String url = syncone.prepareURL("user_add").toString();
				final JSONObject postdata = new JSONObject();
				final JSONObject param = new JSONObject();
				postdata.put("username", username);
				param.put("is_user", 0);
				param.put("is_admin", 0);
				param.put("display_name", displayName);
				param.put("initials", initials);
				param.put("easy", easy ? 1 : 0);
				postdata.put("param", param);
				postdata.put("categories", categories);
				final JSONObject result = Request.JSON.requestJSONObjectSync(url, null, "POST", postdata.toString());
				// Any result other than "OK" is a failure, shown with the reply's "error" code or
				// 500 if it has none.
				if (! result.optString("result").equals("OK")) {
					showErrorOnUiThread(String.valueOf(result.optInt("error", 500)));
					failed.setTrue();
				} else {
					// gli script per il nuovo utente vengono eseguiti al termine del sync
					syncSaveCallbackUsername = username;
				}
			} catch (final IOException e) {
				// Network errors get the connection message; any other exception, such as a JSON
				// error, is shown as "500".
				showErrorMessageOnUiThread(R.string.ERR_UNABLE_TO_CONNECT);
				failed.setTrue();
			} catch (final Exception e) {
				showErrorOnUiThread("500");
				failed.setTrue();
			} if (isAdded() && getActivity() != null) {
				getActivity().runOnUiThread(() -> {
					if (isAdded() && getActivity() != null) {
						if (failed.isTrue()) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						} else {
							// On success the progress dialog is left open; onSynconeEvent closes
							// it once the sync finishes.
							value = SynconeUsersProvider.User.getLabel(displayName, initials, username);
							syncone.sync();
						}
					}
				});
			}
		}).start();
	}

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// The label of the tapped row becomes the value, and the editor confirms at once.
			value = values.get(position).getLabel();
			confirmAndGoOn();
		}

		@Override
		protected Object getCampoEditorValue() {
			return value;
		}

		private void showError(final String message) {
			CreateDatabaseSettaggiUtentiFragment.showError(requireContext(), message);
		}

		private void showErrorMessage(final int message, boolean showCause) {
			CreateDatabaseSettaggiUtentiFragment.showErrorMessage(requireContext(), getString(message), showCause);
		}

		/**
		 * If the fragment is no longer attached, the error is dropped.
		 */
		private void showErrorOnUiThread(final String message) {
			if (isAdded() && getActivity() != null) {
				getActivity().runOnUiThread(() -> showError(message));
			}
		}

		private void showErrorMessageOnUiThread(final int message) {
			if (isAdded() && getActivity() != null) {
				getActivity().runOnUiThread(() -> CreateDatabaseSettaggiUtentiFragment.showErrorMessage(requireContext(), getString(message)));
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onSynconeEvent(SynconeEvents.Complete event) {
			// A non-null dialog means this fragment started a registration, so only then is the
			// list reloaded to include the new user.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				loadUsers();
			}
			// dopo la registrazione di un utente eseguo gli script relativi al nuovo utente
			if (syncSaveCallbackUsername != null) {
				// Returning true from the error callback lets the other scripts run after one
				// fails; the username is cleared only once all have completed.
				ScriptUtils.runScripts(this,
						UtentiEditorFragment.getScriptPerUtentiModificati(this, Collections.singletonList(syncSaveCallbackUsername)),
						new ScriptUtils.ScriptsRunnerCallback() {
							@Override
							public boolean onScriptErrorDismissWillContinue(Script script, String message, String backtrace) {
								return true;
							}
							@Override
							public void onScriptsCompleted() {
								syncSaveCallbackUsername = null;
							}
						});
			}
		}

	@Override
	public FragmentManager getOwnFragmentManager() {
		// Scripts run by ScriptUtils use this fragment's child FragmentManager.
		return getChildFragmentManager();
	}

	@Override
	protected boolean requiresKeyboardOnStart() {
		return false;
	}

		@Override
		public void onStop() {
			EventBus.getDefault().unregister(this);
			super.onStop();
		}

			@Override
			public ProgressOverlayUtil getProgressOverlay() {
				return null;
			}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public SynconeUsersProvider.User getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Unlike the users popup, the item id here is the row position.
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(R.layout.item_elenchi_voce, parent, false);
				// The color area is hidden once, at inflation, and recycled rows keep it hidden.
				ViewUtils.setVisibility(row.findViewById(R.id.color_wrapper), false);
			}
			TextView textView = row.findViewById(R.id.text);
			textView.setText(getItem(position).getLabel());
			return row;
		}
	}
}
