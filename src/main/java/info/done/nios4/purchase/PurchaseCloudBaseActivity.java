/*
 * Runs the purchase of a cloud database in two steps: a terms dialog shown on first creation, then
 * a name screen whose choice starts the purchase. A purchase of the seed that has no label counts
 * as paid but not yet used. Once one exists, the chosen label becomes a new non-local database
 * entry, which is made current. The purchase is then acknowledged with that label, and the
 * activity returns RESULT_OK.
 */
package info.done.nios4.purchase;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import billing.Billing;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.welcome.CreateDatabaseCloudTermsDialogFragment;
import info.done.nios4.welcome.CreateDatabaseNameFragment;

import java.util.Collections;
import java.util.UUID;

/**
 * Buys a cloud database of the seed given as extra: the terms, then the label.
 */
public class PurchaseCloudBaseActivity extends AppCompatActivity {
	private String seed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_database);
		seed = getIntent().getStringExtra("seed");
		// Only on first creation; after a recreation the fragment manager restores the dialog
		// itself.
		if (savedInstanceState == null)
			CreateDatabaseCloudTermsDialogFragment.newInstance().show(getSupportFragmentManager(), null);
	}

	/**
	 * A paid purchase of the seed not yet turned into a database, or null.
	 */
	private Billing.Purchase suspendedPurchase() {
		// The first matching purchase wins; a null seed matches none.
		for (Billing.Purchase p : Billing.getPurchases(this)) {
			if (seed != null && seed.equals(p.seed) && p.label == null)
				return p;
		}
		return null;
	}

	public void acceptCloudTerms() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, CreateDatabaseNameFragment.newInstance(seed, true, "", suspendedPurchase() != null))
				.commit();
	}

	public void choseLabel(String label) {
		// A non-null result is a refusal message: it is shown and the flow stops on this screen.
		String refusal = Billing.purchase(this, seed, label);
		if (refusal != null) {
			new AlertDialog.Builder(this).setMessage(refusal).setPositiveButton(R.string.OK, null).show();
			return;
		}
		// If the purchase left no unlabelled purchase of this seed behind, the lookup finds none
		// and nothing further happens.
		choseLabelForSuspendedPurchase(label);
	}

	/**
	 * Adds the cloud database entry for the paid purchase and makes it current.
	 */
	public void choseLabelForSuspendedPurchase(String label) {
		Billing.Purchase purchase = suspendedPurchase();
		if (purchase == null)
			return;
		Database database = new Database();
		// The database name is a fresh random UUID, kept apart from the label the user chose.
		database.name = UUID.randomUUID().toString();
		database.label = label;
		database.local = false;
		database.cloudSeed = seed;
		// The entry is added and made current before the purchase is acknowledged with the label.
		DatabaseManager.updateDatabases(this, Collections.singletonList(database), true, false);
		DatabaseManager.setCurrentDatabase(this, database.name);
		Billing.acknowledge(this, purchase, label);
		setResult(RESULT_OK);
		finish();
	}
}
