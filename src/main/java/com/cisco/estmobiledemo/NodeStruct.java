package com.cisco.estmobiledemo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of DataTree: its data and the list of its children. A node whose children were set
 * to null (a page leaf) reports none.
 *
 * @param <T> Type of data object held by the node.
 */
public class NodeStruct <T>
{

	private T data;

	private List<NodeStruct <T>> children = new ArrayList <>();

	public NodeStruct(T data)
	{
		this.data = data;
	}

	public T getData()
	{
		return data;
	}

	/**
	 * The node's own list, so callers may change it; an empty list for a leaf.
	 */
	public List<NodeStruct <T>> getChildren()
	{
		if (children == null)
			return new ArrayList <>();

		return children;
	}

	public void setChildren(List<NodeStruct <T>> children)
	{
		this.children = children;
	}

	public int getNumberOfChildren()
	{
		return children == null ? 0 : children.size();
	}

	public void addChild(NodeStruct <T> child)
	{
		if (children == null)
			children = new ArrayList <>();

		children.add(child);
	}

	/**
	 * Index of the first child holding data, or -1.
	 */
	public int getChildLocation(T data)
	{
		for (int i = 0; i < getNumberOfChildren(); i++)
		{
			if (children.get(i).getData().equals(data))
				return i;
		}

		return -1;
	}

	public void removeChildAt(int index)
	{
		children.remove(index);
	}

	public void insertChildAt(int index, NodeStruct <T> child)
	{
		children.add(index, child);
	}

	@Override
	public String toString()
	{
		return String.valueOf(data);
	}
}
