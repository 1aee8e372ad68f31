/*
 * Contract for a loader step: construct configures it from XML params and file type settings,
 * execute applies it to one data row, and columnList names the columns it adds.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Logger;

import java.util.List;

import org.jdom.Element;

/* loader steps */
public interface LoadStep {
	void construct(Element params, FileTypeConfiguration typeConf, Logger log);

	boolean execute(ProductDirectLoader plt, LoadRequestContext context,
			DataRecord row, Logger log);

	public List columnList();
}
