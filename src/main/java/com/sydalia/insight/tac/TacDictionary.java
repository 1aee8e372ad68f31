package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class holds the dictionary-fields. These are the fields relevant to each
 * tech for tac. 
 * 
 *
 */

public final class TacDictionary 
{
	private static TacDictionary m_SingletonInstance = null;
	/**
	 * Keys have the form environment_technology_order, and each value is a TacField array ordered
	 * by the field's "order" attribute.
	 */
	private static HashMap fieldsMap;

	
	/**
	 * This metod returns the single instanace of the class
	 * @return TacDictionary
	 */
	static public synchronized TacDictionary getInstance() throws InsightException
	{
		if ( m_SingletonInstance == null )
		{
			m_SingletonInstance = new TacDictionary();
		}

		return m_SingletonInstance;
	}


	/**
	 * Go over the results of the registry command and map the additional ids of
	 * every environment and technology.
	 */
	@SuppressWarnings("rawtypes")
	private TacDictionary() throws InsightException
	{ 
	
		try 
		{
			fieldsMap = new HashMap();
			Element tacElement;
			try
			{
				RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
				if(Env.get("use-env-and-tac-xml-files", false))
				{
					// forces the fallback to the cached file
					int xxx = 1/0;
				}
				registryRequestBuilder.addGet(1,"/registry/products/insight/tac/");

				RegistryResponseHandler registryResponseHandler = registryRequestBuilder.sendRequestToFocal();
				Element rootElement = registryResponseHandler.getResponse();

				Element getElement = rootElement.getChild("get");
				Element errorElement = getElement.getChild("error");
				String errorCode = errorElement.getChild("code").getText();
	
				if (!errorCode.equals("0"))
				{
					String errorMsg = errorElement.getChild("description").getText();
					throw new InsightException(errorMsg);
				}
				tacElement = getElement.getChild("tac");
       


       			// The element is detached from the response document so it can be saved as the
       			// root of the cache file.
       			tacElement.detach();  
				GeneralUtil.saveXmlToFile(PsiConstants.TAC_REGISTRY_CACHE_FILE, tacElement);
			}
			catch (Exception e)
			{
				// Any registry failure falls back to the last saved cache. It is an error only if
				// no cache exists.
				File tacCachedFile = new File(PsiConstants.TAC_REGISTRY_CACHE_FILE);
				if (!tacCachedFile.exists())
				{
					throw new InsightException(new PsiLogMsg("3010338"),e);
				}
				Document tacData = new SAXBuilder().build(tacCachedFile);
				tacElement = tacData.getRootElement();
				PsiLog.logError("3010337",e);
			}

			// loop all the environments
			Element envElement = tacElement.getChild("environment");
			Iterator envItr = envElement.getChildren().iterator();
			while (envItr.hasNext())
			{
				Element currEnv = (Element)envItr.next();
				String environment = currEnv.getName();
				// loop all the technologies
				Iterator techItr = currEnv.getChildren().iterator();
				while (techItr.hasNext())
				{
					Element currTech = (Element)techItr.next();
					String technology = currTech.getName();
					// A tech element without an "order" attribute throws a NullPointerException,
					// and the whole dictionary fails to load.
					int tacOrder = currTech.getAttribute("order").getIntValue();
					// loop all the additional ids
					Element additionalElement = currTech.getChild("additional");
					// Techs with no additional ids get no map entry, so lookups for them return
					// null.
					if(additionalElement != null && additionalElement.getChildren().size() != 0)
					{
						TacField[] fieldsList = new TacField[additionalElement.getChildren().size()];
						Iterator additionalIdsItr = additionalElement.getChildren().iterator();
						while (additionalIdsItr.hasNext())
						{
							Element currField = (Element)additionalIdsItr.next();
							String fieldAlias = currField.getText();
							boolean isFrontEnd = Boolean.valueOf(currField.getAttribute("front").getValue()).booleanValue();
							boolean isBackEnd = Boolean.valueOf(currField.getAttribute("back").getValue()).booleanValue();
							int order = Integer.parseInt(currField.getAttribute("order").getValue());
							String fieldType = currField.getAttribute("type").getValue();

							// The order attributes are 1-based and must be unique within 1..count;
							// a gap leaves a null slot, and an out-of-range value throws.
							fieldsList[order-1] = new TacField(fieldAlias, isFrontEnd, isBackEnd, fieldType);
						}
						// add the additional ids to the map
						fieldsMap.put(environment+"_"+ technology+"_"+tacOrder, fieldsList);
					}
				}// end of loop all technologies
			}//end of loop all environments
 
		}
		catch (Exception e)
		{
			throw new InsightException(new PsiLogMsg("3010339"),e);
		}
	}
		
