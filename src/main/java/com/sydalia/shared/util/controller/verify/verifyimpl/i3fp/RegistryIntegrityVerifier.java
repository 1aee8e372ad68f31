/*
 * Walks a registry directory tree depth-first and fails at the first XML file that XmlBuilder
 * cannot parse, putting that file's path under REGISTRY_PATH in the status. The root comes from
 * the registry-root setting, which defaults to ./products/i3fp/registry. Files that EnhancedFile
 * does not report as XML are skipped.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl.i3fp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;

public class RegistryIntegrityVerifier
        extends AbstractVerifier
{
    private String  m_registryRoot;

    @Override
    public void init(Conf configuration)
            throws Exception
    {
        super.init(configuration);

        m_registryRoot = configuration.getString("registry-root", "./products/i3fp/registry");
    }

    @Override
    protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
    {
        return checkRegistry(m_registryRoot, status);
    }
    
    private boolean checkRegistry(String fileName, RuleStatus status)
    {
        File file = new File(fileName);
        if (file.isDirectory())
        {
            String[] files = file.list();
            // File.list returns names in no guaranteed order, so if several files are broken,
            // which one is reported can differ between runs.
            for (int i = 0; i < files.length; i++)
            {
                // Each child path is the parent path as given, a forward slash, and the child
                // name.
                String fullName = fileName + "/" + files[i];
                if (!checkRegistry(fullName, status))
                {
                    return false;
                }
            }
        }
        else
        {
            if (new EnhancedFile(fileName).isXml())
            {
                try
                {
                    // The parsed result is discarded: the constructor is called only to see
                    // whether it throws.
                    new XmlBuilder(fileName);
                }
                catch (PssInternalException e)
                {
                    status.put("REGISTRY_PATH", fileName);
                    return false;
                }
            }
        }
        return true;
    }
}
