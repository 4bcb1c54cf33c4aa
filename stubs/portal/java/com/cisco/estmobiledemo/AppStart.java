/*
 * The app's start, not a test (surefire's default run leaves it out): runs the app as a phone
 * starts it, in Robolectric, with the stub portal up (as the tests run it, through AppTestBase),
 * and prints what each screen shows.
 *   mvn -B -q test -Dtest=AppStart
 * The sign-in service is not rebuilt: the start reports the SSO target page as loaded in the
 * web viewer, as the viewer sees it once the user has signed in.
 */
package com.cisco.estmobiledemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity login = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

		WebFragment web = start(WebFragment.class, next(login));
		System.out.println("Sign-in page: " + ((TextView) web.findViewById(R.id.titleHeading)).getText());
		WebView view = (WebView) web.findViewById(R.id.wvDisplay);
		shadowOf(view).getWebViewClient().onLoadResource(view, "https://training.example/web/est");

		MainActivity main = start(MainActivity.class, next(web));
		ActionBar bar = main.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.selectTab(bar.getTabAt(i));
			idle();
			System.out.println("Tab " + (i + 1) + ": " + bar.getTitle());
			print(tab(main, i).getView());
		}
	}

	static void print(View view) {
		if (view instanceof ListView)
			for (String item : items((ListView) view))
				System.out.println("  - " + item);
		else if (view instanceof TextView)
			System.out.println("  " + ((TextView) view).getText());
		else if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				print(((android.view.ViewGroup) view).getChildAt(i));
	}
}
