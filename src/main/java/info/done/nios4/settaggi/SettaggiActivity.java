package info.done.nios4.settaggi;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

// TODO skeleton (issue 4)
public class SettaggiActivity extends AppCompatActivity {

	public enum Tabs {
		INFO, CONTATORI, COSTANTI
	}

	public static boolean infoExists(Context context) {
		throw new UnsupportedOperationException();
	}

	public static boolean contatoriIsEmpty(Context context) {
		throw new UnsupportedOperationException();
	}

	public static boolean costantiIsEmpty(Context context) {
		throw new UnsupportedOperationException();
	}
}
