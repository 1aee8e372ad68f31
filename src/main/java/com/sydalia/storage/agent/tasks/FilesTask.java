/*
 * Collects the database file list for one monitored instance and passes it to the files manager
 * facade. The query path depends on the instance type. Oracle instances use the query-builder
 * adaptor. SQL Server instances use it only when the use_qb_option registry flag is set, and
 * otherwise send an XML request through the listener adaptor. All three paths ask for FileRow
 * rows, and the resulting row list is stored with updateInstanceFiles.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.oracle.setup.components.types.ProductCodeOracle;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.sqlserver.setup.components.types.ProductCodeSqlServer;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.PreciseDBAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseDBAdaptorMonInst;
import com.sydalia.storage.agent.adaptors.PreciseDBListenerAdaptor;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBListenerAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBQBAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.PreciseDBAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.AdaptorsManager;
import com.sydalia.storage.agent.managers.FilesManager;
import com.sydalia.storage.agent.repository.objects.InstanceId;
import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;
import com.sydalia.storage.agent.tasks.objects.FilesTaskObject;
import com.sydalia.storage.agent.util.Util;

import java.util.Hashtable;
import java.util.List;

public class FilesTask extends RetryOnFailureTask
{  
	public FilesTask(TaskKey taskKey,long executionsInterval,BasicTaskObject taskObject) 
	{
		super(taskKey,"Files","Inventory",executionsInterval,taskObject);
	}
	
	@Override
	public void executeTask() throws TaskRunningException 
	{
		
		FilesTaskObject fileTaskObject = (FilesTaskObject) this.getTaskObject();
		InstanceId instanceId=fileTaskObject.getInstanceId();
		LogServices logger= AspectLogger.getLogger(AspectLogger.LoggerType.INSTANCE,instanceId.getInstanceName());
		logger.fine("Starting execution FilesTask for instance name: "+instanceId.getInstanceName()+" , type:"+instanceId.getInstanceType());
		PreciseDBAdaptor preciseDBAdaptor=null;
		PreciseDBAdaptorResponse preciseDBAdaptorResponse=null;
		// Query parameters, read only by the two query-builder requests; the listener request does
		// not receive them.
		Hashtable<String,String> parameters=new Hashtable<String,String>();
		try {
			// A failure resolving the local host name aborts the task before any query is sent.
			parameters.put("SERVER_NAME",Util.getLocalHostName());
		} catch (CommunicationException e) {
			throw new TaskRunningException(e.getMessage());
		}
         //Handle Oracle
		if(new ProductCodeOracle().getCode().equals(instanceId.getInstanceType())){
			//Get PreciseDB Adapter
			preciseDBAdaptor =(PreciseDBAdaptorMonInst)AdaptorsManager.getInstance().getAdaptor(PreciseDBAdaptorMonInst.class);
			// For Oracle the target joins the instance name and the task host with a hyphen:
			// instance ORCL on host db1 gives ORCL-db1. The getOracleFiles query is named from
			// psst_predefined_queries.xml.
			PreciseDBQBAdaptorRequest preciseDBAdaptorRequest =new PreciseDBQBAdaptorRequest(
					instanceId.getInstanceName()+"-"+fileTaskObject.getHost(),
					"getOracleFiles", "getOracleFiles",
					"psst_predefined_queries.xml", parameters, null, null, null, null, 
					"FileRow",AspectLogger.LoggerType.INSTANCE,fileTaskObject.getInstanceId().getInstanceName());

			preciseDBAdaptorResponse = preciseDBAdaptor.execute(preciseDBAdaptorRequest);
		}
		else if(new ProductCodeSqlServer().getCode().equals(instanceId.getInstanceType()))
		{
			//Get PreciseDB Adapter
			if(Util.getRegistryParameterBoolean("use_qb_option", false, false, AspectLogger.LoggerType.INSTANCE, fileTaskObject.getInstanceId().getInstanceName()))
			{
				// The registry flag defaults to false, so SQL Server instances use the listener
				// path below unless it is set.
				preciseDBAdaptor =(PreciseDBAdaptorMonInst)AdaptorsManager.getInstance().getAdaptor(PreciseDBAdaptorMonInst.class);
				// Unlike the Oracle request, this one targets the bare instance name, with no host
				// suffix.
				PreciseDBQBAdaptorRequest preciseDBAdaptorRequest =new PreciseDBQBAdaptorRequest(
						instanceId.getInstanceName(),
						"getSqlFiles", "getSqlFiles",
						"psst_predefined_queries.xml", parameters, null, null, null, null, 
						"FileRow",AspectLogger.LoggerType.INSTANCE,fileTaskObject.getInstanceId().getInstanceName());

				preciseDBAdaptorResponse = preciseDBAdaptor.execute(preciseDBAdaptorRequest);
			}
			else
			{
				// The listener request embeds a complete XML request that lists the columns to
				// return: database id and name, file id, logical and physical file names, group,
				// block size, file size and file type.
				preciseDBAdaptor =(PreciseDBListenerAdaptor)AdaptorsManager.getInstance().getAdaptor(PreciseDBListenerAdaptor.class);
				preciseDBAdaptorResponse = preciseDBAdaptor.execute(new PreciseDBListenerAdaptorRequest(
						instanceId.getInstanceName(),
						"getSqlFiles",
						"<root name=\"GUI\"><tuner instance=\"tuner instance\" number-of-requests=\"1\" /><request code=\"sq-ba-tuner\" product=\"SQ/SQCOL\" desc=\"getting data for gui elements: dynamic-tab\">"+
								"<referral><sphere>objects</sphere><entity>instance</entity><method>details</method></referral>"+
								"<context /><display /><tuner instance=\"tuner instance\"><parsing-type>Q</parsing-type><request-num>66733</request-num></tuner>"+
								"<columns><column key=\"DBID\" format=\"number\" having=\"false\" /><column key=\"DB_NAME\" format=\"string\" having=\"false\" /><column key=\"FILEID\" format=\"number\" having=\"false\" /><column key=\"LOGICALFILENAME\" format=\"string\" having=\"false\" /><column key=\"FILENAME\" format=\"string\" having=\"false\" /><column key=\"GROUPNAME\" format=\"string\" having=\"false\" /><column key=\"BLK_SIZE\" format=\"string\" having=\"false\" /><column key=\"FILE_SIZE\" format=\"number\" having=\"false\" /><column key=\"FILETYPE\" format=\"number\" having=\"false\" /></columns></request></root>",
						"FileRow",AspectLogger.LoggerType.INSTANCE,fileTaskObject.getInstanceId().getInstanceName()));
			}
		}
		
		
		// The rows from whichever adaptor ran are passed unchanged, keyed by this instance id, to
		// the facade.
		List<RowAPI> filesList = preciseDBAdaptorResponse.getRowList();
		FilesManager.getTasksFacade().updateInstanceFiles(instanceId,filesList);
		logger.fine("Finished execution FilesTask for instance name: "+instanceId.getInstanceName()+" , type:"+instanceId.getInstanceType());

	}
}
