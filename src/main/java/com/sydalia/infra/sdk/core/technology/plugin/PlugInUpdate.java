/*
 * Plug-in request for the "-plug-in-update" script, whose reply only has to begin with "+OK".
 */
package com.sydalia.infra.sdk.core.technology.plugin;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.core.technology.PlugRequestResultSimple;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class PlugInUpdate extends PlugRequestResultSimple {
	/**
	 * The suffix is fixed here; the other arguments pass through unchanged.
	 */
	public PlugInUpdate(GuiApi guiApi, TechnologyCode technologyCode, String productCode, DbServer dbServer) throws PssInternalException {
		super(guiApi, technologyCode, productCode, "-plug-in-update", dbServer);
	}
}
