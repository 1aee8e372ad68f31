/*
 * Runs the DeleteAllLicenses query and deletes all limit violations, then applies the license
 * through the shared steps in LicenseOperation.handle.
 */
package com.sydalia.infra.license.core.actions.apply;

import com.sydalia.infra.db.DbLimitViolations;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class LicenseOperationReplace extends LicenseOperation
{
    @Override
    public void handle(Element license) throws PssInternalException
    {
        I3DbQuery.runAndCheck("DeleteAllLicenses", "in_license.xml");
        DbLimitViolations.deleteAll();
        super.handle(license);
    }
}
