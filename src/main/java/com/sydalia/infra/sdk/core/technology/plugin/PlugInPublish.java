/*
 * Plug-in request for the "-plug-in-publish" script, whose "+SUCCESS" reply carries an XML publish
 * list that is parsed for the product.
 */
package com.sydalia.infra.sdk.core.technology.plugin;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.core.technology.PlugRequestResultPublish;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class PlugInPublish extends PlugRequestResultPublish {
	/**
	 * Only the suffix is fixed; the other arguments pass through unchanged.
	 */
	public PlugInPublish(GuiApi guiApi, TechnologyCode technologyCode, String productCode, DbServer dbServer) throws PssInternalException {
		super(guiApi, technologyCode, productCode, "-plug-in-publish", dbServer);
	}
}
