/*
 * Fetches a sitemap XML feed over HTTPS, builds a labelled tree from its text nodes, and shows one
 * level of that tree at a time as a tappable list. Tapping an entry either opens an HTML or PDF
 * page in WebFragment or opens that entry's submenu. LoadModule is started from onCreate. It
 * parses the feed into the root node, pushes the root onto history and fills moduleList.
 * onItemClick pushes the tapped node, and LoadMenu then relists the children of whatever node is
 * last in history. history is the navigation stack that every handler shares; onBackPressed pops
 * it and goHome resets it. Both tasks build a new moduleList and bind a fresh adapter to it in
 * onPostExecute.
 */
package com.cisco.estmobiledemo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JobAidFragment extends Fragment implements AdapterView.OnItemClickListener{
	// Progress Dialog
	private ProgressDialog pDialog;
	
	@SuppressWarnings("unused")
	private GoogleAnalytics ga;
	private Tracker tracker;
	
	private ListView list;	
	private ArrayList<String> moduleList;

	private DataTree<String> tree = new DataTree<String>();
	/**
	 * Root of the parsed tree; its label names the top level, and each parsed top-level category
	 * is merged into it by label.
	 */
	private NodeStruct<String> node = new NodeStruct<String>("Job Aid");		
	/**
	 * tempNode to tempNode4 hold the node being built at each of the four nesting levels of the
	 * parse. They are fields, so each one stays set across loop passes until a new label at its
	 * own level replaces it or a new label one level up clears it.
	 */
	private NodeStruct<String> tempNode = null;
	private NodeStruct<String> tempNode2 = null;
	private NodeStruct<String> tempNode3 = null;
	private NodeStruct<String> tempNode4 = null;
	
	/**
	 * Navigation stack: index 0 is the root and the last entry is the menu on screen. A size of 1
	 * tells onItemClick and LoadMenu that the top level is showing.
	 */
	private ArrayList<NodeStruct<String>> history = new ArrayList<NodeStruct<String>>();
	
	@SuppressWarnings("unused")
	private TextView tv;
	private String startingUrl;
	Bundle bundle, myBundle;
	
	/**
	 * category is the label tapped at the top level, and eventLabel is the tapped path joined with
	 * " - ". For example, tapping A at the top and then B gives category A and eventLabel "A - B".
	 */
	private String category = "";
	private String eventLabel = "";
			
	/**
	 * tracker is set in onCreateView, which the fragment lifecycle runs before onStart, so
	 * sendView finds it set.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    tracker.sendView("Android - Job Aid");
	}
	
	@Override
	public void onStop() {		
	    super.onStop();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		moduleList = new ArrayList<String>();
		// The feed is loaded once per fragment instance; with setRetainInstance(true), the tree
		// and history survive configuration changes, so a rotation does not reload.
		new LoadModule().execute();	
		this.setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ga = GoogleAnalytics.getInstance(getActivity());
		tracker = ga.getTracker("UA-XXXXXXXX-X");		
		View rootView = inflater.inflate(R.layout.jobaidfragment, container, false);
		list = (ListView) rootView.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		// The adapter wraps the moduleList object that exists now; the tasks later replace that
		// list and bind new adapters rather than changing this one.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.jobaidlistitem, R.id.listItem, moduleList);		
		list.setAdapter(adapter);
		return rootView;
	}
	
	//When list item is clicked, retrieve any leaves of the corresponding nodes, display them and add node to the arraylist aka basically mini system stack
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {			
		String text = parent.getItemAtPosition(position).toString();
		
		// At the top level the analytics path restarts at the tapped label, and deeper taps append
		// to it.
		if(history.size() == 1) {
			category = text;
			eventLabel = text;
		}
		else				
			eventLabel = (eventLabel + " - " + text);
		tracker.sendEvent("Job Aid", category, eventLabel, 1L);
		// Searches the children of the node on top of history for the one whose label equals the
		// tapped text.
		if(history.size() >= 1) {
			NodeStruct<String> temp = history.get(history.size()-1);
			ArrayList<NodeStruct<String>> leaves = (ArrayList<NodeStruct<String>>) temp.getChildren();
			for(int k = 0; k < temp.getNumberOfChildren(); k++)  {
				if(leaves.get(k).getData().equals(text)) {
					// For a document entry, the first child's label is the path that was read from
					// the element's attribute during parsing. A childless node gives "", so the
					// suffix checks below fail for it.
					String data = leaves.get(k).getNumberOfChildren() == 0 ? "" : leaves.get(k).getChildren().get(0).getData();
					
					// Exactly one child that is an .html, .htm or .pdf path means a document with
					// no submenu, so it is opened instead of navigated into.
					if(leaves.get(k).getNumberOfChildren() == 1 && (data.endsWith(".html") || data.endsWith(".htm") || data.endsWith(".pdf"))){						
						int j = 0;
						String relativePath = "";
						// Leading dots and slashes are skipped and spaces are escaped. For
						// example, "../docs/a b.pdf" becomes "docs/a%20b.pdf", which is then
						// appended to the fixed base address.
						while(data.charAt(j) == '.' || data.charAt(j) == '/') {
							j++;
						}
						while(j < data.length()) {
							relativePath = relativePath + data.charAt(j);
							j++;
						}
						relativePath = relativePath.replace(" ", "%20");
						
						startingUrl = "https://training.example/eaas_cmis_proxy/" + relativePath;
											
						bundle = getActivity().getIntent().getExtras();
						myBundle = new Bundle();
						// WebFragment is launched as an activity, with the tapped label used as
						// both title and section title.
						Intent in = new Intent(getActivity(), WebFragment.class);
					    myBundle.putString("url", startingUrl);
					    myBundle.putString("title", text);
					    myBundle.putString("sectionTitle", text);
					    in.putExtras(myBundle);
					    startActivity(in);
					}
					else if(leaves.get(k).getNumberOfChildren() > 1 && (data.endsWith(".html") || data.endsWith(".htm") || data.endsWith(".pdf"))) {
						leaves.get(k).getChildren().remove(0);			
						history.add(leaves.get(k));
					}
					else {
						history.add(leaves.get(k));
					} //end else statement					
				} //end if statement
			} //end for loop
			// This also runs after a document is opened or when nothing matched; history is then
			// unchanged, so the same menu is rebuilt.
			new LoadMenu().execute();
		}		
	}	
	
	/**
	 * This is not a Fragment callback, so a caller must invoke it. It never pops the last entry,
	 * so the root stays at the bottom of the stack.
	 */
	public void onBackPressed() {
		if(history.size() > 1)
			history.remove(history.size() - 1);
		if(history.size() >= 1)
			new LoadMenu().execute();
	}
	
	/**
	 * Drops every visited level and shows the root menu again.
	 */
	public void goHome() {
		history.clear();
		history.add(tree.getRoot());
		new LoadMenu().execute();
	}
	
	/**
	 * Background Async Task to load the menu entries of the current node
	 * */
	class LoadMenu extends AsyncTask<String, String, String> {
	 
	    /**
	     * Before starting background thread Show Progress Dialog
	     * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The dialog goes in the shared pDialog field so onPostExecute can dismiss it; because
	        // it is not cancelable, it blocks taps while the menu is rebuilt.
	        pDialog = new ProgressDialog(getActivity());
	        pDialog.setMessage("Loading Modules ...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
	 
	    /**
	     * collecting the children of the last node in history
	     * */
	    protected String doInBackground(String... args) {
			moduleList = new ArrayList<String>(); // a new list, so the shown one is not changed off the UI thread
			// With an empty history the new list stays empty.
			if(history.size() >= 1) {
				NodeStruct<String> temp = history.get(history.size()-1);
				boolean endTechnologies = false;
				ArrayList<NodeStruct<String>> leaves = (ArrayList<NodeStruct<String>>) temp.getChildren();
				for(int i = 0; i < temp.getNumberOfChildren(); i++) { 
					
					String menuName = leaves.get(i).getData();
					
					// At the top level, entries up to and including the first "Job Aid" or "Job
					// Aid/Tools" are skipped, because endTechnologies is set only after that entry
					// is checked; the named labels are also excluded after it. For example,
					// children [X, Job Aid, Y, Video, Z] are listed as [Y, Z].
					if(history.size() == 1) { //home page touched
						if(!menuName.equals("COMPASS Home") & endTechnologies){
							if(!(menuName.equals("Technology") || menuName.equals("Job Aid") || menuName.equals("Job Aid/Tools") || menuName.equals("Release Notes") || menuName.equals("Download Center") || menuName.equals("Download Options") || menuName.equals("Video"))) {
								moduleList.add(menuName);
							}
						}
						if(menuName.equals("Job Aid") || menuName.equals("Job Aid/Tools"))
							endTechnologies = true;
					}
					else {
						moduleList.add(menuName);
					}
				}	
			}		
	    	return null;
	    }
	    
	    /**
	     * After completing background task Dismiss the progress dialog
	     * and add all items to the list_view
	     * **/
	    protected void onPostExecute(String file_url) {
	    	
	        // dismiss the dialog
	        pDialog.dismiss();
				// A new adapter is needed because doInBackground replaced moduleList with a
				// different list object.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.jobaidlistitem, R.id.listItem, moduleList);		
				list.setAdapter(adapter);
	    }	 
	}
	
	/**
	 * Background Async Task to Load all modules by making HTTP Request
	 * */
	class LoadModule extends AsyncTask<String, String, String> {
	 
	    /**
	     * Before starting background thread Show Progress Dialog
	     * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pDialog = new ProgressDialog(getActivity());
	        pDialog.setMessage("Loading ...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
	 
	    /**
	     * getting All modules from url
	     * */
	    protected String doInBackground(String... args) {
			String failure = null;
			try{
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        // Entity references in the downloaded feed are not expanded during parsing.
		        dbf.setExpandEntityReferences(false);
		        DocumentBuilder db = dbf.newDocumentBuilder();
				
				URL url = new URL("https://training.example/eaas_cmis_proxy/est_sitemap/mobile/mobile_sitemap_new.xml");
				HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
				myConnection.setRequestMethod("GET");
				myConnection.setDoInput(true);
				myConnection.addRequestProperty("from", "mobile-app@training.example");
				myConnection.connect();
				
				Document  doc;
				// The connection is closed in finally, whether parsing finishes or throws, and
				// before the tree is walked.
				try {
					InputSource is = new InputSource(myConnection.getInputStream());
					doc = db.parse(is);
				} finally {
					myConnection.disconnect();
				}
		        doc.getDocumentElement().normalize();
		        // The walk goes up to six levels below the document element. A node's value counts
		        // as a label only if it is non-null and longer than ten characters, so element
		        // nodes (whose value is null) and short text are ignored. A label found at depth
		        // three names the depth-one element above it, and that element's attribute at
		        // index 0 becomes the label node's first child. The same two-level offset holds
		        // one level deeper each time.
		        NodeList children = doc.getDocumentElement().getChildNodes();
				for(int i = 0; i < children.getLength(); i++) {									
					NodeList childrenchild = children.item(i).getChildNodes();
					for(int j = 0; j < childrenchild.getLength(); j++) {									
						NodeList childrenchildchild = childrenchild.item(j).getChildNodes();
						for(int k = 0; k < childrenchildchild.getLength(); k++) {
							String category = childrenchildchild.item(k).getNodeValue();
							//we have the categories
							if(category != null && category.length() > 10){							
								tempNode = new NodeStruct<String>(category.trim());
								tempNode2 = null; // no node of an earlier entry goes under the new one
								if(children.item(i).hasAttributes()) {
									if(children.item(i).getAttributes().item(0).getNodeValue() != null){
										NodeStruct<String> leaf = new NodeStruct<String>(children.item(i).getAttributes().item(0).getNodeValue());
										leaf.setChildren(null);
										tempNode.addChild(leaf);
									}
								}
							}
							NodeList childrenchildchildchild = childrenchildchild.item(k).getChildNodes();
							for(int l=0; l < childrenchildchildchild.getLength(); l++) { 
								String subcategory = childrenchildchildchild.item(l).getNodeValue();
								if(subcategory != null && subcategory.length() > 10) {
									tempNode2 = new NodeStruct<String>(subcategory.trim());
									tempNode3 = null;
									if(childrenchild.item(j).hasAttributes()) {										
										if(childrenchild.item(j).getAttributes().item(0).getNodeValue() != null){
											NodeStruct<String> leaf = new NodeStruct<String>(childrenchild.item(j).getAttributes().item(0).getNodeValue());										
											leaf.setChildren(null);
											tempNode2.addChild(leaf);
										}												
									}
								}									
								NodeList childrenchildchildchildchild = childrenchildchildchild.item(l).getChildNodes();								
								for(int m=0; m < childrenchildchildchildchild.getLength(); m++) { 
									String subsubcategory = childrenchildchildchildchild.item(m).getNodeValue();																		
									if(subsubcategory != null && subsubcategory.length() > 10) {
										tempNode3 = new NodeStruct<String>(subsubcategory.trim());
										tempNode4 = null;
										if(childrenchildchild.item(k).hasAttributes()) {										
									   			if(childrenchildchild.item(k).getAttributes().item(0).getNodeValue() != null){										 
											 		NodeStruct<String> leaf = new NodeStruct<String>(childrenchildchild.item(k).getAttributes().item(0).getNodeValue());
													leaf.setChildren(null);
													tempNode3.addChild(leaf);
										   		}												
										}
									}
									NodeList childrenchildchildchildchildchild = childrenchildchildchildchild.item(m).getChildNodes();
									for(int n=0; n < childrenchildchildchildchildchild.getLength(); n++) { 
										String subsubsubcategory = childrenchildchildchildchildchild.item(n).getNodeValue();										
										if(subsubsubcategory != null && subsubsubcategory.length() > 10) {
											tempNode4 = new NodeStruct<String>(subsubsubcategory.trim());									
											if(childrenchildchildchild.item(l).hasAttributes()) {										
												if(childrenchildchildchild.item(l).getAttributes().item(0).getNodeValue() != null) {										 
													NodeStruct<String> leaf = new NodeStruct<String>(childrenchildchildchild.item(l).getAttributes().item(0).getNodeValue());
													leaf.setChildren(null);
													tempNode4.addChild(leaf);
												}												
											}
										}	
										// Merges run on every inner loop pass, so the same child
										// object is merged many times. Replacing a child with an
										// equal label at its old position keeps a single copy in
										// first-seen order; a later entry with the same label
										// replaces the earlier one.
										if(tempNode3 != null && tempNode4 != null) {
											int location = tempNode3.getChildLocation(tempNode4.getData());
											if(location == -1)
											tempNode3.addChild(tempNode4);
											else {
												tempNode3.removeChildAt(location);
												tempNode3.insertChildAt(location, tempNode4);										
											}
										}						
									}
									if(tempNode2 != null && tempNode3 != null) {
										int location = tempNode2.getChildLocation(tempNode3.getData());									
										if(location == -1)
											tempNode2.addChild(tempNode3);
										else {
											tempNode2.removeChildAt(location);
											tempNode2.insertChildAt(location, tempNode3);										
										}
									}
								}
								if(tempNode != null && tempNode2 != null) {
									int location = tempNode.getChildLocation(tempNode2.getData());														
									if(location == -1)
										tempNode.addChild(tempNode2);
									else {
										tempNode.removeChildAt(location);
										tempNode.insertChildAt(location, tempNode2);										
									}
								}
							}							
							// The same merge is applied to the root, so top-level categories keep
							// their first-seen order.
							if(node != null && tempNode != null) {
								int location = node.getChildLocation(tempNode.getData());
								if(location == -1)
									node.addChild(tempNode);
								else {
									node.removeChildAt(location);
									node.insertChildAt(location, tempNode);										
								}
							}
						}
					}
				}
	    	} catch(Exception e) {
	    		// A network or parse failure is returned as text, but the tree built up to that
	    		// point is still installed and listed below.
	    		failure = e.toString();
	    	}
	    	    	
			tree.setRoot(node);
			// Pushing the root here makes the history size 1, which the click handler and LoadMenu
			// treat as the top level.
			history.add(tree.getRoot());
			String menuName = "";
			
			// Applies the same top-level filter as LoadMenu to the newly built root.
			boolean endTechnologies = false;
			moduleList = new ArrayList<String>(); // a new list, so the shown one is not changed off the UI thread
			ArrayList<NodeStruct<String>> children = (ArrayList<NodeStruct<String>>) node.getChildren();
			for(int i = 0; i < node.getNumberOfChildren(); i++) { 
				menuName = children.get(i).getData();
				if(!menuName.equals("COMPASS Home") & endTechnologies){
					if(!(menuName.equals("Technology") || menuName.equals("Job Aid") || menuName.equals("Job Aid/Tools") || menuName.equals("Release Notes") || menuName.equals("Download Center") || menuName.equals("Download Options") || menuName.equals("Video")))
						moduleList.add(menuName);
				}
				if(menuName.equals("Job Aid") || menuName.equals("Job Aid/Tools"))
					endTechnologies = true;
			}
	        return failure;
	    }
	    
	    /**
	     * After completing background task Dismiss the progress dialog
	     * and add all items to the list_view
	     * **/
	    protected void onPostExecute(String failure) {
	    	
	        // dismiss the dialog
	        pDialog.dismiss();
	        // On failure a toast is shown, but the list is still bound, either partly filled or
	        // empty.
	        if(failure != null)
	        	Toast.makeText(getActivity(), "Unable to load the menu.", Toast.LENGTH_LONG).show();
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.jobaidlistitem, R.id.listItem, moduleList);		
				list.setAdapter(adapter);
	    }	 
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
}
