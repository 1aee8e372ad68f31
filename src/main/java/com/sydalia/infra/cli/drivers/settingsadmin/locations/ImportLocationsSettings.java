/*
 * Runs the location import without deleting locations or ranges absent from the file.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.locations;

public class ImportLocationsSettings extends ImportLocationsSettingsFull
{
    @Override
    protected boolean isDeleteOld()
    {
        return false;
    }
}
