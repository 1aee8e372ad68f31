package com.sydalia.ifweb.dataloader.outputmanager.filehandlerimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.OutputHandler;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.dataloader.outputmanager.filehandlerimp.LBGzipFileHandler;
import com.sydalia.api.dataloader.outputmanager.outputparser.OutputParserInterface;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Responsible for writing the fetched records as AS-is to gzip files in Load Balancer Directory specified 
 * in the configuration.It first gets the headers from the records and then all values and writes them to the loadBalancerDir as per the filename
 * This class extends from LBGzipFileHandler and overrides its 2 functions in order to remove the field WWSC_BIT_VECTOR from the insert
 * statement if the table does not end with _T
 *
 */
public class DynamicLBGzipFileHandler extends LBGzipFileHandler {

    /**
     * Only tables whose name ends in "_T" keep this column; for every other table it is dropped
     * from both names and values.
     */
    private static final String FIELD_FOR_REMOVAL = "WWSC_BIT_VECTOR";
    private static final String TIMESLICE_TABLE_POSTFIX = "_T";

    public DynamicLBGzipFileHandler() {
    }

    protected DynamicLBGzipFileHandler(DynamicLBGzipFileHandler handler) {
        super(handler);
    }

    public void init(Conf conf) throws Exception {
        super.init(conf);
    }

    public OutputHandler createNew() {
        return new DynamicLBGzipFileHandler(this);
    }

    /**
     * Override the getListRecordValues methods, for cases where the table doesn't end with "_T"
     * For such cases, we don't use the configuration of the fields to export, but remove
     * the special fields from the insert statement
     * @param record
     * @return List of values of the record
     * @throws OutputterException
     */
    protected List getListRecordValues(Record record) throws OutputterException {
        int currIndex = 0;
        // recordValues is reused across calls, so it is cleared before each record is filled.
        recordValues.clear();

        // currIndex counts only kept fields, so values stay packed and line up with the names from
        // getListRecordNames.
        for (int i = 0; i < recOrder.length; i++) {
            // True for every "_T" table, and for any other table only when the field is not
            // WWSC_BIT_VECTOR.
            if (exportTableName.endsWith(TIMESLICE_TABLE_POSTFIX)
                    || (!exportTableName.endsWith(TIMESLICE_TABLE_POSTFIX) && !recOrder[i].equals(FIELD_FOR_REMOVAL))) {
                OutputParserInterface opi = parserManager.getParser(recOrder[i]);
                recordValues.add(currIndex, opi.parse(record));
                currIndex++;
            }
        }

        return recordValues;

    }

    /**
     * Override the getListRecordNames methods, for cases where the table doesn't end with "_T"
     * For such cases, we don't use the configuration of the fields to export, but remove
     * the special fields from the insert statement
     *  
     * @return  return a list of the column names
     */
    protected List getListRecordNames() {
        ArrayList recordNamesList = new ArrayList();

        // Must apply the same rule as getListRecordValues, or column names and values would not
        // match.
        for (int i = 0; i < columnNames.length; i++) {
            if (exportTableName.endsWith(TIMESLICE_TABLE_POSTFIX)
                    || (!exportTableName.endsWith(TIMESLICE_TABLE_POSTFIX) && !columnNames[i].equals(FIELD_FOR_REMOVAL))) {
                recordNamesList.add(columnNames[i]);
            }
        }

        return recordNamesList;
    }

}