	/**
	 * This metod receives envId and returns an ArrayList which is the name of all 
	 * front-end ids that has to be in the HEADER line. The function also retrive and 
	 * set the position which the id should appeare.
	 * @param envId - envrionment id.
	 * @return ArrayList
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList getFrontEndFields(int envId)
	{
		ArrayList frontEndFields = new ArrayList();
		String tacType = TacSingleton.getEnvType(envId);			
		String frontEndTech = TacSingleton.getTech(envId,0);
		int currTacOrder = TacSingleton.getTacOrder(envId,0);
		// Lookup keys are prefixed with "tac_", so the environment element names are expected to
		// start with "tac_".
		TacField[] fileds = (TacField[])fieldsMap.get("tac_"+tacType +"_"+frontEndTech+"_"+currTacOrder);

		if(fileds != null)
		{
			for(int i=0; i<fileds.length; i++)
			{
				if (fileds[i].getIsForntEndField())
				{
					// The stored position is the 0-based index in the ordered field array.
					frontEndFields.add(new TacOrderedField(fileds[i].getAlias(),i));
				}
			}
		}
		
		return frontEndFields;
		
	}
	
	
	/**
	 * This metod receives envId and returns an array, per tier, of the names of all 
	 * back-end ids that has to be retrived from back-end meta data file. 
	 * The function also retrive and set the position which the id should appeare.
	 * @param envId - envrionment id.
	 * @return ArrayList[]
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList[] getBackEndFields(int envId)
	{
		int numberOfTiers = TacSingleton.getNumberOfTiers(envId);
		String tacType = TacSingleton.getEnvType(envId);		
		ArrayList[] backEndFields =  new ArrayList[numberOfTiers];
		
		for(int i=0; i<numberOfTiers; i++)
		{
			String currTech = TacSingleton.getTech(envId,i);
			int currTacOrder = TacSingleton.getTacOrder(envId,i);
			TacField[] currTier = (TacField[])fieldsMap.get("tac_"+tacType +"_"+currTech+"_"+currTacOrder);
			
			if(currTier !=null)
			{				
				for(int j=0; j<currTier.length; j++)
				{
					if (currTier[j].getIsBackEndField())
					{
						if(backEndFields[i] == null)
						{
							backEndFields[i] = new ArrayList();
						}
						
						// An alias already taken by any earlier tier is skipped, so each back-end
						// alias appears at most once across all tiers.
						if(isFieldAlreadyExist(backEndFields,currTier[j].getAlias()) == false)
						{
							backEndFields[i].add(new TacOrderedField(currTier[j].getAlias(),j));
						}
					}
				}				
			}
		}
		
		return backEndFields;
		
	}
	
	
	/**
	 * This method checks if field is already exict in fieldsArray
	 * 
	 * @param fieldsArray
	 * @param alias
	 * @return
	 */	
	private boolean isFieldAlreadyExist(ArrayList[] fieldsArray,String alias)
	{
		for(int i=0; i<fieldsArray.length; i++)
		{
			if(fieldsArray[i]!= null)
			{
				for(int j=0; j<fieldsArray[i].size(); j++)
				{
					TacOrderedField currField = (TacOrderedField)fieldsArray[i].get(j);
					if(currField.alias.equals(alias))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * This method retrieves a list of fields and returns string
	 * seperated with , of all the filds names, as they should
	 * be displayed in the HEADER line of the .TAC file.
	 * 
	 * @param fieldsArray
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static String getFieldsAliases(ArrayList[] fieldsArray)
	{
		String output = "";
		for(int i=0; i<fieldsArray.length; i++)
		{
			if(fieldsArray[i]!= null)
			{
				for(int j=0; j<fieldsArray[i].size(); j++)
				{
					TacOrderedField currField = (TacOrderedField)fieldsArray[i].get(j);
					// Every alias is followed by a comma, including the last, for example "a,b,".
					output += currField.alias;
					output += ",";
				}
			}
		}	
		
		return output;
	}	
	
	
	/**
	 * This method retrieves a list of fields and returns string
	 * seperated with , of all the filds names, as they should
	 * be displayed in the HEADER line of the .TAC file.
	 * 
	 * @param fieldsArray
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static String getFieldsAliases(ArrayList fieldsArray)
	{
		String output = "";

		for(int j=0; j<fieldsArray.size(); j++)
		{
			// Unlike the overload above, the elements here must be Strings, not TacOrderedField
			// objects.
			output += (String)fieldsArray.get(j);
			output += ",";
		}
	
		
		return output;
	}
	
	
	/**
	 * This method retrieves a list of fields and adds the names
	 * of all the fields to fieldsAliases.
	 * 
	 * @param fieldsArray
	 * @param fieldsAliases
	 */
	@SuppressWarnings("rawtypes")
	public static void addFieldsAliasesToList(ArrayList[] fieldsArray,ArrayList fieldsAliases)
	{
		for(int i=0; i<fieldsArray.length; i++)
		{
			if(fieldsArray[i]!= null)
			{
				for(int j=0; j<fieldsArray[i].size(); j++)
				{
					TacOrderedField currField = (TacOrderedField)fieldsArray[i].get(j);
					fieldsAliases.add(currField.alias);
				}
			}
		}
		
	}
	
	
	/**
	 * This method receives envId, tech and order of the tech and returns the
	 * additionals ids that has to appear in the line of the count id,
	 * ordered by their position.
	 * 
	 * @param envId
	 * @param tech
	 * @return a list of TacField
	 */
	@SuppressWarnings("rawtypes")
	public TacField[] getAdditionalIds(int envId, String tech, int tacOrder)
	{
		String tacType = TacSingleton.getEnvType(envId);			
		TacField[] fileds = (TacField[])fieldsMap.get("tac_"+tacType +"_"+tech+"_"+tacOrder);
		if(fileds != null)
		{
			return fileds;
		}
		
		return null;
	}	
	
	
	public boolean getIsNextTierJdbc(String tacType, String tech, int tacOrder)
	{
		// Looks for a "-JDBC" variant of the tech at the next tac order, for example order 2 is
		// checked as TECH-JDBC_3.
		TacField[] fileds = (TacField[])fieldsMap.get("tac_"+tacType +"_"+tech+"-JDBC_"+(tacOrder+1));
		if(fileds != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	public boolean getIsTierExistInTac(String tacType, String tech, int tacOrder)
	{
		TacField[] fileds = (TacField[])fieldsMap.get("tac_"+tacType +"_"+tech+"_"+tacOrder);
		if(fileds != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	
	public static void main(String[] args) 
	{

	}
	
}
