/*
 * Represents a link between a consumer apptier and a producer apptier, stored as a database object
 * keyed by a string. The pair constructor builds that key as consumer id, hyphen, producer id, so
 * ids 5 and 9 give "5-9", and the static load uses such an instance to fetch the row through
 * loadObjectFromDb. Lookups and writes send the two apptier ids as CONSUMER_ID and PRODUCER_ID
 * through fillObjectProperties, while loadObject rebuilds both apptiers from those columns in
 * non-add mode. The getters call load() first, so the apptiers are read from the database before
 * being returned.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbApplicationConnection extends DatabaseObjectKeyString {

    private static final String QUERIES_FILE = "in_db_application_connection.xml";
    
    public static final String CONSUMER_ID = "CONSUMER_ID";
    public static final String PRODUCER_ID = "PRODUCER_ID";

    /**
     * Set directly by the pair constructor or by loadObject; the id-only constructor leaves both
     * null until loadObject fills them.
     */
    private DbApplicationApptier m_apptierConsumer;
    private DbApplicationApptier m_apptierProducer;
    
    
    public DbApplicationConnection(HashMap<String,String> row, String prefix) throws PssInternalException {
        
        super(row, prefix);
    }

    public DbApplicationConnection(String id, boolean addMode) {
        
        super(id, addMode);
    }

    public DbApplicationConnection(DbApplicationApptier consumer, DbApplicationApptier producer, boolean addMode) {
        
        super(consumer.getId() + "-" + producer.getId(), addMode);

        m_apptierConsumer = consumer;
        m_apptierProducer = producer;
    }
    
    @Override
    protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException   {
        
        // The complex id is the consumer and producer pair, so the same two parameters serve as
        // key fields; both apptiers must be set or the getId calls throw a NullPointerException.
        fillObjectProperties(queryParameters, true);        
    }
    
    @Override
    protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {

        properties.setParameter(CONSUMER_ID, m_apptierConsumer.getId());
        properties.setParameter(PRODUCER_ID, m_apptierProducer.getId());
    }
    
    @Override
    protected String getQueriesFile() {

        return QUERIES_FILE;
    }

    @Override
    protected boolean isUpdatable() {

        return true;
    }

    @Override
    protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {

        String consumenrId = dbResult.get(CONSUMER_ID);
        // Integer.parseInt throws NumberFormatException when the column is missing (null) or not
        // numeric.
        m_apptierConsumer = new DbApplicationApptier(Integer.parseInt(consumenrId), false);
        
        String producerId = dbResult.get(PRODUCER_ID);
        m_apptierProducer = new DbApplicationApptier(Integer.parseInt(producerId), false);
        
        return true;
    }
    
    public DbApplicationApptier getConsumer() throws PssInternalException  {
        
        load();
        
        return m_apptierConsumer;
    }

    public DbApplicationApptier getProducer() throws PssInternalException  {
        
        load();
        
        return m_apptierProducer;
    }

    public static DbApplicationConnection load(DbApplicationApptier consumer, DbApplicationApptier producer, boolean mandatory) throws PssInternalException   {
        
        // Add mode is false because this instance only serves as a lookup key built from the two
        // apptier ids.
        DbApplicationConnection apptiersConnection = new DbApplicationConnection(consumer, producer, false);
        
        return (DbApplicationConnection)apptiersConnection.loadObjectFromDb(mandatory);     
    }
    
    public static void cleanDeleted() throws PssInternalException {
    
        DatabaseObject.cleanDeleted(QUERIES_FILE);
    }

}
