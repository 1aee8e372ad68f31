/*
 * Saves registry content edited in the GUI, where the request carries a path and encrypted XML.
 * The XML is decrypted and parsed, then checked to have the root named by the path's last segment
 * and to pass RegistryEditorPermissions. The change is then audited. setData backs up the
 * registry, writes the tree, syncs the affected registry file to all proxies and drops the
 * matching cached file from the session's GetRegistryFiles.
 */
package com.sydalia.infra.registry.editor.requests;

import com.sydalia.infra.registry.editor.core.GetRegistryFiles;
import com.sydalia.infra.registry.editor.core.RegistryChildPath;
import com.sydalia.infra.registry.editor.core.RegistryEditorPermissions;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.shared.util.backup.BackupService;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;

import org.jdom.Element;

public class RequestSetRegistryFileContent extends GuiApi
{
	public static final String TYPE = "set-file-content";


	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		String path = XmlUtility.getChildTextMandatory(request, "path");
		String client = XmlUtility.getChildTextMandatory(request, "setup-client-machine");
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");

        RegistryChildPath childPath = new RegistryChildPath(path);
		// The child index picks which of several same-named siblings is replaced, and the save
		// path is used by every later step.
		int childIndex = childPath.getChildIndex();
		path = childPath.getSavePath();

        Element content = request.getChild("content");
        Element tree = getTreeFromContent(content);
        validityChecks(path, tree);

		Auditing.log(userId, "registry editor updated " + path + " from client machine " + client);
        setData(path, tree, childIndex);
    }


    private Element getTreeFromContent(Element content) throws PssInternalException
    {
        String decryptedContent = new I3Encrypt().decrypt(content.getText());

        try
        {
            // Any parse failure becomes error 11186, with the parser message in the "internal"
            // parameter.
            return XmlBuilder.loadString(decryptedContent).getRoot();
        }
        catch (Exception e)
        {
			InfraException exception = new InfraException(e, "Invalid xml");
			exception.setParameter("internal", e.getMessage());
			exception.setErrorNumberIfNotSet(11186);
			
			throw exception;
		}
	}


	private void setData(String path, Element tree, int childIndex) throws PssInternalException
	{
		// The order matters: the backup is taken before saving, and saving comes before the sync,
		// so proxies receive the newly saved file.
		new BackupService().backupRegistry();

		saveRegistry(path, tree, childIndex);
		syncRegistry(path);

        GetRegistryFiles files = (GetRegistryFiles) getSessionObject(GetRegistryFiles.class, true);
        files.removeFileByParent(RegistryUtils.convertToRealXMLElementName(path));
    }


    private void syncRegistry(String path) throws PssInternalException
    {
		String registryPathForFile = QuickRegistryFileSync.getRegistryFileFromPath(path);
		QuickRegistryFileSync.syncFileToAllProxies(registryPathForFile, false, true);
    }


    private void saveRegistry(String path, Element tree, int childIndex) throws PssInternalException
	{
        // Trees are read and written at the parent of the edited path.
        String setPath = new EnhancedFile(path).getDirectory();
        Element currentTree = QuickRegistry.getTree(setPath);
        String registryFile = QuickRegistryFileSync.getRegistryFileFromPath(path);
        // Suppose the path lies below a registry file and the parent already has more than
        // childIndex children with this name. Then only that child is swapped, and the whole
        // parent is written one level higher. For example, childIndex 1 with two item children
        // replaces the second. Otherwise the tree is set at the parent directly.
        if (!registryFile.equals(path) && currentTree.getChildren(tree.getName()).size() > childIndex)
        {
            Element child = (Element) currentTree.getChildren(tree.getName()).get(childIndex);
            // The new tree is inserted before the old child is detached, because a detached child
            // no longer has an index in its parent.
            currentTree.addContent(currentTree.indexOf(child), tree);
            child.detach();

            setPath = new EnhancedFile(setPath).getDirectory();
            QuickRegistry.setTree(setPath, currentTree);
		}
		else
		{
			QuickRegistry.setTree(setPath, tree);
		}
	}


	private void validityChecks(String path, Element tree) throws PssInternalException
	{
		// Example: the path .../servers requires the root element to be servers, else error 11184
		// is thrown.
		File pathFolder = new File(path);
		if (!pathFolder.getName().equals(tree.getName()))
		{
			InfraException exception = new InfraException(11184, "root element must be the same as the path");
			exception.setParameter("root-should-be", pathFolder.getName());
			exception.setParameter("root-is", tree.getName());
			
			throw exception;
		}

		RegistryEditorPermissions validator = new RegistryEditorPermissions(path, tree);
		validator.validate();
	}
}
