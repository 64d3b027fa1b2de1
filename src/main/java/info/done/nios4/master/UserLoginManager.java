package info.done.nios4.master;

import android.content.Context;

/**
 * Sign-in stand-in: there is no sign-in service, so the user is the login stored under "email"
 * in the "login" preferences, which no screen writes.
 */
public class UserLoginManager {

	public static User getUser(Context context) {
		String email = context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("email", null);
		if (email == null)
			return null;
		User user = new User();
		user.email = email;
		return user;
	}
}
