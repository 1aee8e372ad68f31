/*
 * Copies a registry subtree up one level: it reads the tree at registry-path and writes it back at
 * the directory that EnhancedFile reports for that path. It uses the QuickRegistry overloads that
 * take no proxy.
 */
package com.sydalia.infra.cli.drivers.registry;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.registry.QuickRegistry;

import org.jdom.Element;

public class DriverUpdateMainRegistry extends ScriptDriver
{
    @Override
    public void doWork() throws PssInternalException
    {
        // Main-thread mode is switched off before any registry access, so the read and write below
        // both run with the flag false.
        MainThread.setMainThread(false);
        String registryPath = getArguments().getArgument("registry-path", true);
        Element data = QuickRegistry.getTree(registryPath);

        registryPath = new EnhancedFile(registryPath).getDirectory();
        QuickRegistry.setTree(registryPath, data);
    }

    @Override
    protected void addValidArguments() throws PssInternalException
    {
        getArguments().addValidArgument("registry-path");
    }

    @Override
    protected boolean isPreviousVersionAllowed() throws PssInternalException
    {
        // Unlike the other drivers shown, this one overrides the previous-version check to return
        // true unconditionally.
        return true;
    }
}
