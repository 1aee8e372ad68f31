/*
 * Keeps an in-memory cache of unmonitored tiers, their instances and tier-to-tier skeleton
 * connections, and mirrors it to serialized backup files. Two nested managers are built when the
 * class loads. Each one fills its static collection from a predefined query, then writes it to its
 * backup file, or reads the file back if the query fails. The public static methods look up or
 * create entries in that cache. Database rows are inserted only for keys not yet cached, and the
 * entry is cached and the file rewritten only after those inserts succeed. New tier and instance
 * ids come from the shared TOPOLOGY_ID sequence generator.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Manages the unmonitored topology and keeps file backups of the lookups.
 *
 * @threading Not thread safe
 */
public final class TopologyManager {
    /**
     * Static fields are set in textual order, so both managers are built, and their queries run,
     * before the static block below assigns SEQUENCE_GENERATOR. Their constructors must therefore
     * not draw ids.
     */
    private static final InstancesBackupManager INSTANCES_BACKUP_MANAGER = new InstancesBackupManager();
    private static final ConnectionsBackupManager CONNECTIONS_BACKUP_MANAGER = new ConnectionsBackupManager();
    private static final SequenceGenerator SEQUENCE_GENERATOR;

    static {
        // A failing create is only printed, so class loading goes on and the generator is still
        // looked up by name afterwards.
        try {
            SequenceGenerator.create("TOPOLOGY_ID", -1000L, -1, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SEQUENCE_GENERATOR = SequenceGenerator.getGenerator("TOPOLOGY_ID");
    }

    /**
     * Throwing here stops instantiation even through reflection; the class is used only through
     * its static methods.
     */
    private TopologyManager() {
        throw new AssertionError();
    }

    /**
     * Holds tiers keyed by environment id + host + technology, and each tier holds its instances
     * keyed by port + dbName. The map is static, so all state lives at class level even though the
     * manager is an object.
     */
    private static class InstancesBackupManager {
        /**
         * Keys are plain concatenations with no separator: env "5", host "db1", technology "WE"
         * give "5db1WE".
         */
        private static final Map<String, Tier> TIERS_MAP = new HashMap<String, Tier>();
        /**
         * A relative path, resolved against the process working directory.
         */
        private static final File TIERS_MAP_BACKUP_FILE =
                new File("products/insight/FocalPoint/etc/topology-backup.dat");

        /**
         * If the query reports an error or throws InsightException, the backup file is loaded
         * instead. IOException or ClassNotFoundException from that load, or from writing the
         * backup, is only printed, and the map keeps whatever it holds so far. A missing backup
         * file therefore leaves it empty.
         */
        InstancesBackupManager() {
            try {
                try {
                    final Document response = QueryUtil.execPredefinedQuery(
                            "get-all-unmonitored-instances",
                            "is_topology_predefined_queries.xml",
                            "IS",
                            null,
                            null, true, false, true
                    );
                    if (QueryUtil.doesRowsetsHasError(response)) {
                        System.out.println("> Error in 'get-all-unmonitored-instances': " + QueryUtil.getQueryErrorMsg(response));
                        loadFromBackup();
                    } else {
                        // getChildText returns null for an absent column, and string concatenation
                        // turns null into "null". This matches the "null" substitutions that
                        // getInstance makes for its keys.
                        final List rows = response.getRootElement().getChild("rowset").getChildren("row");
                        for (Object object : rows) {
                            final Element row = (Element) object;

                            final String instanceId = row.getChildText("INSTANCE_ID");
                            final String tierId = row.getChildText("TIER_ID");
                            final String envId = row.getChildText("ENV_ID");
                            final String host = row.getChildText("HOST");
                            final String port = row.getChildText("PORT");
                            final String dbName = row.getChildText("DBNAME");
                            final String technology = row.getChildText("TECH");
                            final String key = envId + host + technology;

                            // Rows that share a tier key share one Tier, and the TIER_ID of the
                            // first such row is kept.
                            Tier tier = TIERS_MAP.get(key);
                            if (tier == null) {
                                tier = new Tier(tierId, envId, host, technology);
                                TIERS_MAP.put(key, tier);
                            }

                            final Instance instance = new Instance(instanceId, tier, port, dbName);
                            tier.putInstance(port + dbName, instance);
                        }
                        // The backup is rewritten only after every row has been added, so the file
                        // holds the full freshly queried map.
                        backup();
                    }
                } catch (InsightException e) {
                    e.printStackTrace();
                    loadFromBackup();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * args must be environment id, host, technology, port and dbName, in that order. When
         * technology is "DB", args[5] (type) and args[6] (connection name) are also read, so DB
         * callers must pass seven values.
         */
        Instance getInstance(String... args) throws IOException, SQLException, PssInternalException {
            final String environmentId = args[0];
            String host = args[1];
            final String technology = args[2];
            String port = args[3];
            String dbName = args[4];

            // A null host becomes "null" so the key matches keys built from loaded rows, and so
            // Tier.equals and hashCode never see null.
            host = host == null ? "null" : host;
            final String tierKey = environmentId + host + technology;
            Tier tier = TIERS_MAP.get(tierKey);
            if (tier == null) {
                // The tier is put in the map only after the insert succeeds, so the next lookup for
                // this key reuses it.
                tier = new Tier(Long.toString(SEQUENCE_GENERATOR.next()), environmentId, host, technology);

                // A raw Hashtable is built because the query call takes one. Hashtable rejects
                // null values, so environmentId and technology must be non-null here or put throws
                // NullPointerException.
                Map parameters = new Hashtable();
                parameters.put("tier-id", tier.getId());
                parameters.put("tier-name", technology + " call to " + host);
                parameters.put("tier-alias", "Alias for " + tier.getId());
                parameters.put("tier-tech", technology);
                parameters.put("env-id", environmentId);
                parameters.put("host-name", host);

                final Document response = QueryUtil.execPredefinedQuery(
                        "add-unmonitored-apptier",
                        "is_topology_predefined_queries.xml",
                        "IS",
                        (Hashtable) parameters,
                        null,
                        true,
                        false,
                        true
                );
                // On error the method throws before the tier is cached. The next call with the
                // same key draws a fresh id and tries the insert again.
                if (QueryUtil.doesRowsetsHasError(response)) {
                    throw new InsightException("Error occurred adding new apptier: " + QueryUtil.getQueryErrorMsg(response));
                }
                TIERS_MAP.put(tierKey, tier);
            }

            // getUnmonitoredInstance always passes a null dbName, so its instance keys look like
            // port + "null", for example "8080null".
            port = port == null ? "null" : port;
            dbName = dbName == null ? "null" : dbName;
            final String instanceKey = port + dbName;
            Instance instance = tier.getInstance(instanceKey);
            if (instance == null) {
                // The id is drawn before any insert. If a later insert fails, that sequence value
                // is not used again.
                instance = new Instance(Long.toString(SEQUENCE_GENERATOR.next()), tier, port, dbName);

                final String instanceName;
                // DB instances are named from the connection type and name; others from
                // technology, host and port, for example "RM call to srv:1099".
                if (technology.equals("DB")) {
                    final String type = args[5];
                    final String connectionName = args[6];
                    instanceName = type + " call to " + connectionName;
                } else {
                    instanceName = technology + " call to " + host + ":" + port;
                }

                Map parameters = new Hashtable();
                parameters.put("instance-id", instance.getId());
                parameters.put("instance-name", instanceName);
                parameters.put("instance-tech", technology);
                parameters.put("host-name", host);
                parameters.put("host-port", port);
                parameters.put("db-name", dbName);

                Document response = QueryUtil.execPredefinedQuery(
                        "add-unmonitored-instance",
                        "is_topology_predefined_queries.xml",
                        "IS",
                        (Hashtable) parameters,
                        null, true, false, true
                );
                if (QueryUtil.doesRowsetsHasError(response)) {
                    throw new InsightException("Error occurred adding new instance: " + QueryUtil.getQueryErrorMsg(response));
                }

                parameters = new Hashtable();
                parameters.put("instance-id", instance.getId());
                parameters.put("tier-id", tier.getId());

                // The instance row and its link to the tier are two separate inserts. If this
                // second one fails, the instance row already exists but is not cached, so a later
                // call inserts a new instance with a new id.
                response = QueryUtil.execPredefinedQuery(
                        "add-unmonitored-instance-to-apptier",
                        "is_topology_predefined_queries.xml",
                        "IS",
                        (Hashtable) parameters,
                        null, true, false, true
                );
                if (QueryUtil.doesRowsetsHasError(response)) {
                    throw new InsightException("Error occurred adding instance-apptier connection: " +
                            QueryUtil.getQueryErrorMsg(response));
                }
                // Only here, after both inserts succeed, is the instance cached and the whole tier
                // map written to the backup file. A new tier alone triggers no backup.
                tier.putInstance(instanceKey, instance);
                backup();
            }
            return instance;
        }

        /**
         * readObject's result is merged into the existing map with putAll, not swapped in. Entries
         * already present with the same keys are overwritten.
         */
        @SuppressWarnings("unchecked")
        private void loadFromBackup() throws IOException, ClassNotFoundException {
            final ObjectInputStream in =
                    new ObjectInputStream(
                            new FileInputStream(TIERS_MAP_BACKUP_FILE)
                    );
            TIERS_MAP.putAll((Map<String, Tier>) in.readObject());
            in.close();
        }

        /**
         * Overwrites the file with the whole map, including each Tier's instance map, which is why
         * Tier and Instance implement Serializable.
         */
        private void backup() throws IOException {
            final ObjectOutputStream out =
                    new ObjectOutputStream(
                            new FileOutputStream(TIERS_MAP_BACKUP_FILE)
                    );
            out.writeObject(TIERS_MAP);
            out.close();
        }
    }

    /**
     * Exposes the static CONNECTIONS set as a Set. contains is inherited from AbstractCollection,
     * which walks iterator() until it finds a match.
     */
    private static class ConnectionsBackupManager extends AbstractSet<String> {
        private static final Set<String> CONNECTIONS = new HashSet<String>();
        public static final File CONNECTIONS_BACKUP_FILE = new File(
                "products/insight/FocalPoint/etc/connections-backup.dat"
        );

        ConnectionsBackupManager() {
            try {
                try {
                    Document response = QueryUtil.execPredefinedQuery(
                            "get-skeleton-connections",
                            "is_topology_predefined_queries.xml",
                            "IS",
                            null,
                            null, true, false, true
                    );
                    if (QueryUtil.doesRowsetsHasError(response)) {

                        // As with the instances manager, a failed query falls back to the backup
                        // file, and load errors are only printed.
                        System.out.println("> Error in 'get-skeleton-connections': " + QueryUtil.getQueryErrorMsg(response));
                        loadFromBackup();
                    } else {
                        final List rows = response.getRootElement().getChild("rowset").getChildren("row");
                        for (Object object : rows) {
                            final Element row = (Element) object;
                            final String envId = row.getChildText("ENV_ID");
                            final String sourceTierId = row.getChildText("SOURCE_TIER_ID");
                            final String targetTierId = row.getChildText("TARGET_TIER_ID");
                            final String callType = row.getChildText("CALL_TYPE");
                            // Key example: env "3", source tier "7", target tier "9", call type
                            // "SQL" give "379SQL". A null call type becomes "null", as in
                            // addSkeletonConnection.
                            final String key = envId + sourceTierId + targetTierId + callType;
                            CONNECTIONS.add(key);
                        }
                        backup();
                    }
                } catch (InsightException e) {
                    e.printStackTrace();
                    loadFromBackup();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Iterator<String> iterator() {
            return CONNECTIONS.iterator();
        }

        @Override
        public int size() {
            return CONNECTIONS.size();
        }

        /**
         * Overridden because AbstractCollection.add throws UnsupportedOperationException. Returns
         * false when the key is already present.
         */
        @Override
        public boolean add(String s) {
            return CONNECTIONS.add(s);
        }

        /**
         * Merges the deserialized collection into CONNECTIONS rather than replacing it.
         */
        @SuppressWarnings("unchecked")
        private void loadFromBackup() throws IOException, ClassNotFoundException {
            final ObjectInputStream in =
                    new ObjectInputStream(
                            new FileInputStream(CONNECTIONS_BACKUP_FILE)
                    );
            CONNECTIONS.addAll((Collection<String>) in.readObject());
            in.close();
        }

        /**
         * Package-private so addSkeletonConnection can persist the set right after adding a key.
         */
        void backup() throws IOException {
            final ObjectOutputStream out =
                    new ObjectOutputStream(
                            new FileOutputStream(CONNECTIONS_BACKUP_FILE)
                    );
            out.writeObject(CONNECTIONS);
            out.close();
        }
    }

    /**
     * The host is the name in the destination row, or null when no row is found. getInstance receives
     * a null dbName, which it maps to "null", as it does a null host.
     */
    @SuppressWarnings("unchecked")
    public static Instance getUnmonitoredInstance(final String anEnvironmentId,
                                                  final String aHost,
                                                  final String aPort,
                                                  final String aTechnology) throws IOException, SQLException, PssInternalException {
        Map parameters = new Hashtable();
        // The caller's host argument is sent as the connection hash; the real host name comes from
        // the NAME column of the result.
        parameters.put("connection-hash", aHost);

        Document response = QueryUtil.execPredefinedQuery(
                "get-destination",
                "is_topology_predefined_queries.xml",
                "IS", (Hashtable) parameters, null, true, false, true
        );
        if (QueryUtil.doesRowsetsHasError(response)) {
            throw new InsightException("Error occurred getting destination information: " + QueryUtil.getQueryErrorMsg(response));
        }

        String host = null;
        // Only the first returned row is used; any others are ignored.
        final List rows = response.getRootElement().getChild("rowset").getChildren("row");
        if (!rows.isEmpty()) {
            Element row = (Element)rows.get(0);
            host = row.getChildText("NAME");
        }

        // getInstance expects technology before port, so the arguments are passed in a different
        // order than this method's parameters.
        return INSTANCES_BACKUP_MANAGER.getInstance(
                anEnvironmentId, host, aTechnology, aPort, null
        );
    }

    /**
     * host, port and dbName are always passed as null. Every call for one environment therefore
     * maps to tier key env + "null" + "DB" and instance key "nullnull", so the first call creates
     * the instance and later calls get it back, named after the first call's type and connection
     * name. With no row, type and connection name stay null and the name becomes "null call to
     * null".
     */
    @SuppressWarnings("unchecked")
    public static Instance getUnmonitoredDbInstance(final String anEnvironmentId,
                                                    final String aConnectionHash) throws IOException, SQLException, PssInternalException {
        Map parameters = new Hashtable();
        parameters.put("connection-hash", aConnectionHash);

        Document response = QueryUtil.execPredefinedQuery(
                "get-destination",
                "is_topology_predefined_queries.xml",
                "IS", (Hashtable) parameters, null, true, false, true
        );
        if (QueryUtil.doesRowsetsHasError(response)) {
            throw new InsightException("Error occurred getting destination information: " + QueryUtil.getQueryErrorMsg(response));
        }

        String host = null;
        String dbName = null;
        String type = null;
        String connectionName = null;

        final List rows = response.getRootElement().getChild("rowset").getChildren("row");
        if (!rows.isEmpty()) {
            Element row = (Element)rows.get(0);
            host = null;
            dbName = null;
            type = row.getChildText("TYPE");
            connectionName = row.getChildText("NAME");
            if (connectionName.contains(";")) {
                // Keeps only the text before the first semicolon: "ORDERS;extra" becomes "ORDERS".
                connectionName = connectionName.substring(0, connectionName.indexOf(';'));
            }
        }

        return INSTANCES_BACKUP_MANAGER.getInstance(
                anEnvironmentId, host, "DB", null, dbName, type, connectionName
        );
    }

    /**
     * Known keys return at once. A new key is cached and written to the backup file only after
     * the insert succeeds.
     */
    public static void addSkeletonConnection(final String anEnvironmentId,
                                             final String aSourceTierId,
                                             final String aTargetTierId,
                                             final String aCallType) throws IOException, InsightException {
        final String key = anEnvironmentId + aSourceTierId + aTargetTierId + aCallType;
        if (!CONNECTIONS_BACKUP_MANAGER.contains(key)) {

            Map parameters = new Hashtable();
            parameters.put("env-id", anEnvironmentId);
            parameters.put("source-tier-id", aSourceTierId);
            parameters.put("target-tier-id", aTargetTierId);
            // The key above is built from the raw aCallType, where a null also reads "null", so
            // the key and the stored value agree.
            parameters.put("call-type", aCallType == null ? "null" : aCallType);
            // Long.parseLong throws NumberFormatException for a null or non-numeric target tier
            // id. A negative id marks the connection as unmonitored, for example "-5" gives "T"
            // and "12" gives "F".
            parameters.put("is-unmonitored", Long.parseLong(aTargetTierId) < 0 ? "T" : "F");

            final Document response = QueryUtil.execPredefinedQuery(
                    "add-tier-to-tier-skeleton-connection",
                    "is_topology_predefined_queries.xml",
                    "IS",
                    (Hashtable) parameters, null, true, false, true
            );
            if (QueryUtil.doesRowsetsHasError(response)) {
                throw new InsightException("Error occurred adding tier-to-tier skeleton connection: " +
                        QueryUtil.getQueryErrorMsg(response));
            }
            // The key is cached and the set rewritten to its file only after the insert succeeds,
            // so a failed insert is retried on the next call.
            CONNECTIONS_BACKUP_MANAGER.add(key);
            CONNECTIONS_BACKUP_MANAGER.backup();
        }
    }

    /**
     * Maps two-letter technology codes, the same form as the "DB" technology string used by
     * getInstance, to readable descriptions.
     */
    private enum Technology {
        DB("Database"),
        RE("Remoting"),
        RM("RMI"),
        WE("Web Service");

        private final String description;

        Technology(final String aDescription) {
            description = aDescription;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * One tier per environment, host and technology; it owns the instances reached through it.
     */
    private static class Tier implements Serializable {
        private final String id;
        private final String environmentId;
        private final String host;
        private final String technology;
        private final Map<String, Instance> instancesMap;

        Tier(final String anId, final String anEnvironmentId, final String aHost, final String aTechnology) {
            id = anId;
            environmentId = anEnvironmentId;
            host = aHost;
            technology = aTechnology;
            instancesMap = new HashMap<String, Instance>();
        }

        public String getId() {
            return id;
        }

        Instance getInstance(final String aKey) {
            return instancesMap.get(aKey);
        }

        Instance putInstance(final String aKey, final Instance anInstance) {
            return instancesMap.put(aKey, anInstance);
        }

        /**
         * Equality uses the same three fields as the tier map key and ignores id and instances.
         * All three must be non-null or equals and hashCode throw NullPointerException.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Tier)) return false;

            final Tier tier = (Tier) o;
            return environmentId.equals(tier.environmentId) &&
                    host.equals(tier.host) &&
                    technology.equals(tier.technology);

        }

        public int hashCode() {
            int result = environmentId.hashCode();
            result = 31 * result + host.hashCode();
            result = 31 * result + technology.hashCode();
            return result;
        }
    }

    /**
     * Returned to callers; its id and tier id are what they use.
     */
    public static class Instance implements Serializable {
        private final String id;
        private final Tier tier;
        private final String port;
        private final String dbName;

        Instance(final String anId, final Tier aTier, final String aPort, final String aDbName) {
            id = anId;
            tier = aTier;
            port = aPort;
            dbName = aDbName;
        }

        public String getId() {
            return id;
        }

        /**
         * Delegates to the owning tier, so an instance always reports its tier's current id.
         */
        public String getTierId() {
            return tier.getId();
        }

        /**
         * Equality uses tier, port and dbName, the same fields that form the instance key inside
         * its tier, and ignores id.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Instance)) return false;

            final Instance instance = (Instance) o;
            return tier.equals(instance.tier) && port.equals(instance.port) && dbName.equals(instance.dbName);
        }

        public int hashCode() {
            int result;
            result = tier.hashCode();
            result = 31 * result + port.hashCode();
            result = 31 * result + dbName.hashCode();
            return result;
        }
    }
}
