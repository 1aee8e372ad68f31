package com.sydalia.api.dataloader.infra.record;

import com.sydalia.api.sharedutil.configuration.Conf;

public class WrapperRecord extends DefaultRecord
{
	public WrapperRecord()
	{
		super();
	}
	/** init will configured the record fields.
	 * will set the fields names thru the XmlConfig.
     * @param configuration
	 */	
	public void init(Conf configuration)
	{
		// Catalog comes from the per-configuration cache; initArrays must follow so the value
		// arrays are sized by this catalog.
		catalog = WrapperCatalog.newInstance(configuration);
		initArrays();
	}


}
