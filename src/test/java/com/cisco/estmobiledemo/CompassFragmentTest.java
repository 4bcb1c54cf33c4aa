/*
 * Drives the Compass tab against the stub sitemap. The tests cover drilling down with the
 * breadcrumb heading, opening pages, back and home. They also check that rows stay until a new
 * menu is bound and that a failed download leaves all three sitemap tabs empty with a toast each.
 */
package com.cisco.estmobiledemo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CompassFragmentTest extends AppTestBase {

	@Test
	public void browseSitemapWithBreadcrumbBackAndHome() {
		MainActivity main = main(0);
		ListView list = list(tab(main, 0).getView());
		TextView crumb = (TextView) tab(main, 0).getView().findViewById(R.id.compassHeading);
		assertEquals(asList("Routers and switches", "Wireless access points"), items(list));
		click(list, "Routers and switches");
		assertEquals("Routers and switches", crumb.getText().toString());
		assertEquals(asList("Line card replacement", "Power supply procedures", "Fan tray procedures"), items(list));
		click(list, "Power supply procedures");
		assertEquals("Routers and switches > Power supply procedures", crumb.getText().toString());
		assertEquals(asList("AC power supply swap", "DC power supply swap"), items(list));
		click(list, "AC power supply swap");
		// Pages open through the hosting activity, so the started intent is read from main.
		Intent page = next(main);
		assertEquals("https://portal.example/eaas_cmis_proxy/power/ac%20supply.html", page.getStringExtra("url"));
		assertEquals("AC power supply swap", page.getStringExtra("title"));
		// Opening a page pushes no level, so the breadcrumb is unchanged.
		assertEquals("Routers and switches > Power supply procedures", crumb.getText().toString());
		main.onBackPressed();
		idle();
		assertEquals("Routers and switches", crumb.getText().toString());
		// Back pops one level, to the three entries under "Routers and switches".
		assertEquals(3, items(list).size());
		MainActivityTest.home(main);
		idle();
		assertEquals("Home", crumb.getText().toString());
		assertEquals(asList("Routers and switches", "Wireless access points"), items(list));
	}

	@Test
	public void folderWithoutPageIsEnteredAndPageAtTopOfFolderOpens() {
		MainActivity main = main(0);
		ListView list = list(tab(main, 0).getView());
		click(list, "Routers and switches");
		click(list, "Fan tray procedures");
		assertEquals(asList("Front fan tray swap", "Rear fan tray swap"), items(list));
		click(list, "Rear fan tray swap");
		assertEquals("https://portal.example/eaas_cmis_proxy/fans/rear.pdf", next(main).getStringExtra("url"));
	}

	@Test
	public void entriesStayUnderTheirOwnCategoryAndEntryWithoutChildrenIsEntered() {
		MainActivity main = main(0);
		ListView list = list(tab(main, 0).getView());
		click(list, "Wireless access points");
		assertEquals(asList("Access point reset", "Antenna alignment"), items(list));
		click(list, "Antenna alignment");
		// An entry with no children is still entered and lists nothing.
		assertEquals(Collections.emptyList(), items(list));
		main.onBackPressed();
		idle();
		assertEquals(asList("Access point reset", "Antenna alignment"), items(list));
	}

	@Test
	public void shownRowsStayUntilTheNewMenuIsBound() {
		ListView list = list(tab(main(0), 0).getView());
		List<String> shown = items(list);
		list.performItemClick(null, 0, 0);
		// Runs only the background half of the load; onPostExecute, which binds the new rows,
		// waits on the main looper until idle.
		background.runAll();
		assertEquals(shown, items(list));
		idle();
		assertEquals(3, items(list).size());
	}

	@Test
	public void downloadFailureLeavesTabsEmpty() {
		PortalServer.stop();
		// Selecting tab 2 after starting on tab 0 means the fragments of tabs 0, 1 and 2 have all
		// been created, and each has tried its download.
		MainActivity main = main(2);
		assertEquals(Collections.emptyList(), items(list(tab(main, 0).getView())));
		assertEquals(Collections.emptyList(), items(list(tab(main, 1).getView())));
		assertEquals(Collections.emptyList(), items(list(tab(main, 2).getView())));
		assertTrue(!main.isFinishing());
		// One toast per failed sitemap download, one from each of the three tabs.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Unable to load the menu.", ShadowToast.getTextOfLatestToast());
	}
}
