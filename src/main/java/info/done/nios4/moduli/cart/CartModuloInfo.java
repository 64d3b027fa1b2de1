package info.done.nios4.moduli.cart;

import android.content.ContentValues;
import android.content.Context;

import info.done.syncone.Syncone;

import java.util.List;

// TODO skeleton (issue 9)
public class CartModuloInfo {

	public CartModuloInfo(Syncone syncone, ContentValues moduloInfo) {
		throw new UnsupportedOperationException();
	}

	public boolean hasVarianti() {
		throw new UnsupportedOperationException();
	}

	public String getVariantiTablename() {
		throw new UnsupportedOperationException();
	}

	public List<Documento> getDocumenti() {
		throw new UnsupportedOperationException();
	}

	public static class Documento {
		public String getLabel(Context context) {
			throw new UnsupportedOperationException();
		}
	}
}
