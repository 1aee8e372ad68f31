/*
 * A variant of the LoadBuilder handler that compresses the output with gzip and passes a
 * configured pool name to the builder. Its rowset header takes fewer arguments than the parent's:
 * no duplicate flag and no sign file name.
 */
package com.sydalia.api.dataloader.outputmanager.filehandlerimp;

import com.sydalia.api.dataloader.outputmanager.OutputHandler;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.loader.LoadBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class LBGzipFileHandler extends LBFileHandler{

    /**
     * Read from "pool-name" in init and carried over to copies.
     */
    protected String poolName;

    public LBGzipFileHandler() {
        super();
    }

    protected LBGzipFileHandler(LBGzipFileHandler handler) {
        super(handler);
        this.poolName = handler.poolName;
    }

    protected void openWriter() throws IOException {
        // This stream is not opened in append mode, so reopening an existing file starts it over.
        this.loadBuilder = new LoadBuilder(new GZIPOutputStream(new FileOutputStream(this.outputFile)),
                this.poolName);
    }

    public void init(Conf conf) throws Exception {
        super.init(conf);
        this.poolName = conf.getString("pool-name");
    }

    protected void writeHeader() throws IOException {
        // Duplicate skipping is always passed as false here, whatever "ignore-duplicates" says.
        this.loadBuilder.addRowset(exportTableName, getListRecordNames(), false, false, this.singleCommit, false);
    }

    public OutputHandler createNew() {
        return new LBGzipFileHandler(this);
    }
}
