/*
 * Drives push registration and messages through GCMIntentService without a device: the test takes
 * service starts off Robolectric's queue and runs them with runService, and the test server logs
 * each registration as a map of form fields. Registration also writes to the "droidsoftprefs"
 * preferences, where uuid and the push flag are read back. A message intent becomes a notification
 * whose content intent opens KeyUpActivity on the pushed article. Order matters: launch first,
 * then run the started service, then read the registrations.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import fr.cyratro.droidsoft.activity.KeyUpActivity;

/** Job 12: registration at start and from the settings, and a pushed message opening its article. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

	/**
	 * One Application instance serves the service queue, the preferences and the system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the next intent the app started through GCMIntentService, as Android would. */
	private void runStartedService() {
		// Waits until a start is queued, then takes it off the queue, so each call runs exactly
		// one started service.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		runService(shadowOf(app).getNextStartedService());
	}

	private List<Map<String, String>> registrations(int n) {
		// Waits for at least n registrations and returns the whole log, so index n - 1 is the
		// newest one checked.
		waitFor(() -> server.getRegistrations().size() >= n);
		return server.getRegistrations();
	}

	@Test
	public void startRegistersAndPushedMessageOpensArticle() throws Exception {
		KeyUpActivity home = launchHome();
		// Each launch replaces controller, so the home screen's controller is kept here to stop
		// and restart that screen later.
		ActivityController<KeyUpActivity> homeController = controller;
		runStartedService();
		SharedPreferences prefs = app.getSharedPreferences("droidsoftprefs", 0);
		Map<String, String> reg = registrations(1).get(0);
		// The sent deviceid must be the id GCMRegistrar stored, with activate "1" and the uuid
		// saved in preferences.
		assertEquals(GCMRegistrar.getRegistrationId(app), reg.get("deviceid"));
		assertTrue(reg.get("deviceid").startsWith("stub-"));
		assertEquals("1", reg.get("activate"));
		assertEquals(prefs.getString("uuid", null), reg.get("uuid"));
		assertEquals("noname", reg.get("devicename"));
		assertEquals("1.0", reg.get("appversion"));
		assertTrue(prefs.getBoolean("push", false));

		// A message with a title, a text and post id "1003", handed to the service the way GCM
		// would deliver it.
		runService(new Intent(GCMRegistrar.ACTION_MESSAGE).setClassName(app, GCMIntentService.class.getName())
				.putExtra("title", "DroidSoft").putExtra("message", "Météoclair").putExtra("id", "1003"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("DroidSoft", n.extras.getString(Notification.EXTRA_TITLE));
		// The notification text is the message prefixed with "Nouvel article : ".
		assertEquals("Nouvel article : Météoclair", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sending the content intent records an activity start on the application shadow, read on
		// the next line.
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(KeyUpActivity.class.getName(), opened.getComponent().getClassName());
		// The home screen is paused and stopped as the pushed screen comes over it.
		homeController.pause().stop();
		KeyUpActivity activity = launch(opened);
		waitFor(() -> "5/15".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
		// The get_post request with post_id=1003 shows the article was fetched by its id.
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("json=get_post&post_id=1003")));
		Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentList);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
		// position 4 is the fifth page, matching the title "5/15".
		Fragment page = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":4");
		assertEquals("Météoclair affiche la pluie minute par minute",
				((TextView) page.getView().findViewById(R.id.lblTitle)).getText().toString());

		// Back closes the pushed screen; the home list below opens its rows again
		controller.pause().stop().destroy();
		// Restarting and resuming the kept controller brings the home screen back as Back would.
		homeController.restart().resume();
		touchRow(articleList(home), 2);
		// From the home list, row 2 opens as page 5 of 14, a different pager from the pushed one.
		assertEquals("5/14", title(home));
		assertEquals("Android 17 : les nouveautés de la bêta Quasar", text(shownPage(home), R.id.lblTitle));
	}

	@Test
	public void storedIdRegistersDirectly() throws Exception {
		launchHome();
		runStartedService();
		String regId = registrations(1).get(0).get("deviceid");

		// a second start finds the stored id and tells the server without a new registration
		launchHome();
		// The second launch sends the same deviceid, again with activate "1".
		assertEquals(regId, registrations(2).get(1).get("deviceid"));
		assertEquals("1", server.getRegistrations().get(1).get("activate"));
		// No service start is queued, so no new registration was asked for.
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void messageWithoutExtrasOpensOnlyTheHomeList() throws Exception {
		// A message with no title, text or id.
		runService(new Intent(GCMRegistrar.ACTION_MESSAGE).setClassName(app, GCMIntentService.class.getName()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		KeyUpActivity activity = launch(opened);
		waitFor(() -> homeRows(activity).size() >= 10);
		// Extra idle time gives any late navigation a chance to run before the checks.
		idleFor(300);
		assertEquals("Accueil", activity.getSupportActionBar().getTitle());
		// Without an id, no get_post request is made and the home list stays shown.
		assertFalse(server.getRequests().stream().anyMatch(r -> r.contains("get_post")));
	}
}
