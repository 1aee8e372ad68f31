/*
 * Loads lists of apptier connections by consumer, by producer, by environment or all at once, and
 * deletes every connection touching a given apptier. Each lookup builds an I3DbQuery from the
 * queries file and hands it to loadByQuery, which reads only the producer and consumer ids of each
 * row and builds DbAppTier and DbApptiersConnection objects from them in non-add mode.
 * deleteAllByApptier runs the consumer lookup and then the producer lookup, deleting each result
 * through the inherited delete.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbApptiersConnections extends LinkedList<DbApptiersConnection> {

    private static final String QUERIES_FILE = "in_db_apptiers_connections.xml";
    private static final String ENVIRONMENT_ID = "ENVIRONMENT_ID";

    /**
     * Public so callers can pass any query whose rows carry PRODUCER_ID and CONSUMER_ID columns;
     * other columns are ignored. Each connection's string id becomes consumer-producer, so
     * consumer 3 and producer 7 give "3-7".
     */
    public static DbApptiersConnections loadByQuery(I3DbQuery query) throws PssInternalException   {

        DbApptiersConnections apptiersConnections = new DbApptiersConnections();
        
        while (query.skipToNextRow()) {
            
            int producerId = query.getCurrentRowColumnValueAsInteger(DbApptiersConnection.PRODUCER_ID);
            int consumerId = query.getCurrentRowColumnValueAsInteger(DbApptiersConnection.CONSUMER_ID);

            DbAppTier producer = new DbAppTier(producerId, false);
            DbAppTier consumer = new DbAppTier(consumerId, false);

            DbApptiersConnection apptiersConnection = new DbApptiersConnection(consumer, producer, false);

            apptiersConnections.add(apptiersConnection);
        }

        return apptiersConnections;
    }
    
    public static DbApptiersConnections loadByConsumer(DbAppTier consumer) throws PssInternalException   {
        
        Parameters queryParameters = new Parameters();
        queryParameters.setParameter(DbApptiersConnection.CONSUMER_ID, consumer.getId());
        
        I3DbQuery query = new I3DbQuery("GetApptiersConnectionsByConsumer", QUERIES_FILE, queryParameters);
        
        return loadByQuery(query);
    }
    
    public static DbApptiersConnections loadByProducer(DbAppTier producer) throws PssInternalException   {
        
        Parameters queryParameters = new Parameters();
        queryParameters.setParameter(DbApptiersConnection.PRODUCER_ID, producer.getId());
        
        I3DbQuery query = new I3DbQuery("GetApptiersConnectionsByProducer", QUERIES_FILE, queryParameters);
        
        return loadByQuery(query);
    }
    
    public static DbApptiersConnections loadByEnvironment(DbEnvironment dbEnvironment) throws PssInternalException   {
        
        Parameters queryParameters = new Parameters();
        queryParameters.setParameter(ENVIRONMENT_ID, dbEnvironment.getId());
        
        I3DbQuery query = new I3DbQuery("GetApptiersConnectionsByEnvironment", QUERIES_FILE, queryParameters);
        
        return loadByQuery(query);       
    }
    
    public static DbApptiersConnections loadAll() throws PssInternalException   {
        
        // This query takes no parameters, so the two-argument I3DbQuery constructor is used.
        I3DbQuery query = new I3DbQuery("GetAllApptiersConnections", QUERIES_FILE);
        
        return loadByQuery(query);       
    }
    
    public static void deleteAllByApptier(DbAppTier apptier) throws PssInternalException {
        
        DbApptiersConnections apptiersConnections;
        
        // Covers both directions: first connections where the apptier is consumer, then, with a
        // fresh query run after those deletions, where it is producer.
        apptiersConnections = DbApptiersConnections.loadByConsumer(apptier);

        deleteConnections(apptiersConnections);

        apptiersConnections = DbApptiersConnections.loadByProducer(apptier);

        deleteConnections(apptiersConnections);
    }

    /**
     * Deletes one connection at a time; an exception stops the loop and leaves the remaining
     * connections undeleted.
     */
    private static void deleteConnections(DbApptiersConnections apptiersConnections) throws PssInternalException {
        
        for (DbApptiersConnection apptiersConnection : apptiersConnections) {
            
            apptiersConnection.delete();
        }
    }
}
