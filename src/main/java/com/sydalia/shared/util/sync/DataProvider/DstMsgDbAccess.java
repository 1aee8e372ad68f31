/*
 * Serves a destination reached by messages rather than by JDBC. Between openTransaction and
 * commitTransaction, insert, update, delete and deleteAll only append actions to a
 * DstRequestMsgData. commitTransaction sends the whole batch through a SyncRequestor, runs the
 * doInternalCommit hook, then cleanup drops both objects. getDstMaxUpdateTime and countAll bypass
 * the batch: each sends its own one-action request on a fresh requestor at once. The
 * dstRequestMsgData and sr fields, set together and cleared together, mark an open transaction.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.SyncComm.SyncRequestor;
import com.sydalia.shared.util.sync.SyncLogger;

import java.sql.Timestamp;

public class DstMsgDbAccess implements DstDbAccessInterface {
    private static Logger logger = LogService.loadLogger("com.sydalia.shared.sync", null, "IN", "INBA", null, null, false, "infra.sync");
	TableConfig m_tableConfiguration;
	DstRequestMsgData dstRequestMsgData = null;
	SyncRequestor sr =null;

	public DstMsgDbAccess(TableConfig tableConfig) {
		m_tableConfiguration = tableConfig;
	}

	public boolean isValid() {
        if (!focalInstalled())
        {
            SyncLogger.getLogger().fine("focal not installed");
            return false;
        }
        else
            return true;

	}

	/**
	 * For an alias like "/proxy/12", this parses 12 and registers "<product code>/FP" with proxy
	 * 12; a non-numeric suffix makes parseInt throw. Any other alias, or none, registers "<product
	 * code>/FP" alone. The method always returns true.
	 */
	public boolean setDependencies(TaskParameters taskParameters) {
		
		String alias = m_tableConfiguration.getDstNode().getAlias();
		if (alias != null && alias.startsWith("/proxy/"))
		{
			int proxyId = Integer.parseInt(alias.substring("/proxy/".length(),alias.length()));
			taskParameters.addProduct(m_tableConfiguration.getDstNode().getProductCode()+ "/FP",proxyId);
		}
		else
			taskParameters.addProduct(m_tableConfiguration.getDstNode().getProductCode()+ "/FP");

		return true;
	}

    /**
     * Runs the GetInstallationByProductAndCode predefined query with this product and installation
     * code FP. No rows, or any exception, counts as not installed.
     */
    public boolean focalInstalled()
    {
        try{
            Parameters parameters = new Parameters();
            parameters.setParameter("product_code", m_tableConfiguration.getDstNode().getProductCode());
            parameters.setParameter("installation_code", "FP");

            I3DbQuery query = new I3DbQuery("GetInstallationByProductAndCode", "in_in_predefined_queries.xml", parameters);

            if (query.countAffectedRows() <= 0)
                return false;
            else
                return true;
        }
        catch(Exception e)
        {
            return false;
        }
        
    }

	public void cleanup() throws PssInternalException {
		dstRequestMsgData = null;
		sr = null;
	}

	/**
	 * With no alias, the destination is addressed as /product_n_code/<product code>/FP.
	 */
	private SyncRequestor getRequestor() throws PssInternalException{
		String alias = m_tableConfiguration.getDstNode().getAlias();
		if (alias == null)
			alias = "/product_n_code/"+m_tableConfiguration.getDstNode().getProductCode()+"/FP";

		SyncRequestor requestor =new SyncRequestor(m_tableConfiguration.getDstNode().getHandlerName(),
												   alias, m_tableConfiguration.getIsConvert() );

		return requestor;
	}

	public void openTransaction() throws PssInternalException {
		// Only sr is checked, but openTransaction sets both fields and cleanup clears both.
		if (sr!=null)
			throw new InfraException(null,"Can't open transaction (Opened transaction already exists)");

		dstRequestMsgData = new DstRequestMsgData(m_tableConfiguration);
		sr = getRequestor();
	}

	public void commitTransaction() throws PssInternalException {
		if (sr == null || dstRequestMsgData == null)
			throw new InfraException(null,"Can't commit transaction (There is no opened transaction)");

		// send record to dst and do local commit
		sr.send(dstRequestMsgData);

		doInternalCommit();

		cleanup();
	}

	protected void doInternalCommit() throws PssInternalException
	{
		// intended to be overriden by inheriting class
	}

	public void cancelTransaction() throws PssInternalException {
		cleanup();
	}

	public Timestamp getDstMaxUpdateTime() throws PssInternalException {
		DstRequestMsgData request = new DstRequestMsgData(m_tableConfiguration);
		request.addDBAction(new DBAction(DstMsgData.GET_MAX_UPDATE_TIME));

		SyncRequestor newRequestor = getRequestor();

		return (Timestamp)newRequestor.send(request);
	}

	public void setDstMaxUpdateTime(Timestamp ts) throws PssInternalException {
	}

	public int insert(DataInterface data) throws PssInternalException {
		// A return of 1 means queued, not executed. With no open transaction the data is ignored
		// and 0 is returned.
		if (dstRequestMsgData != null) {
			dstRequestMsgData.addDBAction(DstMsgData.INSERT, data);
			return 1;
		}

		return 0;
	}

	public int update(DataInterface data) throws PssInternalException {
		if (dstRequestMsgData != null) {
			dstRequestMsgData.addDBAction(DstMsgData.UPDATE, data);
			return 1;
		}

		return 0;
	}

	public int delete(DataInterface data) throws PssInternalException {
		if (dstRequestMsgData != null) {
			dstRequestMsgData.addDBAction(DstMsgData.DELETE, data);
			return 1;
		}

		return 0;
	}

    public int deleteAll() throws PssInternalException
    {
        if (dstRequestMsgData != null) {
            dstRequestMsgData.addDBAction(DstMsgData.DELETE_ALL, new SimpleData());
            return 1;
        }

        return 0;
    }

	public Integer countAll(boolean includeDeleted) throws PssInternalException {
		DstRequestMsgData request = new DstRequestMsgData(m_tableConfiguration);

		int action;
		if (includeDeleted)
			action = DstMsgData.COUNT_ALL_INCLUDE_DELETED;
		else
			action = DstMsgData.COUNT_ALL;

		request.addDBAction(new DBAction(action));

		SyncRequestor newRequestor = getRequestor();

		// The reply is cast to Integer, so a reply of any other type throws ClassCastException.
		Object objGet = newRequestor.send(request);
		logger.fine("got back class ("+objGet.getClass().getName()+") content ("+objGet.toString()+")");
		
		return (Integer)objGet;
	}

}
