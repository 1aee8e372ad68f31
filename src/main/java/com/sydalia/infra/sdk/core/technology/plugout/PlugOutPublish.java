/*
 * Plug-out request for the "-plug-out-publish" script, whose "+SUCCESS" reply carries an XML
 * publish list that is parsed for the product.
 */
package com.sydalia.infra.sdk.core.technology.plugout;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.core.technology.PlugRequestResultPublish;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class PlugOutPublish extends PlugRequestResultPublish {
    /**
     * Only the suffix is fixed; the other arguments pass through unchanged.
     */
    public PlugOutPublish(GuiApi guiApi, TechnologyCode techCode, String productCode, DbServer dbServer) throws PssInternalException {
      super(guiApi, techCode, productCode, "-plug-out-publish", dbServer);
    }
}
