package com.sydalia.shared.loader.productRequestor;

import com.sydalia.pw.common.TableFilterHolder;
import com.sydalia.pw.common.TableFilterTable;
import com.sydalia.pw.loader.LoadRequest;
import com.sydalia.pw.loader.LoadRequestorParameters;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.loader.LoadHandler;
import com.sydalia.shared.loader.LoadedFiles;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.streams.JoinedStringInputStream;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

// Sends load requests to a product and loads the data returned from it
public class PWProductRequestor extends ProductRequestor
{
	/**
	 * Shared lock across all instances, so only one requestor at a time reads or reloads the
	 * shared "pw" ddml reader.
	 */
	private static Object obj = new Object();

	/* If this variable is set to true, the requests are sent to the "in-data-load" service.
	 * If the value is set to false, the requests are sent to the product's load service at the given installation
	*/
	private boolean m_sendRequest2InfraFp = false;

	/**
	 * The flag only decides which service receives the load request; everything else is passed to
	 * the base class.
	 */
	public PWProductRequestor(int instanceId, String installCode, String productCode,
		String technology, String server, String instanceName, int alarmId, 
		String threadGroup, JobGroup jg, int timeout, boolean sendRequest2InfraFp)
	{
		super(instanceId, installCode,productCode, technology, server, instanceName, alarmId, threadGroup, jg, timeout);
		m_sendRequest2InfraFp = sendRequest2InfraFp;
	}

	/**
	 * @see com.sydalia.shared.loader.productRequestor.ProductRequestor#productRequestor()
	 */
	public void productRequestor() throws ConnectionPoolException, SQLException, PssInternalException, LoaderException
	{
		TableFilterHolder tablesHolder = null;
	    LoadRequest loadRequest = null;
	    Connection conn = null;
	    ConnectionManager cm = null;

		try
		{
			cm = ConnectionManager.getInstance();
			conn = cm.getConnection("pw");

			tablesHolder = new TableFilterHolder(m_productCode, m_instanceId, conn);

		    ArrayList <StatisticsTable> tables = null;
		    // The empty-list retry below drops and recreates the shared reader, and without this
		    // lock another thread could read it halfway through.
		    synchronized(obj)
			{
				 //get a reference to ddml reader
				DdmlFilesReader dreader = DdmlFilesReader.getInstance("pw");
				logger.fine("Trying to get statistics tables for product: "+ m_productCode);
				tables = dreader.getStatisticsTablesOfProductForLoad(m_productCode);

				// An empty table list is taken as a stale cached reader, so the "pw" reader is
				// dropped and rebuilt once; if it is still empty the load fails.
				if(tables.size() == 0)
				{
					dreader.removeFromDfrs("pw");
					dreader = DdmlFilesReader.getInstance("pw");
					tables = dreader.getStatisticsTablesOfProductForLoad(m_productCode);
					if(tables.size() == 0)
						throw new LoaderException("Tables list is empty");
				}
			}//synchronized

			//Check the type of load
			String loadType = "";
			loadType = LoadRequestorParameters.getLoadType(m_productCode);

			if(loadType == null)
				throw new LoaderException("LoadType for " + m_productCode + " not defined in load_types.xml");

			// The request is built from the full table list first; each table's filter is added to
			// it afterwards.
			loadRequest = LoadRequest.loadRequestFactory(loadType,conn,m_instanceId,m_technology,m_server,
														 m_instanceName,tables);

	    	for(int i=0;i<tables.size();i++)
	    	{
				StatisticsTable ddmlTable = tables.get(i);
				String tableName = ddmlTable.getName();

				// The filter is looked up by the ddml table name and passed on as returned, even
				// when no entry matches.
				TableFilterTable tft = tablesHolder.getFilterTableByName(tableName);

				loadRequest.addCurrRequest(tft, ddmlTable, loadType, m_productCode, m_jobGroup);

			}//end of i cycle
			//Take the parameters from the alarm and instance level
			Document params = InstanceParamsManager.getProcessParameters(m_alarmId,
				    (m_instanceId == 0 ? -1 : m_instanceId),true);
			// This assumes the parameters document has a rowset with at least one row; if not,
			// getChild returns null and the next call throws.
			Element paramsRow = params.getRootElement().getChild("rowset").getChild("row");
			Element queriesElement = loadRequest.getQueries();
			//Add extra PW parameters to the query requests
			LoadRequest.addParameteresAttributes(paramsRow,queriesElement);
			// The connection is freed and the fields are nulled before the remote calls, so the
			// pooled connection is not held while waiting on the product, and the finally block
			// does not free it again.
			cm.freeConnection(conn);
			conn = null;
			cm.release();
			cm = null;

			//lower the product code
			String pc = EnhancedString.lower(m_productCode);
			//send the queries
			sendRequests(queriesElement,m_installCode,pc,m_technology);
			sendPostRequest();
			// m_directLoad is set inside sendRequests, so this check must come after that call.
			if(!m_directLoad)	// If this not a direct load then we must resend the result of the loader
			{
				sendLoadedFilesNotification(m_installCode, m_instanceId,pc, m_technology, m_server);
			}
		}
		finally
		{
			// Runs only when an exception left the connection or manager still held; the normal
			// path has already nulled both.
			if (cm != null)
			{
				if (conn != null) {cm.freeConnection(conn);}
				cm.release();
			}
		}
	}

