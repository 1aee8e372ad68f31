/*
 * Describes one named query from a query file, the pool it runs against, and the ordered names of
 * the parameters it needs. It is built from arguments or from a query XML element. execute
 * resolves the pool name and parameter values from a Parameters source, runs the query through
 * QueriesBuilder, and checks error codes on both the rowsets root and its first rowset before
 * returning that rowset.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class PredefinedQuery
{
	public static final String INFRA_DB_POOL = "hsql";
	private static final String DEFAULT_POOL = INFRA_DB_POOL;
	/**
	 * Attributes a query element must have; validateAttributes checks the element against this
	 * set.
	 */
	private static final Set queryMandatoryTags = new HashSet(Arrays.asList(new String[]{"name", "file"}));
	private static final Set queryParamMandatoryTags = new HashSet(Arrays.asList(new String[]{"name"}));

	private String name;
	private String file;
	private String pool;
	private ArrayList paramNames = new ArrayList();
	/**
	 * True whenever the pool is anything other than "hsql".
	 */
	private boolean isLocal = false;

	public PredefinedQuery(String file, String name) {
		this(file, name, DEFAULT_POOL, null);
	}

	public PredefinedQuery(String file, String name, String pool) {
		this(file, name, pool, null);
	}

	/**
	 * A null pool falls back to "hsql". The given name list is copied into this object's own list,
	 * so later changes by the caller do not affect the query.
	 */
	public PredefinedQuery(String file, String name, String pool, List paramNames) {
		this.file = file;
		this.name = name;
		if (pool == null)
			pool = DEFAULT_POOL;
		if (!pool.equals(INFRA_DB_POOL))
			isLocal = true;
		this.pool = pool;
		if (paramNames != null)
			this.paramNames.addAll(paramNames);
	}

	public PredefinedQuery(Element query) {
		XMLUtils.validateAttributes(queryMandatoryTags, query.getAttributes());
		name = query.getAttributeValue("name");
		file = query.getAttributeValue("file");
		pool = query.getAttributeValue("pool");
		if (pool == null)
			pool = DEFAULT_POOL;
		if (!pool.equals(INFRA_DB_POOL))
			isLocal = true;

		// Each param child needs a name attribute, and names keep their document order.
		Iterator i = query.getChildren("param").iterator();
		while (i.hasNext())   {
			Element p = (Element) i.next();
			XMLUtils.validateAttributes(queryParamMandatoryTags, p.getAttributes());
			String name = p.getAttributeValue("name");
			paramNames.add(name);
		}

	}

	@Override
	public String toString() {
		return "name = " + name + " file = " + file + " pool = " + pool + " params = " + paramNames + "";
	}

	public String name() {
		return name;
	}

	public String file() {
		return file;
	}

	public String pool() {
		return pool;
	}

	/**
	 * Returns the live list, so changes made by a caller alter this query's parameters.
	 */
	public ArrayList paramNames() {
		return paramNames;
	}

	public Element execute(Parameters params) throws RetrieverException    {
		// The stored pool string is passed through Utils.replaceParams with the same Parameters
		// source that supplies the query values.
		String poolName = Utils.replaceParams(pool, params);
		QueriesBuilder qb = new QueriesBuilder(poolName, true);
		Hashtable queryParams = null;
		// With no parameter names, a null table is passed to addPreDefinedRequest.
		if (paramNames != null && !paramNames.isEmpty()) {
			queryParams = new Hashtable();
			Iterator i = paramNames.iterator();
			while (i.hasNext())   {
				String pName = (String) i.next();
				// Hashtable rejects null values, so a parameter that getParam returns as null
				// makes put throw NullPointerException.
				queryParams.put(pName, params.getParam(pName));
			}
		}

		qb.addPreDefinedRequest(name, name, null, null, file, null, queryParams, null);
		Document res;
		if (isLocal)
			res = qb.runRequestInFocal();
		else 
		  res = qb.runRequestInFocal();
		// The response root must be a rowsets element; its error code is checked first, then the
		// first rowset's.
		Element rowsets = XMLUtils.checkRootElement(res, "rowsets");
		XMLErrorElement error = new XMLErrorElement(rowsets);
		if (error.errorCode() != Constants.ERR_SUCCESS)
			throw new RetrieverException("Failed to execute query " + name + ", error " + error);
		Element rowSet = rowsets.getChild("rowset");
		error = new XMLErrorElement(rowSet);
		if (error.errorCode() != Constants.ERR_SUCCESS)
			throw new RetrieverException("Failed to execute query " + name + ", error " + error);
		// Only the first rowset is returned, even if the response holds several.
		return rowSet;
	}
}
