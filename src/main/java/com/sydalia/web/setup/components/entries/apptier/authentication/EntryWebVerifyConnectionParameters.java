/*
 * Builds and runs a verification of web-server connection settings for the app tier. The
 * constructor sets a fixed base scope of parameters. Each call to isScopeExist rebuilds the
 * conditional part of the scope from answers already given: SSL client-certificate paths,
 * authentication fields, server version, application and configuration file. It returns false as
 * soon as a required value is missing. execute then reads every parameter, using blanks for unset
 * ones, into a ScriptInput and invokes the "ww-verify-connection-params" script collection on the
 * collector database server.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class EntryWebVerifyConnectionParameters
    extends CollectionEntryVerifierNoResponse
{

    public EntryWebVerifyConnectionParameters (SetupProcess setupProcess) throws PssInternalException
    {
        super (setupProcess, "verify-advanced");

        // Base scope: these parameters are required on every check, whatever the other answers
        // are.
        addScope ("detected-proxy-id");
        addScope ("collector-server-machine-name");
        addScope ("web-type");
        addScope ("web-use-special-ssl-configuration");
        addScope ("web-ssl-use-client-certification");
        addScope ("web-server-uses-authentication");
        addScope ("web-site-name");
    }


    protected boolean isScopeExist (boolean ignoreExistenceScope) throws PssInternalException
    {
        // Every conditional name is dropped first so each call starts from the base scope.
        // Otherwise a name added on an earlier call, such as the client-certificate paths after
        // SSL is later turned off, would stay required.
        removeScope ("web-configuration-file");
        removeScope ("web-application-used");
        removeScope ("web-application-used-version");
        removeScope ("web-server-version");
        removeScope ("web-application-used");

        removeScope ("web-ssl-client-certification-path");
        removeScope ("web-ssl-client-certification-key-path");

        removeScope ("web-server-i3-user-name");
        removeScope ("web-server-i3-encrypted-password");
        removeScope ("web-server-domain");
        removeScope ("web-server-method");


        Parameters params = getParameters ();

        // The base parameters must exist before their values are read below; if any is missing the
        // check fails at once.
        if (!super.isScopeExist (ignoreExistenceScope))
            return false;

        boolean webUseSpecialSSLConfiguration = params.getParameterValueAsBoolean ("web-use-special-ssl-configuration", true);
        boolean webSSLUseClientCertification = params.getParameterValueAsBoolean ("web-ssl-use-client-certification", true);
        boolean webServerUsesAuthentication = params.getParameterValueAsBoolean ("web-server-uses-authentication", true);

        // The certificate paths are required only when both flags are true. For example, special
        // SSL true with client certification false leaves both paths out of scope.
        if (webUseSpecialSSLConfiguration && webSSLUseClientCertification)
        {
            addScope ("web-ssl-client-certification-path");
            addScope ("web-ssl-client-certification-key-path");
        }



        // All four credential fields join the scope together, or none do.
        if (webServerUsesAuthentication)
        {
            addScope ("web-server-i3-user-name");
            addScope ("web-server-i3-encrypted-password");
            addScope ("web-server-domain");
            addScope ("web-server-method");

        }


        // An empty type configuration skips every server-type-specific requirement below, leaving
        // only the base and flag-driven scope.
        WebServerTypeCode webServerTypeCode = WebServerTypeCode.produce (params);

        if(!webServerTypeCode.isEmptyConfiguration())
        {
            WebServerType webServerType = CollectorInstallConfiguration.getInstance ().getWebServerType (params);

            if (webServerType.isVersionListEnabled ())
            {
                addScope ("web-server-version");
                // Returning false while the version is unset means the version-based lookups below
                // run only once a version has been given.
                if(params.getParameterValue ("web-server-version", false) == null)
                    return false;


                if (webServerType.getWebServerVersion (params).isApplicationsListEnabled ())
                {
                    addScope ("web-application-used");
                    String appType = params.getParameterValue ("web-application-used", false);
                    // An empty string counts as missing, just like null.
                    if(appType == null  || appType.equals (""))
                        return false;


                    if (webServerType.getWebServerVersion (params).getApplication (params).isVersionListEnabled ())
                    {
                        addScope ("web-application-used-version");
                    }
                }
            }
            // The configuration file is required only for types other than OTHER, IIS and
            // SAP_WAS_J2EE, and only when that type says its install directory is mandatory.
            if (!WebServerTypeCode.OTHER.equals (webServerTypeCode) && !WebServerTypeCode.IIS.equals (webServerTypeCode) && !WebServerTypeCode.SAP_WAS_J2EE.equals (webServerTypeCode))
                if (CollectorInstallConfiguration.getInstance ().getWebServerType (params).isInstallDirMandatory ())
                    addScope ("web-configuration-file");
        }


        // Second check covers the names added in this call, so a missing conditional value also
        // makes the result false.
        return super.isScopeExist (ignoreExistenceScope);
    }


    @Override
    protected void execute () throws PssInternalException
    {
        // The setup process must be a SetupProcessTierWeb, or this cast throws ClassCastException.
        SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess ();
        DbServer collectorDbServer = process.getCollectorDbServer ();
        Parameters params = getParameters ();

        ScriptInput scriptInput = new ScriptInput ();

        scriptInput.setAutoInput (false);

        String webType = params.getParameterValue ("web-type", true);


        SetupProcessTierWeb setupProcessAppTierWeb = (SetupProcessTierWeb)getSetupProcess ();
        // i3root is the installation folder of the same collector database server the script later
        // runs against.
        scriptInput.addLine ("i3root", setupProcessAppTierWeb.getCollectorDbServer ().getInstallationFolder ());

        scriptInput.addLine ("server-name", collectorDbServer.getName ());
        scriptInput.addLine ("server-type", webType);
        // Optional values default to "", so the script always receives every key, including those
        // for groups left out of scope.
        scriptInput.addLine ("server-version", params.getParameterValueWithDefault ("web-server-version", ""));

        scriptInput.addLine ("configuration-file", params.getParameterValueWithDefault ("web-configuration-file", ""));
        scriptInput.addLine ("app-type", params.getParameterValueWithDefault ("web-application-used", ""));
        scriptInput.addLine ("app-version", params.getParameterValueWithDefault ("web-application-used-version", ""));
        scriptInput.addLine ("site-name", params.getParameterValueWithDefault ("web-site-name", ""));

        // Flags are sent as 1 or 0, and an unset flag becomes 0.
        scriptInput.addLine ("use-ssl", params.getParameterValueAsBooleanWithDefault ("web-use-special-ssl-configuration", false)?1:0);
        scriptInput.addLine ("use-client-certificate", params.getParameterValueAsBooleanWithDefault ("web-ssl-use-client-certification", false)?1:0);
        scriptInput.addLine ("client-certificate-path", params.getParameterValueWithDefault ("web-ssl-client-certification-path", ""));
        scriptInput.addLine ("client-certificate-key-path", params.getParameterValueWithDefault ("web-ssl-client-certification-key-path", ""));

        scriptInput.addLine ("use-auth", params.getParameterValueAsBooleanWithDefault ("web-server-uses-authentication", false)?1:0);
        scriptInput.addLine ("username", params.getParameterValueWithDefault ("web-server-i3-user-name", ""));
        // The password goes through addPasswordLine rather than addLine, unlike every other value.
        scriptInput.addPasswordLine ("password", params.getParameterValueWithDefault ("web-server-i3-encrypted-password", ""));
        scriptInput.addLine ("domain", params.getParameterValueWithDefault ("web-server-domain", ""));
        scriptInput.addLine ("method", params.getParameterValueWithDefault ("web-server-method", ""));

        // The script collection runs on the collector database server using the input built above.
        ScriptCollection verifyApplication = new ScriptCollection (getSetupProcess (), "ww-verify-connection-params", scriptInput, collectorDbServer);
        verifyApplication.setIncludeIgnore (true);
        verifyApplication.setOldStdoutFormat (true, false);
        verifyApplication.invoke ();




    }





}
