/*
 * A schema install script that always runs under the Insight product code, but whose schema code
 * is "IS" followed by the product code given by the caller.
 */
package com.sydalia.insight.setup.components.installers.focals;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.util.exception.PssInternalException;

public class InsightSchemaInstallScript extends SchemaInstallScript {

	public InsightSchemaInstallScript(SetupProcess setupProcess, String productCode, ComponentInstallation componentInstallation) throws PssInternalException {
		// The parent always gets Insight's code; the productCode parameter only shapes the schema
		// code below.
		super(setupProcess, RegisteredProductInsight.PRODUCT_CODE, componentInstallation);
		// For example, productCode "AB" gives schema code "ISAB".
		this.setSchemaCode("IS" + productCode);
	}
}
