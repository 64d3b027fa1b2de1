/*
 * Shows the cart of one form in a popup list and lets the user change quantities, remove items,
 * empty the cart or turn it into a document. onCreate reads the form record, the cart and the list
 * layouts of the main table and, when the form has variants, of the variants table, along with the
 * fields the user may not see; any failure shows an error and finishes. onStart registers on the
 * EventBus, and both onStart and each CartUpdated event call updateCart. updateCart reloads the
 * items' records into two maps keyed by gguid and refreshes the adapter. The Adapter builds one
 * row per cart item from those maps.
 */
package info.done.nios4.moduli.cart;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import timber.log.Timber;

public class CartSummaryActivity extends PopupActivity {
	@BindView(R.id.cart_badge) TextView cartBadge;
	@BindView(R.id.list) RecyclerView list;
	@BindView(R.id.list_empty) View listEmpty;
	@BindView(R.id.cart_confirm) TextView buttonConfirm;

	private String tableName;
	private Syncone syncone;
	private Cart cart;
	private ContentValues moduloInfo;
	private CartModuloInfo cartInfo;

	/**
	 * Main-table records keyed by item gguid, rebuilt by updateCart and read by the Adapter; an
	 * item whose record is not found gets no entry, so its row shows the untitled fallback.
	 */
	private Map<String, ContentValues> recordsByGGUID = new HashMap<>();
	/**
	 * Variant records keyed by gguidSecondario; an entry is added only when the main record
	 * exists, and its value is null when the item has no variant or the form has no variants.
	 */
	private Map<String, ContentValues> recordsVariantiByGGUID = new HashMap<>();

	/**
	 * The "list_layout" object from the table's "param" JSON; it stays an empty object when the
	 * table row, the param or the key is missing, so DataListItem gets a non-null layout.
	 */
	private JSONObject listLayout = new JSONObject();
	private JSONObject listLayoutVarianti = new JSONObject();
	private Map<String, Map<String, Object>> listLayoutTypes = new HashMap<>();
	private Map<String, Map<String, Object>> listLayoutVariantiTypes = new HashMap<>();
	/**
	 * Field name taken from the layout's "image" expression; null when the layout has no "image"
	 * key.
	 */
	private String listLayoutImmagineField = null;
	private String listLayoutVariantiImmagineField = null;
	/**
	 * Names of fields whose "displayable" value the current user is not allowed to see;
	 * DataListItem receives them when building rows.
	 */
	private HashSet<String> hiddenFields = new HashSet<>();
	private HashSet<String> hiddenFieldsVarianti = new HashSet<>();

	private SynconeFileManager fileManager;
	private Adapter listAdapter;

	/**
	 * The adapter and file manager start as null; updateCart and onBindViewHolder check for null
	 * because onCreate can finish before setting them.
	 */
	public CartSummaryActivity() {
		super();
		listAdapter = null;
		fileManager = null;
	}

	/**
	 * The two extras are the only input onCreate reads; a gguid with no so_forms record makes
	 * onCreate finish with an error toast.
	 */
	public static void startActivity(Context context, String tablename, String modulo_gguid) {
		Intent intent = new Intent(context, CartSummaryActivity.class);
		intent.putExtra("tablename", tablename);
		intent.putExtra("modulo_gguid", modulo_gguid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_summary);
		ButterKnife.bind(this);

		ContentValues layoutValues;

		try {
			syncone = DatabaseManager.getCurrentSynconeNN(this);
			// The form record is looked up by the gguid extra; a missing one is turned into an
			// exception, so the catch below handles it like any other load failure.
			moduloInfo = syncone.modelForTable("so_forms", getIntent().getStringExtra("modulo_gguid"));

			if (moduloInfo == null)
				throw new NullPointerException();
			cartInfo = new CartModuloInfo(syncone, moduloInfo);
			tableName = getIntent().getStringExtra("tablename");
			cart = CartManager.get().getCart(syncone, moduloInfo);
			fileManager = SynconeFileManager.get(this, syncone.getDatabase());

			// Table settings are matched by name, ignoring case; when no row matches, the layout
			// fields keep their empty defaults.
			layoutValues = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{tableName}));
			if (layoutValues != null) {
				// A blank param is replaced by "{}", which has no "list_layout", so the layout
				// falls back to an empty object.
				listLayout = new JSONObject(StringUtils.defaultIfBlank(layoutValues.getAsString("param"), "{}")).optJSONObject("list_layout");
				if (listLayout == null)
					listLayout = new JSONObject();

				List<ContentValues> fields = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[]{tableName});
				listLayoutTypes.putAll(SynconeUtils.buildFormatInfo(fields));

