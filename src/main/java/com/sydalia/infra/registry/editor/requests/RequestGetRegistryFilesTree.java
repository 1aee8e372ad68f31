/*
 * Serves a files-tree request for one path. It keeps one GetRegistryFiles per session, creating it
 * on first use, and asks it to load the file for the requested path. The response is that files
 * tree followed by the registry content at the same path.
 */
package com.sydalia.infra.registry.editor.requests;

import com.sydalia.infra.registry.editor.core.GetRegistryContent;
import com.sydalia.infra.registry.editor.core.GetRegistryFiles;
import com.sydalia.infra.registry.editor.core.RegistryChildPath;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestGetRegistryFilesTree extends GuiApi
{
	public static final String TYPE = "get-files-tree";


	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		GetRegistryFiles files = (GetRegistryFiles) getSessionObject(GetRegistryFiles.class, false);
		if (files == null)
		{
			files = new GetRegistryFiles();
		}
		// The object is stored back on every call, so a newly created instance is reused by later
		// requests in the same session.
		setSessionObjectByClass(files);

        String path = XmlUtility.getChildTextMandatory(request, "path");
        RegistryChildPath childPath = new RegistryChildPath(path);
        files.getFileForPath(childPath);

		response.addContent(files.toXml());

		response.addContent(new GetRegistryContent(childPath).toXml());
	}
}
