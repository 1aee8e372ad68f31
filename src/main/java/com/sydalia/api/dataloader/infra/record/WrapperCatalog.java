/*
 * Builds a field catalog from configuration and caches it per configuration, so each field can be
 * looked up by its name and also by its nick.
 */
package com.sydalia.api.dataloader.infra.record;

import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.Iterator;

class WrapperCatalog extends Catalog
{
	final static String NICK = "nick";
	
    public static Catalog newInstance(Conf conf)
    {
    	Catalog catalog;
    	// The cache is keyed by the Conf itself, so a repeated configuration returns the same
    	// catalog and its fields are read only once.
    	if(catalogs.containsKey(conf))
    		return catalogs.get(conf);
		catalog =new WrapperCatalog();
		catalog.readAllFields(conf);
		catalogs.put(conf,catalog);
		return catalog;
    }
    
	protected void readAllFields(Conf conf)
	{
		Conf confFields = conf.getConf("fields");
		Iterator<Conf> iterator = confFields.getConfs("field");
		Conf    cField = null;
		String  sType  = null;
		String  sName  = null;
		String  sNick  = null;
		
		while(iterator.hasNext())
		{
			cField = iterator.next();
			sType = cField.getString("type");
			sName = cField.getString("name");
			sNick = cField.getString(NICK);
			addField(mapToTypeIndex(sType), sName,sNick);
		}
	}

	// registers the field under its name and also under its nick
	protected void addField(int type, String name, String nick)
	{
		super.addField(type, name);
        // The nick entry takes its position from fieldCounter[type] as left by super.addField, so
        // it must come after that call to share the name's slot.
        pointer.put(nick,new FieldInfo(type,fieldCounter[type]));
	}
}
