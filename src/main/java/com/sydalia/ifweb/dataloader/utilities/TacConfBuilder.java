/*
 * Reads the "tac-conf" section in init and builds three tables: hash-type names to lists of field
 * names, additional-type ids to their configured strings, and application names to TacAppData.
 * getTacData combines them. For an application, product and order, it turns the activated and
 * activator names into field lists, maps additional ids to their strings, and packs both with the
 * WW folder path into a TacData. init must run first, since every map is empty until then.
 */
package com.sydalia.ifweb.dataloader.utilities;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.GlobalContextInstanceInterface;
import com.sydalia.ifweb.infra.WWConfKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class TacConfBuilder implements Configurable, WWConfKeys, GlobalContextInstanceInterface
{
	  //hashMap of tac application under which are tac products named: tac_WC, tac_WS, .. - value=TacAppData object
	  protected HashMap tacAppMap = new HashMap();
	  //hashMap of hash types: ids where the value are lists of strings - filed names
      protected HashMap hashTypeMap = new HashMap();
      //hashMap of additional types: ids where the value is a string
      protected HashMap additionalTypeMap = new HashMap();
      //folder path to tac dictionaries
      protected String tacFolderPath = "";
      /**
       * Kept so getConf can hand the raw tac-conf section back to callers.
       */
      private Conf tacConf = null;

	  public void init(Conf conf)
	  {
			tacConf = conf.getConf("tac-conf");

			Conf envConf = tacConf.getConf("environment");

			Conf tacHashTypeConf = tacConf.getConf("hash_types");

			//in the sub conf of hashtyep, the key and value pair looks like that:
			//webclient_hash_type_ip = access,uuid, for instance.
			Iterator tacHashTypeConfHeaderIter = tacHashTypeConf.getConfsHeader().iterator();
			//get key and value conf from general conf...
			Conf confHashTypesConf = conf.getConf("hash_types");
			// Splits hash-type values on a comma unless the general hash_types section sets
			// hash-types-delimiter.
			String hastTypeDelimiter = confHashTypesConf.getString("hash-types-delimiter", ",");
			while (tacHashTypeConfHeaderIter.hasNext())
			{
				// Only headers containing "webclient" or "webserver" anywhere are kept; lookups
				// for any other name return null.
				String hashTypeHeader = (String)tacHashTypeConfHeaderIter.next();
				//we want to take only the relevant ones
				if ((hashTypeHeader.indexOf("webclient") > -1) || (hashTypeHeader.indexOf("webserver") > -1))
				{
					ArrayList fieldList = new ArrayList();
					// Each token is an alias resolved through the general hash_types section; e.g.
					// "access,uuid" becomes the field names configured under access and uuid, in
					// that order.
					StringTokenizer hastTypeValTok = new StringTokenizer(tacHashTypeConf.getString(hashTypeHeader), hastTypeDelimiter);
					while (hastTypeValTok.hasMoreTokens())
					{
						String tokenName = hastTypeValTok.nextToken();
						fieldList.add(confHashTypesConf.getString(tokenName));
					}
					hashTypeMap.put(hashTypeHeader, fieldList);
				}
			}

			Conf additonalTypesConf = conf.getConf("additional_types");
			Iterator additionalIter = additonalTypesConf.getConfsHeader().iterator();
			while (additionalIter.hasNext())
			{
				String additionalHeader = (String)additionalIter.next();
				String additionalValue = additonalTypesConf.getString(additionalHeader);
				additionalTypeMap.put(additionalHeader, additionalValue);
			}

			// The WW entry of the folders section becomes the path placed in every TacData.
			tacFolderPath = tacConf.getConf("folders").getString("WW");
			Iterator tacAppIterator = envConf.getConfs();
			while (tacAppIterator.hasNext())
			{
				Conf tacAppConf = (Conf)tacAppIterator.next();
				String tacAppName = tacAppConf.getHeader();
				// Each environment sub-conf is stored under its own header, and the lookups below
				// rebuild that key by prefixing "tac_" to the application name.
				TacAppData tacAppData = new TacAppData(tacAppConf);
				tacAppMap.put(tacAppName, tacAppData);
			}
	  }//end of method init

	  protected String getTacFolderPath()
	  {
		return tacFolderPath;
	  }

	  public Conf getConf()
	  {
		return tacConf;
	  }

	  /**
	   * Returns null when the application or product is unknown, the "NULL" sentinel case, or when
	   * the name is not a kept webclient or webserver hash type.
	   */
	  protected List getTacActivated(String tacApplication, String productCode, String order)
	  {
		List resultList = null;
		TacAppData tacAppData = (TacAppData)tacAppMap.get("tac_" + tacApplication);
		if (tacAppData != null)
		{
			String activate = tacAppData.getTacActivated(productCode, order);
			if (!activate.equals("NULL"))
			{
				resultList = (List)hashTypeMap.get(activate);
			}
		}
		return resultList;
	  }

	  /**
	   * Same lookup, for the activator name.
	   */
	  protected List getTacActivator(String tacApplication, String productCode, String order)
	  {
		List resultList = null;
		TacAppData tacAppData = (TacAppData)tacAppMap.get("tac_" + tacApplication);
		if (tacAppData != null)
		{
			String activate = tacAppData.getTacActivator(productCode, order);
			if (!activate.equals("NULL"))
			{
				resultList = (List)hashTypeMap.get(activate);
			}
		}
		return resultList;
	  }

	  /**
	   * Same lookup for the stand-alone activator, which TacProductData defaults to the activator.
	   */
	  protected List getTacStandAloneActivator(String tacApplication, String productCode, String order)
	  {
		List resultList = null;
		TacAppData tacAppData = (TacAppData)tacAppMap.get("tac_" + tacApplication);
		if (tacAppData != null)
		{
			String activate = tacAppData.getTacStandAloneActivator(productCode, order);
			if (!activate.equals("NULL"))
			{
				resultList = (List)hashTypeMap.get(activate);
			}
		}
		return resultList;
	  }

	  /**
	   * Maps each additional id through additionalTypeMap, keeping their order; an unknown
	   * application or product gives null.
	   */
	  protected List getTacAdditional(String tacApplication, String productCode, String order)
	  {
		List resultList = null;
		TacAppData tacAppData = (TacAppData)tacAppMap.get("tac_" + tacApplication);
		if (tacAppData != null)
		{
			 List addList = tacAppData.getTacAdditional(productCode, order);
			 if (addList != null)
			 {
				//build real resultList
				 resultList = new ArrayList(addList.size());
				 Iterator addIter = addList.iterator();
				 while (addIter.hasNext())
				 {
					 String additionalHeader = (String)addIter.next();
					 String additionalValue = (String)additionalTypeMap.get(additionalHeader);
					 if ( additionalValue == null)
					 {
						 // An id with no additional_types entry aborts the whole lookup instead of
						 // being skipped.
						 throw new ConfigurationException (additionalHeader + " additional dictionary does not exists in conf");
					 }
					 resultList.add(additionalValue);
				 }
			 }
		}
		return resultList;
	  }


	  /**
	   * standAlone picks the stand-alone activator in place of the normal one.
	   */
	  public TacData getTacData(String tacApplication, String productCode, String order, boolean standAlone)
	  {
		TacData tacData = null;
		List activated = getTacActivated(tacApplication, productCode, order);
		List activator = null;
		if (standAlone)
		{
			activator = getTacStandAloneActivator(tacApplication, productCode, order);
		}
		else
		{
			activator = getTacActivator(tacApplication, productCode, order);
		}
		List additional = getTacAdditional(tacApplication, productCode, order);
		// Yields null when additional is null or both lists are null; e.g. only the activator
		// resolving still gives a TacData with a null activated list.
		if ((activated == null && activator == null) || additional == null)
		{
			//do nothing ,as activation data with NULL value returns only
		}
		else
		{
			tacData = new TacData(activated, activator, additional, getTacFolderPath());
		}
		return tacData;
	  }

}
