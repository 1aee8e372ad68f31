/*
 * Command-line entry that parses the XML file named first and hands it to a QueriesHandler, whose
 * constructor writes the results to the second file.
 */
package com.sydalia.shared.unloader;

import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.FileOutputStream;

import org.jdom.Document;

public class UnloaderMain {

	public static void main(String[] args) {
		if(args.length!=2)
		{
			System.out.println("Usage: UnloaderMain sourceFile targetFile");
			return;
		}
		try{
			XmlBuilder builder=new XmlBuilder(new File(args[0]));
			Document doc=builder.getDocument();
			FileOutputStream fo=new FileOutputStream(args[1]);

			// Null makes handleQueries create a LoadBuilderWriter.
			RowsetWriter rw = null;
			new QueriesHandler(doc,fo,rw);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
