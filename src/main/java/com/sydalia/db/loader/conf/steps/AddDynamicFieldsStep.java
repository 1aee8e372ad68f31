/*
 * Load step that appends one computed value per configured field to each record, in the same order
 * as the column names returned by columnList. The source attribute decides how each value is
 * derived from its element text. The text is either expanded against the current load context or
 * used as a key into the global parameters of the context's server and instance.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.StringUtils;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class AddDynamicFieldsStep implements LoadStep {

	private List dynamicFieldsList = new ArrayList();
	private List dynamicFieldNameList = new ArrayList();
	private FileTypeConfiguration typeConf = null;

	public void construct(Element params, FileTypeConfiguration typeConf,
			Logger log) {
		this.typeConf = typeConf;

		if (params == null)
			return;

		List constFields = params.getChildren("field");
		Iterator i = constFields.iterator();
		while (i.hasNext()) {
			Element field = (Element) i.next();
			String dbName = XMLUtils.getAttribute(field, "name", false, true);
			String value = field.getText();
			String dynamicFieldSource = XMLUtils.getAttribute(field, "source",
					false, false);

			if (log.isLoggerLevelEnabled(Level.FINE))
				log.fine("AddDynamicFieldsStep will add dynamic field "
						+ dbName + " with value '" + value + "'");

			// Entry layout is {column name, element text, source}; source is null when the
			// attribute is absent.
			dynamicFieldsList.add(new String[] { dbName, value,
					dynamicFieldSource });
			dynamicFieldNameList.add(dbName);
		}
	}

	public List columnList() {
		return dynamicFieldNameList;
	}

	public boolean execute(ProductDirectLoader loader,
			LoadRequestContext loadContext, DataRecord record, Logger log) {
		Iterator i = dynamicFieldsList.iterator();
		while (i.hasNext()) {
			String value = null;

			String[] field = (String[]) i.next();
			// With no source, the text is expanded by StringUtils.replaceVariables against
			// loadContext, with ~ passed as both markers.
			if (field[2] == null)
				value = StringUtils.replaceVariables(field[1], loadContext, "~", "~");
			else {
				if (field[2].equals("fp-cache")) {
					GlobalParams gp = GlobalParamsMgr.getParams(
							loadContext.server(), loadContext.instanceName());
					value = gp.getParam(field[1]);
				}
			}

			// Any other source value leaves value null. It is still appended, so the record stays
			// aligned by position with columnList.
			record.addValue(value);
		}

		return true;
	}
}
