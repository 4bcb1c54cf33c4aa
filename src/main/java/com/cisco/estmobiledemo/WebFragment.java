/*
 * Shows one web page named by the launching intent's extras ("url", "title", "sectionTitle") and
 * watches each resource the page loads. Set addresses send the user on to MainActivity or
 * LoginActivity, and media links go to outside apps. Each finished page is reported as an
 * analytics event. A progress dialog is shared: onLoadResource opens it and onPageFinished closes
 * it. A script bridge hands page HTML back to MainActivity, and full-screen video is swapped into
 * a separate container.
 */
package com.cisco.estmobiledemo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

public class WebFragment extends ActionBarActivity {

	/**
	 * Holds the normal page layout; it is hidden while a full-screen video view is shown in
	 * mTargetView.
	 */
	private FrameLayout mContentView;

	private FrameLayout mTargetView;

	private VideoChromeClient mClient;

	/**
	 * Non-null only while full-screen video is showing; onBackPressed and onHideCustomView test
	 * it.
	 */
	private View mCustomView;

	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private String content = "";

	/**
	 * Characters taken from the page are added to this value and it is never cleared, so a second
	 * match adds to the first.
	 */
	private String message = "";

	Bundle bundle;

	private TextView tv;

	private WebView webView;

	/**
	 * Set in onCreate when the title carried the VISEURL marker; the next finished page reports it
	 * once and clears it.
	 */
	private boolean isVISEUrl = false;

	private Button close;

	/**
	 * One shared reference: a later show() replaces it, so only the newest dialog can be closed
	 * through it.
	 */
	private ProgressDialog pDialog;

	private Tracker tracker;
	private GoogleAnalytics ga;

	@Override
	public void onStart() {
		super.onStart();

		// Get tracker.
		ga = GoogleAnalytics.getInstance(this);
		tracker = ga.getTracker("UA-XXXXXXXX-X");

		// Send initial screen view hit.
		tracker.sendView("Android - Webview");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Sent only with the second load of the start URL in onCreate.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webfragment);

		headers.put("from", "mobile@corp.example");

		Typeface font = Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.ttf");
		tv = (TextView) findViewById(R.id.titleHeading);
		tv.setTypeface(font);
		tv.setText("");
		tv.setSelected(true);
		
		webView = (WebView) findViewById(R.id.wvDisplay);

		webView.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36"
								+ "(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(true); // Without this, pinch
														// zoom will fail,
														// whether you have
														// the buttons shown
														// or not
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// Page script can call showHTML(...) on the object named HTMLOUT; JavaScript must be on,
		// as set above.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

		mClient = new VideoChromeClient();
		webView.setWebChromeClient(mClient);
		webView.setWebViewClient(new WebViewClient() {

			// Runs for every resource, not only top-level pages, and the checks below are
			// separate, so more than one can fire for a single URL.
			@Override
			public void onLoadResource(WebView view, String url) {
				
				tv.setText(webView.getTitle());

				// Reaching the learning center page sends the view into the SSO start URL. The
				// dialog shown here is dismissed in onPageFinished.
				if (url.equals("https://learning.example/community/learning_center/est"))
				{
					pDialog = ProgressDialog.show(WebFragment.this, "",
							"Loading, please wait.");
					view.loadUrl("https://training.example/sp/startSSO.ping?PartnerIdpId=sso.example&TargetResource=https://training.example/web/est");
				}

				// The SSO target page ends the web flow: loading stops and control passes to
				// MainActivity.
				if (url.equals("https://training.example/web/est"))
				{
					webView.stopLoading();
					
					Intent myIntent = new Intent(WebFragment.this,
							MainActivity.class);
					startActivity(myIntent);

					// The learning center page's dialog may still show; it is dismissed before
					// its reference is replaced.
					if (pDialog != null)
						pDialog.dismiss();
					pDialog = ProgressDialog.show(WebFragment.this, "",
							"Loading, please wait.");
				}

				if (url.equals("https://training.example/c/portal/logout"))
				{
					pDialog = ProgressDialog.show(WebFragment.this, "",
							"Loading, please wait.");
					Intent myIntent = new Intent(WebFragment.this,
							LoginActivity.class);
					startActivity(myIntent);
				}

				if (url.equals("https://www.corp.example/autho/ologout.html?ReturnUrl=https://training.example/ssologin"))
				{
					pDialog = ProgressDialog.show(WebFragment.this, "",
							"Loading, please wait.");
					Intent myIntent = new Intent(WebFragment.this,
							LoginActivity.class);
					startActivity(myIntent);
				}

				// The file is passed to an outside player with an explicit video type, but the web
				// view goes on loading it.
				if (url.endsWith(".mp4")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.setDataAndType(Uri.parse(url), "video/mp4");
					startActivity(i);
				}

				// The PDF address is encoded into the viewer query and handed to an external app
				// as an HTML page.
				if (url.endsWith(".pdf")) {
					String googleDocsUrl = "http://docs.google.com/viewer?url=";

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(googleDocsUrl + Uri.encode(url)),
							"text/html");
					startActivity(i);
				}

				// The host must match exactly, so a host such as m.youtube.com does not match.
				if ("www.youtube.com".equals(Uri.parse(url).getHost())) {
					view.stopLoading();
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// The VISE event is sent only for the first page that finishes after the flag was
				// set.
				if (isVISEUrl) {
					tracker.sendEvent("VISE URL", "VISE URL", "VISE URL - "
							+ url, 1L);
					isVISEUrl = false;
				}

				tracker.sendEvent("Webview", "Webview", url, 1L);

				// Closes whichever dialog onLoadResource opened last.
				if (pDialog != null) {
					pDialog.dismiss();
				}

			}

		});

