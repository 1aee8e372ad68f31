/*
 * Reads fixed-layout binary records from a file. Each row holds columns whose types (a 32-bit
 * big-endian int or a fixed-width, zero-padded string) and string widths come from the arrays
 * given to the constructor, and getNextRow turns one row into a list of strings. Callers set a
 * byte buffer, open the file, call isEOF before each getNextRow, and then close the file.
 * deleteFile refuses an open file, and the comparator orders instances by path.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.oracle.shared.PssOracleFpLoggers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

final class BinDataFile
{
    /**
     * Type codes that the data types array passed to the constructor uses for each column.
     */
    public static final int DATA_TYPE_INT32 = 0;
    public static final int DATA_TYPE_STR = 1;
    private static final int BUFFER_SIZE = 100000;
    /**
     * The column names are always these 17, whatever the types array holds; getNextRow looks them
     * up by column index, so a types array with more than 17 entries throws
     * IndexOutOfBoundsException.
     */
    private static final String [] binDataFileColNamesArray =
        {"rwreqs","reads","writes","rwhits","rhits","whits","rblocks","wblocks","defrd_writes",
                       "seq_read_reqs","rmisses","num_fptrcks","num_fptrcks_used","time_interval","dir_type","name","symm_id"};
    private final File binDataFile;
    private final int [] binDataFileDataTypesArray;
    private final int [] binDataFileDataMaxLenArray;
    private final ArrayList binDataFileColNamesList;
    /**
     * getNextRow clears and returns this same list on every call, so callers must copy a row
     * before reading the next one.
     */
    private final ArrayList rowDataList = new ArrayList();
    private FileInputStream fileInputStream = null;
    private DataInputStream dataInputStream = null;
    private boolean fileIsOpen = false;
    private byte [] byteBuffer = null;
    /**
     * Incremented before each read, so a read that fails is still counted.
     */
    private int rowsCount = 0;

    /**
     * Compares full paths as strings, so "file10" sorts before "file9".
     */
    private static class BinDataFileNameComparator implements Comparator
    {
        private final boolean sortDecsendingOrder;

        public BinDataFileNameComparator (boolean sortDecsendingOrder)
        {
            this.sortDecsendingOrder = sortDecsendingOrder;
        }

        /**
         * Both arguments must be BinDataFile instances, or the cast throws ClassCastException.
         */
        public int compare(Object f1,Object f2)
        {
            BinDataFile file1 = (BinDataFile)f1;
            BinDataFile file2 = (BinDataFile)f2;
            if (sortDecsendingOrder) {
                return file2.getFullFileName().compareTo(file1.getFullFileName());
            }
            else {
                return file1.getFullFileName().compareTo(file2.getFullFileName());
            }
        }

    }

    public static Comparator getFileNameComparator(boolean sortDecsendingOrder)
    {
        return new BinDataFileNameComparator(sortDecsendingOrder);
    }


    public BinDataFile (File binDataFile,int [] binDataFileDataTypesArray,
                        int [] binDataFileDataMaxLenArray)
    {
        this.binDataFile = binDataFile;
        this.binDataFileDataTypesArray = binDataFileDataTypesArray;
        this.binDataFileDataMaxLenArray = binDataFileDataMaxLenArray;
        binDataFileColNamesList = new ArrayList(Arrays.asList(binDataFileColNamesArray));
    }

    public int getRowsCount()
    {
        return rowsCount;
    }

    public ArrayList getColumnsNames()
    {
        return binDataFileColNamesList;
    }

    public String toString()
    {
        return new StringBuilder().append("{ binDataFile=").append(binDataFile).append(",").
            append("fileIsOpen=").append(fileIsOpen).append(" }").toString();
    }

    public String getFullFileName()
    {
        return binDataFile.getPath();
    }

    /**
     * End of file means available() returns 0, that is, no bytes are left to read without
     * blocking.
     */
    public boolean isEOF()
    {
        if (!fileIsOpen) {
            throw new PssInspectRunTimeException ("BinDataFile:isEOF - File was not " +
                    "opened succesfully, " + getFullFileName());
        }
        if (dataInputStream != null) {
            int avail;
            try {
                avail = dataInputStream.available();
            }
            catch (IOException ioe) {
                throw new PssInspectRunTimeException("BinDataFile:isEOF - Cannot execute available() for "
                        + getFullFileName(),ioe);
            }
            PssOracleFpLoggers.symmLoadLogger.finer("avail=" + avail);
            return (avail == 0);
        }
        else {
            throw new PssInspectRunTimeException ("BinDataFile:isEOF - File was not " +
                    "opened succesfully, " + getFullFileName());
        }
    }

    public boolean fileExists()
    {
        PssOracleFpLoggers.symmLoadLogger.finer("Testing binDataFile=" + getFullFileName());
        return binDataFile.exists();
    }

    public void setByteBuffer(byte [] newBuffer)
    {
        byteBuffer = newBuffer;
    }

    public void openFile ()
    {
        PssOracleFpLoggers.symmLoadLogger.finer("Trying to open binDataFile=" + getFullFileName());
        // The buffer must be set before opening, and it must be at least as long as the widest
        // string column.
        if (byteBuffer == null) {
            throw new PssInspectRunTimeException ("BinDataFile:openFile - no byteBuffer was set, " +
                    "file name is " + getFullFileName());
        }
        if (! binDataFile.exists()) {
            throw new PssInspectRunTimeException ("BinDataFile:openFile - File " +
            getFullFileName() + " does not exists!");
        }
        try {
            fileInputStream = new FileInputStream(binDataFile);
        }
        catch (IOException ioe) {
            throw new PssInspectRunTimeException("BinDataFile:openFile - Cannot open File Object for " +
                    getFullFileName(),ioe);
        }
        // Wraps the file stream in a 100000-byte buffer so that small int and string reads do not
        // each reach the file.
        dataInputStream = new DataInputStream(new BufferedInputStream(fileInputStream,BUFFER_SIZE));
        fileIsOpen = true;
    }

    public void closeFile()
    {
        // A second close throws, because fileIsOpen is already false.
        if (!fileIsOpen) {
            throw new PssInspectRunTimeException ("BinDataFile:closeFile - File was not " +
                    "opened succesfully, " + getFullFileName());
        }
        // fileIsOpen is cleared only if both closes succeed.
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            }
            catch (IOException ioe) {
                throw new PssInspectRunTimeException("BinDataFile:closeFile - Cannot close dataInputStream Object, " +
                        getFullFileName(),ioe);
            }
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            }
            catch (IOException ioe) {
                throw new PssInspectRunTimeException("BinDataFile:closeFile - Cannot close fileInputStream Object, " +
                        getFullFileName(),ioe);
            }
        }
        PssOracleFpLoggers.symmLoadLogger.finer("Closing binDataFile, " + getFullFileName());
        fileIsOpen = false;
    }

    public void deleteFile()
    {
        if (fileIsOpen) {
            throw new PssInspectRunTimeException ("BinDataFile:deleteFile - File is open, " +
                    "cannot delete it!, " + getFullFileName());
        }
        PssOracleFpLoggers.symmLoadLogger.finer("Deleting binDataFile, " + getFullFileName());
        // File.delete reports failure by returning false, which is turned into an exception.
        if (!binDataFile.delete()) {
            throw new PssInspectRunTimeException ("BinDataFile:deleteFile - Unable to delete file " + getFullFileName());
        }
    }

    public ArrayList getNextRow ()
    {
        rowDataList.clear();
        rowsCount++;
        PssOracleFpLoggers.symmLoadLogger.finer("Reading row number " + rowsCount);
        //
        // no need to check isEOF since isEOF has to be called first
        //
        if (!fileIsOpen) {
            throw new PssInspectRunTimeException ("BinDataFile:getNextRow - File was not " +
                    "opened succesfully, " + getFullFileName());
        }
        // Columns are read in the order of the types array; each INT32 uses 4 bytes and each STR
        // uses exactly its maximum width.
        for (int i=0;i < binDataFileDataTypesArray.length; i++) {
            String colValue;
            try {
                switch (binDataFileDataTypesArray[i]) {
                    case DATA_TYPE_INT32:
                        int colIntValue = dataInputStream.readInt();
                        colValue = Integer.toString(colIntValue);
                        break;
                    case DATA_TYPE_STR:
                        // If the file ends partway through a column, readFully throws
                        // EOFException, which the IOException handler catches; a width larger than
                        // byteBuffer throws IndexOutOfBoundsException instead, which that handler
                        // does not catch.
                        dataInputStream.readFully(byteBuffer,0,binDataFileDataMaxLenArray[i]);
                        // strip trailing zero padding
                        int colSize = binDataFileDataMaxLenArray[i] - 1;
                        while (colSize > 0 && byteBuffer[colSize] == 0) colSize--;
                        // A field that is all zeros is
                        // reported as "N/A".
                        if (colSize > 0 || (colSize == 0 && byteBuffer[0] != 0)) {
                            // For a width of 8 with bytes "abc" followed by five zeros, colSize
                            // goes down from 7 to 2 and the value is "abc". An all-zero field, or
                            // a width of 0, ends with nothing kept and gives "N/A". Zeros before
                            // the last non-zero byte are kept.
                            try {
                                colValue = new String(byteBuffer,0,colSize+1,PssLanguageEncoding.getDefualtEncoding("oracle"));
                            }
                            catch (UnsupportedEncodingException uee) {
                               throw new PssInspectRunTimeException("BinDataFile:getNextRow - Illegal encoding, encoding =" +
                                       PssLanguageEncoding.getDefualtEncoding("oracle"),uee);
                            }
                        }
                        else {
                            colValue = "N/A";
                        }
                        break;
                    // An unknown type code is not an IOException, so the file stays open for the
                    // caller to close.
                    default:
                        throw new PssInspectRunTimeException("BinDataFile:getNextRow - unsupported data type " +
                            binDataFileDataTypesArray[i]);
                        }
                }

                catch (IOException ioe) {
                    // The file is closed before the error is thrown, so a later closeFile by the
                    // caller would throw.
                    closeFile();
                    throw new PssInspectRunTimeException ("BinDataFile:getNextRow - I/O error reading coumns",ioe);
                }
            PssOracleFpLoggers.symmLoadLogger.finer ("Column " + binDataFileColNamesList.get(i)
                    + " set to value " + colValue);
            rowDataList.add(colValue);
        }
        PssOracleFpLoggers.symmLoadLogger.finer("rowDataList=%s",new Object[]{rowDataList});
        return rowDataList;
    }


}
