package info.done.nios4.moduli.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import info.done.syncone.Syncone;

import java.util.Date;

// TODO skeleton (issue 8)
public class EventsAdapter extends BaseAdapter {

	public EventsAdapter(Context context, Syncone syncone, Date date, String table, ContentValues moduloInfo, boolean eli, int arc) {
	}

	public void load() {
	}

	public String getCampoDataInizio() {
		throw new UnsupportedOperationException();
	}

	public String getCampoDataFine() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public ContentValues getItem(int position) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException();
	}
}
