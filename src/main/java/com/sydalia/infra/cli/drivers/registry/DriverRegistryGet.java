/*
 * Reads the registry subtree at registry-path through the proxy given in the arguments and prints
 * it as XML to an output file, with no change made between the read and the write.
 */
package com.sydalia.infra.cli.drivers.registry;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

public class DriverRegistryGet extends DriverRunThroughMainLocally
{
    @Override
    protected void addValidArguments() throws PssInternalException
    {
        getArguments().addValidArgument("proxy-alias");
        getArguments().addValidArgument("output-file");
        getArguments().addValidArgument("registry-path");
    }

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException
    {
        DbProxy dbProxy = getArguments().getProxy();
        // Passes true here, whereas the optional cd path in DriverMoveFocal passes false and is
        // then checked for empty or null.
        String registryPath = getArguments().getArgument("registry-path", true);
        // The output file name comes from the inherited getOutputFile helper, which is handed the
        // string "registry".
        String outputFile = getOutputFile("registry");

        Element result = QuickRegistry.getTree(registryPath, dbProxy);
        new XmlPrinter(result).print(outputFile);
    }
}
