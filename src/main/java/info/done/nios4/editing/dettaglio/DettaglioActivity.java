package info.done.nios4.editing.dettaglio;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

// TODO skeleton (issue 5): the activity itself; the two starters are done
public class DettaglioActivity extends AppCompatActivity {

	public static void startActivityForEditing(Context context, String table, String gguid) {
		context.startActivity(new Intent(context, DettaglioActivity.class)
				.putExtra("table", table)
				.putExtra("gguid", gguid));
	}

	public static void startActivityForNew(Context context, String table, Map<String, Object> values, String unused) {
		Intent intent = new Intent(context, DettaglioActivity.class).putExtra("table", table);
		if (values != null)
			intent.putExtra("values", new HashMap<>(values));
		context.startActivity(intent);
	}
}
