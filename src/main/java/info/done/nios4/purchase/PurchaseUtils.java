package info.done.nios4.purchase;

import android.content.Context;

// TODO skeleton (issue 10)
public class PurchaseUtils {

	public interface DatabaseLabelDuplicate {
		void onProceed();

		void onDuplicate();
	}

	public static void checkDatabaseLabelDuplicate(Context context, String label, String seed, DatabaseLabelDuplicate callback) {
		callback.onProceed();
	}
}
