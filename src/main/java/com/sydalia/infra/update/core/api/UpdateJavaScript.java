/*
 * Builds and pushes to a server the XML init file for running a Java main class. create maps a
 * local folder to ./infra/patch-scripts, writes the file into it, pushes the folder to the server,
 * then deletes the local copy. The XML starts from the local template
 * ./infra/bin/psin_cli_init.xml, with the main class, class path, arguments and JVM options
 * adjusted from the caller's values.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.core.files.RemoteFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

public class UpdateJavaScript
{
	public static final String VIRTUAL_UPDATE = "UpdateJavaWrapper";
	public static final String VIRTUAL_SEQUENCE = "01";
	
    public void create(DbServer server, String mainClass, String addClassPath, String[] javaArguments, String[] javaOptions) throws PssInternalException
    {
      
        //Create the instructions xml in a local folder and push as RemoteFolder
    	String remoteFolder = "./infra/patch-scripts";
        RemoteFolder folder = new RemoteFolder(server, remoteFolder);
        String localFolder = folder.getLocalFolder();
        
        createScriptXml(mainClass, addClassPath, javaArguments, javaOptions, localFolder, remoteFolder);
        
        folder.pushToServer(server, true);

        //Delete the local copy
        new LocalFilesUtility().deleteFileRecursive(localFolder);
    }

	private void createScriptXml(String mainClass, String addClassPath, String[] javaArguments, String[] javaOptions, String localFolder, String remoteFolder) throws PssInternalException 
	{
		// The file is written at the remote path nested inside the local folder, for example
		// <local>/./infra/patch-scripts/UpdateJavaWrapper_init.xml.
		String path = localFolder + "/" + remoteFolder +"/" +VIRTUAL_UPDATE+ "_init.xml";
		String content = getScriptXmlContent(mainClass, addClassPath, javaArguments, javaOptions);
		EnhancedFile file = new EnhancedFile(path);
		file.createWithData(content);
	}

	private String getScriptXmlContent(String mainClass, String addClassPath, String[] javaArguments, String[] javaOptions) throws PssInternalException 
	{
		XmlBuilder xmlBuilder = new XmlBuilder("./infra/bin/psin_cli_init.xml");
		Element root = xmlBuilder.getRoot();
		root.getChild("main-class").setText(mainClass);
		
		if(addClassPath != null)
		{
			Element classPathElement = root.getChild("class-path");
			String classPath = classPathElement.getText();
			// Extra class path is prepended with a semicolon; for example a.jar before lib/x.jar
			// gives a.jar;lib/x.jar.
			classPath = addClassPath + ";" + classPath;
			classPathElement.setText(classPath);
		}
		
		// Template arguments are always dropped, and a null array leaves no arguments element at
		// all. JVM options, by contrast, are kept from the template when null and replaced
		// wholesale otherwise.
		root.removeChild("arguments");
		if(javaArguments != null)
		{
			Element argumentsElement = new Element ("arguments");
			root.addContent(argumentsElement);
			for (String arguments : javaArguments) 
			{
				argumentsElement.addContent(new Element("argument").setText(arguments));
			}
		}
		
		if(javaOptions != null)
		{
			Element optionsElement = root.getChild("jvm-options");
			optionsElement.removeContent();
			for (String option : javaOptions) 
			{
				optionsElement.addContent(new Element("option").setText(option));
			}
		}
		
		XmlPrinter printer = new XmlPrinter(root);
		return printer.toString();
	}
}
