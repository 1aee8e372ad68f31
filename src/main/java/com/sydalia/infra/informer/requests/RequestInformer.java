/*
 * Handles an XML request by building an InformerJob from the request element and calling its
 * inform step; the response element is left untouched and no stream is returned.
 */
package com.sydalia.infra.informer.requests;

import com.sydalia.infra.informer.core.InformerJob;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestInformer implements InterfaceRequestXml
	{
	public static final String REQUEST_TYPE = "in-informer";
	
	public void doWork(Element request, Element response) throws Throwable
		{
		InformerJob informerJob = new InformerJob(request);
		informerJob.inform();
		}

	public InputStream getReturnedStream() throws Exception
		{
		return null;
		}
	}
