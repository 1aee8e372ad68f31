package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Locale;

/**
 * Activation flag for one problem, keyed by an ID parsed from a prefixed name.
 */
public class ProblemSettings
{
    /**
     * Defines the object's logger and it's nature (main logger)
     */
    private static String _logger_name = "com.sydalia.smartune.knowledgebase";

    private int _problem_id;
    private String _is_active;

    public ProblemSettings()
    {
        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Creating new ProblemSettings instance with no parameters.", null);
    }
    /**
     * Sets the problem ID and active flag; the instance ID is only logged.
     */
    public ProblemSettings(int problemId, int instanceId, String isActive )
    {
        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Creating new ProblemSettings instance with parameters. Problem ID is: %s instance ID: %s is active: %s", new Object[]{new Integer (problemId), new Integer (instanceId), isActive});
        this._problem_id = problemId;
        this._is_active = isActive;
    }
    
    public void loadFromXML(String problemID, String value) throws SmtException
    {
    	String prefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH) + "-" + "PROBLEM-ID-";
        // Example: product code "abc" gives prefix "ABC-PROBLEM-ID-", and "ABC-PROBLEM-ID-42"
        // yields 42. A shorter name throws StringIndexOutOfBoundsException.
        this._problem_id = Integer.parseInt(problemID.substring(prefix.length()));
        this._is_active = value;
        
        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Loaded problemSettings from XML for problem: %s. ,is active: %s",
                new Object[] {new Integer(this._problem_id),
                                new Boolean (_is_active).toString(),
                             });
    }

	/**
	 * @return Returns the _logger_name.
	 */
	public static String get_logger_name() {
		return _logger_name;
	}
	public boolean is_active() {
		// Throws NullPointerException while no flag is set; only exact "T" is true.
		if (_is_active.equals("T"))
			return true;
        return false;
	}
	public int get_problem_id() {
		return _problem_id;
	}
	/**
	 * @param loggerName The _logger_name to set.
	 */
	public static void set_logger_name(String loggerName) {
		// Static, so it changes the logger name for every instance.
		_logger_name = loggerName;
	}
	
	/**
	 * @param isActive The _is_active to set.
	 */
	public void set_is_active(String isActive) {
		_is_active = isActive;
	}
	/**
	 * @param problemId The _problem_id to set.
	 */
	public void set_problem_id(int problemId) {
		_problem_id = problemId;
	}
}
