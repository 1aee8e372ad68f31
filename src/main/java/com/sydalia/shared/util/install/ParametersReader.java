package com.sydalia.shared.util.install;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ParametersReader
{
    /**
     * @param in the stdin stream
     * @param out the stdout stream
     * @return the parameters hash.
     * Each key/value pair will be read as a single String (without separator) from the
     * given stream, according to the following logic:
     * - Skip empty lines and surrounding white spaces
     * - The first found white space will separate the parameter name from its value
     * - If there is no white space found, assume the value to be an empty string
     * @deprecated - Usage of parameters hashtable is deprecated, use HashMap OR extend HashMap class instead
     * @see ParametersReader#getParameterAsMap(InputStream, PrintStream)
     */
    @Deprecated
    public static Hashtable<String, String> parseParameters(InputStream in, PrintStream out)
    {
        return parseParameters(in, out, null);
    }

    /**
     * Same as {@link #parseParameters(InputStream, PrintStream)}, but sends error messages
     * either to the given handler or to stdout.
     * @deprecated - Usage of parameters hashtable is deprecated, use HashMap OR extend HashMap class instead
     * @see ParametersReader#getParameterAsMap(InputStream, PrintStream, ScriptOutputHandler)
     */
    @Deprecated
    public static Hashtable<String, String> parseParameters(InputStream in, PrintStream out, ScriptOutputHandler writer)
    {
        // Copies into a Hashtable. If getParameterAsMap returned null after a read error, this
        // constructor throws NullPointerException.
        return new Hashtable<String, String>(getParameterAsMap(in, out, writer));
    }

	

	/**
	 * @param in the stdin stream
	 * @param out the stdout stream
	 * @return the parameters hash, or null if any error occurred while reading the stream.
	 * Each key/value pair will be read as a single String (without separator) from the
	 * given stream, according to the following logic:
	 * - Skip empty lines and surrounding white spaces
	 * - The first found white space will separate the parameter name from its value
	 * - If there is no white space found, assume the value to be an empty string
	 */
	public static Map<String, String> getParameterAsMap(InputStream in, PrintStream out)
	{
		return getParameterAsMap(in, out, null);
	}

    /**
     * Same as {@link #getParameterAsMap(InputStream, PrintStream)}, but sends error messages
     * either to the given handler or to stdout.
     * @param writer      allows sending DAB status messages, OR null for sending to stdout
     */
	public static Map<String, String> getParameterAsMap(InputStream in, PrintStream out, ScriptOutputHandler writer)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		// A null stream gives an empty map, not null, so callers can tell "no input" apart from a
		// read error.
		if (in == null)
			return parameters;
		String line = null;
		int index = 0;
		BufferedReader reader;
		try
		{
			// Input is decoded as UTF-8 whatever the platform default charset is.
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			while((line = reader.readLine()) != null)
			{
				// Trimming first means leading spaces never produce an empty name, and trailing
				// spaces never end up in a value.
				line = line.trim();
				if(line.equals(""))
				{
					continue;
				}
				// Only a single space separates name from value; tabs stay part of the name. For
				// example, "port  5000" gives the value " 5000", keeping the second space.
				if((index = line.indexOf(" ")) > -1)
				{
					// A repeated name overwrites the earlier value, so the last occurrence wins.
					parameters.put(line.substring(0, index), line.substring(index + 1));
				}
				else
				{
					parameters.put(line, "");
				}

			}
		}
		catch(Exception e)
        {
            if (writer != null)
            {
                // Uses message code 11100 when reporting to the handler.
                UiMessage message = new UiMessage(11100,"Error reading stdin parameters " + e.getMessage());
                writer.reportError(message);
            }
            else if (null != out)
            {
                // Falls back to stdout only when no handler is given. With both null, the error is
                // silent.
                out.println("+0 100 STDIN FAIL Error reading stdin parameters: " + e.getMessage());
            }
			// Returns null, not a partial map, so entries read before the error are discarded.
			return null;
        }
		return parameters;
	}

    /**
     * Writes parameters into file
     * @param exclude Excluded keys
     */
    public static void writeParameters(Map<String, String> parameters, String filename, Set<String> exclude) throws FileNotFoundException, IOException, PssInternalException
    {
        FileOutputStream  parametersFile= null;
        parametersFile= new FileOutputStream(filename);
        PrintStream parametersPrintStream = new EnhancedOutputStream(parametersFile).getUtf8PrintStream();
        // Writes "key value" lines in map iteration order, the format getParameterAsMap reads
        // back. A null value is written as the text "null".
        for (String key : parameters.keySet())
        {
            // exclude must be non-null.
            if  (! exclude.contains (key))
            {
                parametersPrintStream.println(key + " "+ parameters.get(key));
            }
        }
        parametersPrintStream.close();
        parametersFile.close();

    }
}
