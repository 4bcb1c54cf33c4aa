/*
 * An activity that downloads a comma-separated lookup table in the background, then searches its
 * keyword column and lists the entries that match. Entries containing the whole query come first
 * as exact matches, followed by entries ranked by how many query words they contain. A search
 * starts from the Enter key, from the search button, or from a "searchQuery" extra in the starting
 * intent, whose prod and fru parameters become the query. Every query is pushed onto
 * searchHistory, and the back key pops it and reruns the one before. Tapping a result opens
 * WebFragment with a URL built from that row.
 */
package com.cisco.estmobiledemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RelatedTrainingFragment extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private GoogleAnalytics ga;
	private Tracker tracker;
	
	private ListView list;
	/**
	 * Raw table lines, appended by LoadModule on its background thread. Searches read this list.
	 */
	private ArrayList<String> searchList;
	/**
	 * The rows being shown. It is cleared and refilled by each search and backs CustomAdapter
	 * directly.
	 */
	private ArrayList<String> filteredList;
	private Bundle bundle;
	private ProgressDialog pDialog;
	/**
	 * Every submitted query in order, including repeats and empty strings. Back removes the newest
	 * one.
	 */
	private ArrayList<String> searchHistory;
	
	private String searchText;
	private EditText query;
	private Button search;
	private TextView numResults;
	
	private int numExact;
	private int numRelated;
	private int clickedResult;
	
	@Override
	public void onStart() {
		super.onStart();
		
		// tracker is assigned in onCreate, which always runs before onStart, so a view is sent
		// each time the screen becomes visible.
		tracker.sendView("Android - VISE Related Training");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchList = new ArrayList<String>();
		filteredList = new ArrayList<String>();
		searchHistory = new ArrayList<String>();
		searchText = "";
		numExact = 0;
		clickedResult = -1;
		// onPostExecute is posted to the main thread and can't run until onCreate returns, so list
		// and query, assigned below, are ready for it.
		new LoadModule().execute();
		
		// Setup GA
		ga = GoogleAnalytics.getInstance(this);
		// Set Google Analytics Tracking ID
		tracker = ga.getTracker("UA-XXXXXXXX-X"); 
		
		bundle = new Bundle();
		
		setContentView(R.layout.relatedtrainingfragment);
		
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		
		query = (EditText) findViewById(R.id.query);
		query.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search and is consumed. Every other key
				// returns false so the field still handles normal typing.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					if(keyCode == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(query.getWindowToken(), 0);
						searchText = query.getText().toString();
						
						// Pushed before searching, so onBackPressed can later step back to this
						// query.
						searchHistory.add(searchText);
						runSearch();
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});
		search = (Button) findViewById(R.id.searchButton);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(query.getWindowToken(), 0);
				searchText = query.getText().toString();
				
				searchHistory.add(searchText);
				runSearch();
			}
		});
		
		numResults = (TextView) findViewById(R.id.numResults);
	}
	
	@Override
	public void onBackPressed() {
		// With at least two queries, the newest is dropped and the previous one rerun: history [a,
		// b, c] shows b and leaves [a, b]. With one or none, the normal back action runs.
		if(searchHistory.size() > 1) {
			String lastSearched = searchHistory.get(searchHistory.size() - 2);
			query.setText(lastSearched);
			searchHistory.remove(searchHistory.size() - 1);
			searchText = lastSearched;
			runSearch();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration conf) {
	   super.onConfigurationChanged(conf);
	}

	private void runSearch() {
		// The whole search runs on the main thread, so the dialog is dismissed before this method
		// returns.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading ...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		
		filteredList.clear();
		numExact = 0;
		numRelated = 0;
		clickedResult = 0;
		String queryVal;
		String strippedQuery;
		String[] tokens = null;
		boolean containsQuotes = false;
		queryVal = searchText; // Saves original search query
		strippedQuery = searchText.toLowerCase().trim();
		if(strippedQuery.contains("\"")) {
			// Quoted phrases are honoured only when the pieces minus one come out even. For x "a
			// b" y, the split gives "x ", "a b" and " y", and 3 minus 1 is 2, so those pieces are
			// the tokens. Otherwise the quotes are simply removed.
			if(((strippedQuery.split("\"").length - 1) % 2) == 0) {
				containsQuotes = true;
				tokens = strippedQuery.split("\"");
			} else {
				strippedQuery = strippedQuery.replace("\"", "");
			}
		}
		// These separators become spaces, so a query like a-b/c splits into the words a, b and c.
		strippedQuery = strippedQuery.replace("-", " ");
		strippedQuery = strippedQuery.replace("/", " ");
		strippedQuery = strippedQuery.replace("\\", " ");
		strippedQuery = strippedQuery.replace("[", " ");
		strippedQuery = strippedQuery.replace("]", " ");
		strippedQuery = strippedQuery.replace("*", " ");
		
		if(!containsQuotes) {
			tokens = strippedQuery.split(" ");
		}
		
		// Filler words are dropped only from queries of more than one token, so a one-word query
		// such as "the" still searches. For "the router for a switch", the steps below remove " a
		// ", " for " and the leading "the ", leaving "router switch".
		if(tokens.length > 1) {
			// Removes "a" between words
			strippedQuery = strippedQuery.replace(" a ", " ");
			// Removes "a" if typed at the start of a query
			if(strippedQuery.indexOf("a ") == 0) strippedQuery = strippedQuery.substring(2);
			// Removes "a" if typed at the end of a query
			int index = strippedQuery.lastIndexOf(" a");
			// The index must equal length minus 2 so that " a" is removed only when it ends the
			// query, not when it starts a longer word such as " apple".
			if((index == (strippedQuery.length() - 2)) && (index >= 0)) strippedQuery = strippedQuery.substring(0, index);
			// Removes "an" between words
			strippedQuery = strippedQuery.replace(" an ", " ");
			// Removes "an" if typed at the start of a query
			if(strippedQuery.indexOf("an ") == 0) strippedQuery = strippedQuery.substring(3);
			// Removes "an" if typed at the end of a query
			index = strippedQuery.lastIndexOf(" an");
			if((index == (strippedQuery.length() - 3)) && (index >= 0)) strippedQuery = strippedQuery.substring(0, index);
			// Removes "and" between words
			strippedQuery = strippedQuery.replace(" and ", " ");
			// Removes "and" if typed at the start of a query
			if(strippedQuery.indexOf("and ") == 0) strippedQuery = strippedQuery.substring(4);
			// Removes "and" if typed at the end of a query
			index = strippedQuery.lastIndexOf(" and");
			if((index == (strippedQuery.length() - 4)) && (index >= 0)) strippedQuery = strippedQuery.substring(0, index);
			// Removes the vendor name between words
			strippedQuery = strippedQuery.replace(" cisco ", " ");
			// Removes the vendor name if typed at the start of a query
			if(strippedQuery.indexOf("cisco ") == 0) strippedQuery = strippedQuery.substring(6);
			// Removes the vendor name if typed at the end of a query
			index = strippedQuery.lastIndexOf(" cisco");
			if((index == (strippedQuery.length() - 6)) && (index >= 0)) strippedQuery = strippedQuery.substring(0, index);
			// Removes "for" between words
			strippedQuery = strippedQuery.replace(" for ", " ");
			// Removes "for" if typed at the start of a query
			if(strippedQuery.indexOf("for ") == 0) strippedQuery = strippedQuery.substring(4);
			// Removes "for" if typed at the end of a query
			index = strippedQuery.lastIndexOf(" for");
			if((index == (strippedQuery.length() - 4)) && (index >= 0)) strippedQuery = strippedQuery.substring(0, index);
			// Removes "of" between words
			strippedQuery = strippedQuery.replace(" of ", " ");
			// Removes "of" if typed at the start of a query
			if(strippedQuery.indexOf("of ") == 0) strippedQuery = strippedQuery.substring(3);
			// Removes "of" if typed at the end of a query
			index = strippedQuery.lastIndexOf(" of");
			if((index == (strippedQuery.length() - 3)) && (index >= 0)) strippedQuery = strippedQuery.substring(0, index);
			// Removes "or" between words
			strippedQuery = strippedQuery.replace(" or ", " ");
			// Removes "or" if typed at the start of a query
			if(strippedQuery.indexOf("or ") == 0) strippedQuery = strippedQuery.substring(3);
			// Removes "or" if typed at the end of a query
			index = strippedQuery.lastIndexOf(" or");
			if((index == (strippedQuery.length() - 3)) && (index >= 0)) strippedQuery = strippedQuery.substring(0, index);
			// Removes "the" between words
			strippedQuery = strippedQuery.replace(" the ", " ");
			// Removes "the" if typed at the start of a query
			if(strippedQuery.indexOf("the ") == 0) strippedQuery = strippedQuery.substring(4);
			// Removes "the" if typed at the end of a query
			index = strippedQuery.lastIndexOf(" the");
			if((index == (strippedQuery.length() - 4)) && (index >= 0)) strippedQuery = strippedQuery.substring(0, index);
			
			// Splitting on runs of spaces keeps removed words from leaving empty tokens.
			tokens = strippedQuery.trim().split(" +");
		}
		
		HashMap<String, Integer> entries = new HashMap<String, Integer>();
		String temp;
		String[] searchTokens;
		int numMatches;
		
		// queryVal is the raw query used for the exact test. For a single token its quotes are
		// removed, so a quoted "router" matches like router.
		queryVal = queryVal.trim();
		if(tokens.length == 1) {
			queryVal = queryVal.replace("\"", "");
		}
		
		for(int i = 0; i < searchList.size(); i++) {
			numMatches = 0;
			temp = searchList.get(i);
			temp = temp.toLowerCase();
			searchTokens = temp.split(",");
			// Column 13 holds the searchable keywords
			if(searchTokens.length <= 13) {
				continue;
			}
			// An exact hit is counted once and skips token scoring, so no row appears both as
			// exact and as related.
			if(searchTokens[13].contains(queryVal.toLowerCase())) {
				filteredList.add(searchList.get(i));
				numExact++;
				continue;
			}
			// Each token adds one if it occurs anywhere in the keywords as a substring. Tokens
			// [router, switch] against "router config" score 1.
			for(int j = 0; j < tokens.length; j++) {
				if(searchTokens[13].contains(tokens[j])) {
					numMatches++;
				}
			}
			if(numMatches > 0) {
				entries.put(searchList.get(i), numMatches);
			}
		}

		// Related results ordered by number of matched tokens, most first
		for(int i = tokens.length; i > 0; i--) {
			for (String k : entries.keySet()) {
			    int v = entries.get(k);
			    if(v == i) {
			    	filteredList.add(k);
			    	numRelated++;
			    }
			}
		}
		
		pDialog.dismiss();
		list.setAdapter(new CustomAdapter());
		
		String resultString;
		int num = filteredList.size();
		// For example, 3 rows with 1 exact hit read "Found 3 results, 1 exact match."
		if(num <= 0) {
			resultString = "No results found, ";
		} else if(num == 1) {
			resultString = "Found 1 result, ";
		} else {
			resultString = "Found " + num + " results, ";
		}
		if(numExact == 1) {
			resultString += numExact + " exact match.";
		} else {
			resultString += numExact + " exact matches.";
		}
		numResults.setText(resultString);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Field 0 is a path appended to the proxy base, and field 1 is passed as both the page
		// title and the section title.
		String[] tokens = parent.getItemAtPosition(position).toString().split(",");
		String url = tokens[0];
		
		url = "http://training.example/eaas_cmis_proxy/" + url;
		
		Bundle extras = new Bundle();
		Intent in = new Intent(this , WebFragment.class);
		extras.putString("url", url);
		extras.putString("title", tokens[1]);
		extras.putString("sectionTitle", tokens[1]);
		
		in.putExtras(extras);
		clickedResult = 1;
		startActivity(in);
	}
	
	/**
	 * Fills searchList from the remote table while a dialog that can't be cancelled blocks the
	 * screen. doInBackground returns null on success or the exception text on failure.
	 */
	class LoadModule extends AsyncTask<String, String, String> {
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            pDialog = new ProgressDialog(RelatedTrainingFragment.this);
    		pDialog.setMessage("Loading ...");
    		pDialog.setIndeterminate(false);
    		pDialog.setCancelable(false);
    		pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
        	 
            try {
            	URL url = new URL("http://lookup.example/eservice/lookup_table/lookup_table.csv");
        		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
        			String input;
        			
        			while((input = in.readLine()) != null) {
        				searchList.add(input);
        			}
        		}
            } catch (Exception e) {
            	// On failure, any lines read before the error stay in searchList and can still be
            	// searched.
            	return e.toString();
            }
        	
            return null;
        }
 
        @Override
        protected void onPostExecute(String failure) {
        	pDialog.dismiss();
        	
        	if(failure != null)
        		Toast.makeText(RelatedTrainingFragment.this, "Unable to load the lookup table.", Toast.LENGTH_LONG).show();
        	
        	// On the first load filteredList is still empty, so this shows an empty list until a
        	// search runs.
        	list.setAdapter(new CustomAdapter());
        	
        	// bundle is assigned inside the condition. A pending "searchQuery" extra triggers an
        	// automatic search once the table has loaded.
        	if(getIntent() != null && ((bundle = getIntent().getExtras()) != null) && (bundle.getString("searchQuery") != null)) {
        		
        		String temp;
        		String pidText;
        		String fruText;
        		String pidSearch;
        		String fruSearch;
        		String pidString;
        		String fruString;
        		String searchTemp;
        		
        		int lastPidIndex;
        		int lastFruIndex;
        		int pidStartIndex;
        		int fruStartIndex;
        		
        		temp = bundle.getString("searchQuery");
        		// Keeps the text from the first '&' on, so every parameter, including the first,
        		// is found by its leading '&'.
        		temp = temp.substring(temp.indexOf("&"));
        		
        		pidSearch = "";
        		fruSearch = "";
        		
        		pidText = "&prod=";
        		fruText = "&fru=";
        		lastPidIndex = 0;
        		lastFruIndex = 0;
        		pidStartIndex = 0;
        		fruStartIndex = 0;
        		
        		// Each prod value runs to the next '&' or to the end. For "&prod=A&fru=B&prod=C"
        		// this gives pidSearch "A C ", and the fru loop gives "B ".
        		while(lastPidIndex != -1) {
        			lastPidIndex = temp.indexOf(pidText, lastPidIndex);
        			
        			if(lastPidIndex != -1) {
        				lastPidIndex = lastPidIndex + pidText.length();
        				pidStartIndex = lastPidIndex;
        				pidString = "";
        				for(int i = pidStartIndex; i < temp.length(); i++) {
        					if(temp.charAt(i) == '&') {
        						break;
        					} else {
        						pidString += temp.charAt(i);
        					}
        				}
        				pidSearch += pidString + " ";
        			}
        		}
        		while(lastFruIndex != -1) {
        			lastFruIndex = temp.indexOf(fruText, lastFruIndex);

        			if(lastFruIndex != -1) {
        				lastFruIndex = lastFruIndex + fruText.length();
        				fruStartIndex = lastFruIndex;
        				fruString = "";
        				for(int i = fruStartIndex; i < temp.length(); i++) {
        					if(temp.charAt(i) == '&') {
        						break;
        					} else {
        						fruString += temp.charAt(i);
        					}
        				}
        				fruSearch += fruString + " ";
        			}
        		}
        		// Product values come before fru values, space-separated with a trailing space,
        		// for example "A C B ".
        		searchTemp = pidSearch + fruSearch;
        		query.setText(searchTemp);
				searchText = searchTemp;
				// Clearing the extra and writing it back to the intent marks the query as used,
				// since the check above needs a non-null value.
				bundle.putString("searchQuery", null);
				getIntent().putExtras(bundle);
				
				searchHistory.add(searchText);
				
				runSearch();
        	}
        }
	}
	
	class CustomAdapter extends ArrayAdapter<String> {
		CustomAdapter() {
			// The adapter wraps filteredList itself, so a search that rebuilds the list is shown
			// by the new adapter set after it.
			super(RelatedTrainingFragment.this, R.layout.relatedtraininglistitem, R.id.listItem, filteredList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			
			TextView label1 = (TextView) row.findViewById(R.id.listItem);
			TextView label2 = (TextView) row.findViewById(R.id.listItem2);
			ImageView searchIcon = (ImageView) row.findViewById(R.id.searchIcon);
			
			// Field 10 is the title, fields 1 and 2 form the subtitle, and field 12 picks the
			// icon.
			String[] tokens = filteredList.get(position).split(",");
			String title = tokens[10];
			String subTitle = "Technology: " + tokens[1] + "\nProduct: " + tokens[2];
			String offeringType = tokens[12].toLowerCase();
			
			// The first matching word wins, so an offering type containing both "video" and "lab"
			// gets the video icon.
			if(offeringType.contains("remedial"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.new_compass));
			else if(offeringType.contains("video"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.video));
			else if(offeringType.contains("tool"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.new_jobaid));
			else if(offeringType.contains("level"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.level_one_procedures));
			else if(offeringType.contains("3d"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.view3d));
			else if(offeringType.contains("learning"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.e_learning));
			else if(offeringType.contains("lab"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.elab));
			else if(offeringType.contains("exams"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.exams));
			else if(offeringType.contains("ilt"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ilt_vilt));
			else if(offeringType.contains("vho"))
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.vho));

			label1.setText(title);
			label2.setText(subTitle);
			
			return(row);
		}
	}
}
