/*
 * Plug-out request for the "-plug-out-internal" script, whose reply only has to begin with "+OK".
 */
package com.sydalia.infra.sdk.core.technology.plugout;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.core.technology.PlugRequestResultSimple;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class PlugOutInternal extends PlugRequestResultSimple {
	/**
	 * The suffix is fixed here, so callers pass only GUI, technology, product and server.
	 */
	public PlugOutInternal(GuiApi guiApi, TechnologyCode technologyCode, String productCode, DbServer dbServer) throws PssInternalException {
		super(guiApi, technologyCode, productCode, "-plug-out-internal", dbServer);
	}
}
