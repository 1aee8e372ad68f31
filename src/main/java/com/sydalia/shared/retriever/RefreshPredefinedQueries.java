package com.sydalia.shared.retriever;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is used to refresh the predefined queries in the server side: it
 * drains the request input and makes the PredefinedQueriesLoader refresh all
 * the predefined queries.
 */
public class RefreshPredefinedQueries implements ServerClassInterface {

	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		// The input is read to the end and discarded before the refresh; read errors are ignored.
		byte[] b = new byte[1000];
        InputStream is = data.getInputStream();
        try {
			while (is.read(b) != -1);
		} catch (IOException io) {}

		PredefinedQueriesLoader pdl = PredefinedQueriesLoader.getInstance();
		pdl.refresh();

		// Replies with an empty OK element once the refresh returns.
		data.putXml(new Document(new Element("OK")));
	}
}
