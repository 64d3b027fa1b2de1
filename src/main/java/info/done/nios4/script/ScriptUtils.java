package info.done.nios4.script;

import java.util.List;

// TODO skeleton (issue 7)
public class ScriptUtils {

	public interface ScriptsRunnerCallback {
		boolean onScriptErrorDismissWillContinue(Script script, String message, String backtrace);

		void onScriptsCompleted();
	}

	public static void runScripts(ScriptLibrary.Program.Implementation implementation, List<Script> scripts, ScriptsRunnerCallback callback) {
		throw new UnsupportedOperationException();
	}
}
