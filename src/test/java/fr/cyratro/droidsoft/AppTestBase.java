package fr.cyratro.droidsoft;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.http.HTTPRequest;
import fr.cyratro.droidsoft.sqlite.DBOpenHelper;
import fr.cyratro.droidsoft.util.SelectionUtil;
import stubserver.SiteServer;

/** Starts the stub site, points the app at it and launches the app as Android would. */
public abstract class AppTestBase {

	protected SiteServer server;
	protected ActivityController<KeyUpActivity> controller;

	@After
	public void stopServer() {
		// The app's own threads (database writes, loads) end before the next test resets its statics.
		waitFor(AppTestBase::appThreadsDone);
		server.stop();
	}

	/** True once no thread but this one runs the app's code. */
	protected static boolean appThreadsDone() {
		Thread self = Thread.currentThread();
		return Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != self
				&& java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("fr.cyratro.droidsoft.")));
	}

	@Before
	public void pointAppAtServer() throws Exception {
		server = new SiteServer(Integer.getInteger("stub.port", 0)).start();
		System.setProperty(HTTPRequest.SERVER_PROPERTY, server.getBaseUrl());
		// The app keeps its database and its selection in statics; each test gets a fresh app.
		setStatic(DBOpenHelper.class, "instance", null);
		setStatic(DBOpenHelper.class, "dbInstance", null);
		((List<?>) getStatic(SelectionUtil.class, "selection")).clear();
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The launcher activity of the manifest, started by its launcher intent. */
	protected KeyUpActivity launch(Intent extras) throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, found.get(0).activityInfo.name);
		if (extras != null) main.putExtras(extras);
		@SuppressWarnings("unchecked")
		Class<KeyUpActivity> cls = (Class<KeyUpActivity>) Class.forName(found.get(0).activityInfo.name);
		controller = Robolectric.buildActivity(cls, main).setup();
		return controller.get();
	}

	protected KeyUpActivity launchHome() throws Exception {
		KeyUpActivity activity = launch(null);
		waitFor(() -> homeRows(activity).size() >= 10);
		return activity;
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected static ListView articleList(KeyUpActivity activity) {
		View v = activity.findViewById(R.id.listArticle);
		if (v == null) return null;
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
	}

	/** Scrolls the list as a finger would, so that the row at this position shows. */
	protected static void scrollTo(ListView list, int position) {
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < position; i++) {
			list.scrollListBy(list.getHeight() / 2);
			idleFor(40);
		}
	}

	/** Titles of the article rows the list shows (adapter rows with lblExcerpt). */
	protected static List<String> homeRows(KeyUpActivity activity) {
		List<String> titles = new ArrayList<>();
		ListView list = articleList(activity);
		if (list == null || list.getAdapter() == null) return titles;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(R.id.lblExcerpt) != null) {
				titles.add(((TextView) row.findViewById(R.id.lblTitle)).getText().toString());
			}
		}
		return titles;
	}

	/** The home list once its carousel holds the 4 selected articles (the pager counts them). */
	protected KeyUpActivity launchHomeWithCarousel() throws Exception {
		KeyUpActivity activity = launchHome();
		ListView list = articleList(activity);
		waitFor(() -> ((ViewFlipper) list.getAdapter().getView(1, null, list)).getChildCount() == 4);
		return activity;
	}

	/** Touches the row at this list position as a finger does: ACTION_DOWN then ACTION_UP on its view. */
	protected static void touchRow(ListView list, int position) {
		scrollTo(list, position);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idleFor(300);
	}

	/** The view of the article page (DetailArticleFragment) the pager shows. */
	protected static View shownPage(KeyUpActivity activity) {
		Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentList);
		int item = ((ViewPager) pager.getView().findViewById(R.id.viewpager)).getCurrentItem();
		return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + item).getView();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs an intent the app started through GCMIntentService, as Android would. */
	protected static void runService(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	protected static String title(KeyUpActivity activity) {
		return String.valueOf(activity.getSupportActionBar().getTitle());
	}
}
