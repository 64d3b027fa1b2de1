// Stand-in for the app store's billing service: it knows no purchase and refuses to sell; only a test's own call records a purchase.
package billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Billing {

	/** A paid purchase; label is null until it is turned into a database. */
	public static final class Purchase {
		public String token;
		public String seed;
		public String label;
	}

	private Billing() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("billing", Context.MODE_PRIVATE);
	}

	public static List<Purchase> getPurchases(Context context) {
		List<Purchase> purchases = new ArrayList<>();
		for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
			JSONObject json;
			try {
				json = new JSONObject((String) e.getValue());
			} catch (JSONException ex) {
				continue;
			}
			Purchase p = new Purchase();
			p.token = e.getKey();
			p.seed = json.optString("seed", null);
			p.label = json.optString("label", null);
			purchases.add(p);
		}
		return purchases;
	}

	/** @return null when sold; here always the store's refusal. */
	public static String purchase(Context context, String seed, String label) {
		return "Billing is not available: nothing can be bought.";
	}

	/** Marks the purchase used by the database with that label. */
	public static void acknowledge(Context context, Purchase purchase, String label) {
		save(context, purchase.token, purchase.seed, label);
	}

	/** For tests only: records a paid purchase (label null: not yet turned into a database). */
	public static void record(Context context, String seed, String label) {
		save(context, UUID.randomUUID().toString(), seed, label);
	}

	private static void save(Context context, String token, String seed, String label) {
		try {
			prefs(context).edit().putString(token, new JSONObject().put("seed", seed).putOpt("label", label).toString()).apply();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
