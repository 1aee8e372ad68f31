/*
 * Load step that rejects a record when any of its fields fails its own validate check, optionally
 * only on retry attempts. The first failing field is logged with its name and value, and checking
 * stops there.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.DataField;
import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Logger;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class FieldsValidationStep implements LoadStep {
    private final static String FAIL_FIELD_VALIDATION_MSG = "5500514";

    private FileTypeConfiguration typeConf = null;
    /**
     * Read from the only-on-failure child of params; defaults to false.
     */
    private boolean onlyOnFailure = false;

    public void construct(Element params, FileTypeConfiguration typeConf, Logger log) {
        this.typeConf = typeConf;
        if (params != null)
            onlyOnFailure = XMLUtils.getChildTextBoolean(params, "only-on-failure", Boolean.FALSE);
    }

    public List columnList() {
        return null;
    }

    public boolean execute(ProductDirectLoader loader, LoadRequestContext loadContext, DataRecord record, Logger log) {
        if (onlyOnFailure) {
            // With the flag set, the context must hold an Integer under failure-retry. A value of
            // 0 or less skips validation and passes the record.
            Integer failure = (Integer) loadContext.get("failure-retry");
            if (failure.intValue() < 1)
                return true;
        }

        Iterator i = record.values().iterator();
        while (i.hasNext()) {
            DataField field = (DataField) i.next();
            // Fields are checked in the order the record's values are iterated.
            if (!field.validate(log)) {
                log.config(FAIL_FIELD_VALIDATION_MSG, null, new Object[] { field.name(), field.stringValue() });
                return false;
            }
        }

        return true;
    }
}
