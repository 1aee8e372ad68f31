package com.sydalia.infra.license.core.actions.apply;

/**
 * Runs the base sequence with nothing deleted first.
 */
public class LicenseOperationAppend extends LicenseOperation
{
    // nothing to do here
}
