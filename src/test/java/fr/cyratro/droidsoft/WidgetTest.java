/*
 * Creates a WidgetProvider widget through Robolectric's AppWidgetManager shadow and checks that it
 * shows the newest post's title and date, asks the server again when its sync button is tapped,
 * and opens KeyUpActivity when its layout is tapped. ProviderUpdateShadow makes updates sent for
 * the whole provider reach the widget's view.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.widget.WidgetProvider;

/** Job 13: the home-screen widget shows the newest post, refreshes on a tap and opens the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdateShadow.class)
public class WidgetTest extends AppTestBase {

	/** Robolectric leaves updateAppWidget(ComponentName, ...) empty; Android has the home screen apply it to every widget of the provider on its UI thread. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdateShadow extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// The ids are read at once; applying the views is posted to the main looper so the
			// view changes run on the UI thread even when the provider updates from another
			// thread.
			int[] ids = getAppWidgetIds(provider);
			new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(ids, views));
		}
	}

	@Test
	public void widgetShowsNewestPostRefreshesOnTapAndOpensApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
		View widget = widgets.getViewFor(id);
		TextView heading = (TextView) widget.findViewById(R.id.heading);
		waitFor(() -> heading.getText().toString().startsWith("Android 17"));
		assertEquals("Android 17 : les nouveautés de la bêta Quasar", heading.getText().toString());
		// The expected date text is built with C.format from a fixed calendar day.
		String date = C.format.format(new GregorianCalendar(2026, Calendar.DECEMBER, 15).getTime());
		assertEquals(date, ((TextView) widget.findViewById(R.id.content)).getText().toString());
		// Creating the widget sends exactly one count=1&page=1 request.
		assertEquals(1, server.getRequests().stream().filter(r -> r.contains("get_recent_posts&count=1&page=1")).count());

		widget.findViewById(R.id.sync_button).performClick();
		// The sync tap sends a second count=1 request.
		waitFor(() -> server.getRequests().stream().filter(r -> r.contains("get_recent_posts&count=1")).count() == 2);

		widget.findViewById(R.id.layout).performClick();
		// Tapping the layout starts KeyUpActivity.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(KeyUpActivity.class.getName(), opened.getComponent().getClassName());
	}
}
