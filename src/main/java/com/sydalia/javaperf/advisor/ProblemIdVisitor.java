/*
 * Runs a collection of IRule objects against each visited Invocation. A rule is tried only if it
 * is enabled, its vendor fits this visitor's vendor and its view fits the current view. Rules are
 * tried in collection order, and the first rule that reports a match ends the run for that node.
 * The root list and view are set by callers and kept for later reads.
 */
package com.sydalia.javaperf.advisor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ProblemIdVisitor implements NodeVisitor
{
	private Collection _rules;
	private ArrayList _roots;
	private String _vendor;
	private String _view = null;

	public ProblemIdVisitor(IDatabase db, Collection rules, String vendor)
	{
		IDatabase _db = db;
		this._rules = rules;
		_vendor = vendor;
	}

	public Collection getInvocations()
	{
		return getRootInvocations();
	}

	public String getVendor()
	{
		return _vendor;
	}

	public void visit(Invocation node)
	{
		evaluate(node);
	}

	private void evaluate(Invocation node)
	{
		Iterator rules = _rules.iterator();
		while (rules.hasNext())
		{
			// A rule applies when its vendor is empty or is a prefix of ours ("ab" fits "abc"),
			// and when no view is set or the views are equal.
			IRule rule = (IRule) rules.next();
			// stop at the first applicable rule that matches
			if (rule.getEnabled() && (rule.getVendor().equals("") || getVendor().startsWith(rule.getVendor())) && (getView() == null
				|| getView().equals(rule.getView())))
			 if (rule.evaluate(node))
				break;
		}
	}

	private Collection getRootInvocations()
	{
		// Created on first read, so getInvocations() returns an empty list rather than null if no
		// roots were set.
		if (_roots == null)
		{
			_roots = new ArrayList();
		}

		return _roots;
	}

	public void setRootInvocations(ArrayList roots)
	{
		_roots = roots;
	}

	public void setView(String view)
	{
		_view = view;
	}

	public String getView()
	{
		return _view;
	}
}
