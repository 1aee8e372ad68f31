package com.sydalia.shared.pres;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class SyntaxParser
{
    // ///////////////////////////////////////////////////////////////////////
    //
    // The following section includes class constants and attributes.
    //
    // ///////////////////////////////////////////////////////////////////////

    /**
     * The open escape syntax character.
     */
    private final static char ESCAPE_OPEN = '{';

    /**
     * The open escape syntax length.
     */
    private final static int ESCAPE_OPEN_LENGHT = 1;

    /**
     * The close escape syntax character.
     */
    private final static char ESCAPE_CLOSE = '}';

    /**
     * The close escape syntax length;
     */
    private final static int ESCAPE_CLOSE_LENGHT = 1;
    
    /**
     * The escape syntax prefix. 
     */
    private final static String ESCAPE_PREFIX = "pss";
    
    private final static String ESCAPE_PREFIX_UPPER = EnhancedString.upper(ESCAPE_PREFIX);
    
    /**
     * The escape syntax prefix length. 
     */
    private final static int ESCAPE_PREFIX_LENGHT = ESCAPE_PREFIX.length();
    
    /**
     * Application Configuration
     */
     private Configuration presConfig = new Configuration();
    
    /**
     * Package name for the command classes. 
     */
    private String packageName = this.getClass().getName();
    
	// ///////////////////////////////////////////////////////////////////////
	//
	// The following section includes class constructor.
	//
	// ///////////////////////////////////////////////////////////////////////

	public SyntaxParser() throws PresException
	{
		// Keeps the trailing dot, so class names from configuration can be appended directly. For
		// example, "com.sydalia.shared.pres.SyntaxParser" becomes "com.sydalia.shared.pres.".
		int lastDotOccurrence = this.packageName.lastIndexOf('.');
		if (lastDotOccurrence > 0)
			this.packageName = this.packageName.substring(0, lastDotOccurrence + 1);
		else
			this.packageName = "";
	}

    // ///////////////////////////////////////////////////////////////////////
    //
    // The following section includes methods.
    //
    // ///////////////////////////////////////////////////////////////////////



	public String substitutePresCommands(String text, String dbms, String version)
	                              throws InvalidPresFunctionException, // the function name does not exist in the PRES configuration
	                                     ClassNotFoundException, 	// the function does not exist as a PRES function class
																	// (with or without prefix)
	                              	NoSuchMethodException, 
	                              	InstantiationException, 
	                              	IllegalAccessException, 
	                              	InvocationTargetException, 
	                              	ParseException, 
	                              	IOException

	{
		// Repeatedly replaces the first "{pss" (or "{PSS") command until none is left. A command
		// whose output contains another escape is expanded again. An unclosed command makes
		// retrievePresCommand return null, and the length call then throws a NullPointerException.
		StringBuilder presCommandBuilder = new StringBuilder(text);
		
		int presLocation = this.locatePres(presCommandBuilder);
				
		while (presLocation >= 0)
		{
			String presCommand = retrievePresCommand(presCommandBuilder, presLocation);
			String subPresCommand = this.substitutePresCommand(presCommand, dbms, version);
			
			presCommandBuilder.delete(presLocation, presLocation + presCommand.length());
			presCommandBuilder.insert(presLocation, subPresCommand);
				
			// Searching restarts from the beginning, because the replacement can change the
			// offsets of everything after it.
			presLocation = locatePres(presCommandBuilder);
		}
				
		return presCommandBuilder.toString();
	}
	

	/**
	 * The command includes its "{pss" and closing "}". Nested commands are expanded first,
	 * innermost first, so the outer function's constructor receives finished SQL text. The method
	 * returns null when the name or the parentheses cannot be found.
	 */
	private String substitutePresCommand(String command, String dbms, String version)
	                              throws InvalidPresFunctionException, // the function name does not exist in the PRES configuration
	                                     ClassNotFoundException, 	// the function does not exist as a PRES function class
																	// (with or without prefix)
	                              	NoSuchMethodException, 
	                              	InstantiationException, 
	                              	IllegalAccessException, 
	                              	InvocationTargetException, 
	                              	ParseException, 
	                              	IOException
	{
		//First loop is to take care of the case, in which a PRES command appears within
		//another PRES command. The locating function looks for the first occurence.
		int presLocation = this.locatePres(new StringBuilder(command.substring(ESCAPE_PREFIX_LENGHT + 1)));
		
		while (presLocation >= 0)
		{
			// The offset is added back to turn the relative position into a position in the full
			// command.
			String presCommand = retrievePresCommand(new StringBuilder(command), presLocation + ESCAPE_PREFIX_LENGHT + 1);
			command = command.substring(0, presLocation + ESCAPE_PREFIX_LENGHT + 1) +
			          this.substitutePresCommand(presCommand, dbms, version) +
			          command.substring(ESCAPE_PREFIX_LENGHT + 1 + presLocation + presCommand.length());
			presLocation = this.locatePres(new StringBuilder(command.substring(ESCAPE_PREFIX_LENGHT + 1)));
		}
		
		//Collect the data needed for the executing method: name and parameters.
		int charLocation = ESCAPE_PREFIX_LENGHT + 1;
		// charAt is evaluated before the bounds check, so text that ends early throws instead of
		// reaching the return of null.
		while ((Character.isWhitespace(command.charAt(charLocation))) && (charLocation < command.length()))
			charLocation++;
		if (charLocation == command.length())
			return null;
		int functionNameStart = charLocation;
			
		charLocation++;
		while ((!Character.isWhitespace(command.charAt(charLocation))) && 
			   (command.charAt(charLocation) != '(') &&
			   (charLocation < command.length()))
			charLocation++;
		if (charLocation == command.length())
			return null;
		int functionNameEnd = charLocation;
		
		charLocation = functionNameEnd;
		while ((Character.isWhitespace(command.charAt(charLocation))) && (charLocation < command.length()))
			charLocation++;
		if (charLocation == command.length())
			return null;
		int parametersStart = charLocation;
		
		if (command.charAt(parametersStart) != '(')
			return null;

		// Starts from the last character, the closing "}". It steps back over whitespace so that
		// the character before the current position must be ")". parametersEnd then points just
		// past that ")".
		charLocation = command.length() - 1;
		while (Character.isWhitespace(command.charAt(charLocation - 1)))
			charLocation--;
		if (command.charAt(charLocation - 1) != ')')
			return null;
		int parametersEnd = charLocation;
		
		// Parses the text strictly between the outer parentheses.
		ParametersParser parser = new ParametersParser(new StringReader(command.substring(parametersStart + 1, parametersEnd - 1)));
		Vector<?> params = parser.Parameters();
		
        // get type of the function
        String funcClassName = presConfig.getClassName(command.substring(functionNameStart, functionNameEnd));
        if (funcClassName == null)
            throw new InvalidPresFunctionException(Configuration.logger.getMSGTranslation(
					"2050145",
							null,
							new Object[] {command.substring(functionNameStart,
									functionNameEnd)}));

        //Obtain the function's class, the method that executes the functionality and the arguments.
		Class<?> functionClass = Class.forName(packageName + funcClassName);
		Class<?>[] constructorArgsClasses = new Class[params.size()];
		
		for (int currentArg = 0; currentArg < params.size(); currentArg++)
		{
			constructorArgsClasses[currentArg] = Class.forName("java.lang.String");
		}
		Constructor<?>	functionClassConstructor = null;
		Object[]			constructorArgs = null;
		try
		{
			// The first choice is a constructor that takes one String per parameter. If none
			// exists, a single-Vector constructor receives all the parameters, so classes with
			// optional arguments can use either form.
			functionClassConstructor = functionClass.getConstructor(constructorArgsClasses);
			constructorArgs = new Object[params.size()];
			for (int currentArg = 0; currentArg < params.size(); currentArg++)
				constructorArgs[currentArg] = params.elementAt(currentArg);
		}
		catch (NoSuchMethodException nsme) //No constructor taking the parameters as strings, try one taking a Vector.
		{
			constructorArgsClasses = new Class[1];
			constructorArgsClasses[0] = Class.forName("java.util.Vector");
			functionClassConstructor = functionClass.getConstructor(constructorArgsClasses);
			constructorArgs = new Object[1];
			constructorArgs[0] = params;
		}
			
		//Create an instance of the function class and execute the function.
		Object functionClassInstance = functionClassConstructor.newInstance(constructorArgs);
			
		Class<?>[] dbmsSpecificMethodArgs = { Class.forName("java.lang.String"), Class.forName("java.lang.String") };
		// Every command class must have a public getDbmsSpecificFunction(String, String) method.
		// Any exception it throws arrives here wrapped in an InvocationTargetException.
		Method dbmsSpecificMethod = functionClass.getMethod("getDbmsSpecificFunction", dbmsSpecificMethodArgs);
		Object[] arguments = new Object[2];
		arguments[0] = dbms;
		arguments[1] = version;
		String stringNotConvertQuote = (String)dbmsSpecificMethod.invoke(functionClassInstance, arguments);
		
		/* ==================================================================================
		   Replace the special quote placeholder with regular double quotes.
		   ================================================================================== */
		
		String stringConvertQuote = stringNotConvertQuote;
		if (stringNotConvertQuote != null)
			stringConvertQuote = stringNotConvertQuote.replace("specialQuote", "\"");
		
		/* ================================================================== */
		
		return stringConvertQuote;
	}


	/**
	 * This internal method locates a PRES command in a string, if exists. 
	 * @param text - the text that is being searched.
	 * @return the location of a PRES command ('{pss' prefix, in lower or upper case),
	 *         otherwise -1 (which means that no such command exists).
	 */
	private int locatePres(StringBuilder text) 
	{
		// Only all-lowercase "{pss" or all-uppercase "{PSS" is recognized; mixed case such as
		// "{Pss" is not. The lowercase form is found first even when an uppercase one appears
		// earlier.
		int index = text.indexOf(ESCAPE_OPEN + ESCAPE_PREFIX);
		if (index < 0)
			index = text.indexOf(ESCAPE_OPEN + ESCAPE_PREFIX_UPPER);
		return index;
	}
	
	/**
	 * This internal method retrives a complete pres command from a string.
	 * Quoted literals are skipped and nested escape syntax is balanced.
	 * @param text - the text that is being searched.
	 * @return a string that contains the pres command, including the escape syntax,
	 *         or null if the command is not closed. 
	 */
	private  String retrievePresCommand(StringBuilder text, int startLocation)
	{
		// Begins right after "{pss". Any further "{" raises the depth, and the "}" seen at depth
		// zero closes the command.
		int location = startLocation + ESCAPE_PREFIX_LENGHT + ESCAPE_OPEN_LENGHT;
		int escapeSyntaxOpens = 0;
		while (location < text.length())
		{
			// Braces inside single-quoted literals are ignored. An unterminated quote runs past
			// the end of the text and throws StringIndexOutOfBoundsException.
			while (text.charAt(location) == '\'')
			{
				location++;
				while (text.charAt(location) != '\'')
					location++;
				location++;
			}
			if (text.charAt(location) == ESCAPE_OPEN)
			{
				escapeSyntaxOpens++;
				location++;
			}
			else if (text.charAt(location) == ESCAPE_CLOSE)
			{
				if (escapeSyntaxOpens == 0)
					return text.substring(startLocation, location + ESCAPE_CLOSE_LENGHT);
				escapeSyntaxOpens--;
				location++;
			}
			else
			{
				location++;
			}
			
		}
		
		return null;
	}
	
	public static void main(String[] args) 
	{
	  try
	    {
	    	SyntaxParser parser = new SyntaxParser();

      System.out.println(parser.substitutePresCommands(
( 
"SELECT {PSS CONCAT({PSS TO_CHAR(RPD.FSRP_ID)},'#',{PSS TO_CHAR(RPD.FSRP_NAME)})} REPORT_NAME,"+
"\t\t\t\t\t\t  2 VALUE,"+
"\t\t\t\t\t\t  PA.FSPA_REPORT_ID REPORT_ID,"+
"\t\t\t\t\t\t  PA.FSPA_INSTANCE_ID INSTANCE_ID"+
"\t\t\t\t\t   FROM   PS_FSPA_PULSE_ALERTS PA, PS_FSRP_REPORTS RPD"+
"\t\t\t\t\t   WHERE  PA.FSPA_REPORT_DATE > ?"+
"\t\t\t\t\t     AND  PA.FSPA_INSTANCE_ID = ?"+
"\t\t\t\t\t     AND  PA.FSPA_REPORT_ID = RPD.FSRP_ID"+
"\t\t\t\t\t     AND  RPD.FSRP_PULSE_METRIC = ?"+
"\t\t\t\t\t     AND  ~MULTIPLE_INCLUDE_LIST~"+
"\t\t\t\t\t     AND  ~MULTIPLE_EXCLUDE_LIST~"
), "MSSQL", "8"));
		}
		
		catch (Exception e)
		{
			e.printStackTrace();			
		}
	}
}
