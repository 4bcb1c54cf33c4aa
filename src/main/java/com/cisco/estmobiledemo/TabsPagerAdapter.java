/*
 * Supplies the main screen's pager with a new fragment for each of its five positions, in the
 * order of the tabs.
 */
package com.cisco.estmobiledemo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's pages, in the order of MainActivity's tabs.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new CompassFragment();
		case 1:
			return new VideosFragment();
		case 2:
			return new JobAidFragment();
		case 3:
			return new SearchFragment();
		// Position 4, the last of getCount's five, gives the About page.
		default:
			return new AboutFragment();
		}
	}

	@Override
	public int getCount() {
		return 5;
	}
}
