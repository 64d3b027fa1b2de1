package info.done.nios4.script;

import info.done.nios4.R;

import java.util.List;

import timber.log.Timber;

/**
 * Script-engine stand-in: the scripts' language cannot run here, so each script is reported
 * through the callback's error call, and the run goes on while the callback says so.
 */
public class ScriptUtils {

	public interface ScriptsRunnerCallback {
		boolean onScriptErrorDismissWillContinue(Script script, String message, String backtrace);

		void onScriptsCompleted();
	}

	public static void runScripts(ScriptLibrary.Program.Implementation implementation, List<Script> scripts, ScriptsRunnerCallback callback) {
		for (Script script : scripts) {
			String message = implementation.getContext().getString(R.string.SCRIPT_NOT_RUN, script.name);
			Timber.w("%s %s", message, script.usernames);
			if (!callback.onScriptErrorDismissWillContinue(script, message, ""))
				return;
		}
		callback.onScriptsCompleted();
	}
}
