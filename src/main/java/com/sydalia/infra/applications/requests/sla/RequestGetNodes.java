/*
 * Answers the "get-nodes" request with a rowset of exactly two rows, each holding one PROXY
 * element. The first row holds the text of Code.ALL in the requester's UI language. The second
 * holds the alias of the proxy that belongs to the request's database environment.
 */
package com.sydalia.infra.applications.requests.sla;

import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetNodes implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "get-nodes";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		UiLanguage language = new UiLanguage(request);
		DbEnvironment dbEnvironment = RequestHelper.getEnvironment(request);
		DbProxy dbProxy = dbEnvironment.getProxy();
		Element rowsElement = new Element("rowset");
		response.addContent(rowsElement);
		// Rows appear in call order, so the localized "all" text always comes before the real
		// proxy alias.
		this.addRow(rowsElement, Code.ALL.getResourceText(language));
		this.addRow(rowsElement, dbProxy.getAlias());
	}

	/**
	 * Appends one row of the form row > PROXY with proxyName as its text. The row goes at the end
	 * of the given rowset.
	 */
	private void addRow(Element rowsElement, String proxyName) throws PssInternalException
	{
		Element rowElement = new Element("row");
		rowsElement.addContent(rowElement);

		Element proxyElement = new Element("PROXY");
		rowElement.addContent(proxyElement);
		proxyElement.setText(proxyName);
	}
}
