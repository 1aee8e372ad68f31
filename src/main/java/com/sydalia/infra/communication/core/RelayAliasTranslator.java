package com.sydalia.infra.communication.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.AliasTranslator;
import com.sydalia.shared.util.communication.TargetRouterData;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Translates a listener alias into the form used to reach it, prefixing "/proxy/<id>" when the
 * target server's proxy relays to servers. Results are cached per alias for the whole JVM.
 */
public class RelayAliasTranslator {

    /**
     * Shared by all instances and keyed by the untranslated alias. Hashtable makes each get and
     * put synchronized, and volatile lets clearCache swap in a fresh table that other threads see.
     */
    private static volatile Hashtable<String, String> m_cache = new Hashtable<>();

    private String m_alias;

    public RelayAliasTranslator(String alias) {
        m_alias = alias;
    }

    /**
     * @return The real proxy id alias if relay is required, and simple alias when relay is not required
     * */
    public String getTranslatedAlias() throws PssInternalException {
        // Two threads missing at once both translate and both put. That costs one extra lookup and
        // the last put wins, so translation is expected to give the same result for the same
        // alias.
        String toRet = m_cache.get(m_alias);

        if (toRet == null) {
            toRet = translateAlias();

            m_cache.put(m_alias, toRet);
        }

        return toRet;
    }

    /**
     * Replaces the table rather than clearing it, so a thread still holding the old table can
     * finish with it and then writes into a table nobody reads.
     */
    public static void clearCache() throws PssInternalException {
        m_cache = new Hashtable<>();
    }

    /**
     * @return The real proxy id alias if relay is required, and simple alias when relay is not required
     * */
    private String translateAlias() throws PssInternalException {
        // When no relay is needed the alias comes back unchanged.
        String toRet = m_alias;

        // Check if this alias should be translated
        AliasTranslator translator = new AliasTranslator(m_alias);
        TargetRouterData targetRouterData = translator.getRoutingData();

        // The server is looked up by the address and main port that the routing data resolves from
        // the alias.
        DbServer dbServer = DbServer.loadByFullNameAndPort(targetRouterData.getAddress(), targetRouterData.getMainPort(), false, true);

        if (isRelayToServersRequired(dbServer.getProxy())) {
            // Installation ids are local to each side, so an "/install_id/<n>" alias has its id
            // swapped for the translated id before the proxy prefix is added. For example,
            // "/install_id/12" with translated id 40 and proxy 3 becomes "/proxy/3/install_id/40".
            if (m_alias.startsWith("/install_id/")) {
                StringTokenizer token = new StringTokenizer(m_alias, "/");
                // Skip the "install_id" part
                token.nextToken();
                // Only the token right after "install_id" is read. Anything after it is dropped
                // from the translated alias, and a non-numeric id makes parseInt throw
                // NumberFormatException.
                String installationId = token.nextToken();

                DbInstallation dbInstallation = DbInstallation.loadById(Integer.parseInt(installationId), true);
                toRet = "/install_id/" + dbInstallation.getTranslatedId();
            }

            // The prefix always goes in front, whether or not the alias was rewritten above. A
            // plain alias "/x" behind proxy 3 becomes "/proxy/3/x".
            toRet = "/proxy/" + dbServer.getProxy().getId() + toRet;
        }

        return toRet;
    }

    /**
     * Relay is needed only when a main installation exists, the proxy is not the main's proxy, and
     * the proxy's relay-to-servers flag is on.
     */
    public static boolean isRelayToServersRequired(DbProxy dbProxy) throws PssInternalException {
        boolean toRet;

        DbInstallation main = DbInstallation.loadByComponentInstallationTypeUnique(RegisteredProductInfrastructure.TYPE_MAIN, false, false);

        if (main == null) {
            // No main installation found - should not be relayed
            toRet = false;
        } else {
            // The main's own proxy is never relayed, even if its relay flag is on.
            if (dbProxy.equals(RegisteredProductInfrastructure.TYPE_MAIN.getProxy())) {
                // Request to the main - should not be relayed
                toRet = false;
            } else if (!dbProxy.getRelayToServers()) {
                // Relay flag is off on the proxy - should not be relayed
                toRet = false;
            } else {
                // A non main proxy, and the flag is on - should be relayed
                toRet = true;
            }
        }

        return toRet;
    }
}
