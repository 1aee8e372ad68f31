/*
 * Holds one record together with the branch, branch manager and output handler manager that go
 * with it, as plain mutable fields. Nothing is checked or defaulted, so every field is null until
 * its setter runs, and getters return the held references as they are.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;

public class PersistentObject {
    private Record      m_record;
    private Branch      m_sb;
    private BranchManager m_sbm;
    private OutputHandlerManagerInterface m_outputHandlerMgr;

    public Record getRecord() {
        return m_record;
    }
    
    public Branch getBranch() {
        return m_sb;
    }

    public BranchManager getBranchManager() {
        return m_sbm;
    }

    public void setRecord(Record record) {
        m_record = record;
    }
    
    public void setBranch(Branch sb) {
        m_sb = sb;
    }

    public void setBranchManager(BranchManager sbm) {
        m_sbm = sbm;
    }

    public OutputHandlerManagerInterface getOutputHandlerMgr() {
        return m_outputHandlerMgr;
    }

    public void setOutputHandlerMgr(OutputHandlerManagerInterface outputHandlerMgr) {
        m_outputHandlerMgr = outputHandlerMgr;
    }
    
}
