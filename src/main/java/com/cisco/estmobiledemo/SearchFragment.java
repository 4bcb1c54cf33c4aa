package com.cisco.estmobiledemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Search tab: hands the typed words to RelatedTrainingFragment in the form of LoginActivity's
 * search link, so the search, its results and its history are RelatedTrainingFragment's own.
 */
public class SearchFragment extends Fragment {

	private EditText query;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.searchfragment, container, false);
		query = (EditText) rootView.findViewById(R.id.query);
		Button search = (Button) rootView.findViewById(R.id.searchButton);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), RelatedTrainingFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchQuery", "?search=1&prod=" + query.getText().toString());
				in.putExtras(bundle);
				startActivity(in);
			}
		});
		return rootView;
	}

	public void onBackPressed() {
		query.setText("");
	}
}
