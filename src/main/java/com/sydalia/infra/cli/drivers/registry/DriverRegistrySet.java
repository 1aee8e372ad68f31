/*
 * Replaces a registry subtree with the root element parsed from an XML input file, through the
 * proxy named in the arguments. It then runs a registry sync keyed by that proxy's id.
 */
package com.sydalia.infra.cli.drivers.registry;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlBuilder;

import org.jdom.Element;

public class DriverRegistrySet extends DriverRunThroughMainLocally
{
    @Override
    protected void addValidArguments() throws PssInternalException
    {
        getArguments().addValidArgument("proxy-alias");
        getArguments().addValidArgument("registry-path");
        getArguments().addValidArgument("input-file");
    }

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException
    {
        DbProxy dbProxy = getArguments().getProxy();
        String registryPath = getArguments().getArgument("registry-path", true);
        String inputFile = getArguments().getArgument("input-file", true);

        // The whole input file is parsed before any registry write, so an unreadable file throws
        // before setTree is reached.
        Element xml = new XmlBuilder(inputFile).getRoot();
        QuickRegistry.setTree(registryPath, xml, dbProxy);

        // The sync runs only after setTree returns; if setTree throws, no sync happens.
        new RegistrySync(dbProxy.getId()).sync();
    }
}
