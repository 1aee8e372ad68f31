/*
 * Builds, from one application's configuration, a map of per-product TAC data keyed by product
 * name, an underscore and order, keeping only sub-confs headed "WC" or "WS". The getters rebuild
 * that key and return the product's activated, activator or stand-alone activator name, or its
 * additional id list. When no entry exists they return the string "NULL" or, for the list, null.
 */
package com.sydalia.ifweb.dataloader.utilities;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.infra.WWConfKeys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TacAppData implements WWConfKeys
{

	protected HashMap tacProductMap = new HashMap();//key= product name + "_" + order,  value=TacProductData object

	public TacAppData(Conf conf)
	{
		 Iterator tacProductIterator = conf.getConfs();
		 while (tacProductIterator.hasNext())
		 {
			 Conf tacProductConf = (Conf)tacProductIterator.next();
			 String tacProductName = tacProductConf.getHeader();
			 // Any other product header is skipped, so lookups for it get the default result.
			 if (tacProductName.equals("WC") || tacProductName.equals("WS"))
			 {
				String tacProductOrder = tacProductConf.getAttributeValue("order");
				TacProductData tacProductData = new TacProductData(tacProductConf);
				// Example: a WC conf with order 2 is stored under "WC_2"; a later conf with the
				// same header and order replaces it.
				tacProductMap.put(tacProductName + "_" + tacProductOrder, tacProductData);
			}
		 }

	}

	public String getTacActivated(String productCode, String order)
	{
		// The string "NULL" marks a missing product; TacConfBuilder compares against it rather
		// than against null.
		String result = "NULL";
		TacProductData tacProductData = (TacProductData)tacProductMap.get(productCode + "_" + order);
		if (tacProductData != null)
		{
			result = tacProductData.getActivated();
		}
		return result;
	}

	public String getTacActivator(String productCode, String order)
	{
		String result = "NULL";
		TacProductData tacProductData = (TacProductData)tacProductMap.get(productCode + "_" + order);
		if (tacProductData != null)
		{
			result =  tacProductData.getActivator();
		}
		return result;
	}

	public String getTacStandAloneActivator(String productCode, String order)
	{
		String result = "NULL";
		TacProductData tacProductData = (TacProductData)tacProductMap.get(productCode + "_" + order);
		if (tacProductData != null)
		{
			result = tacProductData.getStandAloneActivator();
		}
		return result;
	}

	public List getTacAdditional(String productCode, String order)
	{
		List resultList = null;
		TacProductData tacProductData = (TacProductData)tacProductMap.get(productCode + "_" + order);
		if (tacProductData != null)
		{
			resultList = tacProductData.getAdditionals();
		}
		return resultList;
	}
}
