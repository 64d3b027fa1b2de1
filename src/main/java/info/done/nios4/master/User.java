package info.done.nios4.master;

/**
 * The signed-in user.
 */
public class User {
	public String email;
}
