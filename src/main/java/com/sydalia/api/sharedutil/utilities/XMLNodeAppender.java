/*
 * Parses two XML files, appends the second file's root element as the last child of the first
 * file's root, and overwrites the first file with the pretty-printed result.
 */
package com.sydalia.api.sharedutil.utilities;

import org.jdom.Document;
import org.jdom.Element;

public class XMLNodeAppender {

	static void attachNodeToXMLFile(String attachToFileName, String attachFromFileName) throws Exception {
		
		Document attachToDoc = XMLUtil.parseXML(attachToFileName);
		Document attachFromDoc = XMLUtil.parseXML(attachFromFileName);

		Element attachToDocRoot = attachToDoc.getRootElement();
		Element attachFromDocRoot = attachFromDoc.getRootElement();

		// Detaching is required because JDOM rejects adding an element that still has a parent.
		attachFromDocRoot.detach();
		attachToDocRoot.addContent(attachFromDocRoot);

		XMLUtil.printXMLToFile(attachToDoc, attachToFileName);
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			throw new IllegalArgumentException("Insufficient parameters number");
		}

		String attachToFileName = args[0];
		String attachFromFileName= args[1];

		try {
			attachNodeToXMLFile(attachToFileName, attachFromFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
