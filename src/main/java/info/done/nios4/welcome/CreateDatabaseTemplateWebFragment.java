/*
 * Lists template names from a JSON array: either the array given as argument (a group's templates)
 * or one downloaded from config_templates_url on a background thread. A tap on an entry with a
 * "templates" array opens another list for that group; any other entry is chosen with its url,
 * name and seed. The loaded array is kept in the fragment, so a rebuilt view shows it again
 * without downloading.
 */
package info.done.nios4.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.done.nios4.R;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web templates: the list at config_templates_url, or the given templates of a group.
 */
public class CreateDatabaseTemplateWebFragment extends TransparentFragment {

	private ListView list;
	/**
	 * The array behind the list; item position i maps to templates index i.
	 */
	private JSONArray templates;

	public static CreateDatabaseTemplateWebFragment newInstance() {
		// No templates given, so the list is downloaded.
		return newInstanceWithTemplates(null);
	}

	public static CreateDatabaseTemplateWebFragment newInstanceWithTemplates(JSONArray templates) {
		CreateDatabaseTemplateWebFragment f = new CreateDatabaseTemplateWebFragment();
		Bundle args = new Bundle();
		// Stored as JSON text, since a Bundle cannot carry a JSONArray.
		args.putString("templates", templates == null ? null : templates.toString());
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = (ListView) inflater.inflate(R.layout.fragment_create_database_template_web, container, false);
		list.setOnItemClickListener((parent, view, position, id) -> choose(templates.optJSONObject(position)));
		String given = getArguments().getString("templates");
		try {
			// Already set means the view is being rebuilt; the argument is parsed only the first
			// time. Text that does not parse is ignored and leads to a download.
			if (templates == null && given != null)
				templates = new JSONArray(given);
		} catch (JSONException ignored) {
		}
		if (templates != null)
			show(templates);
		else
			download();
		return list;
	}

	private void download() {
		final String url = getString(R.string.config_templates_url);
		// Created on the calling, main thread, so the posted result runs on that thread, where the
		// views can be touched.
		final Handler handler = new Handler();
		new Thread(() -> {
			JSONArray result;
			try {
				// Any read or parse failure becomes null, which show reports as a connection
				// error.
				result = new JSONArray(IOUtils.toString(new URL(url), "UTF-8"));
			} catch (IOException | JSONException e) {
				result = null;
			}
			final JSONArray downloaded = result;
			handler.post(() -> {
				// If the view was destroyed during the download, list is null and the result is
				// dropped.
				if (list != null)
					show(downloaded);
			});
		}).start();
	}

	/**
	 * Lists the names; null is a failed download. The list is kept for when the view comes back.
	 */
	private void show(JSONArray templates) {
		if (templates == null) {
			new AlertDialog.Builder(requireActivity())
					.setMessage(R.string.ERR_UNABLE_TO_CONNECT)
					.setPositiveButton(R.string.OK, null)
					.show();
			return;
		}
		this.templates = templates;
		List<String> names = new ArrayList<>();
		for (int i = 0; i < templates.length(); i++)
			names.add(templates.optJSONObject(i).optString("name"));
		list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
	}

	private void choose(JSONObject template) {
		CreateDatabaseActivity activity = (CreateDatabaseActivity) requireActivity();
		// An entry {"name":"Shop","templates":[...]} opens the group;
		// {"name":"Shop","url":...,"seed":...} is chosen. Missing url, name or seed arrive as
		// empty strings.
		JSONArray group = template.optJSONArray("templates");
		if (group != null)
			activity.selectTemplateWeb(group);
		else
			activity.choseTemplate(template.optString("url"), template.optString("name"), template.optString("seed"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Marks the view as gone for a download still running.
		list = null;
	}
}
