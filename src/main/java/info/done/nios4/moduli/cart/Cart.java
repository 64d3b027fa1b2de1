package info.done.nios4.moduli.cart;

import info.done.syncone.Syncone;

import java.util.List;

// TODO skeleton (issue 9)
public class Cart {

	public static class Item {
		public String gguid;
		public String gguidSecondario;
	}

	public int countItems() {
		throw new UnsupportedOperationException();
	}

	public boolean isEmpty() {
		throw new UnsupportedOperationException();
	}

	public List<Item> getItems() {
		throw new UnsupportedOperationException();
	}

	public double getItemQuantity(String gguid, String gguidSecondario) {
		throw new UnsupportedOperationException();
	}

	public void removeItem(Syncone syncone, Item item) {
		throw new UnsupportedOperationException();
	}

	public void empty(Syncone syncone) {
		throw new UnsupportedOperationException();
	}
}
