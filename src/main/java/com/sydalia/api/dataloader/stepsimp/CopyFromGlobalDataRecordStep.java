/*
 * Function step whose input record is the global data record from GlobalDataManager instead of the
 * incoming record. If that record cannot be obtained, the ApiException is swallowed and null is
 * returned as the input.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.inputmanagement.GlobalDataManager;
import com.sydalia.api.sharedutil.utilities.ApiException;

public class CopyFromGlobalDataRecordStep extends FunctionStep {

    protected Record getInputRecord(Record record) {
        try {
            return GlobalDataManager.getGlobalData();
        } catch (ApiException exception) {
            return null;
        }
    }

}
