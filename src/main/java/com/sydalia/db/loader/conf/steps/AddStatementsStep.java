/*
 * Load step that collects statement texts from stmt elements when configured. For each record it
 * expands context variables in them and hands them to the loader. It adds no columns, so
 * columnList returns null.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.StringUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class AddStatementsStep implements LoadStep {

	private List statements = new ArrayList();
	private FileTypeConfiguration typeConf = null;

	public void construct(Element params, FileTypeConfiguration typeConf,
			Logger log) {
		this.typeConf = typeConf;

		if (params == null)
			return;

		List stmts = params.getChildren("stmt");
		Iterator i = stmts.iterator();
		while (i.hasNext()) {
			String stmtText = ((Element) i.next()).getTextTrim();
			// Empty or whitespace-only stmt elements are dropped after trimming.
			if (stmtText.length() != 0) {
				if (log.isLoggerLevelEnabled(Level.FINE))
					log.fine("The following statement would be added by AddStatementsStep: "
							+ stmtText);

				statements.add(stmtText);
			}
		}
	}

	public List columnList() {
		return null;
	}

	public boolean execute(ProductDirectLoader loader,
			LoadRequestContext loadContext, DataRecord record, Logger log) {
		Iterator i = statements.iterator();
		while (i.hasNext()) {
			String text = (String) i.next();
			text = StringUtils.replaceVariables(text, loadContext, "~", "~");

			try {
				// The first statement the loader rejects is logged and ends the step with false.
				// Statements already added stay added, and later ones are not attempted.
				loader.addStatement(text);
			} catch (Exception e) {
				log.severe("5500001", null, null, e);
				return false;
			}
		}

		return true;
	}
}
