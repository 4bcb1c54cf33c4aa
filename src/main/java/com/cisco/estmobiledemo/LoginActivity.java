package com.cisco.estmobiledemo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class LoginActivity extends ActionBarActivity {
	// Progress Dialog
	private ProgressDialog pDialog;
	
	@SuppressWarnings("unused")
	private GoogleAnalytics ga;
	private Tracker tracker;

	private WebView webView;
	private TextView tv;
	private Button close;
	Bundle bundle;		
							
	private String message, content;
	private Map<String, String> headers;
	
	/**
	 * The fields are initialized here so that onCreate can add to headers and showHTML can append
	 * to message.
	 */
	public LoginActivity() {
		message = "";
		content = "";
		headers = new HashMap<String, String>();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    ga = GoogleAnalytics.getInstance(this);
		tracker = ga.getTracker("UA-XXXXXXXX-X");
	    tracker.sendView("Android - Login");
	}
	
	@Override
	public void onStop() {		
	    super.onStop();	
	}	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {						
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webfragment);		
		
		headers.put("from", "mobile-app@training.example");
			
		Typeface font = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.ttf"); 
		tv = (TextView) findViewById(R.id.titleHeading);
		tv.setTypeface(font);
		tv.setText("");		
				
		close = (Button) findViewById(R.id.closeButton);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				end();
		}});
		
		webView = (WebView) findViewById(R.id.wvDisplay);		
		// A fixed mobile browser user agent is sent, and caching is off, so every load goes to the
		// network.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setAllowFileAccess(true);
	    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);			
		// Page scripts reach MyJavaScriptInterface under the name HTMLOUT.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView webView, String url)
			{
				boolean override = true;
				if ("www.youtube.com".equals(Uri.parse(url).getHost()))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
						
					else if(url.endsWith(".mp4")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        intent.setDataAndType(Uri.parse(url), "video/mp4");
				        startActivity(intent);
				    }
					else if(url.endsWith(".pdf")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setDataAndType(Uri.parse(url), "application/pdf");
						startActivity(intent);
					}
					else {
						override = false;
					}					

				return override; 
			} //end of shouldOverrideUrlLoading
			
			// Called for every resource a page fetches, not only for navigations. Exact matches on
			// three addresses show a progress dialog, and one of them also reloads the WebView at
			// the start page address used when there is no launch data.
			public void onLoadResource(WebView view, String url) {								
				if(url.equals("https://training.example/sp/startSSO.ping?PartnerIdpId=sso.example&TargetResource=https://training.example/web/est"))						
					pDialog = ProgressDialog.show(LoginActivity.this, "", "Loading, please wait.");					
				if(url.equals("https://learning.example/community/learning_center/est")) {
					pDialog = ProgressDialog.show(LoginActivity.this, "", "Loading, please wait.");
					view.loadUrl("https://training.example/sp/startSSO.ping?PartnerIdpId=sso.example&TargetResource=https://training.example/web/est");
				}
            	if(url.equals("https://training.example/web/est"))
            		pDialog = ProgressDialog.show(LoginActivity.this, "", "Loading, please wait.");					
            	
				// A .mp4 resource opens in an outside video player. A .pdf resource opens as a
				// text/html page on a viewer address, with the PDF address appended as its url
				// parameter.
				if(url.endsWith(".mp4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			        intent.setDataAndType(Uri.parse(url), "video/mp4");
			        startActivity(intent);
			    }
				
				if (url.endsWith(".pdf")) {                            
                     String googleDocsUrl = "http://docs.google.com/viewer?url=";
                     Intent intent = new Intent(Intent.ACTION_VIEW);
                     intent.setDataAndType(Uri.parse(googleDocsUrl + url),"text/html");   
                     startActivity(intent);					
				}							
            } //end of onLoadResource
			
			public void onPageFinished(WebView webView, String url)
            {                                            						
			}//end of onPageFinished                                    

		}); //end of setWebViewClient
		// The launch Intent's data picks the next screen, which is started on top of this
		// activity. Data matching neither pattern starts nothing.
		Uri data = getIntent().getData();
		if(data != null) {
			if(data.toString().contains("?url=")) {				
				// For example, a url parameter of docs/a.pdf opens WebFragment at the base address
				// followed by docs/a.pdf.
				String startingUrl = "https://training.example/eaas_cmis_proxy/" + data.getQueryParameter("url");
				Intent in = new Intent(this, WebFragment.class);
				bundle = new Bundle();
			    bundle.putString("url", startingUrl);
			    bundle.putString("title", "VISEURLEST Training");
			    bundle.putString("sectionTitle", "EST Training");
			    in.putExtras(bundle);
			    startActivity(in);
			}
			else if(data.toString().contains("?search=1")) {
				Intent in = new Intent(this, RelatedTrainingFragment.class);
				bundle = new Bundle();
				// The whole URI string, not only its query, is passed as searchQuery.
				bundle.putString("searchQuery", data.toString());
				in.putExtras(bundle);			
				startActivity(in);
			}
		}
		else{
			Intent in = new Intent(this, WebFragment.class);
			bundle = new Bundle();
		    bundle.putString("url", "https://training.example/sp/startSSO.ping?PartnerIdpId=sso.example&TargetResource=https://training.example/web/est");
		    bundle.putString("title", "Login");
		    bundle.putString("sectionTitle", "Login");
		    in.putExtras(bundle);
		    startActivity(in);
		}
	}
	
	@Override
	public void onBackPressed() {
          // Back steps through the WebView history first; once that is exhausted, the history is
          // cleared and the activity finishes.
          if (webView.canGoBack()) 
        	  webView.goBack();
          else
        	  {
        	  	webView.clearHistory();
        	  	end();
        	  }
    }	
	
	private void end() {
		finish();
    }

    @SuppressWarnings("unused")
    class MyJavaScriptInterface
    {
        /**
         * Starts reading eight characters past the start of "estURL:", which is one character
         * beyond the colon, and appends characters to message up to the next double quote. For
         * example, 'estURL:"abc"' appends abc. HTML without the marker sets message to FAIL.
         */
        public void showHTML(String html)
        {        	
        	content = html;
        	if(content.contains("estURL:")) {
        		int index = content.indexOf("estURL:");
        		int i = index + 8;
        		while(content.charAt(i) != '\"') {
        			message = (message + content.charAt(i));        			
        			i++;
        		}        		
        	}
        	else {
        		message = "FAIL";        		
        	}        	
        }
    }	

} //end LoginActivity
