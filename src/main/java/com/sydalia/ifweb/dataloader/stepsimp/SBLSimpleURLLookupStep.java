package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

/**
 * This step looks up URL IDs, using the Siebel View field of the incoming record as an additional parameter.
 * A non-empty Siebel View is inserted with its URL ID into an additional repository, and the hash code of the view is set
 * as the additional field value of the record.
 */
public class SBLSimpleURLLookupStep extends URLLookupStep {

    /**
     * Fields (for input records)
     */
    public String fieldSBLView;
    /**
     * Matching DB fields
     */
    public String dbFieldSBLURLID;
    public String dbFieldSBLView;
    public String dbFieldSBLViewID;

    protected DataRepository additionalRepository = null;
    protected Record additionalRepositoryRec = null;

    public void init(Conf conf) {
        super.init(conf);
        // The additional repository is loaded once at init; a load failure stops initialization
        // with a runtime exception.
        this.additionalRepository = (DataRepository) InstanceFactory.newInstance(conf.getConf("additional-repository"));
        try {
            this.additionalRepository.reload();
        } catch (DataRepositoryException drex) {
            throw new DataLoaderRTException(drex);
        }
        // A single record is reused for every input record, so each call to buildAddional
        // overwrites the previous values.
        this.additionalRepositoryRec = this.additionalRepository.newRecord();

    }

    /**
     * This method should be overriden to return the record used for storing into the Additional Repository
     *
     * @param inputRec the original input record
     * @return Record with parameters for storing into additional repository
     */
    protected Record buildAddional(Record inputRec) {
        this.additionalRepositoryRec.setStringValue(this.dbFieldSBLView, inputRec.getStringValue(this.fieldSBLView));
        // The view ID is always set to -1 here; the repository is left to supply any real ID.
        this.additionalRepositoryRec.setLongValue(this.dbFieldSBLViewID, -1L);

        return this.additionalRepositoryRec;
    }

    /**
     * This method should be overriden to enable storing in additional repository
     *
     * @param record             the original record that may be modified to contain some of the info from the additional params
     * @param additionalRecord   The additional record that has all additional parameters
     * @throws StepException if the additional record cannot be stored
     */
    protected void storeAdditional(Record record, Record additionalRecord) throws StepException {
        // An empty view is not stored, so URLs without a Siebel view add no row to the additional
        // repository.
        if (additionalRecord.getStringValue(this.dbFieldSBLView).equals(""))
            return;

        // The URL ID must already be set in fieldPointer before this is called.
        additionalRecord.setLongValue(this.dbFieldSBLURLID, record.getLongValue(this.fieldPointer));
        try {
            this.additionalRepository.insert(additionalRecord);
        } catch (DataRepositoryException drex) {
            throw new StepException(drex);
        }
    }

    /**
     * This method should be overriden to set the field value into the additional column in the incoming data
     *
     * @param record           the original record
     * @param additionalRecord The additional record that has all additional parameters
     */
    protected void setAdditionalFieldValue(Record record, Record additionalRecord) {
        // The hash is stored as text; an empty view gives the hash of the empty string.
        record.setStringValue(this.fieldAdditional, String.valueOf(additionalRecord.getStringValue(this.dbFieldSBLView).hashCode()));
    }


}
