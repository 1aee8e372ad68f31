/*
 * Builds a UIContext (user, environment, app tier, host, JVM, archive folder and a start/end
 * TimeFrame) from values kept in an HttpSession or a PortletSession, writing defaults back into
 * the session the first time each value is read. A request handler calls getContext, which looks
 * up the shared UITimerBean, runs process(Object) to read the session and work out the time range,
 * and then sets the language from a locale. A separate entry point, process(Object, String),
 * parses the time chooser cookie string with TimeChooserSelection and stores its values through
 * the set methods, so the next getContext call picks them up. Reads and writes go through
 * saveToSession and getFromSession, which use application scope for portlet sessions.
 */
package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UITimerBean;
import com.sydalia.javaperf.util.I3CommonTime;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UIContextHelper{

	/**
	 * One logger shared by every static method and by the nested TimeChooserSelection class.
	 */
	private static Trace trace = Trace.getInstance(UIContextHelper.class);

	public static final String UI_CONTEXT = "context";
	public static final String USER_KEY = "dashboard_user";
	public static final String LOCALE_KEY = "client_browser_locale";
	public static final String ENV_KEY = "i3_environment_id";
	public static final String APPTIER_KEY = "i3_apptier_id";
	public static final String TIME_CHOOSER_METHOD_KEY = "dashboard_timechooser_method";
	public static final String TIME_CHOOSER_CUSTOM_METHOD_KEY = "dashboard_timechooser_custom_method";
	public static final String HOST_KEY = "selected_hostname";
	public static final String JVM_KEY = "selected_jvm_id";
	public static final String ARCHIVE_FOLDER_KEY = "j2ee_archive_folder";
	public static final String NUM_SLICES_KEY = "dashboard_num_slices";
	public static final String START_TIME_KEY = "dashboard_start_time";
	public static final String END_TIME_KEY = "dashboard_end_time";
	public static final String NUMBER_OF_UNITS_KEY = "dashboard_num_units";
	public static final String UNIT_KEY = "dashboard_unit";
	public static final String TIME_CHOOSER_SELECTION_KEY = "dashboard_time_chooser_selection";
	
	/**
	 * Cached after the first successful JNDI lookup and shared by every caller; if the lookup
	 * fails it stays null and setupUITimerBean tries again on the next call.
	 */
	private static UITimerBean bean = null;

	/**
	 * Set once at class load from the JVM default locale's language; it is static, so
	 * setLanguageCode changes it for every caller, and it is separate from the language code that
	 * setLocale puts on each UIContext.
	 */
	private static String _languageCode = Locale.getDefault().getLanguage();
	
    public static String getLanguageCode() {
        return _languageCode;
    }

    public static void setLanguageCode(String languageCode) {
        _languageCode = languageCode;
    }


	/**
	 * Passing true to getPortletSession creates a session when none exists, so process always
	 * receives a PortletSession here.
	 */
	public static UIContext getContext( PortletRequest req)
	{
		PortletSession session = req.getPortletSession(true);
		trace.log(TraceLevel.DIAGNOSTIC, "in getContext portletrequest");
		setupUITimerBean();
		
		UIContext context = process(session);

		// locale not retrieved in process( session )
		Locale locale = (Locale) session.getAttribute(LOCALE_KEY, PortletSession.APPLICATION_SCOPE);
		setLocale(context, locale);
		return context;

	}

	/**
	 * Looks the bean up lazily through JNDI; a NamingException is only logged at DEBUG and not
	 * rethrown, so callers go on with whatever value bean holds.
	 */
	private static void setupUITimerBean()
	{
		if (bean == null)
		{
			try
			{
				bean = (UITimerBean) new InitialContext().lookup("java:comp/env/bean/UITimerBeanFactory");
			}
			catch (NamingException naming)
			{
				trace.log(TraceLevel.DEBUG, "Could not lookup UITimerBean: " + naming.getExplanation());

			}
		}
	}

	/**
	 * Servlet variant of getContext: same session handling, but the locale comes from the request
	 * itself instead of a session attribute.
	 */
	public static UIContext getContext( HttpServletRequest req)
	{
		HttpSession session = req.getSession(true);
		trace.log(TraceLevel.DIAGNOSTIC, "in getContext httpservletrequest");
		setupUITimerBean();
		UIContext context = process(session);

		// locale not retrieved in process( session )
		Locale locale = req.getLocale();
		setLocale(context, locale);

		return context;
	}

// Set attribute functions

	// setTimeChooserMethod
	/**
	* @param	session   HttpSession or PortletSession
	*/
	public static void setTimeChooserMethod(Object session, String method)
	{
		saveToSession(session, TIME_CHOOSER_METHOD_KEY, method);
	}

	public static void setTimeChooserCustomMethod(Object session, String customMethod)
	{
		saveToSession(session, TIME_CHOOSER_CUSTOM_METHOD_KEY, customMethod);
	}

	public static void setHostAndJvm(Object session, String host, String jvm)
	{
		saveToSession(session, HOST_KEY, host);
		saveToSession(session, JVM_KEY, jvm);
	}


	/**
	 * Values are boxed as Long because getStartTime and getEndTime cast the attribute to Long;
	 * storing any other type under these keys would make those casts fail.
	 */
	public static void setStartAndEndTime(Object session, long start, long end)
	{
		saveToSession(session, START_TIME_KEY, new Long(start));
		saveToSession(session, END_TIME_KEY, new Long(end));
	}


	/**
	 * Stored as Long for the same reason: getNumOfUnits and getUnit cast to Long, and process
	 * multiplies the two values to get the start offset.
	 */
	public static void setNumOfUnitsAndUnit(Object session, long numOfUnits, long unit)
	{
		saveToSession(session, NUMBER_OF_UNITS_KEY, new Long(numOfUnits));
		saveToSession(session, UNIT_KEY, new Long(unit));
	}

	public static void setArchiveFolder(Object session, String archiveFolder)
	{
		saveToSession(session, ARCHIVE_FOLDER_KEY, archiveFolder);
	}

	public static void setTimeChooserSelectionString(Object session, String timeChooserSelectionString)
	{
		saveToSession(session, TIME_CHOOSER_SELECTION_KEY, timeChooserSelectionString);
	}

	/**
	 * Prefers a User object stored under USER_KEY; otherwise it builds a new User whose id is the
	 * "USER" string attribute, which may be null. The built User is not saved, so it is built
	 * again on every call.
	 */
	public static User getUser(Object session )
	{
		User result = (User) getFromSession(session, UIContextHelper.USER_KEY );
		if (result == null)
		{
			result = new User( );
			String userId = (String) getFromSession(session,  "USER" );
			trace.log(TraceLevel.DIAGNOSTIC, "user from USER_ID is: "+userId);
			
			result.setUserId( userId );
		}
		trace.log(TraceLevel.DIAGNOSTIC, "user is: "+result);
		return result; 
	}


	/**
	 * On first read, saves UIContext.DEFAULT_ENVIRONMENT to the session, so later reads return the
	 * stored value.
	 */
	public static String getEnvId(Object session )
	{
		String result = (String) getFromSession(session, ENV_KEY );
		if (result == null)
		{
			result = UIContext.DEFAULT_ENVIRONMENT;
			saveToSession( session, ENV_KEY, result );
		}
		return result; 
	}

	/**
	 * No default here: returns null until an app tier id has been stored.
	 */
	public static String getApptierId(Object session )
	{
		return (String) getFromSession(session, APPTIER_KEY );
	}


	/**
	 * The "-1" default is written back to the session, so process and later reads treat an unset
	 * method as the last-hour choice.
	 */
	public static String getTimeChooserMethod(Object session )
	{
		String result = (String) getFromSession( session, UIContextHelper.TIME_CHOOSER_METHOD_KEY  );
		if ( result == null )
		{
			result = "-1" ; // Last Hour
			saveToSession( session, TIME_CHOOSER_METHOD_KEY,  result );
		}
		
		return result ;
	}
	
	public static String getTimeChooserCustomMethod(Object session )
	{
		String result = (String) getFromSession( session, UIContextHelper.TIME_CHOOSER_CUSTOM_METHOD_KEY );
		
		return result ;
	}

	public static String getHostName(Object session )
	{
		return (String) getFromSession( session, UIContextHelper.HOST_KEY );
	}
	
	public static String getJvmId(Object session )
	{
		return (String) getFromSession( session, UIContextHelper.JVM_KEY );
	}


	/**
	 * Defaults to "active" and stores it, so the archive folder is never null after the first
	 * call.
	 */
	public static String getArchiveFolder(Object session )
	{
		String result = (String) getFromSession( session, UIContextHelper.ARCHIVE_FOLDER_KEY  );
		if ( result == null )
		{
			result = "active" ;
			saveToSession( session, ARCHIVE_FOLDER_KEY,  result );
		}
		return result ;
	}

	/**
	 * Defaults to 10 and stores it as an Integer; a non-Integer value under NUM_SLICES_KEY would
	 * fail the cast.
	 */
	public static Integer getNumSlices(Object session )
	{
		Integer result = (Integer) getFromSession( session, UIContextHelper.NUM_SLICES_KEY );
		if ( result == null )
		{
			result = new Integer( 10 ) ;
			saveToSession( session, NUM_SLICES_KEY,  result );
		}
		return result ;
	}

	/**
	 * This method and the three Long getters below store -1 as a "not set" value the first time
	 * they are read; process then does arithmetic with that -1 if no real value was stored.
	 */
	public static Long getStartTime(Object session )
	{
		Long result = (Long) getFromSession( session, UIContextHelper.START_TIME_KEY );

		if ( result == null )
		{
			result = new Long( -1 ) ;
			saveToSession( session, START_TIME_KEY,  result );
		}

		return result ;
	}
	
	public static Long getEndTime(Object session )
	{
		Long result = (Long) getFromSession( session, UIContextHelper.END_TIME_KEY );
		if ( result == null )
		{
			result = new Long( -1 ) ;
			saveToSession( session, END_TIME_KEY,  result );
		}
		return result ;
	}
	
	public static Long getNumOfUnits(Object session )
	{
		Long result = (Long) getFromSession( session, UIContextHelper.NUMBER_OF_UNITS_KEY  );
		if ( result == null )
		{
			result = new Long( -1 ) ;
			saveToSession( session, NUMBER_OF_UNITS_KEY,  result );
		}
		return result ;
	}

	public static Long getUnit(Object session )
	{
		Long result = (Long) getFromSession( session, UIContextHelper.UNIT_KEY  );
		if ( result == null )
		{
			result = new Long( -1 ) ;
			saveToSession( session, UNIT_KEY,  result );
		}
		return result ;
	}
	

	/**
	 * No default: returns null until process(Object, String) has stored a cookie string, which
	 * makes the re-post check pass on the first cookie.
	 */
	public static String getTimeChooserSelectionString(Object session )
	{
		return (String) getFromSession( session, UIContextHelper.TIME_CHOOSER_SELECTION_KEY  );
	}

	
	/**
	 * Returns null for any object that is neither session type. Every getter it calls may write a
	 * default into the session, so reading a context also fills in missing session values. The
	 * result's end time defaults to now and its start time depends on the chosen method.
	 */
	public static UIContext process( Object session )
	{
		if ( ! ( session instanceof PortletSession ) && ! ( session instanceof HttpSession ) ) {
			trace.log(TraceLevel.ERROR, "process, neither PortletSession nor HttpSession" );
			return null;
		}
		trace.log(TraceLevel.DIAGNOSTIC, "in process session only parameter");
		setupUITimerBean();
		
		// get user from session
		User user = UIContextHelper.getUser( session );

		String envId = getEnvId( session );
		String apptierId = getApptierId( session );

		String hostName = getHostName(session);
		String jvmId = getJvmId(session);
		String archiveFolder = getArchiveFolder(session);

		int numSlices = -1;

		long endTime;
		long startTime;
		// I3CommonTime.getTime() is divided by 1000 to get seconds; for example 1230586102000
		// becomes 1230586102.
		endTime = (I3CommonTime.getTime()) / 1000; // default to now (current time in epoch time seconds)
		startTime = -1; // default to -1

		String timeChooserMethod = getTimeChooserMethod(session);
		trace.log(TraceLevel.DIAGNOSTIC, "process -- timeChooserMethod is: "+timeChooserMethod);
		
		// Built-in methods take the start time from the bean and keep endTime as now; if the
		// setupUITimerBean lookup never succeeded, bean is still null at these calls.
		if ( "-1".equals( timeChooserMethod ) ) // Last hour
		{
			startTime = bean.getLongDate(UITimerBean.LAST1);
		}
		else if ( "-4".equals( timeChooserMethod ) ) // Last 4 hours
		{
			startTime = bean.getLongDate(UITimerBean.LAST4);
		}
		else if ( "-8".equals( timeChooserMethod ) ) // Last 8 hours
		{
			startTime = bean.getLongDate(UITimerBean.LAST8);
		}
		else if ( "-24".equals( timeChooserMethod ) ) // Last full day 
		{
			startTime = bean.getLongDate(UITimerBean.LAST24);
		}
		else if ( "0".equals( timeChooserMethod ) ) 
		{
			// Method "0" is custom: the custom method stored in the session decides how start and
			// end are found.
			String timeChooserCustomMethod = getTimeChooserCustomMethod(session);
			trace.log(TraceLevel.DIAGNOSTIC, "process -- custom method is: "+timeChooserCustomMethod);
			if (
				( "r_range".equals( timeChooserCustomMethod ) )
				||
				( "r_named".equals( timeChooserCustomMethod ) )
				)
			{
				// range or dataset 
				// startTime, endTime are taken from the session
				trace.log(TraceLevel.DIAGNOSTIC, "process -- range or dataset");
				// Both ends come from the session; if they were never stored, the getters return
				// -1 for each.
				Long startTimeObj = getStartTime(session);
				startTime = startTimeObj.longValue();
				Long endTimeObj = getEndTime(session);
				endTime = endTimeObj.longValue();
			}
			else if ( "r_one".equals( timeChooserCustomMethod ) )
			{
				// start time - custom value
				// endTime is now
				
				trace.log(TraceLevel.DIAGNOSTIC, "process -- method one");
				Long numOfUnitsObj = getNumOfUnits(session);			
				long numOfUnits = numOfUnitsObj.longValue();
				Long unitObj = getUnit(session);
				long unit = unitObj.longValue();
				// Subtracts numOfUnits * unit * 60 seconds from now; for example numOfUnits 2 and
				// unit 60 give 7200, so the range covers the last two hours. With the -1 defaults
				// the offset is -1 * -1 * 60 = 60 seconds.
				startTime = endTime - numOfUnits * unit * 60; // convert to seconds
			}
			else
			{
				// For an unknown custom method startTime stays -1 while endTime stays now.
				trace.log(TraceLevel.ERROR, "process: unsupported time chooser custom method: " + timeChooserCustomMethod);
			}
		}
		else
		{
			// Unknown methods also leave startTime at -1 and endTime at now; the method string is
			// still copied into the context below.
			trace.log(TraceLevel.ERROR, "process: unsupported time chooser method: " + timeChooserMethod);
		}

		// The frame always gets -1 for the slice count and for both slice ids.
		TimeFrame timeFrame = new TimeFrame( startTime , endTime );
		timeFrame.setNumSlices( numSlices ) ;
		timeFrame.setStartSliceId( -1 );
		timeFrame.setEndSliceId( -1 );

		UIContext context = new UIContext( user, envId, apptierId, timeFrame );
		context.setArchiveFolder( archiveFolder );
		context.setHost( hostName );
		context.setJvmId( jvmId );
		// The context records the method code, such as "-1" or "0", not the full cookie string.
		context.setTimeChooserSelection( timeChooserMethod );

		trace.log(TraceLevel.DIAGNOSTIC, "process, context is: "+context.toString() );
		
		return context;
	}

	/**
 	 * process the cookie string which stores the latest selection
 	 * set the appropriate state in the session variables
 	 * @param	session   HttpSession or PortletSession
 	 * @param	timeChooserSelectionString the cookie string
 	 */
	public static void process(Object session, String timeChooserSelectionString )
	{
		// This exact string is checked before the session type check and returns with no session
		// writes.
		if ("method~99|".equals(timeChooserSelectionString))
		{
			trace.log(TraceLevel.DIAGNOSTIC, "process time chooser selection string, no change, return");
			return;
		}


		if ( ! ( session instanceof PortletSession ) && ! ( session instanceof HttpSession ) )
		{
			trace.log(TraceLevel.ERROR, "process, neither PortletSession nor HttpSession" );
			return;
		}
		// check for re-post
		try
		{
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
			{
				trace.log(TraceLevel.DIAGNOSTIC,"UIContextHelper.process called with session "
					+ session.getClass().getName() + ", timeChooserSelectionString = " + timeChooserSelectionString);
			}
			// A cookie equal to the last one stored is treated as a re-post. The code signals this
			// by throwing an Exception that the catch below prints, logs at VERBOSE and answers by
			// returning, so no session values change.
			String oldCookieString = getTimeChooserSelectionString(session);
	
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
			{
				trace.log(TraceLevel.DIAGNOSTIC,"UIContextHelper.process, oldCookieString = " + oldCookieString);
			}
			if ( oldCookieString != null && oldCookieString.equals(timeChooserSelectionString) )
			{
				throw new Exception( "Old Cookie String, don't process" );
	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			trace.log(TraceLevel.VERBOSE, e.getMessage(), e);
			return;
		}

		trace.log(TraceLevel.DIAGNOSTIC, "process time chooser string: " + timeChooserSelectionString);
		// Parsing happens outside the try block, so a NumberFormatException from a bad numeric
		// value leaves this method before any session write.
		TimeChooserSelection timeChooserSelection = new TimeChooserSelection(timeChooserSelectionString);
		trace.log(TraceLevel.DIAGNOSTIC, "timeChooserSelection: " +timeChooserSelection.toString());
		

		// The method is always written; if the cookie had no method key, the parser's default "-1"
		// is stored.
		setTimeChooserMethod( session, timeChooserSelection.timeChooserMethod );
		// Host and JVM are stored only as a pair; a cookie with only one of them leaves both
		// session values unchanged.
		if (timeChooserSelection.hostName != null && timeChooserSelection.jvmId != null )
		{
			setHostAndJvm( session, timeChooserSelection.hostName, timeChooserSelection.jvmId );
		}
		if (timeChooserSelection.folder != null )
		{
			setArchiveFolder( session, timeChooserSelection.folder );
		}
			
		// The custom method is saved even when it is unrecognised, but only r_range, r_named and
		// r_one also store their dependent values.
		if ( timeChooserSelection.customMethod != null )
		{
			setTimeChooserCustomMethod(session, timeChooserSelection.customMethod);
			
			if (
				( timeChooserSelection.customMethod.equals( "r_range" ))
				|| 
				( timeChooserSelection.customMethod.equals( "r_named" ))
				)
			{
				setStartAndEndTime( session, timeChooserSelection.startTime, timeChooserSelection.endTime );
			}
			else if ( timeChooserSelection.customMethod.equals( "r_one" ) )
			{
				setNumOfUnitsAndUnit(session, timeChooserSelection.numOfUnits, timeChooserSelection.unit );
			}
			else
			{
				trace.log(TraceLevel.ERROR, "process timeChooserSelectionString: unsupported time chooser custom method: " + timeChooserSelection.customMethod);
			}
		}

		// Stored last and only after every early return has been passed, so the re-post check on
		// the next call compares against the last cookie that was applied.
		setTimeChooserSelectionString(session, timeChooserSelectionString);

	}

	// Utility methods

	protected static void saveToSession( Object session, String name, Object obj )
	{
		// Portlet attributes go to application scope, which is where getFromSession reads them;
		// for other objects nothing is stored and only an error is logged.
		if ( session instanceof PortletSession ) {
			( (PortletSession) session ).setAttribute( name, obj, PortletSession.APPLICATION_SCOPE);
		}
		else if ( session instanceof HttpSession ) {
			( (HttpSession) session ).setAttribute( name, obj );
		}
		else 
			trace.log(TraceLevel.ERROR, "saveToSession Neither PortletSession nor HttpSession " + name );
		
	}


	/**
	 * Returns null both for a missing attribute and for an object that is neither session type.
	 */
	protected static Object getFromSession( Object session, String name )
	{
		Object result = null ;

		if ( session instanceof PortletSession ) {
			result = ( (PortletSession) session ).getAttribute( name, PortletSession.APPLICATION_SCOPE );
		}
		else if ( session instanceof HttpSession ) {
			result = ( (HttpSession) session ).getAttribute( name );
		}
		else 
			trace.log(TraceLevel.ERROR, "getFromSession neither PortletSession nor HttpSession: " + name );
		
		// The level check avoids building the log string when diagnostic tracing is off.
		if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
		{
			trace.log(TraceLevel.DIAGNOSTIC, "getFromSession, name = " + name + ", result = " + result );
		}

		return result;
	}


	protected static void setLocale(UIContext context, Locale locale)
	{

        // Only the exact locales ja_JP and ja select Japanese; another Japanese variant such as
        // ja_XX, null or any other locale gets "en" through the else branch.
        if (Locale.JAPAN.equals( locale ) || Locale.JAPANESE.equals(locale))
        {
            if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
            {
                trace.log(TraceLevel.VERBOSE,
                    "Setting language to "
                        + Locale.JAPAN.getLanguage()
                        + "; Request Locale = "
                        + locale);
            }
            context.setLanguageCode(Locale.JAPAN.getLanguage());
        }
        else
        {
            if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
            {
                trace.log(TraceLevel.VERBOSE,
                    "Setting language to "
                        + Locale.US.getLanguage()
                        + "; Request Locale = "
                        + locale);
            }
            context.setLanguageCode(Locale.US.getLanguage());
        }
	}


	/**
 	* Holds the time chooser selection string from the cookie. Parses the time chooser selection string
 	* into the values that establish the state of the ui.
 	*/
	protected static class TimeChooserSelection
	{
		/**
		 * Defaults used when the cookie omits a key: method "-1", null for the string values, and
		 * -1 for the numeric ones.
		 */
		public    String  timeChooserMethod 		= "-1";
		public    String  customMethod		= null;
		public    String  hostName			= null;
		public    String  jvmId				= null;
		public    String  folder			= null;

		public    long    startTime			= -1;
		public    long    endTime			= -1;
		public    long    numOfUnits			= -1;
		public    long    unit				= -1;



	/**
 	 * 	Creates TimeChooserSelection from Time Chooser selection cookie string
 	 *  cookie string consists of key-value pairs separated by '|'
 	 * 	Examples:
 	 * 
 	 * 	method~-1|   							builtin last hour 
 	 * 
 	 * 	method~0|custom_method~r_range|host~host1.example|archive_folder~default|start_time~1230079371|end_time~1230586102|
 	 * 
 	 * 	method~-1|host~host1.example|jvmId~default
 	 * 
 	 *  method~0|custom_method~r_one|host~host1.example|archive_folder~default|num_units~1|unit~1 One minute 
 	 * 
 	 */
		public TimeChooserSelection(String timeChooserSelectionString)
		{
			// if method not selected, the default is method~-1|, last hour

			if (timeChooserSelectionString == null || timeChooserSelectionString.length() == 0)
			{
				// Null or empty input is replaced by the last-hour string, so parsing always sees
				// at least the method key.
				timeChooserSelectionString = "method~-1|";
				trace.log(TraceLevel.DIAGNOSTIC, "timeChooserSelectionString is null, using default value, last hour");
			}
			trace.log(TraceLevel.DIAGNOSTIC, "timeChooserSelectionString is: "+timeChooserSelectionString);

			// StringTokenizer skips empty tokens, so "a~1||b~2" gives two tokens and a trailing
			// '|' adds nothing.
			for (StringTokenizer st = new StringTokenizer( timeChooserSelectionString, "|" ); st.hasMoreTokens();)
			{
				String token = st.nextToken();
				trace.log(TraceLevel.DIAGNOSTIC, "token is: "+token);
				
				// Splits on the first '~' only, so a value may itself contain '~'; tokens without
				// '~' are ignored without a log entry.
				int index = token.indexOf( "~" );
				trace.log(TraceLevel.DIAGNOSTIC, "index is: "+index);

				if ( index >= 0 )
				{
					String key = token.substring( 0, index );
					String value = token.substring(index+1);

					// A key that appears twice keeps its last value, because each match simply
					// overwrites the field.
					if ( key.equals( "custom_method" ) )
					{
						customMethod = value ;
					}
					else if ( key.equals( "start_time" ) )
					{
						// Numeric keys use Long.parseLong, which throws NumberFormatException on
						// non-numeric text; the exception leaves the constructor.
						startTime = Long.parseLong(value) ;
					}
					else if ( key.equals( "end_time" ) )
					{
						endTime = Long.parseLong(value) ;
					}
					else if ( key.equals( "host" ) )
					{
						hostName = value ;
					}
					else if ( key.equals( "jvmId" ) )
					{
						jvmId = value ;
					}
					else if ( key.equals( "archive_folder" ) )
					{
						folder = value ;
					}
					else if ( key.equals( "num_units" ) )
					{
						numOfUnits = Long.parseLong(value) ;
					}
					else if ( key.equals( "unit" ) )
					{
						unit = Long.parseLong(value) ;
					}
					else if ( key.equals( "method" ) )
					{
						timeChooserMethod = value;
					}
					else
					{
						// Unknown keys are only logged at WARNING; parsing goes on with the next
						// token.
						trace.log(TraceLevel.WARNING, "Unknown infromation in time chooser selection cookie string: key[" + key + "] value[" + value + "]");
					}

				}
			}
		}
		

		/**
		 * Used only for diagnostic tracing; null string fields print as "null".
		 */
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("method["); 
			buffer.append(timeChooserMethod); 
			buffer.append("] custome_method[");
			buffer.append(customMethod);
			buffer.append("] startTime[");
			buffer.append(startTime);
			buffer.append("] endTime[");
			buffer.append(endTime);
			buffer.append("] numOfUnits[");
			buffer.append(numOfUnits);
			buffer.append("] unit[");
			buffer.append(unit);
			buffer.append("] host[");
			buffer.append(hostName);
			buffer.append("] jvm[");
			buffer.append(jvmId);
			buffer.append("] folder[");
			buffer.append(folder);
			buffer.append("]");
				
			return buffer.toString();
		}
	}
}
