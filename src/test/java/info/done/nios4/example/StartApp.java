package info.done.nios4.example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import info.done.nios4.moduli.ModuliActivity;

import java.io.File;

import cloudserver.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): does the host's part. It starts the launcher, starts each activity
 * that the app asks for, and prints the texts that the last screen shows. With -Dserver.dir=DIR,
 * CloudServer serves DIR on this machine (config_server_url) meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String dir = System.getProperty("server.dir");
		HttpServer server = dir == null ? null : CloudServer.start(new File(dir), 8080);
		try {
			Activity activity = Robolectric.buildActivity(ModuliActivity.class).setup().get();
			Intent next;
			while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null)
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("== " + activity.getTitle());
			print(activity.getWindow().getDecorView());
		} finally {
			if (server != null)
				server.stop(0);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
