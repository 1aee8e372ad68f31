package com.sydalia.api.sharedutil.utilities;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;

/**
 * This class allow overwriting of the output stream. Complimentary to the BufferedWriter and other 
 * chacter writers, that does not allow cursor positioning (hence edditing of the file). Positions are 
 * counted from the beginning of the file. Regular Reader and Writer only allow write at the end of the stream.
 */
public class RandomAccessWriter extends Writer {
    /**
     * All reads, writes and seeks go through this one file handle.
     */
    RandomAccessFile randomFile;

    String encoding;
    
    /**
      * Creates a RandomAccessWriter from a given file
      * @param startAt position of the pointer from the beginning of the file
      * @param file file
      * @throws java.io.IOException
      */
    public RandomAccessWriter(File file, long startAt) throws IOException {
        // "rw" creates the file if it is missing and keeps its existing content.
        randomFile = new RandomAccessFile(file, "rw");
        randomFile.seek( startAt );
    }

    /**
      * As above, writing the characters in the given encoding, if any.
      */
    public RandomAccessWriter(File file, long startAt, String encoding) throws IOException {
        this(file, startAt);
        this.encoding = encoding;
    }

	/**
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public void write(char[] cbuf, int off, int len) throws IOException {
    	// Without an encoding, writeBytes keeps only the low byte of each char, so characters
    	// above 0xFF are not written as they are.
    	if (encoding == null || encoding.length() == 0)
    		randomFile.writeBytes( new String( cbuf, off, len ) ); 
    	else
    		randomFile.write( new String( cbuf, off, len ).getBytes( encoding ) );
	}

	/**
	 * @see java.io.Writer#flush()
	 */
	public void flush() throws IOException {
		// Flushing cuts the file at the current pointer. Writing "ab" at position 2 of a 10-byte
		// file and then flushing leaves a 4-byte file.
		randomFile.setLength( randomFile.getFilePointer() );
	}

	/**
	 * @see java.io.Writer#close()
	 */
	public void close() throws IOException {
    	randomFile.close();
	}

   /**
    * Returns the current writing pointer position.
    * @return pointer position
    */
    public long getPointer() {  
       try {
          return randomFile.getFilePointer();
       } catch (IOException ex) {
           // A failed position query reports 0 rather than throwing.
           return 0;
       }
    }
}
