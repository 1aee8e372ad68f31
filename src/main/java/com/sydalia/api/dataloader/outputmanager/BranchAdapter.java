/*
 * Provides a Branch that does nothing: it stores no records, counts zero and returns a null
 * collection, is never persistent, and its serialization hooks write and read nothing. Because
 * calcCommit is empty, only forceCommit can make it ready to commit, and createNew returns a fresh
 * adapter for each key a manager adds.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

/**
 * Adapter of branch class
 */
public class BranchAdapter extends AbstractBranch {
    
    @Override
    public void init(Conf conf) {
    }
    
    @Override
	public Branch createNew() {
        return new BranchAdapter();
    }
    
    @Override
    public boolean isPersistent() {
    	return false;
    }
    
    @Override
    public void setPersistent(Object obj) {
    }
    
    @Override
    protected void writeObject0(ObjectOutputStream out) throws IOException {
    }
    
    @Override
    protected void readObject0(ObjectInputStream in) throws IOException, ClassNotFoundException {
    }
    
    public Record getRecord(Record record) {
        return null;
    }
    
    @Override
    public Collection<Record> getAllRecords() {
        // Returns null rather than an empty collection, so a caller iterating the result must
        // check for null first.
        return null;
    }
    
    @Override
    public void addRecord(Record record) {
    }
    
    @Override
    public void addRecord(Record inputRec, Record outputRec) {
    }
    
    @Override
    public int getRecordCount() {
        return 0;
    }
    
    @Override
    public void calcCommit(Object obj) {
    }
    
    @Override
	public void doPrepare() throws TopicException {
	}
}
