/*
 * Runs an RFC ping call with the inherited connection members and turns its result rows into a
 * response element. execute builds an RFCPing from the five members, and for each returned row
 * writes one value per requested column, named by the column's physical name and looked up by that
 * name in the row.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.sap.FocalPoint.ResponseBuilder;
import com.sydalia.sap.RFC.RFCPing;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class SAPRFCPingExecuter extends SAPExecuter {

	 public SAPRFCPingExecuter(){}

	 public SAPRFCPingExecuter(String a_host, String a_sysno, String a_client,String a_password,String a_username)
		{
		super(a_host,a_sysno,a_client,a_password,a_username);
		}

	 /**
	  * Copies the five connection members from another ping executer.
	  */
	 public SAPRFCPingExecuter(SAPRFCPingExecuter spb   )
		{
		 m_client_id = spb.m_client_id;
			 m_host_name = spb.m_host_name;
			 m_password = spb.m_password;
			 m_user_id = spb.m_user_id;
			 m_system_number = spb.m_system_number;
		}


	 public Element execute(String functioname,HashMap columns,String queryid)throws FocalPointException
	 {
		 ISLogger.writeLogStart();

		 RFCPing rfcping = new RFCPing(m_host_name,m_system_number,m_client_id,m_user_id,m_password);
		 rfcping.setMyFuncName(functioname);
		 Vector results = new Vector();
		 // When the call reports failure, results stays empty and the response has no rows.
		 if(rfcping.execute(columns))
		 {
			 results = rfcping.getResults();
		 }

		 Element doc = ResponseBuilder.createResponse();

	     Collection cols= columns.values();

		 for(int ii=0;ii<results.size();ii++)
		 {
			 HashMap hsmp = (HashMap)results.get(ii);
			 Iterator temp_iter = cols.iterator();

			 // Writes at most as many values as the row map has entries, and stops early when the
			 // requested columns run out.
			 for(int j=0;j<hsmp.size();j++)
			 {
				 if( !temp_iter.hasNext())
				 {
					 break;  // no more columns
				 }

				 ColumnInfo tmp = (ColumnInfo)temp_iter.next();
				 String colname = tmp.getPhyName();
				 String temp = (String)hsmp.get(colname);
				 /*
				  * extract the relevant data from the function's return data
				  * according to the ordered list of the columns
				  */

				 // Row numbers start at 1. Each value is marked as data type 3.
				 ResponseBuilder.addRowSetValue(doc,ii+1,colname,(String)hsmp.get(colname),ResourcesTags.FORMATER_TYPE,(new Integer(3)).toString());
			 }

		 }

		 ISLogger.writeLogEnd();

	 	return doc;
	 }
}
