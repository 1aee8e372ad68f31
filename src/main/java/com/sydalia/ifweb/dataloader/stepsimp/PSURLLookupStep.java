package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.StringUtil;

/**
 * URL lookup step that extracts PeopleSoft menu and component values from the URL
 * (when not already given) and stores them, with the page, into an additional repository.
 */
public class PSURLLookupStep extends URLLookupStep 
{
	public String  	fieldPSPage;
	public String  	fieldPSMenu;
	public String  	fieldPSComponent; // the panelGroupName in focal... 
	public String 	dbFieldPSURLID;	
	public String  	dbFieldPSMenu;
	public String  	dbFieldPSPage;
	public String  	dbFieldPSComponent;
	
	
	protected DataRepository 	additionalRepository = null;
	
	// PeopleSoft specific URL constants
	protected String psURLPrefix; // configured prefix
	protected String psURLSuffix; // configured suffix
	protected String psURLMarketVal; // configured market value, gbl by default
	protected String psURLMenu;
	protected String psURLComponent;
	
	
	/**
	 * We set utility members in this method.
	 * We read general info from the conf XML and create the additional repository.
	 */
	@Override
	public void init(Conf conf) 
	{
		super.init(conf);
		
		
		// Setup PeopleSoft specific strings
		psURLPrefix = conf.getString("psft-url-prefix", "").toUpperCase();
		psURLSuffix = conf.getString("psft-url-suffix", ".gbl").toUpperCase();
		psURLMarketVal = '=' + conf.getString("psft-url-market-val", "gbl").toUpperCase();
		psURLMenu = conf.getString("psft-url-menu", "menu").toUpperCase() + "=";
		psURLComponent = conf.getString("psft-url-component", "panelgroupname").toUpperCase() + '=';

		
		// Setup destination table info
		additionalRepository = (DataRepository)InstanceFactory.newInstance(conf.getConf("additional-repository"));
		try 
		{
			additionalRepository.reload();
		} 
		catch( DataRepositoryException drex ) 
		{
			throw new DataLoaderRTException(drex);
		}
	}


	/**
	 * This method extracts additional (PeopleSoft specific) information from
	 * the current page URL. It builds a record that can be inserted into the
	 * additional repository.
	 */
	@Override
	protected Record buildAddional(Record inputRec) 
	{
		//PS page string is extracted from the inputRec.getStringValue.
		String menu = inputRec.getStringValue(fieldPSMenu);
		String component = inputRec.getStringValue(fieldPSComponent);

		// If menu or component were already set in the record, don't bother to parse the URL.
		if( menu.equals("") || component.equals("") )
		{

			String url = inputRec.getStringValue(fieldPathPart);
			String upperURL = url.toUpperCase();
	
			// With the default empty prefix this is always true, so the market-value branch below
			// runs only when a prefix is configured.
			if (upperURL.startsWith(psURLPrefix))
			{
				int suffixIndex;
				if ((suffixIndex = upperURL.indexOf(psURLSuffix)) > -1)
				{			
					// suffixIndex was found on the whole URL. Cutting at '?' and checking
					// suffixIndex against the new length keeps a suffix that only appears in the
					// parameters from being used.
					int splitterIndex = url.indexOf("?"); // Make sure gbl is not from parameters !
					if( splitterIndex > -1 )
					{
						upperURL = upperURL.substring(0, splitterIndex);
					}
					
					if (suffixIndex <= upperURL.length())
					{
						// Example: "/psc/x/Menu1.Comp1.gbl" gives "/PSC/X/MENU1.COMP1", then menu
						// "MENU1" and component "COMP1".
						String beforeSuffix = upperURL.substring(0, suffixIndex);
						// we now need to split. we are after the last slash before a '.'
						int slashIndex;
						int dotIndex;
						if ((slashIndex = beforeSuffix.lastIndexOf("/")) > -1)
						{
							// found a slash -from the slash onward - we should find a dot...
							if ((dotIndex = beforeSuffix.indexOf(".", slashIndex)) > slashIndex)
							{
								if( menu.equals("") )
								{
									menu = beforeSuffix.substring(slashIndex+1,dotIndex);
								}
								if( component.equals("") )
								{
									component = beforeSuffix.substring(dotIndex+1);
								}
							}
				
						}
					}
		      	}
			 	else
			 	{
		 			// look for menu and component
		 			if (upperURL.indexOf(psURLMarketVal) > -1)
		 			{
						if( menu.equals("") )
						{
							menu = findElement(upperURL, psURLMenu);
						}
						if( component.equals("") )
						{
							component = findElement(upperURL, psURLComponent);
						}
		 			}
				}
			}
			else if (upperURL.indexOf(psURLMarketVal) > -1) // {menu=}{panelGroupName=}{marketVal}
			{
				if( menu.equals("") )
				{
					menu = findElement(upperURL, psURLMenu);
				}
				if( component.equals("") )
				{
					component = findElement(upperURL, psURLComponent);
				}
			}
		}


		// A fresh record is built per call, so a returned record is not changed by later calls.
		Record additionalRepositoryRec = additionalRepository.newRecord();
		setAdditionalFields( additionalRepositoryRec, inputRec.getStringValue(fieldPSPage), menu, component );
		
	  	return additionalRepositoryRec;
	}

	
	/**
	 * This function extracts PeopleSoft parameters from the current page URL.
	 * 
	 * @param upperURL uppercase URL string of the current page
	 * @param keyword prameter to extract from URL
	 * @return value of the extracted parameter
	 */
	protected String findElement( String upperURL, String keyword )
	{
		String value = "";
		int keywordIndex;
		// Returns "" when the keyword is absent. The value runs to the next '&' or to the end.
		// Example: "MENU=M1&PANELGROUPNAME=C1" with "MENU=" gives "M1".
		if ( (keywordIndex = upperURL.indexOf( keyword )) > -1)
		{
			int ampIndex = upperURL.indexOf("&",keywordIndex);
			
			if ( ampIndex > keywordIndex )
			{
				value = upperURL.substring( keywordIndex + keyword.length() , ampIndex );
			}
			else
			{
				value = upperURL.substring( keywordIndex + keyword.length() );
			}
		}
		return value;
	}


