/*
 * Builds a per-name summary of an invocation tree by walking every node depth-first from the root
 * given at construction. For each invocation name, the shared node map holds one AdvisorDisplay20:
 * its item is a contributor-free copy folded together with each later invocation of that name, and
 * its items list keeps every invocation seen. A second map of names seen along the current path
 * goes down the recursion, copied for each child.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.HashMap;
import java.util.Iterator;

public class InvocationWorkTimeView
{
	private static Trace trace = Trace.getInstance(InvocationWorkTimeView.class);
	private Invocation _invocation;
	private HashMap _nodelist;

	public InvocationWorkTimeView(Invocation i)
	{
		this(i, new HashMap());
	}

	public InvocationWorkTimeView(Invocation i, HashMap nodes)
	{
		this._invocation = i;
		this._nodelist = nodes;
	}

	public void savenode()
	{
		// Each walk starts from an empty path map, while the node map given to the constructor may
		// already hold summaries from earlier walks.
		savenode(_invocation, new HashMap());
	}

	private void savenode(Invocation invocation, HashMap beentheremap)
	{
		// record the nodes already seen on this path
		Invocation node = (Invocation) beentheremap.get(invocation.getName());
		if (node == null)
		{
			// this method is called for each node of the context tree
			node = invocation.copyWithoutContributors();
			beentheremap.put(invocation.getName(), node);
		}

		// Unlike ConsolidatedWork-style path checks, a name repeated by recursion is folded in
		// again here, so its time is counted once per occurrence.
		AdvisorDisplay20 summary = (AdvisorDisplay20) _nodelist.get(invocation.getName());
		if (summary == null)
		{
			summary = new AdvisorDisplay20();
			summary.item = invocation.copyWithoutContributors();
			_nodelist.put(invocation.getName(), summary);
		}
		else
		{
			summary.item.update(invocation);
		}

		summary.items.add(invocation);
		if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
			trace.log(TraceLevel.DIAGNOSTIC,
				"InvocationWorkTimeView ADDING METHOD contribs.size=" + summary.items.size() + invocation.toString());

		Iterator iter = invocation.getContributors().iterator();
		while (iter.hasNext())
		{
			Invocation next = (Invocation) iter.next();
			// Each child gets its own copy, so names added in one branch's subtree are not visible
			// to its siblings.
			savenode(next, copyMap(beentheremap));
		}
	}

	/**
	 * The copy is shallow: keys and Invocation values are shared with the source map.
	 */
	private HashMap copyMap(HashMap src)
	{
		HashMap dest = new HashMap();
		for (Iterator nameIter = src.keySet().iterator(); nameIter.hasNext();)
		{
			String name = (String) nameIter.next();
			Invocation node = (Invocation) src.get(name);
			dest.put(name, node);
		}

		return dest;
	}
}
