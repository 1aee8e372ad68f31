/*
 * Writes the line-per-field text of its parent through a RandomAccessWriter that starts at a
 * stored offset. The writer's current position can be saved as inner status and restored, and the
 * restored offset applies when the writer next opens.
 */
package com.sydalia.api.dataloader.outputmanager.filehandlerimp;

import com.sydalia.api.dataloader.outputmanager.OutputHandler;
import com.sydalia.api.dataloader.outputmanager.TransFileHandler;
import com.sydalia.api.sharedutil.utilities.RandomAccessWriter;

import java.io.IOException;

public class TransLinedFileHandler extends LinedFileHandler implements
        TransFileHandler {
    /**
     * Start offset for the next writer; zero unless set through setInnerStatus or inherited by a
     * copy.
     */
    protected long startPointer = 0;

    public TransLinedFileHandler() {
        super();
    }

    protected TransLinedFileHandler(TransLinedFileHandler handler) {
        super(handler);
        this.startPointer = handler.startPointer;
    }

    public OutputHandler createNew() {
        return new TransLinedFileHandler(this);
    }

    /**
     * Uses the stored offset and encoding instead of opening in append mode.
     */
    protected void openWriter() throws IOException {
        this.writer = new RandomAccessWriter(this.outputFile, this.startPointer, this.outputEncoding);
    }

    protected void setPointer(long pointer) {
        this.startPointer = pointer;
    }

    /**
     * Returns 0 when no writer is open, so status read after a close is always zero.
     */
    protected long getPointer() {
        long pointer = this.writer == null ? 0 : ((RandomAccessWriter) this.writer)
                .getPointer();
        return pointer;
    }

    /**
     * The result is the object setInnerStatus expects back; any other type fails its cast.
     */
    public Object getInnerStatus() {
        return new Long(getPointer());
    }

    public void setInnerStatus(Object status) {
        // The offset is restored at its full long width.
        setPointer(((Long) status).longValue());
    }

}
