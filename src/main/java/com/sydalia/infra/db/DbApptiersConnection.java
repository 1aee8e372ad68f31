package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * connection between two apptiers.
 */
public class DbApptiersConnection extends DatabaseObjectKeyString {
    
    private static final String QUERIES_FILE = "in_db_apptiers_connection.xml";
    
    public static final String CONSUMER_ID = "CONSUMER_ID";
    public static final String CONSUMER_TID = "CONSUMER_TID";
    public static final String PRODUCER_ID = "PRODUCER_ID";
    public static final String PRODUCER_TID = "PRODUCER_TID";
    public static final String PROXY = "PROXY";

    private DbAppTier m_apptierConsumer;
    private DbAppTier m_apptierProducer;

    /**
     * constructor
     * @param id        id of apptiers connection object.
     * @param addMode   true - means that the object will be added to the db.
     */
    public DbApptiersConnection(String id, boolean addMode) {
        
        super(id, addMode);
    }

    /**
     * constructor
     * @param consumer  consumer apptier
     * @param producer  producer apptier
     * @param addMode   true - means that the object will be added to the db.
     */
    public DbApptiersConnection(DbAppTier consumer, DbAppTier producer, boolean addMode) {
        
        // The key is consumer id, a dash, then producer id, for example "12-40"; the order of the
        // two matters.
        super(consumer.getId() + "-" +producer.getId(), addMode);

        m_apptierConsumer = consumer;
        m_apptierProducer = producer;
    }
    
    @Override
    protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException   {
        
        // The row is found by its consumer and producer fields rather than by the string key
        // alone.
        fillObjectProperties(queryParameters, true);        
    }
    
    @Override
    protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
        
        // Both apptiers must be set, and the producer must have a proxy, or this throws a
        // NullPointerException.
        properties.setParameter(CONSUMER_ID, m_apptierConsumer.getId());
        properties.setParameter(CONSUMER_TID, m_apptierConsumer.getTranslatedId());
        properties.setParameter(PRODUCER_ID, m_apptierProducer.getId());
        properties.setParameter(PRODUCER_TID, m_apptierProducer.getTranslatedId());
        // The proxy stored with the connection is always the producer's proxy.
        properties.setParameter(PROXY, m_apptierProducer.getProxy().getId());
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

        // Only the plain ids are read back; translated ids and proxy are left to each unloaded
        // apptier.
        String consumenrId = dbResult.get(CONSUMER_ID);
        m_apptierConsumer = new DbAppTier(Integer.parseInt(consumenrId), false);
        
        String producerId = dbResult.get(PRODUCER_ID);
        m_apptierProducer = new DbAppTier(Integer.parseInt(producerId), false);
        
        return true;
    }

    /**
     * gets connection consumer apptier.
     * @return  apptier
     * @throws PssInternalException
     */
    public DbAppTier getConsumer() throws PssInternalException  {
        
        load();
        
        return m_apptierConsumer;
    }

    /**
     * gets connection producer apptier.
     * @return  apptier
     * @throws PssInternalException
     */
    public DbAppTier getProducer() throws PssInternalException  {
        
        load();
        
        return m_apptierProducer;
    }
    
    /**
     * loads connection object from data base.
     * @param consumer      consumer apptier
     * @param producer      producer apptier
     * @param mandatory     true - means that if object not found in data base then exception occurs.
     * @return  apptiers connection object
     * @throws PssInternalException
     */
    public static DbApptiersConnection load(DbAppTier consumer, DbAppTier producer, boolean mandatory) throws PssInternalException   {
        
        DbApptiersConnection apptiersConnection = new DbApptiersConnection(consumer, producer, false);
        
        return (DbApptiersConnection)apptiersConnection.loadObjectFromDb(mandatory);     
    }
    
    public static void cleanDeleted() throws PssInternalException {
    
        DatabaseObject.cleanDeleted(QUERIES_FILE);
    }
}
