package info.done.nios4.purchase;

import android.support.v7.app.AppCompatActivity;

// TODO skeleton (issue 10)
public class PurchaseCloudBaseActivity extends AppCompatActivity {

	public void acceptCloudTerms() {
		throw new UnsupportedOperationException();
	}

	public void choseLabel(String label) {
		throw new UnsupportedOperationException();
	}

	public void choseLabelForSuspendedPurchase(String label) {
		throw new UnsupportedOperationException();
	}
}
