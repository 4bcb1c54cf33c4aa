/*
 * Drives the web viewer screen under Robolectric through its WebView's client, its chrome client
 * and the page interface registered as HTMLOUT, then checks which screen it starts next and when
 * it finishes. Each test first calls open, which starts the viewer and fills the viewer and view
 * fields the test then reads, so open must run first. The test reads the intents that the viewer
 * starts back one at a time through next.
 */
package com.cisco.estmobiledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

public class WebFragmentTest extends AppTestBase {

	private WebFragment viewer;

	private WebView view;

	/**
	 * Returns the client the viewer set on its WebView, so tests can feed it resource loads as a
	 * page would.
	 */
	private WebViewClient open(String url) {
		viewer = start(WebFragment.class, intent(WebFragment.class, "url", url, "title", "Page", "sectionTitle", "Page"));
		view = (WebView) viewer.findViewById(R.id.wvDisplay);
		return shadowOf(view).getWebViewClient();
	}

	@Test
	public void signInHandsOverToMainScreenAndLogoutReturnsToLogin() {
		WebViewClient client = open(LoginActivityTest.SIGN_IN);
		client.onLoadResource(view, "https://learning.example/community/learning_center/est");
		// The learning-centre load leaves the sign-in page as the last loaded URL, and afterwards
		// the close button no longer finishes the viewer.
		assertEquals(LoginActivityTest.SIGN_IN, shadowOf(view).getLastLoadedUrl());
		viewer.findViewById(R.id.closeButton).performClick();
		assertFalse(viewer.isFinishing());
		// The portal address hands over to MainActivity, and the logout address then sends the
		// user back to LoginActivity.
		client.onLoadResource(view, "https://training.example/web/est");
		assertEquals(MainActivity.class.getName(), next(viewer).getComponent().getClassName());
		client.onLoadResource(view, "https://training.example/c/portal/logout");
		assertEquals(LoginActivity.class.getName(), next(viewer).getComponent().getClassName());
	}

	@Test
	public void pageInterfaceStartsMainScreenWithItsMessage() {
		open("https://training.example/a.html");
		WebFragment.MyJavaScriptInterface page = (WebFragment.MyJavaScriptInterface) shadowOf(view).getJavascriptInterface("HTMLOUT");
		// A page whose script holds an estURL value passes that URL on as the message extra, and a
		// page without one gives FAIL.
		page.showHTML("<script>var c = {estURL:\"https://training.example/x.html\"};</script>");
		assertEquals("https://training.example/x.html", next(viewer).getStringExtra("message"));
		page.showHTML("<p>none</p>");
		assertEquals("FAIL", next(viewer).getStringExtra("message"));
	}

	@Test
	public void mediaAddressesGoToOutsideApps() {
		WebViewClient client = open("https://training.example/a.html");
		client.onLoadResource(view, "https://training.example/v.mp4");
		Intent video = next(viewer);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		client.onLoadResource(view, "https://training.example/d.pdf");
		Intent pdf = next(viewer);
		assertEquals("http://docs.google.com/viewer?url=https%3A%2F%2Ftraining.example%2Fd.pdf", pdf.getDataString());
		assertEquals("text/html", pdf.getType());
		client.onLoadResource(view, "https://www.youtube.com/watch?v=1");
		assertEquals("https://www.youtube.com/watch?v=1", next(viewer).getDataString());
	}

	@Test
	public void backWalksHistoryThenCloses() {
		open("https://training.example/a.html");
		shadowOf(view).pushEntryToHistory("https://training.example/a.html");
		shadowOf(view).pushEntryToHistory("https://training.example/b.html");
		// With two history entries, the first back press steps to a.html and the second, having no
		// earlier entry, finishes the viewer.
		viewer.onBackPressed();
		assertFalse(viewer.isFinishing());
		assertEquals("https://training.example/a.html", view.getUrl());
		viewer.onBackPressed();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void closeButtonClosesPage() {
		open("https://training.example/a.html");
		viewer.findViewById(R.id.closeButton).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void fullscreenVideoShowsAndBackLeavesItFirst() {
		open("https://training.example/a.html");
		// An array lets the anonymous callback record that the viewer hid the custom view.
		final boolean[] hidden = { false };
		View video = new View(viewer);
		shadowOf(view).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.target_view).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.main_content).getVisibility());
		// Back while the full-screen view shows hides it and restores the page instead of closing.
		viewer.onBackPressed();
		assertFalse(viewer.isFinishing());
		assertTrue(hidden[0]);
		assertEquals(View.GONE, viewer.findViewById(R.id.target_view).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.main_content).getVisibility());
	}
}
