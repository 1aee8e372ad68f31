/*
 * Accepts a script reply only when it begins with "+OK"; any other reply raises an InfraException
 * carrying the full text.
 */
package com.sydalia.infra.sdk.core.technology;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class PlugRequestResultSimple extends PlugRequest {
	public PlugRequestResultSimple(GuiApi guiApi, TechnologyCode technologyCode, String productCode, String suffix, DbServer dbServer) throws PssInternalException {
		super(guiApi, technologyCode, productCode, suffix, dbServer);
	}

	@Override
	protected void analyzeResult(String result) throws PssInternalException {
		// Nothing after the prefix is read, so "+OK anything" passes and an empty reply fails.
		if (result.startsWith("+OK") == false) {
			throw new InfraException(null, "error returned:\n" + result);
		}
	}
}
