/*
 * The app's start, not a test (surefire's default run leaves it out): runs the app as a phone
 * starts it, in Robolectric, with the stub portal up, and prints what each screen shows.
 *   mvn -B -q test -Dtest=AppStart
 * The sign-in service is not rebuilt: the start reports the SSO target page as loaded in the
 * web viewer, as the viewer sees it once the user has signed in.
 */
package com.cisco.estmobiledemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private final PausedExecutorService background = new PausedExecutorService();

	@Test
	public void start() throws Exception {
		PortalServer.start();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();

		WebFragment web = Robolectric.buildActivity(WebFragment.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		System.out.println("Sign-in page: " + ((TextView) web.findViewById(R.id.titleHeading)).getText());
		WebView view = (WebView) web.findViewById(R.id.wvDisplay);
		shadowOf(view).getWebViewClient().onLoadResource(view, "https://training.example/web/est");

		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(web).getNextStartedActivity())
				.setup().get();
		ActionBar bar = main.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.selectTab(bar.getTabAt(i));
			idle();
			System.out.println("Tab " + (i + 1) + ": " + bar.getTitle());
			print(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView());
		}
	}

	static void print(View view) {
		if (view instanceof ListView) {
			ListAdapter items = ((ListView) view).getAdapter();
			for (int i = 0; i < items.getCount(); i++)
				System.out.println("  - " + items.getItem(i));
		}
		else if (view instanceof TextView)
			System.out.println("  " + ((TextView) view).getText());
		else if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				print(((android.view.ViewGroup) view).getChildAt(i));
	}

	private void idle() {
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}
}
