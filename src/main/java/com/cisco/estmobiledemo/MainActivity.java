/*
 * Hosts five tabbed screens in a ViewPager and keeps the pager and the action bar tabs in step, so
 * a swipe selects the tab and a tab tap moves the pager. Each tab has its own title field,
 * restored whenever its page is selected and replaceable through changeTitle. The position of the
 * current page is stored in currentTab. The home button and the back key use it to reach the
 * matching fragment, found by a tag built from the pager id and the position.
 */
package com.cisco.estmobiledemo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {
    private ViewPager viewPager;
    private TabsPagerAdapter mAdapter;
    private ActionBar actionBar;
    /**
     * The order of these labels fixes tab positions 0 to 4, which every switch on position or
     * currentTab below relies on.
     */
    private String[] tabs = { "REMEDIAL PROC.", "VIDEOS", "JOB AID", "SEARCH", "ABOUT" };
    /**
     * These hold the title last set for each tab, so returning to a tab shows its last title
     * rather than the default.
     */
    private String compassTitle = "Remedial Proc.";
    private String videoTitle = "Videos";
    private String jobAidTitle = "Job Aid";
    private String searchTitle = "Search";
    private String aboutTitle = "About";
    /**
     * Starts at 0, the first page, and changes only when the pager reports a page selection.
     */
    private int currentTab = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.ttf");
                
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getSupportActionBar();
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        
        viewPager.setAdapter(mAdapter);
        
        getSupportActionBar().setHomeButtonEnabled(true);
        
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle("Remedial Proc.");
        
        //Adding tabs
        for (String tab_name : tabs) {        	
        	// Each tab gets its own inflated view, and its icon is chosen by comparing the label.
        	// A label added to tabs without a matching branch here gets no icon from this loop.
        	View tabView = getLayoutInflater().inflate(R.layout.tabview, null);
        	ImageView tabImage = (ImageView) tabView.findViewById(R.id.tabIcon);
        	if(tab_name.equals("REMEDIAL PROC.")) 
        		tabImage.setImageDrawable(getResources().getDrawable(R.drawable.new_compass_2));
        	else if(tab_name.equals("VIDEOS")) 
        		tabImage.setImageDrawable(getResources().getDrawable(R.drawable.video_2));
        	else if(tab_name.equals("JOB AID")) 
        		tabImage.setImageDrawable(getResources().getDrawable(R.drawable.new_jobaid));
        	else if(tab_name.equals("SEARCH")) 
        		tabImage.setImageDrawable(getResources().getDrawable(R.drawable.search_2));
        	else if(tab_name.equals("ABOUT")) 
        		tabImage.setImageDrawable(getResources().getDrawable(R.drawable.info_2));
        	
            // Tabs are added in array order, so a tab's position equals its pager page, which
            // onTabSelected depends on.
            actionBar.addTab(actionBar.newTab().setCustomView(tabView).setTabListener(this));
        }        
        
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Selecting the tab on a swipe re-enters onTabSelected, whose position check keeps
				// the pager from being set again.
				actionBar.setSelectedNavigationItem(position);
				switch(position) {
				case 0:
					actionBar.setTitle(compassTitle);
					break;
				case 1:
					actionBar.setTitle(videoTitle);
					break;
				case 2:
					actionBar.setTitle(jobAidTitle);
					break;
				case 3:
					actionBar.setTitle(searchTitle);
					break;
				case 4:
					actionBar.setTitle(aboutTitle);
					break;
				}				
				// Recorded after the title switch, so processHome and processBack act on the page
				// now shown.
				currentTab = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the home item does anything, yet every item returns true and is reported as
    	// handled.
    	switch (item.getItemId()) {
    		case R.id.homeButton:
    			processHome();
    			break;
    	}
    	
    	return true;
    }
    
    /**
     * Puts the title of the current tab back to its default. For positions 0 to 2 it also calls
     * goHome on that tab's fragment, while positions 3 and 4 change only the title.
     */
    public void processHome() {
    	switch(currentTab) {
		case 0: {
			compassTitle = "Remedial Proc.";
			actionBar.setTitle(compassTitle);
			CompassFragment c = (CompassFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
			c.goHome();
			break;
		}
		case 1: {
			videoTitle = "Videos";
			actionBar.setTitle(videoTitle);
			VideosFragment v = (VideosFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
			v.goHome();
			break;
		}
		case 2: {
			jobAidTitle = "Job Aid";
			actionBar.setTitle(jobAidTitle);
			JobAidFragment j = (JobAidFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
			j.goHome();
			break;
		}
		case 3: {
			searchTitle = "Search";
			actionBar.setTitle(searchTitle);
			break;
		}
		case 4:
		{
			aboutTitle = "About";
			actionBar.setTitle(aboutTitle);
			break;
		}
		}
    }

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		 
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        
        // The check stops a loop: setting the page fires onPageSelected, which selects the tab
        // again.
        if(viewPager.getCurrentItem() != tab.getPosition())
            viewPager.setCurrentItem(tab.getPosition());
    }
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		 
	}
	
	/**
	 * Saves t as the current tab's title, so later swipes back to this tab show t again until
	 * processHome resets it.
	 */
	public void changeTitle(String t) {
		switch(currentTab) {
		case 0: compassTitle = t; break;
		case 1: videoTitle = t; break;
		case 2: jobAidTitle = t; break;
		case 3: searchTitle = t; break;
		case 4: aboutTitle = t; break;
		}
		actionBar.setTitle(t);
	}
	
	/**
	 * Sends back to the current tab's fragment for positions 0 to 3. Only position 4 falls through
	 * to the normal activity back action.
	 */
	public void processBack() {
		switch(currentTab) {
		case 0: {
			CompassFragment c = (CompassFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
			c.onBackPressed();
			break;
		}
		case 1: {
			VideosFragment v = (VideosFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
			v.onBackPressed();
			break;
		}
		case 2: {
			JobAidFragment j = (JobAidFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
			j.onBackPressed();
			break;
		}
		case 3: {
			SearchFragment s = (SearchFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 3);
			s.onBackPressed();
			break;
		}
		case 4: {
			super.onBackPressed();
			break;
		}
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back always goes through processBack, so the fragments on tabs 0 to 3 decide what back
		// does there.
		processBack();
	}
}
