package com.sydalia.pw.scheduler;

import com.sydalia.pw.common.TableFilterHolder;
import com.sydalia.pw.common.TableFilterTable;
import com.sydalia.pw.loader.LoadRequest;
import com.sydalia.pw.loader.LoadRequestorParameters;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public class MssqlLoadParams implements GeneralLoadParams
{

    
    
    private int m_alarmId;

    private static final String SERVER_NAME = "SERVER_NAME";
    private static final String INSTANCE_ID = "INSTANCE_ID";
    private static final String INSTANCE_NAME = "INSTANCE_NAME";
    private static final String PRODUCT_CODE = "PRODUCT_CODE";
    
    private static Logger m_logger =  LogService.loadLogger("com.sydalia.pw.scheduler", null,
    		"PW", "FP", null, null, false, null, InstanceServersController.getInstance());
    
    
    public MssqlLoadParams(int alarmId)
    {
        m_alarmId = alarmId;
    }


    /**
     * Builds a full load request with one query per statistics table of the row's product, then
     * adds the instance process parameters. Any failure returns null rather than a partial
     * element.
     */
    @Override
    public Element getParameters(Connection conn,Element rowElement)
    {
    	Element queriesElement = null;
    	
        if (rowElement == null)
        {
            m_logger.severe("2000035",null,null);
            return null;
        }

        //getting the parameters from the row element
        String instanceName = rowElement.getChildText(INSTANCE_NAME);
        String serverName = rowElement.getChildText(SERVER_NAME);
        String instanceId =  rowElement.getChildText(INSTANCE_ID);
        // PRODUCT_CODE is not among the mandatory checks below; when it is missing, null is passed
        // on to the lookups.
        String productCode = rowElement.getChildText(PRODUCT_CODE);

        // checking if one of the mandatory params is missing
        if (instanceName == null || serverName == null || instanceId == null)
        {
        	m_logger.severe("2000036",null,null);
        	return null;
        }
        try
        {
            // getting the filter tables of this instance in the tables holder
        	int instId = Integer.parseInt(instanceId);
        	// Filters are read through the caller's connection, so it must be open for the whole
        	// call.
        	TableFilterHolder tablesHolder = new TableFilterHolder(productCode,instId,conn);
        	
        	// getting the needed statistics tables of the needed product of the needed load.
        	DdmlFilesReader dreader = DdmlFilesReader.getInstance("pw");
        	ArrayList<StatisticsTable> tables = dreader.getStatisticsTablesOfProductForLoad(productCode);
        	
        	// reading the type of the load required
        	String loadType = LoadRequestorParameters.getLoadType(productCode);
        	
        	//constructing a request depending on the load type
        	LoadRequest lr = LoadRequest.loadRequestFactory(loadType,conn,instId, productCode,serverName, instanceName,tables);

        	// running over all the statistics tables and adding a request for each with its filter table
        	for (int i = 0 ; i < tables.size() ; i++)
        	{
        		StatisticsTable ddmlTable = tables.get(i);
        		String tableName = ddmlTable.getName();
        		// getting the table filter (filtering params) needed 
        		TableFilterTable table = tablesHolder.getFilterTableByName(tableName);
        		// adding the request of this table to the queries
        		lr.addCurrRequest(table,ddmlTable,loadType,productCode);
        	}
        	
        	queriesElement = lr.getQueries();
        	
        	// extracting the process parameters and keep them in the parameters answer
        	Document params = InstanceParamsManager.getProcessParameters(m_alarmId, instId, true);
        	
            // now that i got the parameters i need to put them in the element
            Element paramsRow =  params.getRootElement().getChild("rowset").getChild("row");
            //adding each parameter
            LoadRequest.addParameteresAttributes(paramsRow,queriesElement);
            
        }
        catch (Exception e)
		{
        	m_logger.log(Level.SEVERE,"2000037",null,null,e);
			return null;
		}

        
        return queriesElement;
    }
    
    
}
