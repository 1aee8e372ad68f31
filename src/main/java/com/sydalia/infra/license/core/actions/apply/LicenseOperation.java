/*
 * Applies a parsed license element to the database, with getOperation picking the subclass from
 * the operation attribute. handle stores the validation limits first, then builds every row before
 * loading any. It then clears the roles cache and finally queues a cache-clean task for each
 * database server in a pool. Subclasses can override handle to act before calling it.
 */
package com.sydalia.infra.license.core.actions.apply;

import com.sydalia.infra.db.DbLimitViolation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.license.core.LicenseRow;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

public abstract class LicenseOperation
{
    public static final String OPERATION = "operation";
    public static final String APPEND = "append";
    public static final String REPLACE = "replace";
    public static final String POOL_SIZE_PATH = "/registry/products/infrastructure/license/settings/clean-pool-size";

    public static LicenseOperation getOperation(Element license) throws PssInternalException
    {
        // A missing attribute defaults to append, and any value other than append or replace fails
        // with error 11261 naming the value.
        String operation = XmlUtility.getAttributeWithDefault(license, OPERATION, APPEND);
        if (operation.equals(APPEND))
        {
            return new LicenseOperationAppend();
        }
        else if (operation.equals(REPLACE))
        {
            return new LicenseOperationReplace();
        }
        InfraException e = new InfraException(11261, "invalid operation");
        e.setParameter("operation", operation);
        throw e;
    }

    private void loadAllToDb(LinkedList<LicenseRow> licenseRows) throws PssInternalException
    {
        for (LicenseRow licenseRow: licenseRows)
        {
            licenseRow.loadToDB();
        }
        // The roles cache is cleared once, after all rows are loaded, not once per row.
        RolesCache.clearCache(false, true, null);
    }

    private void loadValidations(Element license) throws PssInternalException
    {
        Element validations = license.getChild("validations");
        // A license without validations adds no limits and is not treated as an error.
        if (validations == null)
        {
            return;
        }

        for (Element validation: XmlUtility.getChildren(validations, "validation"))
        {
            String limitEncrypted = validation.getText();
            String limit = new I3Encrypt().decrypt(limitEncrypted);
            // The decrypted text must split into exactly three parts: code, amount and expire
            // time. For example, A;5;1000 gives code A, amount 5 and expire time 1000. Because
            // split drops trailing empty parts, A;5; counts as two parts and is rejected.
            String limitParametres[] = limit.split(";");
            if (limitParametres.length != 3)
            {
                throw new InfraException(LicenseApplier.ERROR_INVALID_LICENSE_FILE, "invalid license");
            }
            DbLimitViolation dbLimit = new DbLimitViolation("", true);
            dbLimit.setLimitCode(limitParametres[0]);
            dbLimit.setAmount(new DbField(limitParametres[1]).getInteger());
            dbLimit.setExpireTime(new Long(limitParametres[2]));
            // The encrypted form is stored alongside the decoded values.
            dbLimit.setEncrypted(limitEncrypted);
            dbLimit.addOrUpdate();
        }
    }

    private LinkedList<LicenseRow> getLicenseRows(Element license) throws PssInternalException
    {
        Element rowset = license.getChild("rowset");
        if (rowset == null)
        {
            throw new InfraException(LicenseApplier.ERROR_INVALID_LICENSE_FILE, "invalid license");
        }
        LinkedList<LicenseRow> licenseRows = new LinkedList<LicenseRow>();
        // All rows are built before any row is written, so a missing rowset or a row that fails to
        // parse stops the apply before loadToDB runs.
        for (Element row: XmlUtility.getChildren(rowset))
        {
            licenseRows.add(new LicenseRow(row));
        }
        return licenseRows;
    }

    public void handle(Element license) throws PssInternalException
    {
        loadValidations(license);
        LinkedList<LicenseRow> licenseRows = getLicenseRows(license);
        loadAllToDb(licenseRows);
        cleanServersCache();
    }

    private void cleanServersCache() throws PssInternalException
    {
        // The pool size is read from the registry at POOL_SIZE_PATH, and one LicenseCacheClean
        // task is queued per server returned by DbServers.loadAll before the pool runs them.
        RunnableListRunAndCheck servers = new RunnableListRunAndCheck(POOL_SIZE_PATH);
        for (DbServer server: DbServers.loadAll(true, false))
        {
            LicenseCacheClean clean = new LicenseCacheClean(server);
            servers.addItem(clean);
        }
        servers.runAndCheck(true);
    }
}
