package com.cisco.estmobiledemo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Menu screen built from a downloaded sitemap tree. The last entry of history is the level shown,
 * and eventLabel holds the breadcrumb text for it.
 */
public class CompassFragment extends Fragment implements AdapterView.OnItemClickListener
{

	private TextView navigation;

	private ArrayList <String> moduleList;

	private ListView list;

	private String startingUrl;

	Bundle bundle;

	Bundle myBundle;

	private ProgressDialog pDialog;

	private DataTree <String> tree = new DataTree <String>();

	private NodeStruct <String> node = new NodeStruct <String>(
			"COMPASS");

	private NodeStruct <String> tempNode = null;

	private NodeStruct <String> tempNode2 = null;

	private NodeStruct <String> tempNode3 = null;

	private NodeStruct <String> tempNode4 = null;

	private NodeStruct <String> tempNode5 = null;

	/**
	 * Stack of levels from the root to the current one. It stays empty until LoadModule pushes the
	 * root, so clicks do nothing before the first load finishes.
	 */
	private ArrayList <NodeStruct <String>> history = new ArrayList <NodeStruct <String>>();

	private GoogleAnalytics ga;

	private Tracker tracker;

	/**
	 * eventLabel is the breadcrumb joined with " > ", for example "A > B > C". category is its
	 * first segment and is sent as the analytics category.
	 */
	private String category = "", eventLabel = "";

	@Override
	public void onStart()
	{
		super.onStart();

		tracker.sendView("Android - COMPASS");
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		moduleList = new ArrayList <String>();

		// Asynchronously load the module
		new LoadModule().execute();

		// Keeps this instance, with its tree and history, across configuration changes, so the
		// sitemap is not downloaded again when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		ga = GoogleAnalytics.getInstance(getActivity());

		tracker = ga.getTracker("UA-XXXXXXXX-X");

		View rootView = inflater.inflate(R.layout.compassfragment, container,
				false);

		list = (ListView) rootView.findViewById(R.id.list);

		list.setOnItemClickListener(this);

		ArrayAdapter <String> adapter = new ArrayAdapter <String>(getActivity(),
				R.layout.compasslistitem, R.id.listItem, moduleList);
		list.setAdapter(adapter);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"HelveticaNeue-Light.ttf");
		navigation = (TextView) rootView.findViewById(R.id.compassHeading);
		navigation.setTypeface(font);
		navigation.setText("Home");
		navigation.setSelected(true);

