/*
 * Applies a NodeVisitor to each Invocation in a list, in list order. It counts the nodes handed to
 * the visitor.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Iterator;

public class ListVisitor
{
	private static Trace trace = Trace.getInstance(ListVisitor.class);
	private NodeVisitor _visitor;
	private int _nodeCount;

	public ListVisitor(NodeVisitor visitor)
	{
		_visitor = visitor;
		_nodeCount = 0;
		String s = "new TreeVisitor = " + visitor.toString();
		trace.log(TraceLevel.DIAGNOSTIC, s);
	}

	public void visit(ArrayList nodes)
	{
		if (nodes == null)
		{
			// A null list causes no visits and leaves the count unchanged.
			return;
		}

		Iterator iter = nodes.iterator();
		while (iter.hasNext())
		{
			Invocation node = (Invocation) iter.next();

			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
				trace.log(TraceLevel.DIAGNOSTIC, "ListVisitor node = " + node.toString());

			_visitor.visit(node);
			// The count adds up across every call to visit() on this instance.
			_nodeCount++;
		}
	}

	public int getVisitedNodeCount()
	{
		return _nodeCount;
	}
}
