/*
 * Base for the Robolectric UI tests. Before each test it starts the stub portal and sends
 * AsyncTask work to a paused executor. Helpers then start screens, click list rows and read rows
 * back through the adapters. Each step runs queued background work and the main looper until
 * neither has anything left.
 */
package com.cisco.estmobiledemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app in Robolectric against the stub portal, with AsyncTasks run on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Holds each task's doInBackground until runAll, so a test can run background work without yet
	 * running onPostExecute on the main looper.
	 */
	final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startPortal() throws Exception {
		PortalServer.start();
		// Set before any activity starts, so every task the screens launch lands on this executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Runs pending background work and the main looper until both are done. */
	void idle() {
		// Repeats because a main-looper step such as onPostExecute may queue new background work,
		// which must run too.
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}

	<T extends Activity> T start(Class<T> activity, Intent intent) {
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	/**
	 * Extras come as name-value pairs, so their count must be even.
	 */
	static Intent intent(Class<?> activity, String... extras) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), activity);
		for (int i = 0; i < extras.length; i += 2)
			in.putExtra(extras[i], extras[i + 1]);
		return in;
	}

	/** The main screen with the page of the given tab showing. */
	MainActivity main(int tab) {
		MainActivity main = start(MainActivity.class, null);
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		idle();
		return main;
	}

	static Fragment tab(MainActivity main, int tab) {
		// FragmentPagerAdapter tags each page's fragment with the pager id and position in this
		// form.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
	}

	static ListView list(View root) {
		return (ListView) root.findViewById(R.id.list);
	}

	static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i).toString());
		return items;
	}

	void click(ListView list, String item) {
		int position = items(list).indexOf(item);
		list.performItemClick(null, position, position);
		idle();
	}

	/**
	 * Takes the next intent the activity started, so each call sees a later one.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
