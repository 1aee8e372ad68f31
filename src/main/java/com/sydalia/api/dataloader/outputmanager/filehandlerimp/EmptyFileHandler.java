/*
 * A file handler that does nothing: it writes, signs, deletes and cleans up nothing. getFileName
 * returns an empty string, and createNew returns another such handler. It fits anywhere a
 * FileHandler is needed but no output should be produced.
 */
package com.sydalia.api.dataloader.outputmanager.filehandlerimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.FileHandler;
import com.sydalia.api.dataloader.outputmanager.OutputHandler;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.io.IOException;
import java.util.Collection;

public class EmptyFileHandler implements FileHandler {

    public EmptyFileHandler () {
    }
    
    protected EmptyFileHandler (EmptyFileHandler handler) {
    }
    
    public void init(Conf conf) throws Exception {
    }

    public OutputHandler createNew() {
        return new EmptyFileHandler(this);
    }

    public void writeRecord(Collection<Record> records) throws OutputterException {
    }
        
    public void writeRecordAndClose(Collection<Record> records) throws OutputterException {
    }
    
    public void writeRecord(Record record) throws OutputterException {
    }
    
    public void closeFile() throws IOException {
    }
    
    public void signFile() throws OutputterException {
    }
    
    public void deleteFile() throws IOException {
    }
    
    /**
     * Delegates to signFile, which is empty, so no sign file is ever made.
     */
    public void signRecords() throws OutputterException {
        signFile();
    }

    public void deleteRecords() throws IOException {
        deleteFile();
    }
    
    /**
     * Returns an empty name for any record, null included.
     */
    public String getFileName(Record record) {
        return "";
    }
    
    public void fileCleanUp(Object obj) {
        
    }
    
    public void finalizeWriting() {
        
    }
}
