/*
 * Load step that appends fixed values, read from field elements in its params, to every record.
 * construct must run first. columnList gives the configured column names in the same order that
 * execute appends the values, so names and values line up by position.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class AddConstanFieldsStep implements LoadStep {

    private FileTypeConfiguration typeConf = null;
    private List constantFieldsList = new ArrayList();
    private List constantFieldNameList = new ArrayList();

    public void construct(Element params, FileTypeConfiguration typeConf, Logger log) {
        this.typeConf = typeConf;

        if (params == null)
            return;

        List constFields = params.getChildren("field");
        Iterator i = constFields.iterator();
        while (i.hasNext()) {
            Element field = (Element) i.next();
            String dbName = XMLUtils.getAttribute(field, "name", false, true);
            String value = field.getText();

            if (log.isLoggerLevelEnabled(Level.FINE))
                log.fine("AddConstanFieldsStep will add constant field " + dbName + " with value '" + value + "'");

            // Each entry holds the column name and the element's text, appended as written without
            // trimming.
            constantFieldsList.add(new String[] { dbName, value });
            constantFieldNameList.add(dbName);
        }
    }

    public List columnList() {
        return constantFieldNameList;
    }

    /**
     * Always returns true; a missing params element leaves both lists empty, so nothing is added.
     */
    public boolean execute(ProductDirectLoader loader, LoadRequestContext loadContext, DataRecord record, Logger log) {
        Iterator i = constantFieldsList.iterator();
        while (i.hasNext()) {
            String[] field = (String[]) i.next();
            record.addValue(field[1]);
        }

        return true;
    }
}
