package info.done.nios4.script;

import java.util.List;

/**
 * A script of so_scripts, with the users it runs for.
 */
public class Script {
	public final String name;
	public final String code;
	public final List<String> usernames;

	public Script(String name, String code, List<String> usernames) {
		this.name = name;
		this.code = code;
		this.usernames = usernames;
	}
}
