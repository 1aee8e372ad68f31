package com.sydalia.javaperf.integration.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The <code>BitVectorEnabledQuery</code> class queries the
 * i3 Focal Point repository to determine which instances have 
 * the bitvector collection enabled.
 */
public class BitVectorEnabledQuery extends InfrastructureQuery {
	
	/**
	 * The predefined query file shared with DowntimeCalendarQuery; "GetBitVectorEnabled" is the
	 * query it must contain.
	 */
	private final static String CUSTOM_PREDEFINED_QUERIES = "in_je_predefined_queries.xml";
	
	/*
	 * The hosts for which the bitvector collection is enabled
	 */
	private ArrayList hosts = new ArrayList(2);

	/**
	 * Create an <code>BitVectorEnabledQuery</code> object.
	 */
	public BitVectorEnabledQuery() {
		// Not a CachedQuery, so every invocation goes to the server.
		super(CUSTOM_PREDEFINED_QUERIES, "GetBitVectorEnabled");
	}

	/**
	 * Parse the XML that was returned by Focal Point to extract the list of 
	 * instances that have the bit vector collection enabled.
	 * 
	 * @see com.sydalia.javaperf.integration.query.InfrastructureQuery#processResults(org.jdom.Document)
	 */
	@Override
	protected void processResults(Document doc) throws JDOMException, InfrastructureQueryException {
		// A null document, a missing root or rowset, or no rows all leave the host list unchanged
		// without an error.
		Iterator rows=null;
		if (doc != null) {
			if (doc.getRootElement() != null) {
				Element rowset = doc.getRootElement().getChild("rowset");
				if (rowset != null) {
					List rowList = rowset.getChildren("row");
					if (rowList != null) {
						rows = rowList.iterator();
					}
				}
				if (rows != null) {
					while (rows.hasNext()) {
						Element row = (Element) rows.next();
						String hostName = row.getChildText("INSM_NAME");
						String jvmId = row.getChildText("INCE_NAME");
						// Rows with no host name are skipped; a null JVM id is kept as null.
						if (hostName != null) {
							Host h = new Host();
							h.hostName = hostName;
							h.jvmId = jvmId;
							// The list is never cleared, so calling invokeQuery again on the same
							// object appends duplicates.
							hosts.add(h);
						}
					}
				}
			}
		}
	}

	/**
	 * Get the list of hosts which have the bitvector collection enabled
	 * @return the hosts
	 */
	public ArrayList getHosts() {
		// Returns the live list; changes by the caller affect this object.
		return hosts;
	}

	public Iterator getHostsIterator(){
		return hosts.iterator();
	}
	
	/**
	 * The <code>Host</code> class represents a host and JVM Id combination
	 * (representing an instance) for which bitvectors are enabled.
	 */
	public class Host {
		/**
		 * The host name
		 */
		public String hostName;
		/**
		 * The JVM id
		 */
		public String jvmId;
	}
}