		return rootView;
	}

	/**
	 * Click Listener.
	 */
	@Override
	public void onItemClick(AdapterView <?> parent, View view, int position,
			long id)
	{
		String text = parent.getItemAtPosition(position).toString();

		// A history of size 1 means the root level is shown, so the click starts a new breadcrumb
		// instead of extending the old one.
		if (history.size() == 1)
		{
			category = text;
			eventLabel = text;
		}
		else
			eventLabel += " > " + text;

		tracker.sendEvent("COMPASS", category, eventLabel, 1L);

		navigation.setText(eventLabel);

		if (history.size() >= 1)
		{
			NodeStruct <String> temp = history.get(history.size() - 1);
			ArrayList <NodeStruct <String>> leaves = (ArrayList <NodeStruct <String>>) temp
					.getChildren();

			for (int k = 0; k < temp.getNumberOfChildren(); k++)
			{
				if (leaves.get(k).getData().equals(text))
				{
					// The matched entry's first child's data decides whether the entry opens a page
					// or is entered as a folder. An entry without children is entered.
					String data = leaves.get(k).getNumberOfChildren() == 0 ? ""
							: leaves.get(k).getChildren().get(0).getData();

					// With exactly one child that is a page path, the page is opened and no level
					// is pushed. With more children and a page first, the entry is entered as a
					// folder. Any other entry is entered directly.
					if ((leaves.get(k).getNumberOfChildren() == 1)
							&& (data.endsWith(".html") || data
									.endsWith(".htm") || data.endsWith(".pdf")))
					{
						int j = 0;

						String relativePath = "";

						// Skips every leading '.' and '/'. For example, "../docs/a b.pdf" becomes
						// "docs/a b.pdf" and then "docs/a%20b.pdf". Only spaces are escaped.
						while ((data.charAt(j) == '.')
								|| (data.charAt(j) == '/'))
						{
							j++;
						}

						while (j < data.length())
						{
							relativePath = relativePath + data.charAt(j);
							j++;
						}

						relativePath = relativePath.replace(" ", "%20");

						startingUrl = "https://portal.example/eaas_cmis_proxy/"
								+ relativePath;

						// Opening a page does not enter a level, so the segment just appended is
						// removed again. For "A > B > C", the last '>' is at index 6 and
						// substring(0, 5) gives "A > B". Without any '>', the breadcrumb falls
						// back to Home.
						int index = eventLabel.length() - 1;

						while ((eventLabel.charAt(index) != '>')
								&& (index != 0))
						{
							index--;
						}

						if (index != 0)
						{
							eventLabel = eventLabel.substring(0, index - 1);
							navigation.setText(eventLabel);
						}
						else
						{
							eventLabel = "";
							navigation.setText("Home");
						}

						bundle = getActivity().getIntent().getExtras();

						myBundle = new Bundle();

						Intent in = new Intent(getActivity(), WebFragment.class);

						myBundle.putString("url", startingUrl);
						myBundle.putString("title", text);
						myBundle.putString("sectionTitle", text);

						in.putExtras(myBundle);
						startActivity(in);
					}
					else if (leaves.get(k).getNumberOfChildren() > 1
							&& (data.endsWith(".html") || data.endsWith(".htm") || data
									.endsWith(".pdf")))
					{
						// Drop the page link and descend into the folder
						leaves.get(k).getChildren().remove(0);
						history.add(leaves.get(k));
					}
					else
					{
						history.add(leaves.get(k));
					}
				}
			}

			// Asynchronously load the menu
			new LoadMenu().execute();
		}
	}

	/**
	 * Return to the top level.
	 */
	public void goHome()
	{
		// Leaves only the root in history, matching the size-1 check that onItemClick uses to
		// start a new breadcrumb.
		history.clear();
		history.add(tree.getRoot());
		navigation.setText("Home");

		// Asynchronously load the menu
		new LoadMenu().execute();
	}

	/**
	 * Back up one level.
	 */
	public void onBackPressed()
	{
		// The root is never popped, so history keeps at least one entry once loading has finished.
		if (history.size() > 1)
		{
			// Drop the current level
			history.remove(history.size() - 1);

			// Drops the last breadcrumb segment using the same backward scan for '>' as
			// onItemClick.
			int index = eventLabel.length() - 1;

			while ((eventLabel.charAt(index) != '>') && (index != 0))
			{
				index--;
			}

			if (index != 0)
			{
				eventLabel = eventLabel.substring(0, index - 1);
				navigation.setText(eventLabel);
			}
			else
			{
				eventLabel = "";
				navigation.setText("Home");
			}
		}

		if (history.size() >= 1)
		{
			// Asynchronously load the menu
			new LoadMenu().execute();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newconfig)
	{
		super.onConfigurationChanged(newconfig);
	}

	/**
	 * Async used to populate the list for COMPASS.
	 */
	class LoadModule extends AsyncTask <String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args)
		{
			String failure = null;

			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();

				// Keep the downloaded sitemap from pulling in external entities
				try
				{
					// If the parser does not recognise this feature it throws, and the fallback
					// only turns off entity expansion.
					dbf.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				}
				catch (ParserConfigurationException e)
				{
					dbf.setExpandEntityReferences(false);
				}

				DocumentBuilder db = dbf.newDocumentBuilder();

				URL url = new URL(
						"https://portal.example/eaas_cmis_proxy/est_sitemap/mobile/mobile_sitemap_new.xml");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.addRequestProperty("from", "mobile@portal.example");
				connection.connect();

				Document doc;

				try
				{
					InputSource is = new InputSource(connection.getInputStream());
					doc = db.parse(is);
				}
				finally
				{
					connection.disconnect();
				}

				doc.getDocumentElement().normalize();

				// Each list holds the children one level deeper than the previous one. The loops
				// below walk them as nested levels 1 through 5.
				NodeList childrenchild, childrenchildchild, childrenchildchildchild, children, childrenchildchildchildchild, childrenchildchildchildchildchild, childrenchildchildchildchildchildchild;

				children = doc.getDocumentElement().getChildNodes();

				// Loads all of the node data.
				for (int i = 0; i < children.getLength(); i++)
				{
					childrenchild = children.item(i).getChildNodes();

					// All the way down a chosen tree
					for (int j = 0; j < childrenchild.getLength(); j++)
					{
						childrenchildchild = childrenchild.item(j)
								.getChildNodes();

						for (int k = 0; k < childrenchildchild.getLength(); k++)
						{
							// Only text nodes return a value here, because elements return null.
							// The length is measured before trimming, so surrounding whitespace
							// counts toward the limit of 10.
							String category = childrenchildchild
									.item(k).getNodeValue();

							if ((category != null) && category.length() > 10)
							{
								// A level keeps its last node until newer text replaces it, so the
								// attach blocks below can see the same node again. A new node
								// clears the level below it, so no node of an earlier entry is
								// attached under it.
								tempNode = new NodeStruct <String>(
										category.trim());
								tempNode2 = null;
							}

							childrenchildchildchild = childrenchildchild.item(
									k).getChildNodes();

							for (int l = 0; l < childrenchildchildchild
									.getLength(); l++)
							{
								String categorykids = childrenchildchildchild
										.item(l).getNodeValue();

								if ((categorykids != null)
										&& categorykids.length() > 10)
								{
									tempNode2 = new NodeStruct <String>(
											categorykids.trim());
									tempNode3 = null;

									// The first attribute of the element two levels above the text
									// becomes a leaf under the new node, unless it contains
									// ".png". This value is the page path that onItemClick tests
									// for .html, .htm and .pdf.
									if (childrenchild.item(j).hasAttributes())
									{
										if (childrenchild.item(j)
												.getAttributes().item(0)
												.getNodeValue() != null
												&& !childrenchild.item(j)
														.getAttributes()
														.item(0).getNodeValue()
														.contains(".png"))
										{
											NodeStruct <String> leaf = new NodeStruct <>(
													childrenchild.item(j)
															.getAttributes()
															.item(0)
															.getNodeValue());

											leaf.setChildren(null);

											tempNode2.addChild(leaf);
										}
									}
								}

								childrenchildchildchildchild = childrenchildchildchild
										.item(l).getChildNodes();

								for (int m = 0; m < childrenchildchildchildchild
										.getLength(); m++)
								{
									String categorykidschild = childrenchildchildchildchild
											.item(m).getNodeValue();

									if ((categorykidschild != null)
											&& categorykidschild.length() > 10)
									{
										tempNode3 = new NodeStruct <String>(
												categorykidschild.trim());
										tempNode4 = null;

										if (childrenchildchild.item(k)
												.hasAttributes())
										{
											if (childrenchildchild.item(k)
													.getAttributes().item(0)
													.getNodeValue() != null
													&& !childrenchildchild
															.item(k)
															.getAttributes()
															.item(0)
															.getNodeValue()
															.contains(".png"))
											{
												NodeStruct <String> childLeaf = new NodeStruct <>(
														childrenchildchild
																.item(k)
																.getAttributes()
																.item(0)
																.getNodeValue());

												childLeaf.setChildren(null);

												tempNode3.addChild(childLeaf);
											}
										}
									}

									childrenchildchildchildchildchild = childrenchildchildchildchild
											.item(m).getChildNodes();

									for (int n = 0; n < childrenchildchildchildchildchild
											.getLength(); n++)
									{
										String categorykidschildchild = childrenchildchildchildchildchild
												.item(n).getNodeValue();

										if ((categorykidschildchild != null)
												&& categorykidschildchild
														.length() > 10)
										{
											tempNode4 = new NodeStruct <String>(
													categorykidschildchild
															.trim());
											tempNode5 = null;

											if (childrenchildchildchild.item(l)
													.hasAttributes())
											{
												if (childrenchildchildchild
														.item(l).getAttributes()
														.item(0).getNodeValue() != null
														&& !childrenchildchildchild
																.item(l)
																.getAttributes()
																.item(0)
																.getNodeValue()
																.contains(
																		".png"))
												{
													NodeStruct <String> childchildLeaf = new NodeStruct <>(
															childrenchildchildchild
																	.item(l)
																	.getAttributes()
																	.item(0)
																	.getNodeValue());

													childchildLeaf
															.setChildren(null);

													tempNode4
															.addChild(childchildLeaf);
												}
											}
										}

										childrenchildchildchildchildchildchild = childrenchildchildchildchildchild
												.item(n).getChildNodes();

										for (int o = 0; o < childrenchildchildchildchildchildchild
												.getLength(); o++)
										{
											String categorykidschildchildchild = childrenchildchildchildchildchildchild
													.item(o).getNodeValue();

											if ((categorykidschildchildchild != null)
													&& categorykidschildchildchild
															.length() > 10)
											{
												tempNode5 = new NodeStruct <String>(
														categorykidschildchildchild
																.trim());

												if (childrenchildchildchildchild
														.item(m)
														.hasAttributes())
												{
													if (childrenchildchildchildchild
															.item(m)
															.getAttributes()
															.item(0)
															.getNodeValue() != null
															&& !childrenchildchildchildchild
																	.item(m)
																	.getAttributes()
																	.item(0)
																	.getNodeValue()
																	.contains(
																			".png"))
													{
														NodeStruct <String> childchildchildLeaf = new NodeStruct <>(
																childrenchildchildchildchild
																		.item(m)
																		.getAttributes()
																		.item(0)
																		.getNodeValue());

														childchildchildLeaf
																.setChildren(null);

														tempNode5
																.addChild(childchildchildLeaf);
													}
												}
											}

											// Add the 5th to the 4th
											if (tempNode4 != null
													&& tempNode5 != null)
											{
												int location = tempNode4
														.getChildLocation(tempNode5
																.getData());

												if (location == -1)
												{
													// This child does not exist
													tempNode4
															.addChild(tempNode5);
												}
												else
												{
													// This child already exists we need to remove the old child first
													tempNode4
															.removeChildAt(location);
													tempNode4.insertChildAt(
															location, tempNode5);
												}
											}
										}

										// Add the 4th to the 3rd
										if (tempNode3 != null
												&& tempNode4 != null)
										{
											int location = tempNode3
													.getChildLocation(tempNode4
															.getData());

											if (location == -1)
											{
												// This child does not exist
												tempNode3.addChild(tempNode4);
											}
											else
											{
												// This child already exists we need to remove the old child first
												tempNode3.removeChildAt(location);
												tempNode3.insertChildAt(
														location, tempNode4);
											}
										}
									}

									// Add the 3rd to the 2nd
									if (tempNode2 != null && tempNode3 != null)
									{
										int location = tempNode2
												.getChildLocation(tempNode3
														.getData());

										if (location == -1)
										{
											// This child does not exist
											tempNode2.addChild(tempNode3);
										}
										else
										{
											// This child already exists we need to remove the old child first
											tempNode2.removeChildAt(location);
											tempNode2.insertChildAt(location,
													tempNode3);
										}
									}
								}

								// Add the 2nd to the 1st
								if (tempNode != null && tempNode2 != null)
								{
									int location = tempNode
											.getChildLocation(tempNode2
													.getData());

									if (location == -1)
									{
										// This child does not exist
										tempNode.addChild(tempNode2);
									}
									else
									{
										// This child already exists we need to remove the old child first
										tempNode.removeChildAt(location);
										tempNode.insertChildAt(location,
												tempNode2);
									}
								}
							}

							// Add the 1st to the root node
							if (node != null && tempNode != null)
							{
								int location = node.getChildLocation(tempNode
										.getData());

								if (location == -1)
								{
									// This child does not exist
									node.addChild(tempNode);
								}
								else
								{
									// This child already exists we need to remove the old child first
									node.removeChildAt(location);
									node.insertChildAt(location, tempNode);
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure leaves whatever part of the tree was built so far. That partial tree
				// is still set as the root and shown, and onPostExecute tells the user.
				e.printStackTrace();
				failure = e.toString();
			}

			tree.setRoot(node);

			// Pushed here so that history holds exactly the root before the first click.
			history.add(tree.getRoot());

			ArrayList <NodeStruct <String>> childrenList = (ArrayList <NodeStruct <String>>) node
					.getChildren();
			String menuName;

			// Listing stops after "Job Aid" or "Job Aid/Tools", so entries that follow it never
			// appear. The named entries are skipped.
			boolean endTechnologies = false;

			// A new list, so the one the shown adapter holds is not changed off the UI thread
			moduleList = new ArrayList <String>();

			// Populate the menu with labels
			for (int i = 0; i < node.getNumberOfChildren()
					&& !endTechnologies; i++)
			{
				menuName = childrenList.get(i).getData();

				if (!menuName.equals("COMPASS Home")
					&& !menuName.equals("Technology")
					&& !menuName.equals("Job Aid/Tools")
					&& !menuName.equals("Job Aid")
					&& !menuName.equals("Release Notes")
					&& !menuName.equals("Download Center")
					&& !menuName.equals("Download Options"))
				{
					moduleList.add(menuName);
				}

				if (menuName.equals("Job Aid")
					|| menuName.equals("Job Aid/Tools"))
					endTechnologies = true;
			}

			return failure;
		}

		@Override
		protected void onPostExecute(String failure)
		{
			// pDialog is shared by both tasks, and each task replaces it in onPreExecute. A fresh
			// adapter binds the list to the rebuilt moduleList.
			pDialog.dismiss();

			if (failure != null)
				Toast.makeText(getActivity(), "Unable to load the menu.",
						Toast.LENGTH_LONG).show();

			// Creates the array adapter
			ArrayAdapter <String> adapter = new ArrayAdapter <>(getActivity(),
					R.layout.compasslistitem, R.id.listItem, moduleList);

			// Sets an adapter to list your data to fill the empty ListView (where you want your data to appear)
			list.setAdapter(adapter);
		}
	}

	/**
	 * Rebuilds moduleList from the children of the last history entry.
	 */
	class LoadMenu extends AsyncTask <String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Modules ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args)
		{
			// Rebuilds the menu in a new list, so the one the shown adapter holds is not changed
			// off the UI thread
			moduleList = new ArrayList <String>();

			if (history.size() >= 1)
			{
				NodeStruct <String> temp = history.get(history.size() - 1);

				ArrayList <NodeStruct <String>> leaves = (ArrayList <NodeStruct <String>>) temp
						.getChildren();
				String menuName;

				boolean endTechnologies = false;

				// Populate the menu with labels
				for (int i = 0; i < temp.getNumberOfChildren()
						&& !endTechnologies; i++)
				{
					menuName = leaves.get(i).getData();

					if (!menuName.equals("COMPASS Home")
						&& !menuName.equals("Technology")
						&& !menuName.equals("Job Aid/Tools")
						&& !menuName.equals("Job Aid")
						&& !menuName.equals("Release Notes")
						&& !menuName.equals("Download Center")
						&& !menuName.equals("Download Options"))
					{
						moduleList.add(menuName);
					}

					// Listing stops after "Job Aid" or "Job Aid/Tools", as in LoadModule.
					if (menuName.equals("Job Aid")
						|| menuName.equals("Job Aid/Tools"))
						endTechnologies = true;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url)
		{
			pDialog.dismiss();

			// Creates the array adapter
			ArrayAdapter <String> adapter = new ArrayAdapter <>(getActivity(),
					R.layout.compasslistitem, R.id.listItem, moduleList);

			// Sets an adapter to list your data to fill the empty ListView (where you want your data to appear)
			list.setAdapter(adapter);
		}
	}
}
