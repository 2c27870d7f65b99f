/*
 * Checks how Back unwinds the screens stacked over a list: comments close first, then the article
 * pager, returning to the list it was opened from. While the pager or comments are shown, the
 * navigation drawer stays locked shut, and it unlocks once the list is back. A drag past the first
 * page also leaves the pager, and none of this sends new requests. The second test checks that
 * ActivityUtil reports the ISoft and settings screens as visible only while they are on screen,
 * and that Back from either returns to the home list without finishing the activity.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.util.ActivityUtil;

/** Job 10: Back closes comments, then the pager, back to the list; ActivityUtil sees ISoft and settings. */
@RunWith(RobolectricTestRunner.class)
public class BackTest extends AppTestBase {

	/**
	 * Reads the lock mode of the drawer's start edge, which the tests expect locked shut over an
	 * article and unlocked over a list.
	 */
	private static int lock(KeyUpActivity activity) {
		return ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).getDrawerLockMode(GravityCompat.START);
	}

	/**
	 * Clicks list position 1, the first article of this three-row list, so the pager title reads
	 * 1/3.
	 */
	private static void openFirstArticle(KeyUpActivity activity) {
		ListView list = articleList(activity);
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> activity.findViewById(R.id.viewpager) != null);
		assertEquals("1/3", activity.getSupportActionBar().getTitle());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lock(activity));
	}

	@Test
	public void backClosesCommentsThenPagerBackToItsList() throws Exception {
		KeyUpActivity activity = launchHome();
		activity.findViewById(R.id.menuLesBonsPlans).performClick();
		waitFor(() -> homeRows(activity).size() == 3);
		// The count is taken once the list has loaded; the last check compares against it to show
		// that opening articles and returning to the list fetched nothing.
		int requests = server.getRequests().size();

		openFirstArticle(activity);
		activity.findViewById(R.id.btComment).performClick();
		waitFor(() -> activity.findViewById(R.id.layout_comment) != null);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lock(activity));

		// The first Back removes only the comments: the pager is back and the drawer is still
		// locked.
		activity.onBackPressed();
		waitFor(() -> activity.findViewById(R.id.viewpager) != null);
		assertNull(activity.findViewById(R.id.layout_comment));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lock(activity));

		// The second Back leaves the pager; the list's own title returns and the drawer unlocks.
		activity.onBackPressed();
		waitFor(() -> activity.findViewById(R.id.viewpager) == null && homeRows(activity).size() == 3);
		assertEquals("Bons plans", activity.getSupportActionBar().getTitle());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lock(activity));

		// a swipe towards the left on the first page goes back to the list too
		openFirstArticle(activity);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		pager.beginFakeDrag();
		// A drag of 200 pixels to the right pulls toward a previous page, which the first page
		// doesn't have.
		pager.fakeDragBy(200);
		pager.endFakeDrag();
		waitFor(() -> activity.findViewById(R.id.viewpager) == null && homeRows(activity).size() == 3);
		assertEquals("Bons plans", activity.getSupportActionBar().getTitle());
		assertEquals(requests, server.getRequests().size());
	}

	@Test
	public void backLeavesISoftAndSettingsWhichActivityUtilSeesOnlyWhileShown() throws Exception {
		KeyUpActivity activity = launchHome();
		assertFalse(ActivityUtil.isISoftVisible(activity) || ActivityUtil.isReglagesVisible(activity));
		// The same checks run for both menu rows in turn.
		for (int row : new int[] {R.id.menuISoft, R.id.menuReglages}) {
			activity.findViewById(row).performClick();
			// Waiting until exactly one of the two checks is true means the new screen is shown
			// and the other one isn't.
			waitFor(() -> ActivityUtil.isISoftVisible(activity) != ActivityUtil.isReglagesVisible(activity));
			assertEquals(row == R.id.menuISoft, ActivityUtil.isISoftVisible(activity));

			activity.onBackPressed();
			// Back from either screen brings back the ten-row home list and keeps the activity
			// running.
			waitFor(() -> homeRows(activity).size() == 10);
			assertFalse(activity.isFinishing());
			assertEquals("Accueil", activity.getSupportActionBar().getTitle());
			assertFalse(ActivityUtil.isISoftVisible(activity) || ActivityUtil.isReglagesVisible(activity));
		}
	}
}
