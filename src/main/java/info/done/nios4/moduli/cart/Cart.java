/*
 * Keeps the cart items of one form in memory, mirrored in the so_cart table. load() rebuilds the
 * list from the table, while setItemQuantity, removeItem and empty each change the table, then the
 * list, then post the update event. An item is keyed by its record gguid together with its
 * secondary (variant) gguid. Each stored row also has its own gguid, which updates and deletes
 * use. getItems hands out the live list, so callers see later changes.
 */
package info.done.nios4.moduli.cart;

import android.content.ContentValues;

import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * The cart of one form, kept in so_cart; each change posts CartManager.CartUpdated.
 */
public class Cart {
	private final String form;
	private final List<Item> items = new ArrayList<>();

	public static class Item {
		public String gguid;
		public String gguidSecondario;
		String rowGguid;
		double quantity;
	}

	Cart(String form) {
		this.form = form;
	}

	void load(Syncone syncone) {
		items.clear();
		for (ContentValues v : syncone.modelForTable("so_cart", null, "rowid", "form = ?", new String[]{form})) {
			Item item = new Item();
			item.rowGguid = v.getAsString("gguid");
			item.gguid = v.getAsString("item");
			item.gguidSecondario = v.getAsString("item2");
			Double quantity = v.getAsDouble("quantity");
			// A null quantity column becomes 0 instead of failing on unboxing.
			item.quantity = quantity != null ? quantity : 0;
			items.add(item);
		}
	}

	public int countItems() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public List<Item> getItems() {
		return items;
	}

	private Item findItem(String gguid, String gguidSecondario) {
		for (Item item : items) {
			// StringUtils.equals treats two nulls as equal, so an item with no variant matches a
			// lookup with a null secondary gguid.
			if (StringUtils.equals(item.gguid, gguid) && StringUtils.equals(item.gguidSecondario, gguidSecondario))
				return item;
		}
		return null;
	}

	public double getItemQuantity(String gguid, String gguidSecondario) {
		Item item = findItem(gguid, gguidSecondario);
		// An item not in the cart reads as 0, the same value that removes an item when set.
		return item != null ? item.quantity : 0;
	}

	/**
	 * A quantity of 0 or less removes the item.
	 */
	public void setItemQuantity(Syncone syncone, String gguid, String gguidSecondario, double quantity) {
		Item item = findItem(gguid, gguidSecondario);
		// Setting 0 or less on an item that is not in the cart changes nothing and posts no event.
		if (quantity <= 0) {
			if (item != null)
				removeItem(syncone, item);
			return;
		}
		ContentValues v = new ContentValues();
		v.put("quantity", quantity);
		if (item == null) {
			item = new Item();
			item.rowGguid = UUID.randomUUID().toString();
			item.gguid = gguid;
			item.gguidSecondario = gguidSecondario;
			v.put("gguid", item.rowGguid);
			v.put("form", form);
			v.put("item", gguid);
			v.put("item2", gguidSecondario);
			syncone.insert("so_cart", v);
			items.add(item);
		} else {
			// Only the quantity column is rewritten; the row's keys stay as they were inserted.
			syncone.update("so_cart", v, "gguid = ?", new String[]{item.rowGguid});
		}
		// The event goes out last, so listeners see both the table and the list already changed.
		item.quantity = quantity;
		updated();
	}

	public void removeItem(Syncone syncone, Item item) {
		syncone.delete("so_cart", "gguid = ?", new String[]{item.rowGguid});
		// Item does not override equals, so this removes the same instance; pass an item obtained
		// from getItems.
		items.remove(item);
		updated();
	}

	public void empty(Syncone syncone) {
		syncone.delete("so_cart", "form = ?", new String[]{form});
		items.clear();
		updated();
	}

	/**
	 * The event carries no cart, so listeners must read the cart again.
	 */
	private static void updated() {
		EventBus.getDefault().post(new CartManager.CartUpdated());
	}
}
