/*
 * Drives the Videos tab, whose top level is the sitemap's "Video" entry. The tests cover entering
 * an empty entry, opening a page, back twice and home.
 */
package com.cisco.estmobiledemo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class VideosFragmentTest extends AppTestBase {

	@Test
	public void browseVideoEntryWithBackAndHome() {
		MainActivity main = main(1);
		ListView list = list(tab(main, 1).getView());
		assertEquals(asList("Installation videos", "Platform introduction", "Coming next month"), items(list));
		click(list, "Coming next month");
		// "Coming next month" has no children, so entering it lists nothing.
		assertEquals(0, items(list).size());
		main.onBackPressed();
		idle();
		click(list, "Installation videos");
		assertEquals(asList("Rack mounting a chassis", "Connecting the cables"), items(list));
		click(list, "Rack mounting a chassis");
		Intent page = next(main);
		assertEquals("https://training.example/eaas_cmis_proxy/videos/rack.html", page.getStringExtra("url"));
		assertEquals("Rack mounting a chassis", page.getStringExtra("title"));
		// Opening the page pushed no level, so this back pops "Installation videos" and the next
		// back keeps the root.
		main.onBackPressed();
		idle();
		main.onBackPressed();
		idle();
		assertEquals(asList("Installation videos", "Platform introduction", "Coming next month"), items(list));
		click(list, "Installation videos");
		// Home from one level down returns to the video entries, not the whole sitemap.
		MainActivityTest.home(main);
		idle();
		assertEquals(asList("Installation videos", "Platform introduction", "Coming next month"), items(list));
	}
}
