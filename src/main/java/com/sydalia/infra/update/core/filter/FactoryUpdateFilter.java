/*
 * Builds filter objects from XML elements. The element's tag name selects a class from a lookup
 * table that is built lazily. An instance is taken from that table and initialised with the update
 * id and the element. produceFromManifest fetches the manifest child named TYPE_ROOT through
 * getChildMandatory and builds the root filter from it. produceFromFilter uses whatever tag the
 * element carries, and container filters call it for each of their nested children.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class FactoryUpdateFilter {
	/**
	 * Maps tag names to filter classes. It is null until the first produce call and is shared by
	 * every call after that.
	 */
	private static ClassesTable<UpdateFilter> m_table = null;

	public static UpdateFilter produceFromManifest(UpdateId updateId, Element manifest) throws PssInternalException {
		Element filter = XmlUtility.getChildMandatory(manifest, UpdateFilterRoot.TYPE_ROOT);
		return produceFromFilter(updateId, UpdateFilterRoot.TYPE_ROOT, filter);
	}

	public static UpdateFilter produceFromFilter(UpdateId updateId, Element filterElement) throws PssInternalException {
		String name = filterElement.getName();
		return produceFromFilter(updateId, name, filterElement);
	}

	private static UpdateFilter produceFromFilter(UpdateId updateId, String name, Element filterElement) throws PssInternalException {
		init();
		// The element's tag picks the class, so a <union> element gives a UpdateFilterUnion. The
		// instance only becomes usable once init below has read its attributes and children.
		UpdateFilter filter = m_table.getClassInstance(name, true, false);
		filter.init(updateId, filterElement);
		return filter;
	}
	
	/**
	 * Returns at once when the table already exists. Otherwise the table is filled in a local
	 * variable and assigned to m_table only after all eight handlers are registered.
	 */
	private static void init() throws PssInternalException {
		if( m_table != null ) {
			return;
		}
		
		ClassesTable<UpdateFilter> table = new ClassesTable<UpdateFilter>();
		table.addClassHandler(UpdateFilterAgent.TYPE_AGENT, UpdateFilterAgent.class);
		table.addClassHandler(UpdateFilterOs.TYPE_OS, UpdateFilterOs.class);
		table.addClassHandler(UpdateFilterQueryFree.TYPE_QUERY_FREE, UpdateFilterQueryFree.class);
		table.addClassHandler(UpdateFilterQueryPredefined.TYPE_QUERY_PREDEFINED, UpdateFilterQueryPredefined.class);
		table.addClassHandler(UpdateFilterUnion.TYPE_UNION, UpdateFilterUnion.class);
		table.addClassHandler(UpdateFilterIntersect.TYPE_INTERSECT, UpdateFilterIntersect.class);
		table.addClassHandler(UpdateFilterRoot.TYPE_ROOT, UpdateFilterRoot.class);
		table.addClassHandler(UpdateFilterNodeServersByAnotherAgent.TYPE_SERVERS_BY_ANOTHER_AGENT, UpdateFilterNodeServersByAnotherAgent.class);
		
		m_table = table;
	}
}
