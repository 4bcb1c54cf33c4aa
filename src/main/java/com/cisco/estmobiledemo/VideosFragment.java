/*
 * Browses the Videos part of the training sitemap as a drill-down list. LoadModule downloads and
 * parses the sitemap XML once, in onCreate, into a tree of labels with their page paths hanging
 * below them as leaves. It roots the tree at the "Video" entry and pushes that root onto history.
 * A click either pushes the chosen node or opens its page in WebFragment. Clicks, back and home
 * all end in LoadMenu, which copies the labels of the last history node into a new list and binds
 * it. The instance is retained, so tree and history outlive a configuration change.
 */
package com.cisco.estmobiledemo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Videos tab: the "Video" entry of the Job Aid sitemap, browsed as JobAidFragment browses its own.
 */
public class VideosFragment extends Fragment implements AdapterView.OnItemClickListener {
	// Progress Dialog
	private ProgressDialog pDialog;

	private Tracker tracker;

	private ListView list;
	private ArrayList<String> moduleList;

	private DataTree<String> tree = new DataTree<String>();
	/**
	 * Holds the whole parsed sitemap; only its "Video" child becomes the tree's root.
	 */
	private NodeStruct<String> node = new NodeStruct<String>("Job Aid");

	/**
	 * Path from the root to the shown node; the last element is the node whose children are
	 * listed.
	 */
	private ArrayList<NodeStruct<String>> history = new ArrayList<NodeStruct<String>>();

	private String category = "";
	private String eventLabel = "";

