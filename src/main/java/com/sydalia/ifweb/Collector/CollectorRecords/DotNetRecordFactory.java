/*
 * Turns one raw character array into a DotNetCollectorRecord. The first two characters choose the
 * type (SL, DN or -1). The configured separator follows them, and the rest is cut at that
 * separator into instance name, instance id and data. Each piece goes to the record's setField by
 * field number 1, 2 and 3, and failures are logged at fine level.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.collector.records.AbstractRecordFactory;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;

public class DotNetRecordFactory extends AbstractRecordFactory
{
    private String sFieldSeparator;

    public DotNetRecordFactory(String sFieldSeparator, AppLogger logger)
    {
        super(-1, logger);

        this.sFieldSeparator = sFieldSeparator;
    }

    public AbstractCollectorRecord createRecord(char[] cArrRecord, long nRecLength, String sVersion)
    {
        AbstractCollectorRecord rec = new DotNetCollectorRecord(sVersion, getRecordType(cArrRecord));
        try {
            int fieldNo = 1;

            // Field 1 starts after the two type characters and one separator. For example, with
            // "|" in "DN|web1|42|payload" it starts at index 3.
            int ix1 = 2 + sFieldSeparator.length();

            // ix2 marks where the current field ends, and ix2 - ix1 is its length. With the
            // separator at 7, the name spans 3 to 6, "web1".
            int ix2 = E2EUtils.indexOf(cArrRecord, ix1, sFieldSeparator);
            rec.setField(fieldNo++, cArrRecord, ix1, ix2 - ix1, null);

            // Skips the separator. In the example ix1 becomes 8 and the id spans to the separator
            // at 10, "42".
            ix1 = ix2 + sFieldSeparator.length();
            ix2 = E2EUtils.indexOf(cArrRecord, ix1, sFieldSeparator);
            rec.setField(fieldNo++, cArrRecord, ix1, ix2 - ix1, null);

            ix1 = ix2 + sFieldSeparator.length();
            // The last field has no trailing separator and runs to nRecLength. For example, 18 -
            // 11 = 7 characters gives "payload".
            rec.setField(fieldNo++, cArrRecord, ix1, (int)nRecLength - ix1, null);
        }
        catch (Exception ex) {
            // Writes the raw text, its length and the exception only when fine-level debugging is
            // on.
            if (logger.isDebugLevelFine()) {
                logger.fine(new StringBuilder().append("failed to create record from string '").append(String.valueOf(cArrRecord)).append("' ").append("(length = ").append(nRecLength).append(")").toString());
                logger.fine(ex);
                return null;
            }

        }

        return rec;
    }

    /**
     * Reads cArrRecord[0] and [1], so the array needs at least two elements.
     */
    private int getRecordType(char[] cArrRecord) {
        if (isSmartlinkRecord(cArrRecord)) {
            return 10;
        }
        if (isDotNetRecord(cArrRecord)) {
            return 11;
        }
        return -1;
    }

    private boolean isSmartlinkRecord(char[] cArrRecord) {
        return (cArrRecord[0] == 'S') && (cArrRecord[1] == 'L');
    }

    private boolean isDotNetRecord(char[] cArrRecord) {
        return (cArrRecord[0] == 'D') && (cArrRecord[1] == 'N');
    }

    public String getPrintableRecStr(String sRec)
    {
        return sRec;
    }

    public String getPrintableRecStr(char[] cArr, long len)
    {
        // Only the first len characters are used, and len must not exceed the array length.
        return getPrintableRecStr(new String(cArr, 0, (int)len));
    }

    public AbstractRecordFactory clone()
    {
        // Builds a new factory from the same separator and logger.
        return new DotNetRecordFactory(sFieldSeparator, logger);
    }
}
