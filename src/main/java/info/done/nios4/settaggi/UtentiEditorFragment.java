package info.done.nios4.settaggi;

import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;

import java.util.List;

// TODO skeleton (issue 7)
public class UtentiEditorFragment {

	public static List<Script> getScriptPerUtentiModificati(ScriptLibrary.Program.Implementation implementation, List<String> usernames) {
		throw new UnsupportedOperationException();
	}
}
