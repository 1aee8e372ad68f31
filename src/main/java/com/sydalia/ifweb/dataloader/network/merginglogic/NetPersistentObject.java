/*
 * Extends the persisted state with two more records, a network record and a URL record, each held
 * by reference through a plain getter and setter pair.
 */
package com.sydalia.ifweb.dataloader.network.merginglogic;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.PersistentObject;

public class NetPersistentObject extends PersistentObject {

    /**
     * Both stay null until their setters run.
     */
    private Record netRecord=null;
    private Record urlRecord=null;



    public Record getURLRecord() {
        return urlRecord;
    }

    public Record getNetRecord() {
        return netRecord;
    }
    
    public void setURLRecord(Record urlRecord) {
        this.urlRecord = urlRecord;
    }

    public void setNetRecord(Record netRecord) {
        this.netRecord = netRecord;
    }

}
