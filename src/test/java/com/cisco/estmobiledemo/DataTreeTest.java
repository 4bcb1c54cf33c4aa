/*
 * Checks that DataTree lists its nodes in pre-order: each node, then its children's subtrees in
 * order, with page leaves included.
 */
package com.cisco.estmobiledemo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataTreeTest {

	private static NodeStruct<String> entry(String label, String page) {
		NodeStruct<String> node = new NodeStruct<String>(label);
		NodeStruct<String> leaf = new NodeStruct<String>(page);
		// A null child list marks the leaf as a page, the same way the sitemap parsers build
		// leaves.
		leaf.setChildren(null);
		node.addChild(leaf);
		return node;
	}

	@Test
	public void toListIsPreOrderWithPageLeaves() {
		NodeStruct<String> root = new NodeStruct<String>("Job Aid");
		NodeStruct<String> folder = entry("Cabling", "c.html");
		folder.addChild(entry("Fiber", "f.html"));
		root.addChild(folder);
		root.addChild(entry("Tools", "old.html"));
		// A repeated entry replaces the earlier one in place, as the parsers do
		int location = root.getChildLocation("Tools");
		root.removeChildAt(location);
		root.insertChildAt(location, entry("Tools", "t.html"));
		root.addChild(entry("Video", "v.html"));
		DataTree<String> tree = new DataTree<String>();
		tree.setRoot(root);
		assertEquals("[Job Aid, Cabling, c.html, Fiber, f.html, Tools, t.html, Video, v.html]", tree.toString());
		// 9 = the root + Cabling, c.html, Fiber, f.html + Tools, t.html + Video, v.html; the
		// replaced "old.html" is gone.
		assertEquals(9, tree.toList().size());
	}
}
