/*
 * Checks the main screen's five tabs and icons, that the selected tab and pager page follow each
 * other, that a changed title holds until home, and that back on the About tab finishes the
 * activity.
 */
package com.cisco.estmobiledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTestBase {

	static void home(MainActivity main) {
		// Builds a menu, lets the activity fill it, then selects its home item as a press would.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.homeButton));
	}

	@Test
	public void startShowsFiveTabsWithIcons() {
		ActionBar bar = start(MainActivity.class, null).getSupportActionBar();
		assertEquals(5, bar.getTabCount());
		for (int i = 0; i < 5; i++)
			assertNotNull(((ImageView) bar.getTabAt(i).getCustomView().findViewById(R.id.tabIcon)).getDrawable());
		assertEquals("Remedial Proc.", bar.getTitle());
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.endsWith("view: Android - COMPASS"));
	}

	@Test
	public void tabsAndPagesFollowEachOtherAndHomeResetsChangedTitle() {
		MainActivity main = start(MainActivity.class, null);
		ActionBar bar = main.getSupportActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		String[] titles = { "Remedial Proc.", "Videos", "Job Aid", "Search", "About" };
		// Goes from the last tab to the first; each time the pager follows and the title becomes
		// that tab's.
		for (int i = 4; i >= 0; i--) {
			bar.selectTab(bar.getTabAt(i));
			assertEquals(i, pager.getCurrentItem());
			assertEquals(titles[i], bar.getTitle());
		}
		pager.setCurrentItem(2);
		assertEquals(2, bar.getSelectedNavigationIndex());
		// The changed title survives leaving the page and coming back to it.
		main.changeTitle("X");
		assertEquals("X", bar.getTitle());
		pager.setCurrentItem(0);
		pager.setCurrentItem(2);
		assertEquals("X", bar.getTitle());
		home(main);
		// Home puts back the selected tab's title.
		assertEquals("Job Aid", bar.getTitle());
	}

	@Test
	public void backOnAboutTabLeavesTheApp() {
		MainActivity main = main(4);
		main.onBackPressed();
		// Back on the About tab finishes the activity.
		assertTrue(main.isFinishing());
	}
}
