/*
 * Turns a request XML tree into a request object. read() builds an InputRequestParser, which
 * implements the explain, bind-set and non-explained request views at once. The parser looks for
 * request/tuner under the given root and copies the tuner's type attribute, options and
 * statement-server-parms children into fields. It then asks the shared RequestParser for the time
 * frame. Values are fixed once parsed, and the getters only return them.
 */
package com.sydalia.oracle.tuner.util.tunerRequest;

import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestTimeFrameParser;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.Timestamp;

import org.jdom.Element;

public class Reader
{

	/**
	 * Root handed in by the caller; each read() parses it again from scratch.
	 */
	private Element m_root;
        /**
         * Child names under the tuner element or its statement-server-parms child;
         * parseTunerElement decides which parent each one is read from.
         */
        private static String ELEMENT_SERVER_PARAMS     = "statement-server-parms";
        private static String ELEMENT_TYPE              = "type";
        private static String ELEMENT_STATEMENT_ID      = "statement-id";
        private static String ELEMENT_INSTANCE_ID       = "instance-id";
        private static String ELEMENT_NOPARSE           = "explain-without-parsing";
        private static String ELEMENT_PLAN_HASH_VAL     = "plan-hash-value";
        private static String ELEMENT_HASH_VAL          = "hash-value";
        private static String ELEMENT_PLAN_TYPE         = "plan-type";
        private static String ELEMENT_COLLECT           = "collect-actual-plan";
	private static String ELEMENT_PARSE_UPGRADE     = "parsing-info-upgrade";
	private static String ELEMENT_PLAN_ID           = "existing-plan-id";
        private static String ELEMENT_EXPLAIN_USR       = "explain-user-name";
        private static String ELEMENT_EXPLAIN_PWD       = "explain-password";
        private static String ELEMENT_INSTANCE_NAME     = "instance-name";
        private static String ELEMENT_SERVER_NAME       = "server-name";
        private static String ELEMENT_OBJ_IN_LIST       = "objects-in-list";
        private static String ELEMENT_TOP_STMTS         = "explain-top-statements";
	public Reader(Element root)
	{
		m_root = root;
	}

	public InputRequest read()
	{
		// Returns a new parser on each call rather than caching one.
		return new InputRequestParser(m_root);
	}

	/*
	 * Reads the request/tuner element: the request type attribute, the
	 * statement-server-parms children and the tuner options; the time frame
	 * comes from the shared request parser.
	 */
	private class InputRequestParser implements ExplainRequest, BindSetsRequest, NonExplainedRequest 
	{

		/**
		 * Fields keep their defaults (null, false or 0) when the request, the tuner element or a
		 * given child is absent.
		 */
		private String  			m_requestType;
		private String  			m_statementId;
                private String                          m_instanceId;
		private boolean 			m_withParse = false;
		private String      			m_planHashValue;
		private String  			m_hashValue;
		private String  			m_planType;
		private String 				m_existingPlanId;
		private boolean 			m_collectPlan = false;
		private boolean 			m_upgradeParsingInfo = false;
		private RequestTimeFrameParser 		m_timeFrame;
		private String 				m_explainUser;
		private String 				m_explanPassword;
		private String 				m_instanceName;
		private String 				m_serverName;
		private String 				m_objInList;
		private int 				m_topStmts;


		public InputRequestParser(Element root)
		{
			// Without a request child, no tuner options are read, but the time-frame parse below
			// still runs with a null element.
			Element requestElement = root.getChild("request");
			if(requestElement!=null) 
			{
                                Element tunerElement = requestElement.getChild("tuner");
                                if(tunerElement!=null) 
                                    parseTunerElement(tunerElement);

			}
                        // Only the time-frame step is guarded; a failure inside parseTunerElement
                        // is not caught here and leaves the constructor, so read() throws.
                        try 
			{
				RequestParser focalPointParser = new RequestParser("tuner", requestElement, TunerLoggerManager.getInstance().getLogger());
				if(focalPointParser != null && focalPointParser.getContext() != null) 
				{
					// When the shared parser yields no context, m_timeFrame stays null.
					m_timeFrame = focalPointParser.getContext().getTimeFrame();
				}
			}
                        catch(Throwable error)
                        {
	        		// Failures, errors included, are logged as severe under statement id 0 and
	        		// swallowed, which leaves m_timeFrame null.
	        		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, "Failed to parse input xml:", error);
                        }

		}