	/**
	 * notify load responder that all collected data was loaded to repository
	 * @param installationCode
	 * @param instanceId
	 * @param productCode
	 * @param tech
	 * @param serverName
	 * @throws LoaderException
	 */
	private void sendLoadedFilesNotification(String installationCode, int instanceId, String productCode,
		                                     String tech, String serverName) throws LoaderException
	{
		int filesDeleted = 0;
		int numFiles = 0;
		int offset = 0;
		try
		{
			LoadedFiles lf = new LoadedFiles(instanceId, productCode,tech, serverName);
			// Pages through the loaded-files entries. Each request advances the offset by the
			// previous count minus the entries just deleted, and the loop ends only when a page
			// comes back with no files.
			do

			{
				// Example: if 10 files were sent and 10 deleted, the offset does not move; if only 7
				// were deleted, it grows by 3, which skips the 3 still listed.
				offset += numFiles - filesDeleted;
				Document doc = lf.getFilesLoaded(offset);

				numFiles = lf.filesNum(doc);
				if (0 == numFiles)
					return;

				ClientData data = new ClientData(doc);

				if (logger.isLoggerLevelEnabled(Level.FINE))
					logger.fine("sending files loaded request to " + installationCode+ "\nrequset is: " + new XMLOutputter().outputString(doc));

				ClientRequestor requestor = new ClientRequestor(productCode + "-files-loaded", "/install_id/" + installationCode);
				ClientData resp = requestor.sendAndReceive(data);

                Document respDoc = resp.getReturnedXml();
				if (null != respDoc)
				{
					if (logger.isLoggerLevelEnabled(Level.FINE))
						logger.fine("got files loaded response from " + productCode + "/" + installationCode + "\nresponse is: " + new XMLOutputter().outputString(respDoc));

					filesDeleted = lf.deleteFilesLoaded(respDoc);
					logger.finer("Deleted loaded files entries from product code " + productCode + "/" + installationCode);
				}
				else
				{
					// With no response nothing is deleted, so the next request advances the offset
					// by numFiles.
					logger.fine("got EMPTY files loaded response from " + productCode + "/" + installationCode);
					filesDeleted = 0;
				}
			} while (true);

		}
		catch(Exception e)
		{
			// Any failure, including one from the communication layer, is wrapped so that callers
			// see only LoaderException.
			throw new LoaderException(e.getMessage(),e);
		}
	}
	/**
	 * Prepare the rowset and send the request to collecting product.
	 * @param sqlQuery - SQL Query with additional agent parameters for each table
	 * @param installationCode - installation code to send to
     * @param productCode - corresponds to specific agent
	 * @throws LoaderException - in case problem found on sending the request
	 */
	private void sendRequests(Element sqlQuery, String installationCode, String productCode, String tech) throws LoaderException
	{
		Document doc = new Document(sqlQuery);

		ClientData data = new ClientData(doc);

		try
		{
			logger.fine("sending load request to " + installationCode);
			logger.finer(new XMLOutputter().outputString(sqlQuery));

			ClientRequestor requestor = null;

			if(m_sendRequest2InfraFp)
			{
			    requestor = new ClientRequestor("in-data-load");
			}
			else
			{
				String serviceId = null;

				// Storage ("ST", any case) is routed by technology, not by product code; for
				// example tech "Oracle" gives "oracle-storage-load".
				if (productCode.equalsIgnoreCase("ST"))
					serviceId = EnhancedString.lower(tech) + "-storage-load";
				else
					serviceId = EnhancedString.lower(productCode) + "-data-load";

				requestor =  new ClientRequestor(serviceId, "/install_id/" + installationCode);
			}
			// A timeout of -1 or less leaves the requestor's own default timeout in place.
			if (m_timeout > -1)
				requestor.setTimeout(m_timeout);

			ClientData resp = requestor.sendAndReceive(data);
			//check to see what the data the product is going to send us, since it may be direct load or regualr load
			int responseIdicator = resp.getReturnedInputStream().read();

			// -1 means the stream was empty, which is treated as a failed request.
			if (responseIdicator == -1)
					throw new LoaderException ("No response from the product.");

			String firstChar = new Character( (char) responseIdicator).toString();

			if (firstChar.equals("1"))
				m_directLoad = true; //do nothing, this is direct load and we do not expect to receive data. did just for readability puposes
			else
				pwLoad(installationCode, productCode, tech, new JoinedStringInputStream(firstChar, resp.getReturnedInputStream())); //we must put back the character we has read

		}
		catch(Exception e)
		{
			throw new LoaderException(e.getMessage(),e);
		}
	}
	/**
	 * Hands the returned data to LoadHandler and copies its result into jhId, isAllEndedOk and the
	 * reschedule time.
	 */
	private void pwLoad(String installationCode, String productCode, String tech, InputStream isRes)
		throws CommunicationException, IOException, LoaderException
	{

		//send load request to load handler pass as a parameter the received stream and also pass to him the Job History reference
		//retry send means more then 0 runsTime
		boolean isRetry = (m_runsTime > 0);
		LoadHandler handler=null;
		try
		{
			// The input stream is closed on both paths: when the handler fails to build and once
			// it has been built.
			handler = new LoadHandler(isRes,new ByteArrayOutputStream(), m_instanceId,
				productCode, m_server, tech, m_jobGroup, isRetry);
		}
		catch (LoaderException le)
		{
			isRes.close();
			throw le;
		}
		isRes.close();

		//update the main job id
		jhId = handler.getWorstJobHistoryId();

		// A positive retry time from the handler asks the scheduler to run this task again later.
		if (handler.retryTime > 0)
			setReScheduleTime(handler.retryTime);

		isAllEndedOk = handler.isAllEndedOk();

	    logger.finer("product code " + productCode+"/"+installationCode + " ended with: isAllEndedOk=" + isAllEndedOk + ",jhId=" + jhId);

	}


	/**
	 * Called after the load request was sent; subclasses may send an additional request
	 */
	protected void sendPostRequest() throws LoaderException
	{
		//do nothing

	}
	/**
	 * Static factory with the same parameters as the constructor; it returns the base type.
	 */
	public static ProductRequestor productRequestorFactory(int instanceId, String installCode, String productCode,
		String technology, String server, String instanceName, int alarmId, 
		String threadGroup, JobGroup jg, int timeout, boolean sendRequest2InfraFp)
	{
		return new PWProductRequestor(instanceId, installCode,productCode, technology, server, instanceName, alarmId, threadGroup, jg, timeout, sendRequest2InfraFp);
	}
}
