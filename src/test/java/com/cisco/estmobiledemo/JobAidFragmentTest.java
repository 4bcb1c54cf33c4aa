/*
 * Drives the Job Aid tab against the stub sitemap. The tests cover drilling down, opening a PDF
 * page, back, an empty entry and home. They also check that a top-level entry holding only a page
 * opens at once.
 */
package com.cisco.estmobiledemo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JobAidFragmentTest extends AppTestBase {

	@Test
	public void browseEntriesAfterJobAidWithBackAndHome() {
		MainActivity main = main(2);
		ListView list = list(tab(main, 2).getView());
		assertEquals(asList("Cabling and connectors", "Command line reference"), items(list));
		click(list, "Cabling and connectors");
		assertEquals(asList("Fiber cleaning guide", "Copper cabling guides", "Cable testers"), items(list));
		click(list, "Copper cabling guides");
		assertEquals(asList("Copper pinout chart", "Crimping RJ-45 plugs"), items(list));
		click(list, "Copper pinout chart");
		Intent page = next(main);
		// The proxy base is prefixed to the entry's page path.
		assertEquals("https://training.example/eaas_cmis_proxy/cabling/pinout.pdf", page.getStringExtra("url"));
		assertEquals("Copper pinout chart", page.getStringExtra("sectionTitle"));
		main.onBackPressed();
		idle();
		assertEquals(asList("Fiber cleaning guide", "Copper cabling guides", "Cable testers"), items(list));
		click(list, "Cable testers");
		// "Cable testers" has no children, so entering it shows an empty list.
		assertEquals(Collections.emptyList(), items(list));
		MainActivityTest.home(main);
		idle();
		click(list, "Command line reference");
		// A top-level entry holding only a page opens directly, with the space in its path sent as
		// %20.
		assertEquals("https://training.example/eaas_cmis_proxy/tools/cli%20reference.html", next(main).getStringExtra("url"));
	}

	@Test
	public void shownRowsStayUntilTheNewMenuIsBound() {
		ListView list = list(tab(main(2), 2).getView());
		List<String> shown = items(list);
		list.performItemClick(null, 0, 0);
		background.runAll();
		assertEquals(shown, items(list));
		// The new level is shown only once the main looper runs onPostExecute.
		idle();
		assertEquals(3, items(list).size());
	}
}
