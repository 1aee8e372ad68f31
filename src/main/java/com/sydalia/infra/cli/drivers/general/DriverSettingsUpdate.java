package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

/**
 * Sets one of the update settings (registry path UpdateRegistrySettings.REGISTRY_PATH) on the main
 * JVM, then drops the cached settings so the next reader sees the new value.
 */
public class DriverSettingsUpdate extends DriverRunThroughMainLocally {

    @Override
    protected void addValidArguments() throws PssInternalException {
        super.addValidArguments();
        getArguments().addValidArgument("setting");
        getArguments().addValidArgument("value");
    }

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException {
        String setting = getArguments().getArgument("setting", true);
        String value = getArguments().getArgument("value", true);
        QuickRegistry.setValue(UpdateRegistrySettings.REGISTRY_PATH + setting, value);
        UpdateRegistrySettings.refresh();
    }
}
