/*
 * Reads a request to move the database to a SQL Server target, opens JDBC connections to that
 * target and drives the move. The constructor takes the instance, an optional database and
 * optional credentials from the request XML, and decrypts the password. move loads the framework
 * setup parameters in edit mode and overwrites the DBMS entries with the request values. It then
 * rebuilds the local connection pools from those parameters and hands them to MovePwDb, reporting
 * progress against a combined total.
 */
package com.sydalia.infra.renamemove.core.pmdb;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.FactorySetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.jdom.Element;

public class MovePmdbSqlHandler {
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String DATABASE = "database";
    public static final String INSTANCE = "instance";

    /**
     * Progress units: the MovePwDb sub-component gets 100 of the 110 units that move announces at
     * its start (100 + 10).
     */
    private static final int MOVE_WEIGHT = 100;
    private static final int SELF_WEIGHT = 10;

    private int m_preciseUserId;

    private String m_dbUser;
    /**
     * Stays null when the request has no password element; it is held in clear text here and
     * encrypted again in updateParameters.
     */
    private String m_clearPassword;
    private String m_instance;
    private String m_database;

    public MovePmdbSqlHandler(Element request, boolean isDatabaseIncluded) throws PssInternalException {
        m_preciseUserId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
        m_instance = XmlUtility.getChildTextMandatory(request, INSTANCE);
        // The user is optional: null selects OS authentication in getConnection and leaves the
        // loaded DBA credentials untouched in updateParameters.
        m_dbUser = request.getChildText(USER);
        String encryptedPassword = request.getChildText(PASSWORD);
        if (encryptedPassword != null) {
            m_clearPassword = new I3Encrypt().decrypt(encryptedPassword);
        }
        // The database is read only when the caller asks for it; otherwise m_database stays null
        // and null is passed both into the JDBC URL and into the "dbms-database" parameter.
        if (isDatabaseIncluded == true) {
            m_database = XmlUtility.getChildTextMandatory(request, DATABASE);
        }
    }

    public Connection getConnection() throws PssInternalException {
        boolean isOsAuthentication = false;
        if (m_dbUser == null) {
            isOsAuthentication = true;
        }
        // Only the database, instance, credentials and the OS-authentication flag (as the string
        // "true" or "false") are given; the other URL parts are null or 0.
        String url = JdbcUrlBuilder.getJdbcUrl(DBTypes.MSSQLSERVER, null, 0, m_database, null, null, m_instance, m_dbUser,
                m_clearPassword, null, Boolean.toString(isOsAuthentication));
        try {
            if (isOsAuthentication) {
                return DriverManager.getConnection(url);
            } else {
                // With a named user the credentials go in connection properties along with a UTF-8
                // encoding; with OS authentication the URL is used alone.
                Properties properties = new Properties();
                properties.put("user", m_dbUser);
                properties.put("password", m_clearPassword);
                properties.put("encoding", "UTF-8");
                return DriverManager.getConnection(url, properties);
            }
        } catch (Exception e) {
            // Any failure, from the driver or otherwise, surfaces as an InfraException.
            throw new InfraException(e, "get connection failed");
        }

    }

    public ActionItems move(GuiApi guiApi) throws PssInternalException {
        GuiApiProgress.updateProgress(guiApi, 0, MOVE_WEIGHT + SELF_WEIGHT, "init move");

        // Order matters: the request values are written into the loaded parameters first, so the
        // pool update and refresh below already point at the new target before MovePwDb runs.
        SetupProcess process = loadProcess(guiApi);

        updateParameters(process.getParameters());

        DbProxy proxy = DbProxy.loadFirst();
        DbmsParameters.updatePoolOnLocalJvm(process.getParameters(), proxy);
        ConnectionManager.getInstance().refreshPools(null, true);

        // The sub-component maps the move's own progress onto 100 of the 110 units.
        GuiApiProgressSubComponent subComponent = new GuiApiProgressSubComponent(guiApi, MOVE_WEIGHT, "move");

        MovePwDb move = new MovePwDb(process.getParameters(), m_preciseUserId);
        ActionItems items = move.invoke(subComponent);

        return items;
    }

    private SetupProcess loadProcess(GuiApi guiApi) throws PssInternalException {
        Parameters parameters = new Parameters();
        parameters.setParameter("setup-process", "framework");
        // Edit mode loads the existing framework settings, with full passwords, so that only the
        // DBMS entries below change.
        parameters.setParameter("setup-mode", FactorySetupMode.EDIT);

        SetupProcess process = new FactorySetupProcess().produce(parameters, guiApi);
        process.loadParameters(LoadPasswords.FULL, true);
        return process;
    }

    private void updateParameters(Parameters parameters) throws PssInternalException {
        parameters.setParameter("dbms-instance", m_instance);
        parameters.setParameter("dbms-database", m_database);
        // Without a user, the DBA user and encrypted password keep the values that were loaded.
        if (m_dbUser == null) {
            return;
        }
        parameters.setParameter("dbms-dba-user", m_dbUser);
        // The parameters hold the password encrypted, so the clear value decrypted in the
        // constructor is encrypted again.
        String encrtypedPassword = new I3Encrypt().encrypt(m_clearPassword);
        parameters.setParameter("dbms-dba-encrypted-password", encrtypedPassword);
    }
}
