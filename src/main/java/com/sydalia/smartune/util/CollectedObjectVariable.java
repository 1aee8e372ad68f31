/*
 * Finds the first name wrapped in a pair of "%%" markers inside a string, and can replace that
 * marked span, markers included, with another value.
 */
package com.sydalia.smartune.util;

import com.sydalia.shared.util.logger.Level;

public class CollectedObjectVariable {

	private String _inStr;
	private	int	_firstPos;
	private	int	_secondPos;
		
	private static String _logger_name	=	"com.sydalia.smartune.util";
	
	public CollectedObjectVariable(String collectedObjectString) {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST
																						, "-1"
																						, "Creating new instance of CollectedObjectVariable with parameters. collectedObjectString: %s "
																						, new Object[] { collectedObjectString} );
		_inStr	= collectedObjectString;
	}
	
	/*
	 * check if the string includes variable.
	 * 
	 */
	public boolean hasVariable(){
		boolean retVal	=	false;
		if(_inStr.indexOf("%%") >=0)
			retVal	=	true;
		return retVal;
	}
	/*
	 * get the variable inside the string.
	 * 
	 */
	public String getVariable(){
		// For "SchemaChange::index-deleted::%%aaa%%::OWNER" the first marker is at 29, so
		// _firstPos is 31 and the closing marker is at 34, giving "aaa"; with no closing marker,
		// substring throws StringIndexOutOfBoundsException.
		_firstPos		= _inStr.indexOf("%%")+2;
		_secondPos	=	_inStr.indexOf("%%",_firstPos);
		return _inStr.substring(_firstPos,_secondPos);
	}
	
	public static void main(String[] args) {
		System.out.println("starting the CollectedObjectVariable");
		CollectedObjectVariable	cov	=	new CollectedObjectVariable("SchemaChange::index-deleted::%%aaa%%::OWNER");
		if(cov.hasVariable()){
			System.out.println(cov.getVariable());
			System.out.println(cov.getReplacedString("sample"));
		}
	}

	/*
	 * replace the variable inside the string with a replacement
	 * 
	 */
	public String getReplacedString(String replacment){
		// getVariable must run first because it sets the positions used here; the example above
		// yields "SchemaChange::index-deleted::sample::OWNER".
		getVariable();
		return _inStr.substring(0,_firstPos-2)+replacment+_inStr.substring(_secondPos+2);
	}
}
