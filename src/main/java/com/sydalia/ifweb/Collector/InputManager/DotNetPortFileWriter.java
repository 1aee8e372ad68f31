/*
 * Records the collector's listening port by rewriting the text of the collector-port child of the
 * XML file's root element in place.
 */
package com.sydalia.ifweb.Collector.InputManager;

import com.sydalia.end2end.collector.InputManager.PortFileWriterInterface;
import com.sydalia.end2end.shared.xml.XmlUtility;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

public class DotNetPortFileWriter implements PortFileWriterInterface
	{
		@Override
		public void write(long port, File f) throws Exception
		{
			if(f == null) return;
			
			Document d = XmlUtility.getDocumentFromFile(f.getAbsolutePath());
			Element e = d.getRootElement();
			e = e.getChild("collector-port");
			e.setText(String.valueOf(port));
			XmlUtility.writeDocumentToFile(d, f.getAbsolutePath());
		}

		/**
		 * Does nothing, so the XML file keeps its last written port after the listener stops.
		 */
		@Override
		public void delete(File f)
		{
			
		}
	}
