/*
 * Checks where LoginActivity sends each kind of start link and what the next screen shows. It
 * covers the sign-in page with no data, a training page built from a url parameter, and a
 * related-training search built from a search link.
 */
package com.cisco.estmobiledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoginActivityTest extends AppTestBase {

	static final String SIGN_IN = "https://training.example/sp/startSSO.ping?PartnerIdpId=sso.example&TargetResource=https://training.example/web/est";

	private Intent link(String data) {
		Intent in = intent(LoginActivity.class);
		if (data != null)
			in.setData(Uri.parse(data));
		// Returns the intent LoginActivity started, not the activity itself.
		return next(start(LoginActivity.class, in));
	}

	private static int events(String category) {
		int n = 0;
		// Analytics log lines for events read "event: <category> | ...", so this counts the events
		// sent in one category.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics"))
			if (item.msg.contains("event: " + category + " |"))
				n++;
		return n;
	}

	@Test
	public void startOpensSignInPage() {
		Intent web = link(null);
		assertEquals(WebFragment.class.getName(), web.getComponent().getClassName());
		assertEquals(SIGN_IN, web.getStringExtra("url"));
		WebFragment viewer = start(WebFragment.class, web);
		assertEquals("Login", viewer.getSupportActionBar().getTitle());
		assertEquals("Login", ((TextView) viewer.findViewById(R.id.titleHeading)).getText().toString());
		assertEquals(SIGN_IN, shadowOf((WebView) viewer.findViewById(R.id.wvDisplay)).getLastLoadedUrl());
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("GoogleAnalytics");
		// The first analytics log line is the Login screen view.
		assertTrue(log.get(0).msg.endsWith("view: Android - Login"));
	}

	@Test
	public void trainingLinkOpensPageAndTagsFirstFinishedPage() {
		Intent web = link("estapp://open?url=docs/a.html");
		// The link's url value is appended to the proxy base.
		assertEquals("https://training.example/eaas_cmis_proxy/docs/a.html", web.getStringExtra("url"));
		WebFragment viewer = start(WebFragment.class, web);
		assertEquals("EST Training", ((TextView) viewer.findViewById(R.id.titleHeading)).getText().toString());
		WebView view = (WebView) viewer.findViewById(R.id.wvDisplay);
		shadowOf(view).getWebViewClient().onPageFinished(view, "https://training.example/a");
		shadowOf(view).getWebViewClient().onPageFinished(view, "https://training.example/b");
		// Two finished pages send one "VISE URL" event, for the first page only, and two "Webview"
		// events, one per page.
		assertEquals(1, events("VISE URL"));
		assertEquals(2, events("Webview"));
	}

	@Test
	public void searchLinkOpensRelatedTrainingSearch() {
		Intent search = link("estapp://open?search=1&prod=asr&fru=a9k-lc");
		assertEquals(RelatedTrainingFragment.class.getName(), search.getComponent().getClassName());
		RelatedTrainingFragment screen = start(RelatedTrainingFragment.class, search);
		// The query field shows the link's prod and fru values, each followed by a space.
		assertEquals("asr a9k-lc ", ((EditText) screen.findViewById(R.id.query)).getText().toString());
		assertEquals("Found 4 results, 0 exact matches.", ((TextView) screen.findViewById(R.id.numResults)).getText().toString());
	}
}
