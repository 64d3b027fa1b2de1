/*
 * Tests the cart summary screen against a shop database with products, a variant and two cart
 * rows: two Apple without a variant, and three Shirt in the Red variant. Every test opens the
 * screen for form F1, whose JSON names the variants table and two document types. The tests check
 * the rows shown, converting the cart into an Order with its rows, and emptying the cart one row
 * at a time or all at once. Database state is read back through the same Syncone instance that
 * setUp creates.
 */
package info.done.nios4.moduli.cart;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.TestDb;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.syncone.Syncone;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartSummaryActivityTest {
	/**
	 * The database made in setUp, used to read back the tables the screen writes.
	 */
	private Syncone syncone;

	@Before
	public void setUp() {
		syncone = TestDb.create(RuntimeEnvironment.getApplication(), "shop",
				"CREATE TABLE products(gguid TEXT, eli INTEGER, arc INTEGER, tid INTEGER, name TEXT, price REAL)",
				"CREATE TABLE variants(gguid TEXT, eli INTEGER, arc INTEGER, tid INTEGER, name TEXT, product TEXT)",
				"CREATE TABLE orders(gguid TEXT, eli INTEGER, arc INTEGER, tid INTEGER)",
				"CREATE TABLE order_rows(gguid TEXT, eli INTEGER, arc INTEGER, tid INTEGER, gguidp TEXT, item TEXT, item2 TEXT, quantity REAL)",
				"INSERT INTO products VALUES('P1',0,0,0,'Apple',1.5),('P2',0,0,0,'Shirt',30)",
				"INSERT INTO variants VALUES('V1',0,0,0,'Red','P2')",
				"INSERT INTO so_tables VALUES('products','Products','',0,'{\"list_layout\":{\"title\":\"[name]\",\"value\":\"[price]\"}}'),('variants','Variants','',0,'{\"list_layout\":{\"title\":\"[name]\"}}')",
				"INSERT INTO so_fields VALUES('f1','products','price','Price',1,0,1)",
				"INSERT INTO so_forms VALUES('F1','products','Shop','cart','{\"variants\":\"variants\",\"variants_link\":\"product\",\"documents\":[{\"label\":\"Order\",\"tablename\":\"orders\",\"rows\":\"order_rows\"},{\"label\":\"Quote\",\"tablename\":\"quotes\",\"rows\":\"quote_rows\"}]}')",
				"INSERT INTO so_cart VALUES('C1','F1','P1',NULL,2),('C2','F1','P2','V1',3)");
	}

	/**
	 * The activity needs the product table and the form gguid; an unknown gguid is checked in the
	 * first test.
	 */
	private CartSummaryActivity open(String form) {
		return Robolectric.buildActivity(CartSummaryActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartSummaryActivity.class)
				.putExtra("tablename", "products").putExtra("modulo_gguid", form)).setup().get();
	}

	private String text(CartSummaryActivity a, int row, int id) {
		RecyclerView list = a.findViewById(R.id.list);
		// Measures and lays out the list at 800x2000 so the RecyclerView creates its row views;
		// without this, getChildAt would find no child to read.
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 800, 2000);
		TextView view = list.getChildAt(row).findViewById(id);
		// A hidden text view gives null instead of its text, so tests can tell an absent label
		// from an empty one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Debounced clicks and dialog buttons need the main looper to run. */
	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String badge(CartSummaryActivity a) {
		return ((TextView) a.findViewById(R.id.cart_badge)).getText().toString();
	}

	@Test
	public void summaryShowsTheRowsOfTheCart() {
		CartSummaryActivity a = open("F1");
		assertEquals("2", badge(a));
		assertEquals(2, ((RecyclerView) a.findViewById(R.id.list)).getChildCount());
		assertEquals("Apple", text(a, 0, R.id.title));
		assertEquals("1.5", text(a, 0, R.id.value));
		assertEquals("2", text(a, 0, R.id.action_q));
		// Apple has no variant, so its variant label is not visible.
		assertEquals(null, text(a, 0, R.id.variante));
		assertEquals("Shirt", text(a, 1, R.id.title));
		assertEquals("Red", text(a, 1, R.id.variante));
		assertEquals("3", text(a, 1, R.id.action_q));

		CartSummaryActivity missing = Robolectric.buildActivity(CartSummaryActivity.class, new Intent(a, CartSummaryActivity.class)
				.putExtra("tablename", "products").putExtra("modulo_gguid", "NONE")).create().get();
		assertEquals(a.getString(R.string.GENERIC_ERROR), ShadowToast.getTextOfLatestToast());
		assertTrue(missing.isFinishing());
	}

	@Test
	public void confirmWritesTheDocument() {
		CartSummaryActivity a = open("F1");
		click(a.findViewById(R.id.cart_confirm));
		// Item 0 of the popup is the first document in the form's list, Order, so the orders and
		// order_rows tables get written.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);

		ContentValues order = Syncone.getFirst(syncone.modelForTable("orders", null, null, null, null));
		// Rows are sorted by quantity, so the Apple row (2) comes before the Shirt row (3), whose
		// variant goes to item2.
		List<ContentValues> rows = syncone.modelForTable("order_rows", null, "quantity", "gguidp = ?", new String[]{order.getAsString("gguid")});
		assertEquals(2, rows.size());
		assertEquals("P1", rows.get(0).getAsString("item"));
		assertEquals(2.0, rows.get(0).getAsDouble("quantity"), 0);
		assertEquals("V1", rows.get(1).getAsString("item2"));
		// Confirming also empties the cart.
		assertTrue(syncone.modelForTable("so_cart", null, null, null, null).isEmpty());

		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(DettaglioActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(order.getAsString("gguid"), started.getStringExtra("gguid"));
		// The new order is opened in DettaglioActivity and the summary itself finishes.
		assertTrue(a.isFinishing());
	}

	@Test
	public void removeOneThenEmptyTheCart() {
		CartSummaryActivity a = open("F1");
		RecyclerView list = a.findViewById(R.id.list);
		// Called only for its layout pass, so that row 0 exists before its remove button is
		// pressed.
		text(a, 0, R.id.title);
		list.getChildAt(0).findViewById(R.id.action_remove).performClick();
		// The badge follows the number of cart rows, and the remaining row moves up to position 0.
		assertEquals("1", badge(a));
		assertEquals("Shirt", text(a, 0, R.id.title));

		click(a.findViewById(R.id.cart_delete));
		// The negative button of the confirmation dialog keeps the cart as it is.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(1, syncone.modelForTable("so_cart", null, null, null, null).size());
		click(a.findViewById(R.id.cart_delete));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(syncone.modelForTable("so_cart", null, null, null, null).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_empty).getVisibility());
	}
}
