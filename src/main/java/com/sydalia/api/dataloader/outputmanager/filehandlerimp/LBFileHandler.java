/*
 * Writes records through a LoadBuilder, opened on the output file, instead of as text. The header
 * step registers one rowset with the export table name, the column titles and the configured
 * commit and duplicate flags. Each record is then added as a row of parsed values in field order.
 * The file is named from the first record and opened lazily, as in the base class.
 */
package com.sydalia.api.dataloader.outputmanager.filehandlerimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.OutputHandler;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.dataloader.outputmanager.outputparser.OutputParserInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.loader.LoadBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LBFileHandler extends AbstractFileHandler {

    /**
     * A null builder means nothing is open; writeRecord opens one when it finds null.
     */
    LoadBuilder loadBuilder = null;
    protected boolean singleCommit;
    protected boolean ignoreDups;
    protected String exportTableName;
    /**
     * Reused buffer for one row's values, cleared on every record.
     */
    protected ArrayList<String> recordValues;

    public LBFileHandler() {
        super();
    }

    protected LBFileHandler (LBFileHandler handler) {
        super(handler);
        this.singleCommit = handler.singleCommit;
        this.ignoreDups = handler.ignoreDups;
        this.exportTableName = handler.exportTableName;
        // Each copy gets its own buffer, so handlers made by createNew never share row values.
        this.recordValues = new ArrayList<String> (this.recOrder.length);
    }
    
    public void init(Conf conf) throws Exception {
        super.init(conf);
        this.exportTableName = conf.getString("export-table-name");
        Conf lbConf = conf.getConf("load-builder-outputer-conf");
        // Both flags come from a nested "load-builder-outputer-conf" section. They default to
        // single commit on and duplicate skipping off.
        this.singleCommit = lbConf.getBoolean("single-commit", true);
        this.ignoreDups = lbConf.getBoolean("ignore-duplicates", false);
        this.recordValues = new ArrayList<String> (this.recOrder.length);
    }

    public OutputHandler createNew() {
        return new LBFileHandler(this);
    }

    protected void writeHeader() throws IOException {
        // The last argument is the sign file name built from the data file's name alone, not its
        // full path.
        this.loadBuilder.addRowset(exportTableName, getListRecordNames(),
                                       false, false, 
                                       this.singleCommit, this.ignoreDups,
                                       false, false, false,
                                       this.fileNameBuilder.getSignFileName(this.outputFile.getName()));
    }

    public void writeRecord(Record record) throws OutputterException {
        if (outputFile == null) 
            outputFile = new File(getOutputDirectory() 
                                    + File.separator 
                                    + getFileName(record));
        // openFile both creates the builder and, when the header is enabled, registers the rowset
        // before the first row.
        if (loadBuilder == null)                                    
            openFile();
        try {
            loadBuilder.addRowToRowset(getListRecordValues(record));
        } catch (Exception ioex) {
            throw new OutputterException(ioex);
        }
    }
    
    protected void openWriter() throws IOException{
        // The stream opens in append mode, so reopening the same file adds to it.
        this.loadBuilder = new LoadBuilder(new FileOutputStream(this.outputFile, true), false);
    }
    
    /**
     * Flushes and closes the builder, then clears it so the next record reopens. Unlike the text
     * handlers, errors here are passed on to the caller.
     */
    public void closeWriter() throws IOException {
        if (loadBuilder != null) {
            loadBuilder.flushStream();
            loadBuilder.closeHandler();
            loadBuilder = null;
        }
    }
    
    /**
     * Fills the shared buffer with one parsed value per field in recOrder order. It returns a
     * separate copy, so the next call's clear does not change a list already handed to the
     * builder.
     */
    protected List<Object> getListRecordValues(Record record) throws OutputterException {
        this.recordValues.clear();
        for (int i = 0; i < this.recOrder.length; i++) {
            OutputParserInterface opi = this.parserManager.getParser(this.recOrder[i]);
            this.recordValues.add(i, opi.parse(record));
        }
        return new LinkedList<Object>(this.recordValues);
    }
    
    /**
     * Returns a new modifiable list of the column titles.
     */
    protected List<Object> getListRecordNames() {
        return new LinkedList<Object>(Arrays.asList(this.columnNames));
    }
}
