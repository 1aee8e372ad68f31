package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Groups invocations from a tree by name, but only those whose category equals _categoryname; the
 * result is one AdvisorDisplay20 per name in _nodelist.
 */
public class InvocationWorkTimeCategoryView
{
	private static final Trace trace = Trace.getInstance(InvocationWorkTimeCategoryView.class);
	private Invocation _invocation;
	private HashMap _nodelist;
	private String _categoryname;
	private double _minPercentContribution;
	private double _totalTime;

	public InvocationWorkTimeCategoryView(Invocation i)
	{
		// The category name is null here, so savenode() matches no category unless another
		// constructor was used.
		this(i, new HashMap(), null, -1, -1);
	}

	public InvocationWorkTimeCategoryView(Invocation i, HashMap nodes, String category)
	{
		this(i, nodes, category, -1, -1);
	}

	public InvocationWorkTimeCategoryView(Invocation i, HashMap nodelist, String categoryname, double minPct, double rootcontextTotalTime)
	{
		this._invocation = i;
		this._nodelist = nodelist;
		this._categoryname = categoryname;
		this._minPercentContribution = minPct;
		this._totalTime = rootcontextTotalTime;
	}

	public void savenode()
	{
		savenode(_invocation);
	}

	private void savenode(Invocation invocation)
	{
		AdvisorDisplay20 node = null;
		// does the category match the node?
		boolean iscat = _categoryname != null && _categoryname.equals(invocation.getCategory());
		if (iscat)
		{
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
				trace.log(TraceLevel.DIAGNOSTIC, "InvocationWorkTimeCategoryView MATCH at " + invocation.getName());
			node = (AdvisorDisplay20) _nodelist.get(invocation.getName());
			if (node == null) // new AdvisorDisplay20
			{
				node = new AdvisorDisplay20();
				// The summary item starts as a copy without contributors so later updates do not
				// touch the original tree.
				node.item = invocation.copyWithoutContributors();
				_nodelist.put(invocation.getName(), node);
				node.items.add(invocation);
			}
			else // existing AdvisorDisplay20
			{
				// check for duplicate nodes due to recursion
				// next: check for path duplicates - we don't want to add time twice
				boolean add_it = true;
				// The path is walked from the new invocation's callers.
				Invocation caller = (Invocation) invocation.getCaller();
				// spin through the caller entries for this invocation tree for duplicates
				while (caller != null && add_it)
				{
					if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
						trace.log(TraceLevel.DIAGNOSTIC, "InvocationWorkTimeCategoryView PATH  " + caller.toString());

					// A name already on that caller path means recursion, and its time would be
					// counted twice if added.
					if (caller.getName().equals(invocation.getName()))
					{
						// do not add this invocation to the average timer as we may have duplicate
						// times due to the hierarchy
						add_it = false;
					}
					else
					{
						caller = (Invocation) caller.getCaller();
					}
				}
				if (add_it)
				{
					node.item.update(invocation);
					node.items.add(invocation);
				}
			}
		}

		// Children are visited whether or not this node matched, so matches deep below a
		// non-matching node are still found.
		Iterator iter = invocation.getContributors().iterator();
		while (iter.hasNext())
		{
			Invocation next = (Invocation) iter.next();
			savenode(next);
		}
	}
}
