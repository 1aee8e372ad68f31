/*
 * Exception for tuner failures that carries an internal error code, an origin id and a DB2 error
 * text beside the message. Every constructor except the copy constructor funnels into one of three
 * private ones. Those build the message as millis, thrower and debug text joined by " : ", e.g.
 * "<millis> : Explain : bad plan". Constructors without an explicit code use
 * EC_DB2_INTERNAL_EXPLAIN_ERROR, and several of them log the creation at FINEST.
 */
package com.sydalia.db2.tuner.util;

import com.sydalia.shared.util.exception.PssInternalException;

public class TunerException  extends PssInternalException
{
    	static final long serialVersionUID = 5000786538586538L;
		
		public final static String m_separetor = " : ";
		
		private final static int NO_ORIGIN = -1;
		
		/**
		 * Defaults kept when a constructor does not set them: code 0, origin NO_ORIGIN (-1) and
		 * DB2 text "X".
		 */
		private int m_errorCode = 0;      
		private int m_dbid = NO_ORIGIN;
		private  int m_db2ErrorCode = 0;
		private  String m_db2ErrorText = "X";
	
		public final static int CONNECTION_PW_CODE =  0;
		public final static int CONNECTION_NON_PW_CODE =  1;

		private final static String exceptionCreated = "(exception created) ";
		

		public int getErrorCode() {
			return m_errorCode;
		}
		
		private TunerException(String debugMsg, int internalCode, int origin, String thrower)  {
			super(System.currentTimeMillis() + m_separetor + thrower + m_separetor + 
					debugMsg);
		
			m_errorCode = internalCode;
			m_dbid = origin;
			
		}
		
		private TunerException(String debugMsg, int internalCode, int origin, String thrower, Throwable exp)  {
			super(System.currentTimeMillis() + m_separetor + thrower + m_separetor + 
					debugMsg, exp);
		
			m_errorCode = internalCode;
			m_dbid = origin;
		}
		
		/**
		 * Takes no origin, so m_dbid keeps NO_ORIGIN.
		 */
		private TunerException(String debugMsg, int internalCode, String thrower, Throwable exp)  {
			super(System.currentTimeMillis() + m_separetor + thrower + m_separetor + 
					debugMsg, exp);
		
			m_errorCode = internalCode;
		}
		
		public TunerException(String debugMsg, String thrower)  {
			this(debugMsg, TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, NO_ORIGIN, thrower);
			TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, thrower
					+ m_separetor + exceptionCreated +
					  debugMsg);
		}
		
		public TunerException(String debugMsg, int internalCode, String thrower)  {
			this(debugMsg, internalCode, NO_ORIGIN, thrower);
			TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, thrower
					+ m_separetor + exceptionCreated +
					  debugMsg);
		}
		
		/**
		 * Keeps the message of the wrapped exception as the DB2 error text; a null esql leaves the
		 * text "X".
		 */
		public TunerException(String debugMsg, int internalCode, Exception esql, int origin, String thrower) {
			this(debugMsg, internalCode, origin, thrower, esql);
			if (esql != null)
			{
				m_db2ErrorText = esql.getMessage();
			}
		}
		
		public TunerException(String debugMsg, int internalCode, Exception esql, String thrower) {
			this(debugMsg, internalCode, thrower, esql);
			if (esql != null)
			{
				m_db2ErrorText = esql.getMessage();
			}
			
		}
		
		/**
		 * Besides the FINEST creation log, a non-null cause is logged at FINER, with the cause
		 * itself passed to the logger.
		 */
		public TunerException(String debugMsg, Throwable exception, String thrower)  {
			this(debugMsg, TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, NO_ORIGIN, thrower, exception);	
			TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, thrower
   					+ m_separetor + exceptionCreated +
   					  debugMsg);
			if (exception != null)
			{
				TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINER,
						exception.getMessage()+
						exceptionCreated + debugMsg + "\n", exception);
			}
		}
		 
		/**
		 * Copies the code, origin, DB2 code and DB2 text from te; the message and cause are not
		 * passed to the superclass constructor here.
		 */
		protected TunerException(TunerException te)
		{
			this.m_dbid = te.m_dbid;
			this.m_errorCode = te.m_errorCode;
			this.m_db2ErrorCode = te.m_db2ErrorCode;
			this.m_db2ErrorText = te.m_db2ErrorText;
		}
}
