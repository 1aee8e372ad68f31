/*
 * Writes delimited text, like its parent, but through a RandomAccessWriter that starts at a stored
 * offset instead of appending at the end. The current writer position can be read out as inner
 * status and later given back, and the restored value is used the next time the writer opens.
 */
package com.sydalia.api.dataloader.outputmanager.filehandlerimp;

import com.sydalia.api.dataloader.outputmanager.OutputHandler;
import com.sydalia.api.dataloader.outputmanager.TransFileHandler;
import com.sydalia.api.sharedutil.utilities.RandomAccessWriter;

import java.io.IOException;

public class TransCSVFileHandler extends CSVFileHandler implements
        TransFileHandler {
    /**
     * Offset handed to the writer when it is opened; zero unless restored or copied.
     */
    protected long startPointer = 0;

    public TransCSVFileHandler() { super(); }
    
    protected TransCSVFileHandler(TransCSVFileHandler handler) {
        super(handler);
        // Unlike the file and writer, the offset is carried into the copy.
        this.startPointer = handler.startPointer;
    }

    public OutputHandler createNew() {
        return new TransCSVFileHandler(this);
    }

    protected void openWriter() throws IOException {
        // Replaces the appending writer of the parent with one built from the file, the stored
        // offset and the encoding.
        this.writer = new RandomAccessWriter(this.outputFile, this.startPointer, this.outputEncoding);
    }
    
    /**
     * Affects only the next openWriter; an already open writer keeps its position.
     */
    protected void setPointer(long pointer) {
        this.startPointer = pointer;
    }
    
    protected long getPointer() {
        // Reports 0 whenever no writer is open, including after a sign or close.
        long pointer = this.writer == null ? 0 : ((RandomAccessWriter) this.writer)
                .getPointer();
        return pointer;
    }
    
    /**
     * Boxes the current position as a Long, the only type setInnerStatus accepts.
     */
    public Object getInnerStatus() {
        return new Long (getPointer());
    }
    
    public void setInnerStatus (Object status) {
        // The Long is kept as a long, so offsets beyond the int range survive a round
        // trip.
        setPointer(((Long)status).longValue());
    }

    
    
}
