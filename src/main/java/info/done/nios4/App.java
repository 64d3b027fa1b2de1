package info.done.nios4;

import android.app.Application;

import timber.log.Timber;

/**
 * The application. Analytics is a stand-in: screens and events are only logged with Timber.
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		if (Timber.treeCount() == 0)
			Timber.plant(new Timber.DebugTree());
	}

	public void analyticsSendScreen(String screen) {
		Timber.i("screen: %s", screen);
	}

	public void analyticsSendEvent(String category, String action, String label) {
		Timber.i("event: %s %s %s", category, action, label);
	}
}
