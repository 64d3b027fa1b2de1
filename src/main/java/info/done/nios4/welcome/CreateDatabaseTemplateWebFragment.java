package info.done.nios4.welcome;

import org.json.JSONArray;

// TODO skeleton (issue 3)
public class CreateDatabaseTemplateWebFragment extends TransparentFragment {

	public static CreateDatabaseTemplateWebFragment newInstance() {
		return new CreateDatabaseTemplateWebFragment();
	}

	public static CreateDatabaseTemplateWebFragment newInstanceWithTemplates(JSONArray templates) {
		return new CreateDatabaseTemplateWebFragment();
	}
}
