/*
 * Plug-in contract for the per-query steps QueryRequestProcessor runs before execution, after
 * results arrive and after the reply, each getting the request, metadata builder and shared
 * variable table.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.RequestParser;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.util.logger.Logger;

import java.util.Hashtable;

import org.jdom.Element;

public interface QueryRequestStep {

	public boolean execute(RequestParser requestParser, MetaDataBuilder metaDataBuilderForOtherRequest, Hashtable queryVarsHashtable);

	public boolean postExecute(RequestParser requestParser, MetaDataBuilder metaDataBuilderForOtherRequest, Hashtable queryVarsHashtable, Element outputElement);

	public void init(Element configElement, Logger log);
}