				if (listLayout.has("image"))
					listLayoutImmagineField = Operazionale.nomeCampoInChiaveEspressione(listLayout.optString("image"));

				// fields the current user is not allowed to see
				for (ContentValues f : fields) {
					if (!syncone.isUserAllowed(f.getAsLong("displayable")))
						hiddenFields.add(f.getAsString("fieldname"));
				}
			}

			// The same loading is repeated for the variants table into separate fields, so a row
			// can show both a product and its variant.
			if (cartInfo.hasVarianti()) {
				layoutValues = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{cartInfo.getVariantiTablename()}));
				if (layoutValues != null) {
					listLayoutVarianti = new JSONObject(StringUtils.defaultIfBlank(layoutValues.getAsString("param"), "{}")).optJSONObject("list_layout");
					if (listLayoutVarianti == null)
						listLayoutVarianti = new JSONObject();

					List<ContentValues> fields = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[]{cartInfo.getVariantiTablename()});
					listLayoutVariantiTypes.putAll(SynconeUtils.buildFormatInfo(fields));

					if (listLayoutVarianti.has("image"))
						listLayoutVariantiImmagineField = Operazionale.nomeCampoInChiaveEspressione(listLayoutVarianti.optString("image"));

					for (ContentValues f : fields) {
						if (!syncone.isUserAllowed(f.getAsLong("displayable")))
							hiddenFieldsVarianti.add(f.getAsString("fieldname"));
					}
				}
			}
		} catch (Exception e) {
			// On any failure the error is logged, a toast is shown and the activity finishes; the
			// return skips the list setup, so listAdapter stays null.
			Timber.e(e);
			Toast.makeText(this, R.string.GENERIC_ERROR, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		listAdapter = new Adapter();
		list.setAdapter(listAdapter);
		list.setLayoutManager(new LinearLayoutManager(this));
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
		list.addItemDecoration(dividerItemDecoration);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop limits cart events to the time the activity
		// is visible; updateCart then runs at once because events sent while stopped were not
		// received.
		EventBus.getDefault().register(this);

		updateCart();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCartUpdated(CartManager.CartUpdated event) {
		updateCart();
	}

	public void updateCart() {
		// The badge is hidden at a count of zero.
		cartBadge.setVisibility(cart.countItems() > 0 ? View.VISIBLE : View.GONE);
		cartBadge.setText(String.valueOf(cart.countItems()));

		if (!cart.isEmpty()) {
			List<CartModuloInfo.Documento> docs = cartInfo.getDocumenti();
			// With one document type the button shows its label, and with several a generic label;
			// it is hidden when the cart is empty or there are no document types.
			buttonConfirm.setText(docs.size() == 1 ? docs.get(0).getLabel(this) : getString(R.string.CART_MAKE_DOCUMENT));
			ViewUtils.setVisibility(buttonConfirm, !docs.isEmpty());
		} else {
			ViewUtils.setVisibility(buttonConfirm, false);
		}

		// The database is closed at the end only if openDatabase returned true, so every lookup
		// below runs between one open and one close.
		boolean dbOpened = syncone.openDatabase();

		// The maps are rebuilt from the current items, so removed items leave no old records
		// behind.
		recordsByGGUID.clear();
		recordsVariantiByGGUID.clear();
		for (Cart.Item item : cart.getItems()) {
			ContentValues principale = syncone.modelForTable(tableName, item.gguid);

			ContentValues secondario = null;
			// A variant is looked up only when the item has one and the form has variants.
			if (item.gguidSecondario != null && cartInfo.hasVarianti())
				secondario = syncone.modelForTable(cartInfo.getVariantiTablename(), item.gguidSecondario);

			if (principale != null)
				recordsByGGUID.put(item.gguid, principale);
			if (principale != null)
				recordsVariantiByGGUID.put(item.gguidSecondario, secondario);
		}

		if (dbOpened)
			syncone.closeDatabase();

		// Null when onCreate finished early.
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();

		ViewUtils.setVisibility(list, !cart.isEmpty());
		ViewUtils.setVisibility(listEmpty, cart.isEmpty());
	}

	private void openItem(DataListItem dataItem) {
		CartPopupActivity.startActivity(this, tableName, moduloInfo.getAsString("gguid"), dataItem, false);
	}

	private void openDettaglio(String gguid) {
		DettaglioActivity.startActivityForEditing(this, tableName, gguid);
	}

	@OnClick(R.id.cart_confirm)
	void confirmCart(View view) {
		// One document type confirms directly and closes; several show a popup menu whose entries
		// each confirm with their own type and close; an empty cart or no document types does
		// nothing.
		if (!cart.isEmpty()) {
			List<CartModuloInfo.Documento> docs = cartInfo.getDocumenti();

			if (docs.size() == 1) {
				CartUtils.confirmCart(this, moduloInfo, cartInfo, docs.get(0), tableName);
				finish();

			} else if (docs.size() > 1) {
				NiosMenu menu = NiosMenu.create();
				Context context = view.getContext();
				for (final CartModuloInfo.Documento doc : docs) {
					menu.addItem(new NiosMenuItem().label(doc.getLabel(context)).icon(R.drawable.shopping_cart_checkmark72).
							click((i, item) -> {
								CartUtils.confirmCart(CartSummaryActivity.this, moduloInfo, cartInfo, doc, tableName);
								finish();
							}));
				}
				menu.showAsPopup(this, view, 240f, false);
			}
		}
	}

	@OnClick(R.id.cart_delete)
	void deleteCart() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.CART_EMPTY);
		builder.setPositiveButton(R.string.OK, (dialog, id) -> {
			// The Syncone is fetched when OK is pressed; if none is current, the cart is not
			// emptied.
			Syncone syncone = DatabaseManager.getCurrentSyncone(CartSummaryActivity.this);
			if (syncone != null && cart != null)
				cart.empty(syncone);
		});
		builder.setNegativeButton(R.string.CANCEL, null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	@OnClick(R.id.close)
	void close() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with a fade-out after the activity finishes.
		overridePendingTransition(R.anim.popup_none, R.anim.popup_fade_out);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	@Override
	protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
		// The popup finishes before the callback continues the navigation.
		finish();
		callback.go(this);
	}

	private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(R.layout.item_cart_summary, parent, false);
			return new VH(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			DataListItem listItem;
			DataListItem listVariantiItem;

			// Each row comes from the cart item at its position and the records updateCart stored
			// for it.
			Cart.Item item = cart.getItems().get(position);

			ContentValues vSecondario = null;
			ContentValues vPrincipale = recordsByGGUID.get(item.gguid);
			if (cartInfo.hasVarianti() && item.gguidSecondario != null)
				vSecondario = recordsVariantiByGGUID.get(item.gguidSecondario);

			// True only when the variant record was actually found: an item with a gguidSecondario
			// whose record is missing is shown without a variant line and keeps its subtitle.
			boolean conVariante = cartInfo.hasVarianti() && item.gguidSecondario != null && vSecondario != null;

			if (vPrincipale != null) {
				listItem = new DataListItem(CartSummaryActivity.this, tableName, vPrincipale, listLayout, listLayoutTypes, null, listLayoutImmagineField, hiddenFields);
			} else {
				listItem = null;
			}

			if (conVariante) {
				listVariantiItem = new DataListItem(CartSummaryActivity.this, cartInfo.getVariantiTablename(), vSecondario, listLayoutVarianti, listLayoutVariantiTypes, null, listLayoutVariantiImmagineField, hiddenFieldsVarianti);
			} else {
				listVariantiItem = null;
			}

			VH vh = ((VH) holder);
			if (listItem != null) {
				// The subtitle is hidden when a variant is shown, because the variant line takes
				// its place.
				ViewUtils.setVisibility(vh.subtitle, !conVariante && !StringUtils.isBlank(listItem.subtitle));
				ViewUtils.setVisibility(vh.value, !StringUtils.isBlank(listItem.value));

				vh.title.setText(listItem.title.getText());
				vh.subtitle.setText(listItem.subtitle);
				vh.value.setText(listItem.value);

				vh.actionsWrapper.setVisibility(View.VISIBLE);
				// The quantity is rounded to a whole number, e.g. 2.5 becomes 3.
				vh.actionQ.setText(String.valueOf(Math.round(cart.getItemQuantity(item.gguid, item.gguidSecondario))));
				vh.actionQ.setOnClickListener(v -> CartSummaryActivity.this.openItem(listItem));
				vh.actionRemove.setOnClickListener(v -> cart.removeItem(syncone, item));
				vh.actionDettaglio.setOnClickListener(v -> CartSummaryActivity.this.openDettaglio(listItem.gguid));

			} else {
				// When the main record is missing the row shows the untitled label and hides the
				// actions, so the item can't be changed from this row.
				vh.title.setText(getString(R.string.UNTITLED_VALUE));
				vh.subtitle.setVisibility(View.GONE);
				vh.value.setVisibility(View.GONE);

				vh.actionsWrapper.setVisibility(View.GONE);
			}

			if (listVariantiItem != null) {
				ViewUtils.setVisibility(vh.variante, !listVariantiItem.title.isPlaceholder());
				vh.variante.setText(listVariantiItem.title.getText());
				// A non-blank variant value replaces the main record's value.
				if (StringUtils.isNotBlank(listVariantiItem.value)) {
					ViewUtils.setVisibility(vh.value, true);
					vh.value.setText(listVariantiItem.value);
				}
			} else {
				vh.variante.setVisibility(View.GONE);
			}

			// The image is reset on each bind because holders are reused, and otherwise a previous
			// row's bitmap could appear.
			ViewUtils.setVisibility(vh.immagine, false);
			vh.immagine.setOnClickListener((listItem != null) ? v -> CartSummaryActivity.this.openItem(listItem) : null);
			vh.immagine.setImageBitmap(null);

			if (CartSummaryActivity.this.fileManager != null) {
				// The variant's image takes precedence over the main record's image.
				if (listVariantiItem != null && listVariantiItem.hasImmagine()) {
					ViewUtils.setVisibility(vh.immagine, true);
					listVariantiItem.loadImmagine(CartSummaryActivity.this, syncone.getDatabase(), fileManager, vh.immagine);
				} else if (listItem != null && listItem.hasImmagine()) {
					ViewUtils.setVisibility(vh.immagine, true);
					listItem.loadImmagine(CartSummaryActivity.this, syncone.getDatabase(), fileManager, vh.immagine);
				}
			}
		}

		@Override
		public int getItemCount() {
			return cart.countItems();
		}
	}

	/**
	 * Holds the views of one row, bound by ButterKnife in the constructor.
	 */
	static class VH extends RecyclerView.ViewHolder {
		@BindView(R.id.variante) TextView variante;
		@BindView(R.id.title) TextView title;
		@BindView(R.id.subtitle) TextView subtitle;
		@BindView(R.id.value) TextView value;
		@BindView(R.id.immagine) ImageView immagine;
		@BindView(R.id.actions_wrapper) View actionsWrapper;
		@BindView(R.id.action_q) TextView actionQ;
		@BindView(R.id.action_remove) View actionRemove;
		@BindView(R.id.action_dettaglio) View actionDettaglio;

		public VH(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