                private void parseTunerElement(Element tunerElement)
		{
                    	if(tunerElement==null) 
			     return;

			// The statement-server-parms child is required: it is dereferenced below without a
			// check, so its absence throws NullPointerException.
			Element serverParamsElement = tunerElement.getChild(ELEMENT_SERVER_PARAMS);

                        m_requestType       = tunerElement.getAttributeValue( ELEMENT_TYPE );
                        m_statementId       = serverParamsElement.getChildText(ELEMENT_STATEMENT_ID);
                        m_instanceId        = serverParamsElement.getChildText(ELEMENT_INSTANCE_ID);
                        // withParse becomes true only when explain-without-parsing reads N in any
                        // case: n gives true and Y gives false. When the element is absent it
                        // stays false.
                        String withParseVal = serverParamsElement.getChildText(ELEMENT_NOPARSE);
                        if ( withParseVal  != null ) 
			     m_withParse    = withParseVal.equalsIgnoreCase("N");
                        m_planHashValue     = serverParamsElement.getChildText(ELEMENT_PLAN_HASH_VAL);
                        m_hashValue         = serverParamsElement.getChildText(ELEMENT_HASH_VAL);
                        // plan-type comes from the tuner element itself, as do the collect,
                        // upgrade, existing-plan-id, top-statements and objects-in-list children;
                        // the other values come from statement-server-parms.
                        m_planType          = tunerElement.getChildText(ELEMENT_PLAN_TYPE);
                        String collectPlanVal = tunerElement.getChildText(ELEMENT_COLLECT);
                        // Matching is exact and case-sensitive: only YES sets true, so yes or Y
                        // gives false.
                        if(collectPlanVal!=null)
			     m_collectPlan = "YES".equals( collectPlanVal );
			String upgradeParsingInfoVal = tunerElement.getChildText(ELEMENT_PARSE_UPGRADE);
			if(upgradeParsingInfoVal!=null)
			     m_upgradeParsingInfo = "YES".equals( upgradeParsingInfoVal );
			m_existingPlanId    = tunerElement.getChildText(ELEMENT_PLAN_ID);
			m_explainUser       = serverParamsElement.getChildText(ELEMENT_EXPLAIN_USR);
			m_explanPassword    = serverParamsElement.getChildText(ELEMENT_EXPLAIN_PWD);
			m_instanceName      = serverParamsElement.getChildText(ELEMENT_INSTANCE_NAME);
			m_serverName        = serverParamsElement.getChildText(ELEMENT_SERVER_NAME);
			String topStmtVal   = tunerElement.getChildText(ELEMENT_TOP_STMTS);
     		// Absent leaves 0; text that is not a plain integer throws NumberFormatException out
     		// of the constructor, and that includes surrounding whitespace because getChildText
     		// does not trim.
     		if(topStmtVal!=null)
			     m_topStmts = Integer.parseInt(topStmtVal);
		    m_objInList         = tunerElement.getChildText(ELEMENT_OBJ_IN_LIST);
		}


		@Override
		public String getType()
		{
			return m_requestType;
		}

		@Override
		public String getStatementId()
		{
			return m_statementId;
		}

		@Override
		public String getInstanceId()
		{
			return m_instanceId;
		}

		@Override
		public boolean withParse()
		{
			return m_withParse;
		}

		@Override
		public String getPlanHashValue()
		{
			return m_planHashValue;
		}

		@Override
		public String getHashValue()
		{
			return m_hashValue;
		}

		@Override
		public String 					getPlanType()
		{
			return m_planType;
		}

		@Override
		public String                                   getExistingPlanId()
		{
		     return m_existingPlanId;
		}
	
		@Override
		public boolean collectPlan()
		{
		     return m_collectPlan;
		}

		@Override
		public boolean upgradeParsingInfo()
		{
		     return m_upgradeParsingInfo;
		}

		/**
		 * Needs a parsed time frame; with m_timeFrame null this throws NullPointerException, as do
		 * getToTime and getSetTimeStamp.
		 */
		@Override
		public Timestamp getFromTime()
		{
		     return m_timeFrame.getFromTime();
		}

		@Override
		public Timestamp getToTime()
		{
		     return m_timeFrame.getToTime();
		}

		@Override
		public Timestamp getSetTimeStamp()
		{
			// Returns the same from time as getFromTime; there is no separate set timestamp here.
			return m_timeFrame.getFromTime();
		}

		@Override
		public RequestTimeFrameParser getTimeFrame() 
		{
			return m_timeFrame;
		}

		@Override
		public String getExplainUser()
		{
			return m_explainUser;
		}

		@Override
		public String getExplainPassword()
		{
			return m_explanPassword;
		}

		@Override
		public String getServerName()
		{
			return m_serverName;
		}

		@Override
		public String getInstanceName()
		{
			return m_instanceName;
		}

		@Override
		public String getObjInList()
		{
			return m_objInList;
		}

		@Override
		public int getTopStmts()
		{
			return m_topStmts;
		}
	}
}
