/*
 * Checks that the Search tab hands the typed words to the related-training screen and that back on
 * the main screen clears the field.
 */
package com.cisco.estmobiledemo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class SearchFragmentTest extends AppTestBase {

	@Test
	public void searchOpensRelatedTrainingWithTypedWordsAndBackClears() {
		MainActivity main = main(3);
		View page = tab(main, 3).getView();
		EditText query = (EditText) page.findViewById(R.id.query);
		query.setText("power swap");
		page.findViewById(R.id.searchButton).performClick();
		Intent search = next(main);
		assertEquals(RelatedTrainingFragment.class.getName(), search.getComponent().getClassName());
		RelatedTrainingFragment results = start(RelatedTrainingFragment.class, search);
		// The words come back with a trailing space, as the search link form builds them.
		assertEquals("power swap ", ((EditText) results.findViewById(R.id.query)).getText().toString());
		assertEquals("Found 2 results, 0 exact matches.", ((TextView) results.findViewById(R.id.numResults)).getText().toString());
		// Back while the Search tab shows empties the query field, as SearchFragment.onBackPressed
		// does.
		main.onBackPressed();
		assertEquals("", query.getText().toString());
	}
}
