/*
 * Holds the file name of the XML query resource for the sitemap code.
 */
package com.sydalia.infra.sitemap;

public class SiteMapConsts {

	public static final String QUERIES_FILE = "in_site_map.xml";
	
}
