/*
 * Checks the launcher with no database: it starts CreateDatabaseActivity, whose first step offers
 * both the web and the browse templates, and a cancelled result from that step makes the launcher
 * finish.
 */
package info.done.nios4.moduli;

import android.content.Intent;

import info.done.nios4.R;
import info.done.nios4.welcome.CreateDatabaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModuliActivityTest {

	@Test
	public void withNoDatabaseTheLauncherStartsTheTemplateChoice() {
		ActivityController<ModuliActivity> launcher = Robolectric.buildActivity(ModuliActivity.class).setup();
		Intent started = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(CreateDatabaseActivity.class.getName(), started.getComponent().getClassName());

		CreateDatabaseActivity create = Robolectric.buildActivity(CreateDatabaseActivity.class, started).setup().get();
		assertNotNull(create.findViewById(R.id.template_web));
		assertNotNull(create.findViewById(R.id.template_browse));

		// RESULT_CANCELED with no data stands for the user backing out of creation, which leaves
		// nothing to show.
		shadowOf(launcher.get()).receiveResult(started, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(launcher.get().isFinishing());
	}
}
