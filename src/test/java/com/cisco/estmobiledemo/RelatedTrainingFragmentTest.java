/*
 * Runs searches on the related-training screen against the stub lookup table. The tests check
 * result order, counts and wording, query parsing, row icons by offering type, the
 * download-failure toast, and that back restores the previous search. Rows are comma-separated
 * records, and each result's title is read from its eleventh field.
 */
package com.cisco.estmobiledemo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RelatedTrainingFragmentTest extends AppTestBase {

	private RelatedTrainingFragment screen;

	private List<String> search(String words) {
		// Started once per test, without extras, and reused by later searches in the same test.
		if (screen == null)
			screen = start(RelatedTrainingFragment.class, intent(RelatedTrainingFragment.class));
		((EditText) screen.findViewById(R.id.query)).setText(words);
		screen.findViewById(R.id.searchButton).performClick();
		return titles();
	}

	private List<String> titles() {
		List<String> titles = new java.util.ArrayList<String>();
		for (String row : items(list(screen.getWindow().getDecorView())))
			titles.add(row.split(",")[10]);
		return titles;
	}

	private String count() {
		return ((TextView) screen.findViewById(R.id.numResults)).getText().toString();
	}

	@Test
	public void exactMatchesComeFirstThenRelatedByMatchedWords() {
		List<String> found = search("asr 9000 line card");
		// Only one row holds every word; four more hold some of them.
		assertEquals("Found 5 results, 1 exact match.", count());
		assertEquals("Line card replacement", found.get(0));
		assertTrue(found.subList(1, 3).containsAll(asList("AC power supply swap", "DC power supply swap")));
		// Rows matching more words come first; the order inside each group of two is not checked.
		assertTrue(found.subList(3, 5).containsAll(asList("Rack mounting a chassis", "Nexus instructor course")));
	}

	@Test
	public void queryRules() {
		// Stop words go from a query of several words: "and" would match "hands-on"
		assertEquals(5, search("the asr and 9000").size());
		assertEquals("Found 5 results, 0 exact matches.", count());
		// Quotes round one word are dropped for the exact match
		assertEquals(asList("AC power supply swap", "DC power supply swap"), search("\"swap\""));
		assertEquals("Found 2 results, 2 exact matches.", count());
		// Runs of spaces make no empty word, which every row would hold
		assertEquals(asList("AC power supply swap", "DC power supply swap"), search("power - supply"));
		assertEquals("Found 2 results, 0 exact matches.", count());
		// Punctuation splits words
		assertEquals(asList("Line card replacement"), search("a9k/lc"));
		assertEquals("Found 1 result, 0 exact matches.", count());
		search("zebra");
		// With zero results the count reads "No results found", not "Found 0 results".
		assertEquals("No results found, 0 exact matches.", count());
	}

	@Test
	public void iconFollowsOfferingTypeAndShortLinesAreSkipped() {
		search("");
		ListView list = list(screen.getWindow().getDecorView());
		// An empty query matches all 12 rows, and each counts as exact; the icons below are in row
		// order.
		assertEquals("Found 12 results, 12 exact matches.", count());
		int[] icons = { R.drawable.new_compass, R.drawable.new_compass, R.drawable.video, R.drawable.new_jobaid,
				R.drawable.level_one_procedures, R.drawable.view3d, R.drawable.e_learning, R.drawable.elab,
				R.drawable.exams, R.drawable.ilt_vilt, R.drawable.vho, R.drawable.new_compass };
		for (int i = 0; i < icons.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.searchIcon)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void downloadFailureIsShown() {
		PortalServer.stop();
		// With the portal stopped the lookup table cannot be downloaded.
		search("asr");
		assertEquals("Unable to load the lookup table.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultOpensWebViewerAndBackRerunsPreviousSearch() {
		search("zebra");
		search("data center");
		assertEquals("Found 2 results, 2 exact matches.", count());
		click(list(screen.getWindow().getDecorView()), items(list(screen.getWindow().getDecorView())).get(0));
		// Clicking a result opens its page in WebFragment through the screen.
		assertEquals("http://training.example/eaas_cmis_proxy/ilt/nexus.html", next(screen).getStringExtra("url"));
		screen.onBackPressed();
		// Back reruns the previous search, so the field and the count go back to "zebra" and its
		// empty result.
		assertEquals("zebra", ((EditText) screen.findViewById(R.id.query)).getText().toString());
		assertEquals("No results found, 0 exact matches.", count());
	}
}
