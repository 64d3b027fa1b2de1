package info.done.nios4.editing.dettaglio;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import java.util.Map;

// TODO skeleton (issue 5)
public class DettaglioActivity extends AppCompatActivity {

	public static void startActivityForEditing(Context context, String table, String gguid) {
		throw new UnsupportedOperationException();
	}

	public static void startActivityForNew(Context context, String table, Map<String, Object> values, String unused) {
		throw new UnsupportedOperationException();
	}
}
