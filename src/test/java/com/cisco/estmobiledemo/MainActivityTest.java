package com.cisco.estmobiledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void portal() throws Exception {
		PortalServer.start();
	}

	@Test
	public void startShowsFiveTabsWithIcons() {
		PausedExecutorService ex = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(ex);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ex.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		ActionBar bar = main.getSupportActionBar();
		assertEquals(5, bar.getTabCount());
		for (int i = 0; i < 5; i++)
			assertNotNull(((ImageView) bar.getTabAt(i).getCustomView().findViewById(R.id.tabIcon)).getDrawable());
		assertEquals("Remedial Proc.", bar.getTitle());
	}
}
