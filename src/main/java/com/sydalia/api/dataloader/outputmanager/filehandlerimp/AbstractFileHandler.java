/*
 * Base for handlers that write records to one output file at a time. init reads the directory,
 * field order, header flag, parser manager and file name builder. The first record fixes the file
 * name, and subclasses open, write and close the actual writer through the three abstract hooks.
 * signFile closes the writer and drops the sign marker next to the data file, then forgets the
 * file so the next record starts a new one. The copy constructor lets createNew produce per-use
 * handlers that share configuration but not file state.
 */
package com.sydalia.api.dataloader.outputmanager.filehandlerimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.FileHandler;
import com.sydalia.api.dataloader.outputmanager.FileNameBuilder;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.dataloader.outputmanager.outputparser.OutputParserManager;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.fileutilimp.FileCleanupUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFileHandler implements FileHandler {

    protected File outputFile;
    protected String outputDirectory;
    /**
     * Age threshold in milliseconds passed to cleanup. The default 1000*60*60*24 is 86,400,000 ms,
     * one day.
     */
    protected long leftedFileReadyForDeletePeriod;
    /**
     * recOrder holds field names for parser lookup and columnNames holds header titles. Both come
     * from the same config entries, so index i refers to the same field in each.
     */
    protected String recOrder[];
    protected String columnNames[];
    protected boolean includeHeader;
    protected FileNameBuilder fileNameBuilder;
    protected OutputParserManager parserManager;

    protected AbstractFileHandler() {}
    
    /**
     * Copies configuration only. outputFile is left null, so the copy starts with no open file.
     * The arrays, builder and parser manager are shared by reference, not duplicated.
     */
    protected AbstractFileHandler(AbstractFileHandler handler) {
        outputDirectory = handler.outputDirectory;
        recOrder = handler.recOrder;
        columnNames = handler.columnNames;
        includeHeader = handler.includeHeader;
        fileNameBuilder = handler.fileNameBuilder;
        parserManager = handler.parserManager;
        leftedFileReadyForDeletePeriod = handler.leftedFileReadyForDeletePeriod;
    }

    public void init(Conf conf) throws Exception {

        this.outputDirectory = conf.getString("output-directory");
        this.leftedFileReadyForDeletePeriod = conf.getLong("lefted-files-delete-period", 1000*60*60*24);
        this.parserManager = (OutputParserManager)InstanceFactory.newInstance(conf.getConf("parser"));
        this.fileNameBuilder = (FileNameBuilder)InstanceFactory.newInstance(conf.getConf("file-name-builder"));
        this.includeHeader = conf.getBoolean("record-name-in-title", true);

        // For each configured field, "name" goes to recOrder and "print-name" goes to columnNames
        // at the same index. With no entries, both arrays have length zero.
        List<Conf> confList = conf.getConf("fields-order").getConfsList("field");
        this.recOrder = new String[confList.size()];
        this.columnNames = new String[confList.size()];
        Conf fieldConf = null;
        for(int i = 0, listSize = confList.size(); i < listSize; i++) {
            fieldConf = confList.get(i);
            this.columnNames[i] = confList.get(i).getString("print-name");
            this.recOrder[i] = fieldConf.getString("name");
        }
    }

    /**
     * Opens the writer and then writes the header when enabled. If either step fails, the writer
     * is closed, any close error is dropped, and the original IOException is rethrown wrapped.
     */
    protected void openFile() throws OutputterException {
        try {
            openWriter();
            if (includeHeader)
                writeHeader();
        } catch (IOException ioex) {
            try {
                closeWriter();
            } catch (IOException ioe) {}
            throw new OutputterException(ioex);
        }
    }

    /**
     * The writer is closed first so all data is on disk before the sign file appears. With no
     * current file it stops after closing.
     */
    public void signFile() throws OutputterException {
        try {
            closeWriter();
            if (outputFile == null)
                return;
            // The sign file name is derived from the data file's absolute path and created empty.
            File signFile = new File(fileNameBuilder.getSignFileName(outputFile.getAbsolutePath()));
            signFile.createNewFile();
            // Clearing the file makes the next writeRecord pick a new name and open a new file.
            outputFile = null;
        } catch(IOException ioex) {
            throw new OutputterException(ioex);
        }
    }
    
    public void closeFile() throws IOException {
        closeWriter();
    }
    
    /**
     * Closes before deleting, then forgets the file whether or not one existed.
     */
    public void deleteFile() throws IOException {
        closeWriter();
        if (outputFile != null)
            outputFile.delete();
        outputFile = null;
    }
    
    public String getFileName(Record record) {
        return fileNameBuilder.getDataFileName(record);
    }
    
    public void writeRecord(Collection<Record> records) throws OutputterException {
    	for (Iterator<Record> iterator = records.iterator(); iterator.hasNext(); )
    		writeRecord(iterator.next());
    }
    
    /**
     * Every record is written before the writer is closed. outputFile is kept, so a later signFile
     * still creates the sign file for it.
     */
    public void writeRecordAndClose(Collection<Record> records) throws OutputterException {
    	writeRecord(records);
        try {
            closeWriter();
        } catch (IOException ioex) {
        	throw new OutputterException(ioex);
        }
    }

    protected abstract void closeWriter() throws IOException;
    
    protected abstract void openWriter() throws IOException;
    
    protected abstract void writeHeader() throws IOException;

    public void signRecords() throws OutputterException {
        signFile();
    }

    public void deleteRecords() throws IOException {
        deleteFile();
    }
    
    /**
     * Closes the writer only; the file is neither signed nor deleted.
     */
    public void finalizeWriting() throws OutputterException {
        try {
            closeFile();
        } catch(IOException ioex) {
            throw new OutputterException(ioex);
        }
    }

    /**
     * Runs the cleanup twice with the data and signature extensions swapped, using the same
     * directory and age threshold. The argument is not used.
     */
    public void fileCleanUp(Object obj) {
        FileCleanupUtil.deleteLeftedFiles(getOutputDirectory(), fileNameBuilder.getDataFileExt(),
                                        fileNameBuilder.getSignatureFileExt(), leftedFileReadyForDeletePeriod);
        FileCleanupUtil.deleteLeftedFiles(getOutputDirectory(), fileNameBuilder.getSignatureFileExt(),
                fileNameBuilder.getDataFileExt(), leftedFileReadyForDeletePeriod);
    }

    protected String getOutputDirectory() {
        return this.outputDirectory;
    }
}
