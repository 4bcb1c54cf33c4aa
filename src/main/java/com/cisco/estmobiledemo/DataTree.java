package com.cisco.estmobiledemo;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a stripped down implementation of a tree-like data structure. It assumes the data
 * a parent-child structure where each parent has 0 or more children.
 *
 * @param <T> Type of data object that will be encapsulated in this structure.
 */
public class DataTree <T>
{

	private NodeStruct <T> root;

	public NodeStruct <T> getRoot()
	{
		return root;
	}

	public void setRoot(NodeStruct <T> root)
	{
		this.root = root;
	}

	/**
	 * Returns every node in pre-order, with each parent listed before its children.
	 */
	public List<NodeStruct <T>> toList()
	{
		List<NodeStruct <T>> list = new ArrayList <>();
		walk(root, list);
		return list;
	}

	/**
	 * The element must not be null, so calling toList before a root has been set throws.
	 */
	private void walk(NodeStruct <T> element, List<NodeStruct <T>> list)
	{

		// add the element before its children (pre-order)
		list.add(element);


		for (NodeStruct <T> data : element.getChildren())
		{
			walk(data, list);
		}
	}

	@Override
	public String toString()
	{

		List<NodeStruct <T>> list = toList();

		return list.toString();
	}
}