	@Override
	public void onStart() {
		super.onStart();
		tracker.sendView("Android - Videos");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleList = new ArrayList<String>();
		new LoadModule().execute();
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tracker = GoogleAnalytics.getInstance(getActivity()).getTracker("UA-XXXXXXXX-X");
		View rootView = inflater.inflate(R.layout.jobaidfragment, container, false);
		list = (ListView) rootView.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.jobaidlistitem, R.id.listItem, moduleList));
		return rootView;
	}

	//An entry holding only a page opens it; any other entry is entered, without its own page
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String text = parent.getItemAtPosition(position).toString();

		if(history.size() == 1) {
			category = text;
			eventLabel = text;
		}
		else
			eventLabel = (eventLabel + " - " + text);
		tracker.sendEvent("Videos", category, eventLabel, 1L);
		if(history.size() >= 1) {
			for(NodeStruct<String> entry : history.get(history.size()-1).getChildren()) {
				if(entry.getData().equals(text)) {
					// A node's first child is its page leaf when it has one; an entry with no
					// children yields "", which is not a page.
					String data = entry.getNumberOfChildren() == 0 ? "" : entry.getChildren().get(0).getData();
					boolean page = data.endsWith(".html") || data.endsWith(".htm") || data.endsWith(".pdf");

					// A single child that is a page means a plain page entry, so it opens; a page
					// plus other children makes a folder.
					if(page && entry.getNumberOfChildren() == 1) {
						int j = 0;
						// Leading dots and slashes are skipped, so "../videos/rack.html" becomes
						// "videos/rack.html" before the base URL is prepended and spaces become
						// %20.
						while(data.charAt(j) == '.' || data.charAt(j) == '/') {
							j++;
						}
						Intent in = new Intent(getActivity(), WebFragment.class);
						in.putExtra("url", "https://training.example/eaas_cmis_proxy/" + data.substring(j).replace(" ", "%20"));
						in.putExtra("title", text);
						in.putExtra("sectionTitle", text);
						startActivity(in);
					}
					else {
						// The page leaf is dropped from the tree itself, so the folder lists only
						// its entries, now and on later visits.
						if(page)
							entry.getChildren().remove(0);
						history.add(entry);
					}
				}
			}
			// Runs after every click, even one that opened a page or matched nothing, and reloads
			// the current level.
			new LoadMenu().execute();
		}
	}

	public void onBackPressed() {
		// The root stays, so back at the top level only reloads it; before the first load, history
		// is empty and nothing runs.
		if(history.size() > 1)
			history.remove(history.size() - 1);
		if(history.size() >= 1)
			new LoadMenu().execute();
	}

	public void goHome() {
		history.clear();
		history.add(tree.getRoot());
		new LoadMenu().execute();
	}

	/**
	 * Adds under parent a node for each entry below element: the entry's label, its page (the
	 * entry's first attribute) as a leaf, then its own entries. A repeated label replaces the
	 * earlier node in place, as JobAidFragment does.
	 */
	private void addEntries(NodeStruct<String> parent, Node element) {
		NodeList entries = element.getChildNodes();
		for(int i = 0; i < entries.getLength(); i++) {
			Node entry = entries.item(i);
			NodeList parts = entry.getChildNodes();
			for(int j = 0; j < parts.getLength(); j++) {
				NodeList texts = parts.item(j).getChildNodes();
				for(int k = 0; k < texts.getLength(); k++) {
					String label = texts.item(k).getNodeValue();
					// Element nodes have a null value, and values of 10 characters or fewer are
					// skipped too.
					if(label != null && label.length() > 10) {
						NodeStruct<String> child = new NodeStruct<String>(label.trim());
						if(entry.hasAttributes() && entry.getAttributes().item(0).getNodeValue() != null) {
							NodeStruct<String> leaf = new NodeStruct<String>(entry.getAttributes().item(0).getNodeValue());
							// A null child list marks the leaf as a page, which
							// getNumberOfChildren reports as 0.
							leaf.setChildren(null);
							child.addChild(leaf);
						}
						// Calling itself on the same entry gathers the entries nested in its parts
						// as this node's children.
						addEntries(child, entry);
						// Example: labels A, B, A under one element leave [A, B], where A holds
						// the second A's page and entries.
						int location = parent.getChildLocation(child.getData());
						if(location == -1)
							parent.addChild(child);
						else {
							parent.removeChildAt(location);
							parent.insertChildAt(location, child);
						}
					}
				}
			}
		}
	}

	private void showDialog(String message) {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(message);
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Background Async Task to load the menu entries of the current node
	 * */
	class LoadMenu extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			showDialog("Loading Modules ...");
		}

		protected String doInBackground(String... args) {
			moduleList = new ArrayList<String>(); // a new list, so the shown one is not changed off the UI thread
			for(NodeStruct<String> entry : history.get(history.size()-1).getChildren())
				moduleList.add(entry.getData());
			// Null means success; only LoadModule returns failure text, which onPostExecute shows
			// as a toast.
			return null;
		}

		protected void onPostExecute(String failure) {
			pDialog.dismiss();
			if(failure != null)
				Toast.makeText(getActivity(), "Unable to load the menu.", Toast.LENGTH_LONG).show();
			// The new adapter is bound even after a failure, so the list shows whatever labels
			// were gathered, possibly none.
			list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.jobaidlistitem, R.id.listItem, moduleList));
		}
	}

	/**
	 * Background Async Task to load the sitemap and list its "Video" entry
	 * */
	class LoadModule extends LoadMenu {
		@Override
		protected void onPreExecute() {
			showDialog("Loading ...");
		}

		@Override
		protected String doInBackground(String... args) {
			String failure = null;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();

				URL url = new URL("https://training.example/eaas_cmis_proxy/est_sitemap/mobile/mobile_sitemap_new.xml");
				HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
				myConnection.setRequestMethod("GET");
				myConnection.setDoInput(true);
				myConnection.addRequestProperty("from", "mobile-app@training.example");
				myConnection.connect();

				Node doc;
				try {
					doc = db.parse(new InputSource(myConnection.getInputStream())).getDocumentElement();
				} finally {
					myConnection.disconnect();
				}
				doc.normalize();
				addEntries(node, doc);
			} catch(Exception e) {
				failure = e.toString();
			}

			int location = node.getChildLocation("Video");
			// When the sitemap has no "Video" entry, as after a failed download, an empty "Video"
			// node is used, so history and the menu still work.
			NodeStruct<String> video = location == -1 ? new NodeStruct<String>("Video") : node.getChildren().get(location);
			// The entry's own page is not one of its videos
			if(video.getNumberOfChildren() > 0 && video.getChildren().get(0).getNumberOfChildren() == 0)
				video.getChildren().remove(0);
			tree.setRoot(video);
			history.add(tree.getRoot());
			// Fills moduleList from the root just pushed; the inherited onPostExecute then binds
			// it and shows the failure, if there is one.
			super.doInBackground(args);
			return failure;
		}
	}
}
