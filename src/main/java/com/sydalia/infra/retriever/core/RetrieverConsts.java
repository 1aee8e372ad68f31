/*
 * Names the XML file that the retriever workers read their named queries from.
 */
package com.sydalia.infra.retriever.core;

public class RetrieverConsts  
{
	    public static final String	QUERIES_FILE	= "in_retriever.xml";
}
