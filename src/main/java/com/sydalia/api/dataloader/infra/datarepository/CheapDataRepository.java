package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.record.FieldIndex;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Enumeration;

/**
 * This class is different from tradition data repository, where logical and
 * physical model is identical. In this class the state of the memory is not
 * complete and not representing the logical model (in a sense that is cheaper).
 *
 * New records are created from the full record, while the memory keeps only
 * the fields of the load-record, which must contain the PK and constraint
 * fields at the same positions as the full record.
 */
public class CheapDataRepository extends LRUDataRepository {

    /**
     * Record layout used for newRecord, while the inherited record field holds the smaller
     * load-record layout kept in memory.
     */
    protected Record saveRecord;

    public CheapDataRepository() throws DataRepositoryException {
    }

    @Override
    public void init(Conf configuration) throws Exception {
        super.init(configuration);
        initIORecords(configuration);
        initVerifier(configuration);
    }

    /**
     * Must run after super.init, which sets record; the original record is moved to saveRecord
     * before record is replaced by the load-record.
     */
    protected void initIORecords(Conf configuration) {
        saveRecord = record;
        Conf dataStoreEngineConf = configuration.getConf(DataRepositoryTags.DATA_STORE);
        record = (Record) InstanceFactory.newInstance(dataStoreEngineConf.getConf(DataRepositoryTags.LOAD_RECORD));
    }

    /**
     * Every PK and constraint field must exist in the load-record at the same FieldIndex as in
     * saveRecord, otherwise lookups on a stored short record would read the wrong fields.
     */
    protected void initVerifier(Conf conf) throws DataRepositoryException {
        for (int i = 0; i < pk.length; i++) {
            if (!record.containsField(pk[i])) {
                throw new DataRepositoryException("PK Field \"" + pk[i] + "\" must be included in load-record" + " in data repository:" + conf.getHeader());
            }
            FieldIndex fi1 = record.getFieldIndex(pk[i]);
            FieldIndex fi2 = saveRecord.getFieldIndex(pk[i]);
            if (!fi1.equals(fi2)) {
                throw new DataRepositoryException("PK Field \"" + pk[i] + "\" is not located in the same order in record and in load-record" + " in data repository:" + conf.getHeader());
            }
        }

        for (int i = 0; i < constraint.length; i++) {
            if (!record.containsField(constraint[i])) {
                throw new DataRepositoryException("Constrain Field \"" + constraint[i] + "\" must be included in load-record" + " in data repository:" + conf.getHeader());
            }
            FieldIndex fi1 = record.getFieldIndex(constraint[i]);
            FieldIndex fi2 = saveRecord.getFieldIndex(constraint[i]);
            if (!fi1.equals(fi2)) {
                throw new DataRepositoryException("Constrain Field \"" + constraint[i] + "\" is not located in the same order in record and in load-record" + " in data repository:" + conf.getHeader());
            }
        }

    }

    /**
     * We override this method to create new instance of saveRecord and not
     * of record.
     */
    @Override
    public Record newRecord() {
        return saveRecord.createNew();
    }

    /**
     * We translate it in here to the real record used by the super class
     * in order to keep it short in memory.
     */
    @Override
    protected ReadOnlyRecord createNewInsertRecord(Record aRecord) {
        // Copies only the fields that the load-record has into the one shared record instance, so
        // this is not safe to call concurrently, and that instance is what the super class
        // receives.
        Enumeration<String> fields = record.getFieldsName();
        String field = null;
        while (fields.hasMoreElements()){
            field = fields.nextElement().toString();
            record.setFieldValue(field, aRecord.getFieldValue(field));
        }
        return super.createNewInsertRecord(record);
    }
}
