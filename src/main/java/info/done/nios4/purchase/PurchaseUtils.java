/*
 * Checks a proposed database label against the labels of recorded purchases of the same seed and
 * reports the result through the callback, running exactly one of its two methods.
 */
package info.done.nios4.purchase;

import android.content.Context;

import billing.Billing;

import org.apache.commons.lang3.StringUtils;

public class PurchaseUtils {

	public interface DatabaseLabelDuplicate {
		void onProceed();

		void onDuplicate();
	}

	/**
	 * onDuplicate when a recorded purchase of that seed already carries the label.
	 */
	public static void checkDatabaseLabelDuplicate(Context context, String label, String seed, DatabaseLabelDuplicate callback) {
		for (Billing.Purchase p : Billing.getPurchases(context)) {
			// Case is ignored, so "Shop" and "shop" collide; purchases without a label never
			// match.
			if (StringUtils.equals(seed, p.seed) && label.equalsIgnoreCase(p.label)) {
				callback.onDuplicate();
				return;
			}
		}
		callback.onProceed();
	}
}
