/*
 * Derives text fields from one base field of each data row. At construct time each field element
 * is bound to a TextFormatter, created by class name and cached per class across all steps, plus a
 * replace flag and a size limit. execute then formats the base value once per entry and either
 * overwrites the named field or appends a new value in the order that columnList reports.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.DataField;
import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FieldConfiguration;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class TextFormatStep implements LoadStep {
	private static final String FAIL_FORMAT_TEXT_CONFIG_MSG = "5500519";

	/**
	 * Shared by every instance, so each formatter class is instantiated once and that instance is
	 * reused by all steps.
	 */
	private static HashMap allFormatters = new HashMap();

	private String baseFieldName = null;

	private List formattedFieldsList = new ArrayList();

	private List newFieldNameList = new ArrayList();

	private FileTypeConfiguration typeConf = null;

	private String pwEncoding = null;

	public void construct(Element params, FileTypeConfiguration typeConf,
			Logger log) {
		this.typeConf = typeConf;
		if (params != null) {
			this.baseFieldName = XMLUtils.getAttribute(
					params.getChild("base"), "name", false, true);
			if (typeConf.getFieldConf(this.baseFieldName) == null) {
				throw new IllegalArgumentException("Base field "
						+ this.baseFieldName
						+ " for text format step is not defined.");
			}
			List formattedFields = params.getChildren("field");
			Iterator i = formattedFields.iterator();
			while (i.hasNext()) {
				Element field = (Element) i.next();
				String name = XMLUtils.getAttribute(field, "name", false, true);
				String formatBy = XMLUtils.getAttribute(field, "format-by",
						false, true);

				TextFormatter formatter = getFormatter(formatBy);
				Boolean replace = XMLUtils.getAttributeBoolean(field, "replace",
						Boolean.TRUE);
				// Stays -1 for appended fields, which have no field configuration to take a
				// maximum length from.
				int maxSize = -1;
				if (!replace.booleanValue()) {
				  this.newFieldNameList.add(name);
				} else {
				  FieldConfiguration fc = typeConf.getFieldConf(name);
				  if (fc == null)
					throw new IllegalArgumentException("Formatted field "
							+ name + " for text format step is not defined.");
				  maxSize = fc.maxLength();
				  // The encoding is only taken when some field is replaced; if every field is
				  // appended, it stays null when passed to the formatter.
				  pwEncoding = typeConf.pwEncoding();
				}
				if (log.isLoggerLevelEnabled(Level.FINE)) {
					log.fine("TextFormatStep will format the field " + name
							+ " by formatter " + formatBy);
				}
				// Entry layout that execute reads back by index: name, formatter, replace flag,
				// max size.
				this.formattedFieldsList.add(new Object[] { name,
						formatter, replace, new Integer(maxSize) });
			}
		}
	}

	public List columnList() {
		return this.newFieldNameList;
	}

	public boolean execute(ProductDirectLoader plt, LoadRequestContext context,
			DataRecord row, Logger log) {
		// Every entry formats this same base value, never the output of a previous entry.
		DataField baseField = (DataField) row.get(this.baseFieldName);
		String baseValue = baseField.stringValue();

		Iterator i = this.formattedFieldsList.iterator();
		while (i.hasNext()) {
			Object[] field = (Object[]) i.next();
			boolean replace = ((Boolean) field[2]).booleanValue();
			TextFormatter formatter = (TextFormatter) field[1];
			String name = (String) field[0];

			String value = formatter.format(baseValue,
					((Integer) field[3]).intValue(), pwEncoding);
			// A null result keeps the unformatted base value and logs it, so the row still gets a
			// value for this field.
			if (value == null) {
				value = baseValue;
				log.config(FAIL_FORMAT_TEXT_CONFIG_MSG, null,
						new Object[] { value });
			}

			if (replace)
				row.put(name, value);
			else {
				// Appended values follow the order of newFieldNameList, which holds the
				// non-replaced field elements in configuration order.
				row.addValue(value);
			}
		}

		return true;
	}

	private TextFormatter getFormatter(String className) {
		try {
			TextFormatter formatter = (TextFormatter) allFormatters
					.get(className);
			if (formatter == null) {
				formatter = (TextFormatter) Class.forName(className)
						.newInstance();
				allFormatters.put(className, formatter);
			}
			return formatter;
		} catch (Exception exp) {
		  throw new IllegalArgumentException(exp.getMessage());
		}

	}
}
