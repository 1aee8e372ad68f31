/*
 * Offers a table of SQL Server authentication methods. buildTable adds one row per type returned
 * by the authentication factory, pairing each type's code with its text in the UI language taken
 * from the parameters. handleDefaults preselects the NT authentication code on the
 * sqlserver-authentication field. isAllowEditChange returns true.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.sqlserver.setup.components.types.authentication.FactorySqlServerAuthentication;
import com.sydalia.sqlserver.setup.components.types.authentication.SqlServerAuthentication;
import com.sydalia.sqlserver.setup.components.types.authentication.SqlServerAuthenticationNt;

public class EntrySqlServerAuthentication extends CollectionEntryDetectTable
{
    public EntrySqlServerAuthentication(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
    }

    @Override
    protected String getRequiredField() throws PssInternalException
    {
        return "sqlserver-authentication";
    }

    @Override
    protected void buildTable() throws PssInternalException
    {
        // The column names are given first; each row below supplies values in this same order.
        setNames("sqlserver-authentication", "sqlserver-authentication-display");

        UiLanguage language = new UiLanguage(getParameters());

        FactorySqlServerAuthentication factory = new FactorySqlServerAuthentication();
        for (SqlServerAuthentication value: factory.getAllTypes())
        {
            // The code fills the sqlserver-authentication column and the localized text fills the
            // display column. Rows appear in the order getAllTypes returns them.
            addRow(value.getCode(), value.getResourceText(language));
        }
    }

    @Override
    protected void handleDefaults() throws PssInternalException
    {
        // The default is set on the same field that getRequiredField names, using the code of a
        // new NT authentication object.
        getDefaults().setDefaultValue(getRequiredField(), new SqlServerAuthenticationNt().getCode());
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException
    {
        return true;
    }
}
