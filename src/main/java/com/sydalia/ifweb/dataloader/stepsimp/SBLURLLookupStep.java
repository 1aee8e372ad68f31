package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.StringUtil;

/**
 * This step looks up URL IDs, using the Siebel View taken from the SWEView parameter of the URL as an additional parameter.
 * A non-empty Siebel View is inserted with its URL ID into an additional repository, and the hash code of the view is set
 * as the additional field value of the record.
 */
public class SBLURLLookupStep extends URLLookupStep {

    /**
     * Matching DB fields
     */
    public String dbFieldSBLURLID;
    public String dbFieldSBLView;
    public String dbFieldSBLViewID;
    protected DataRepository additionalRepository = null;
    protected Record additionalRepositoryRec = null;
    static final String SIEBEL_PARAMETER = "SWEView=";

    public void init(Conf conf) {
        super.init(conf);
        // Same loading rule as the other Siebel step: a repository failure at init is rethrown as
        // a runtime exception.
        this.additionalRepository = (DataRepository) InstanceFactory.newInstance(conf.getConf("additional-repository"));
        try {
            this.additionalRepository.reload();
        } catch (DataRepositoryException drex) {
            throw new DataLoaderRTException(drex);
        }
        this.additionalRepositoryRec = this.additionalRepository.newRecord();

    }

    /**
     * This method should be overriden to return the record used for storing into the Additional Repository
     *
     * @param inputRec the original input record
     * @return Record with parameters for storing into additional repository
     */
    protected Record buildAddional(Record inputRec) {
        String url = inputRec.getStringValue(this.fieldURL);
        int index1, index2;
        String view = "";
        // The view is the text after "SWEView=" up to the next parameter separator, or to the end
        // of the URL if none follows. Example: "a?SWEView=Home&x=1" with separator "&" gives
        // "Home".
        if ((index1 = url.indexOf(this.SIEBEL_PARAMETER)) > -1) {
            index1 += this.SIEBEL_PARAMETER.length();
            // Strictly greater than index1, so a separator right after "=" makes the view run to
            // the end of the URL instead of being empty.
            if ((index2 = url.indexOf(inputRec.getStringValue(this.FieldParmSeparator), index1)) > index1)
                view = url.substring(index1, index2);
            else
                view = url.substring(index1);
            // The extracted view is web-escaped before it is stored and hashed.
            view = StringUtil.encodeWebEscape(view);
        }
        this.additionalRepositoryRec.setStringValue(this.dbFieldSBLView, view);
        // Unlike the simple Siebel step, the view ID is set to 0 here.
        this.additionalRepositoryRec.setLongValue(this.dbFieldSBLViewID, 0L);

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
        // An empty view, meaning no SWEView parameter, is not stored.
        if (additionalRecord.getStringValue(this.dbFieldSBLView).equals(""))
            return;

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
        record.setStringValue(this.fieldAdditional, String.valueOf(additionalRecord.getStringValue(this.dbFieldSBLView).hashCode()));
    }


}
