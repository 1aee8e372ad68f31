/*
 * Decides where a scheduled event runs by looking up its row joined to the installation whose
 * product matches and whose init code is "FP". When the responsibility flag is "T", the event runs
 * on the local scheduler under "PW". Otherwise the original request XML is forwarded to the owning
 * product's service. getProcScheduler stores the installation id in m_installCode, and
 * sendProcessRequest reads it, so the lookup must come first. The forwarded reply is not added to
 * responses.
 */
package com.sydalia.shared.loader.gui;

import com.sydalia.pw.scheduler.SchedulerException;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.jdom.Element;

public class PWGuiRunEvent extends GuiRunEvent {
	
	public static final String INLL_ID = "INLL_ID";
	public static final String GUI_RUN_EVENT = "-pw-run-proc";
	public static final String PW = "PW";
	public static final String PWSE_PRODUCT = "PWSE_PRODUCT";
	public static final String PWSE_PW_RESPONSIBILITY = "PWSE_PW_RESPONSIBILITY";
	public static final String GET_PROC_SCHEDULER = "SELECT PWSE_PW_RESPONSIBILITY, PWSE_PRODUCT, INLL_ID FROM PS_PWSE_SCHEDULED_EVENTS, "+
													"PS_INLL_INSTALLATION WHERE PWSE_ID = ? AND (INLL_INPR_CODE = PWSE_PRODUCT "+
													"AND INLL_INIT_CODE = 'FP')";
	/**
	 * Written by getProcScheduler and read by sendProcessRequest; it stays null when the event
	 * belongs to PW.
	 */
	private String m_installCode =  null;
	
	protected void handleRequest(ServerClassDataInterface myData,List<Element> responses,int alarmID)throws Exception,
	CommunicationException, SchedulerException {
		
		String focal = getProcScheduler(alarmID);
		
		if (!focal.equals(PW)){
			sendProcessRequest(focal,myData);
		}
		else{
			runProcFromScheduler(responses, alarmID,focal);
		}
	}
	
	
	/**
	 * get the focal point to determine if the product process should run in the current server 
	 * or a remote server.
	 * @param alarmID scheduler job id 
	 * @return focla point of the process
	 */
	private String getProcScheduler(int alarmID) throws Exception{

		ConnectionManager cm = null;
		Connection 		  con  = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			cm = ConnectionManager.getInstance();
			con = cm.getConnection("pw");
			pstmt = con.prepareStatement(GET_PROC_SCHEDULER);
			pstmt.setInt(1,alarmID);
			rs = pstmt.executeQuery();
			// Only the first matching row is read.
			if (rs.next()){
				String pwRes = rs.getString(PWSE_PW_RESPONSIBILITY);
				if(pwRes.equals("T")){
					return PW;
					}
				else{
					// The installation id is kept before the product code is returned, because
					// forwarding needs it as the destination.
					m_installCode = rs.getString(INLL_ID);
					return  rs.getString(PWSE_PRODUCT);
				}
			}
		}
		finally{
			// Runs on every exit, including the early returns, so the statement is closed and the
			// connection goes back to the "pw" pool.
			if (pstmt != null)
				pstmt.close();
			if (cm != null)
				cm.freeConnection(con);
		}
		
		return null;
	}

	/**
	 * send paremters to the product and request it handling the request and return responce.
	 * @param productCode
	 * @param myData
	 * @throws PssInternalException
	 */
	private void sendProcessRequest(String productCode,ServerClassDataInterface myData) throws PssInternalException {

		// The service name is the lowercase product code plus "-pw-run-proc", so product "ABC"
		// becomes "abc-pw-run-proc", addressed to the stored installation id.
		ClientRequestor requestor = new ClientRequestor(EnhancedString.lower(productCode)+GUI_RUN_EVENT, "/install_id/" + m_installCode);
		requestor.sendAndReceive(new ClientData(myData.getXml()));
	}
	
}
