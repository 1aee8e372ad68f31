/*
 * Replaces a value in each input record with a numeric pointer held in a normalization repository.
 * The repository is built and reloaded in init. doStep fills a reused normal record from the
 * input, derives a lookup key, and searches the repository. With auto-insert on, it inserts when
 * nothing is found. The found row's pointer column, or the configured empty pointer id, is then
 * written to the input record. Subclasses supply fillRecord, getNormalField and isEmptyValue, and
 * may override isOK and updateNormalRecord.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

public abstract class AbstractNormalizationStep extends AbstractStep {

    public String fieldPointer = null;

    public String dbPointerField = null;

    public String dbFindByField = null;

    protected String emptyValue = null;

    protected boolean bAutoInsert;

    protected Object emptyPointerID;

    protected DataRepository normalRepository = null;

    protected Record normalRecord = null;


    public void init(Conf conf) {
        super.init(conf);

        // Any failure to load the repository at init becomes an unchecked DataLoaderRTException,
        // so the step cannot start half-loaded.
        normalRepository = (DataRepository) InstanceFactory
                .newInstance(conf.getConf("normalization-repository"));
        try {
            normalRepository.reload();
        } catch (DataRepositoryException drex) {
            throw new DataLoaderRTException(drex);
        }
        bAutoInsert = conf.getBoolean("auto-insert");
        emptyValue = conf.getString("empty-value",
                "");
        // Defaults to 0 when empty-pointer-id is not configured.
        emptyPointerID = new Long(conf.getLong("empty-pointer-id", 0L));
        // One record is reused for every doStep call, so the step holds state between records.
        normalRecord = normalRepository.newRecord();

    }

    public void subscribe(TopicMgr topicManager) {
        super.subscribe(topicManager);
        normalRepository.subscribe(topicManager);
    }

    public String getDebugData() {
        String strTmp = super.getDebugData();
        String strRepositoryData = null;
        if (normalRepository != null) {
            strRepositoryData = "DataRepository for " + normalRepository
                    + " record count is "
                    + normalRepository.size();
        }
        if (strTmp != null && strRepositoryData != null) {
            return strTmp + " ~\t" + strRepositoryData;
        }

        if (strRepositoryData != null) {
            return strRepositoryData;
        }

        return strTmp;
    }


    public StepStatus doStep(Record record, Collection<Record> recordList)
            throws StepException {
        // Reset the pointer column first, so a pointer left from the previous record is not
        // carried into this lookup or insert.
        SetdbPointerVal(normalRecord, emptyPointerID);
        // fillRecord may return a different record, which then replaces the shared one.
        normalRecord = fillRecord(normalRecord, record);
        ReadOnlyRecord foundRecord = null;
        Object pointer = emptyPointerID;

        // When isOK rejects the record, the lookup is skipped and the empty pointer id is written.
        if (isOK(record)) {
            Object normalField = getNormalField();
            normalRecord.setFieldValue(dbFindByField, normalField);

            // A null key or an empty value skips the lookup, so such records get the empty pointer
            // id.
            if (normalField != null && !isEmptyValue()) {
                foundRecord = findRecord();

                if (bAutoInsert) {
                    if (foundRecord == null) {
                        // createNew returns null when the insert reports zero rows. The lookup is
                        // then repeated, so a row that already matches the constraint is still
                        // found.
                        foundRecord = createNew();
                        if (foundRecord == null) {
                            foundRecord = findRecord();
                        }
                    } else {
                        // Existing rows go to the updateNormalRecord hook, which does nothing
                        // unless overridden.
                        updateNormalRecord(foundRecord);
                    }

                }
            }
            pointer = (foundRecord == null ? emptyPointerID :                       GetdbPointerVal(foundRecord));
            Logger.trace(
            	Logger.FINE,
                "AbstractNormalizationStep - normalField: " + normalField + "  pointer: " + pointer);
        }
        // The record is added with status OK on every path; only repository errors stop it.
        SetPointerVal(record, pointer);

        recordList.add(record);
        return StepStatus.OK;
    }

    protected Object GetdbPointerVal(ReadOnlyRecord record) {
    	return new Long(record.getLongValue(dbPointerField));
    }

    protected void SetPointerVal(Record record, Object val) {
    	// The pointer is converted through toString, so it must print as a long, e.g. a Long 42
    	// becomes "42" and then 42.
    	record.setLongValue(fieldPointer,Long.parseLong(val.toString()));
    }
    
    protected void SetdbPointerVal(Record record, Object val) {
        record.setFieldValue(dbPointerField, val);
    }


    protected ReadOnlyRecord findRecord() throws StepException {
        ReadOnlyRecord recordRes = null;
        try {
            recordRes = normalRepository.findByConstraint(normalRecord);
        } catch (DataRepositoryException drex) {
            throw new StepException(drex);
        }
        return recordRes;
    }

    protected Record createNew() throws StepException {
        int rows = 0;
        try {
            // Inserts the shared normal record, whose lookup key and pointer column were set in
            // doStep. Returning that same record lets doStep read its pointer column.
            rows = normalRepository.insert(normalRecord);
            if (rows == 0) {
                return null;
            }

        } catch (DataRepositoryException drex) {
            throw new StepException(drex);
        }
        return normalRecord;
    }

    protected void updateNormalRecord(ReadOnlyRecord repositoryRecord) {
    }

    protected boolean isOK(Record inputRecord) {
        return true;
    }

    protected Record getNormalRecord() {
        return normalRecord;
    }


    abstract protected Record fillRecord(Record newRecord, Record baseRecord)
            throws StepException;

    abstract protected boolean isEmptyValue();

    abstract protected Object getNormalField();

}