	/**
	 * This method stores PeopleSoft fields to the additional repository.
	 * Records with empty menu, page and component are not stored.
	 */
	@Override
	protected void storeAdditional( Record record, Record additionalRecord ) throws StepException
	{
		additionalRecord.setLongValue( dbFieldPSURLID, record.getLongValue(fieldPointer) );

		String menu = additionalRecord.getStringValue(dbFieldPSMenu);
		String page = additionalRecord.getStringValue(dbFieldPSPage);
		String component = additionalRecord.getStringValue(dbFieldPSComponent);
		if( page.equals("") && menu.equals("") && component.equals("") )
		{
			return;
		}
		try 
		{
			additionalRepository.insert(additionalRecord);
		} 
		catch( DataRepositoryException drex ) 
		{
			throw new StepException(drex);
		}
	}
	
	
	/**
	 * Set the hash of the PeopleSoft menu, component and page as the additional field value.
	 */
	@Override
	protected void setAdditionalFieldValue( Record record, Record additionalRecord )
	{
		// Concatenates menu, component and page in that order and stores the int hash as a decimal
		// string. The page here is the escaped form.
		StringBuffer sb = new StringBuffer(additionalRecord.getStringValue(dbFieldPSMenu));
		sb.append(additionalRecord.getStringValue(dbFieldPSComponent));
		sb.append(additionalRecord.getStringValue(dbFieldPSPage));
		record.setStringValue( fieldAdditional, String.valueOf(sb.toString().hashCode()) );
	}
    

	
	/**
	 * Sets the menu, component and (encoded) page on the additional record only.
	 */
	protected void setAdditionalFields( Record additionalRepositoryRec, String page, String menu, String component )
	{
		additionalRepositoryRec.setStringValue( dbFieldPSMenu, 		menu );
		additionalRepositoryRec.setStringValue( dbFieldPSComponent,	component );
		// Only the page is web-escaped. Menu and component are stored as given or extracted.
		additionalRepositoryRec.setStringValue(	dbFieldPSPage, 		StringUtil.encodeWebEscape(page) );
	}
}