		// The extras must be present; each lookup below would fail on a null bundle.
		bundle = this.getIntent().getExtras();

		getSupportActionBar().setTitle(bundle.getString("sectionTitle"));

		webView.loadUrl(bundle.getString("url"));
		webView.loadUrl(bundle.getString("url"), headers);
		
		String title = bundle.getString("title");
		// Example: the title "IntroVISEURL" is shown as "Intro" and turns the flag on.
		if (title.contains("VISEURL")) {
			title = title.replace("VISEURL", "");
			isVISEUrl = true;
		}

		tv.setText(title);

		// The close button is wired only when the start URL is not the SSO start address.
		if (!bundle.getString("url").equals("https://training.example/sp/startSSO.ping?PartnerIdpId=sso.example&TargetResource=https://training.example/web/est"))
		{
			close = (Button) findViewById(R.id.closeButton);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webView.reload();
					end();
				}

			});
		}

		mContentView = (FrameLayout) findViewById(R.id.main_content);
		mTargetView = (FrameLayout) findViewById(R.id.target_view);

	}

	@Override
	public void onBackPressed() {
		// Back first leaves full-screen video, then steps back in page history, and only then
		// closes the screen.
		if (mCustomView != null) {
			webView.reload();
			mClient.onHideCustomView();
		} else if (webView.canGoBack()
				&& !webView.getUrl().equals(bundle.getString("url"))) {
			// if the webview can go back, only go back a page in the webview
			// history
			webView.reload();
			webView.goBack();
		} else {
			webView.reload();
			webView.clearHistory();
			// if the webview can't go back any more pages in history, go back
			// to the application on the main list
			end();
		}
	}

	private void end() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives page HTML from script and always starts MainActivity with the result in the shared
	 * bundle.
	 */
	class MyJavaScriptInterface {

		@JavascriptInterface
		public void showHTML(String html) {

			content = html;

			if (content.contains("estURL:")) {
				// get URL and send to the other activity

				int startPos = content.indexOf("estURL:");

				for (int i = startPos + 8; content.charAt(i) != '"'; i++) {
					message = message + content.charAt(i);
				}

				webView.getSettings().setLoadWithOverviewMode(false);
				webView.getSettings().setUseWideViewPort(false);
			} else {

				// A page with this video link is reloaded in wide, overview layout; in the other
				// two cases message is left as extracted or set to "FAIL".
				if (content.contains("http://link.brightcove.com")) {
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);

					webView.reload();
				} else {

					webView.getSettings().setLoadWithOverviewMode(false);
					webView.getSettings().setUseWideViewPort(false);

					message = "FAIL";
				}
			}

			Intent myIntent = new Intent(WebFragment.this, MainActivity.class);
			// These go into the bundle this screen was started with, so the original url and
			// titles go along as well.
			bundle.putString("message", message);
			bundle.putString("content", content);
			myIntent.putExtras(bundle);
			startActivity(myIntent);
		}

	}

	/**
	 * Moves a player's full-screen view into mTargetView and hides the normal content until it is
	 * dismissed.
	 */
	class VideoChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			mCustomViewCallback = callback;
			mTargetView.addView(view);
			mCustomView = view;
			mContentView.setVisibility(View.GONE);
			mTargetView.setVisibility(View.VISIBLE);
			mTargetView.bringToFront();
		}

		@Override
		public void onHideCustomView() {
			// Guards against a second hide, or one with no view showing, which would otherwise
			// call a missing callback.
			if (mCustomView == null)
				return;

			mCustomView.setVisibility(View.GONE);
			mTargetView.removeView(mCustomView);
			mCustomView = null;
			mTargetView.setVisibility(View.GONE);
			// Tells the web view the full-screen view is gone, after it has been detached from the
			// layout.
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
		}
	}
}
