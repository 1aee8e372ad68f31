/*
 * Holds command-line arguments as a map from the lower-case name, without its leading '-', to one
 * String, or to a HashSet of values when a name is repeated. The map is filled from a flat
 * name/value array or from XML written by toXml. A separate set of valid names then drives prefix
 * resolution in fixArgumentsByValidArguments and the check in validate, so valid names must be
 * registered before those calls. Typed getters, server and proxy lookups, and the conversions to
 * Parameters, XML and a masked description all read the same map.
 */
package com.sydalia.infra.cli.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxParameters;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

public class Arguments 
{
	public static final String ARGUMENTS = "ARGRUMENTS";
	public static final String ARGUMENT = "ARGRUMENT";
	public static final String ARGUMENT_NAME = "ARGRUMENT_NAME";
	public static final String ARGUMENT_VALUE = "ARGRUMENT_VALUE";
	
	
	private static final String VALIDS = "VALID-ARGRUMENTS";
	
	/**
	 * A value is a String for a name given once and a HashSet for a name given several times;
	 * readers must allow for both.
	 */
	private Hashtable<String, Object> m_arguments;
	/**
	 * Full names accepted by validate and used as targets for prefix resolution.
	 */
	private HashSet<String> m_validArguments;
	

	/**
	 * Rebuilds what toXml writes: valid names come from the keys of the VALIDS parameters block,
	 * and every ARGUMENT_VALUE under an ARGUMENT goes through addArgument, so names keep their '-'
	 * and repeated values merge into a set.
	 */
	public Arguments(Element xml)
		throws PssInternalException
	{
		m_arguments = new Hashtable<String, Object>();
		m_validArguments = new HashSet<String>();

		Parameters valids = ParametersXml.produce(xml, true, VALIDS);
		for (String valid : valids.getParameters().keySet())
		{
			m_validArguments.add(valid);
		}
		
		Element arguments = XmlUtility.getChildMandatory(xml, ARGUMENTS);
		Iterator < Element > iterator = XmlUtility.getChildren(arguments, ARGUMENT).iterator();
		while (iterator.hasNext())
		{
			Element argument = iterator.next();
			String name = XmlUtility.getChildTextMandatory(argument, ARGUMENT_NAME);
			Iterator < Element > values = XmlUtility.getChildren(argument, ARGUMENT_VALUE).iterator();
			while (values.hasNext())
			{
				Element value = values.next();
				addArgument(name, value.getText());
			}
		}
	}

	
	/**
	 * Reads alternating name and value entries: {"-action", "run"} stores action=run, while
	 * {"-action", "run", "-server"} ends still waiting for a value and throws.
	 */
	public Arguments(String[] arguments)
		throws PssInternalException 
	{
		m_arguments = new Hashtable<String, Object>();
		m_validArguments = new HashSet<String>();
		
		String argumentName = null;
		boolean waitingForValue = false;
		int argumentIndex = 0;
		while (argumentIndex < arguments.length)
		{
			if (!waitingForValue)
			{
				argumentName = arguments[argumentIndex];
				waitingForValue = true;
			}
			else
			{
				addArgument(argumentName, arguments[argumentIndex]);
				waitingForValue = false;
			}
			argumentIndex++;
		}
		if (waitingForValue)
		{
			throw new InfraException(null, "value must be provided for (" + argumentName + ") argument");
		}
	} 
	
	
	/**
	 * Copies only single-valued arguments; names holding a HashSet are left out.
	 */
	public Parameters toParameters()
		throws PssInternalException
	{
		Parameters parameters = new Parameters();
		for (String parameterName : m_arguments.keySet())
		{
			if (m_arguments.get(parameterName) instanceof String)
			{
				parameters.setParameter(parameterName, getArgument(parameterName, true));
			}
			
		}
		return parameters;
	}
	
	
	/**
	 * Rejects names without a leading '-' and the bare "-", then lower-cases the name after
	 * dropping the dash. A second value turns the entry into a set, so "-s a -s b" gives {a, b},
	 * while "-s a -s a" leaves {a}.
	 */
	private void addArgument(String name, String value)
		throws PssInternalException
	{
		if (!name.startsWith("-") || (name.length() < 2))
		{
			throw new InfraException(null, "Wrong usage, unknown argument (" + name + "). " +
					"Arguments settings must start with '-'");
		}
		name = EnhancedString.lower(name.substring(1));
		if (!m_arguments.containsKey(name))
		{
			myAddArgument(name, value);
			return;
		}
		HashSet<Object> values = getMultipleArgument(name);
		values.add(value);
		myAddArgument(name, values);
		return;

		
	}
	
	
	public HashSet<Object> getMultipleArgument(String name)
	{
		return getMultipleArgument(name, m_arguments);
	}
	
	
	/**
	 * Always returns a set: an empty one for an absent name, the stored set itself for a repeated
	 * name (so adding to it changes the map in place), or a new one-element set for a single
	 * value.
	 */
	private HashSet<Object> getMultipleArgument(String name, Hashtable<String, Object> arguments)
	{
		Object current = arguments.get(name);
		
		HashSet<Object> values;
		if (current == null)
		{
			values = new HashSet<Object>();
		}
		else
		{
			if (current instanceof HashSet)
			{
				values = (HashSet)current;
			}
			else
			{
				values = new HashSet<Object>();
				values.add(current);
			}
		}
		
		return values;
	}
	
	
	/**
	 * The text is parsed by Integer's String constructor, so non-numeric text throws
	 * NumberFormatException.
	 */
	public Integer getArgumentAsInteger(String name, boolean mandatory)
		throws PssInternalException
	{
		String value = getArgument(name, mandatory);
		if (value == null)
		{
			return null;
		}
		return new Integer(value);
	}

	/**
	 * Boolean's String constructor gives true only for "true" in any letter case; any other text
	 * gives false.
	 */
	public Boolean getArgumentAsBoolean(String name, boolean mandatory)
		throws PssInternalException
	{
		String value = getArgument(name, mandatory);
		if (value == null)
		{
			return null;
		}
		return new Boolean(value);
	}

	public Boolean getArgumentAsBooleanWithDefault(String name, boolean defaultValue)
		throws PssInternalException
	{
		Boolean value = getArgumentAsBoolean(name, false);
		if (value == null)
		{
			return defaultValue;
		}
		return value;
	}

	public String getArgumentWithDefault(String name, String defaultValue)
		throws PssInternalException
	{
		String result = getArgument(name, false);
		if (result == null)
		{
			return defaultValue;
		}
		return result;
	}

	
	/**
	 * Meant for single-valued names, since the value is cast to String; repeated names are read
	 * through getMultipleArgument. A missing mandatory name throws, and the message shows the name
	 * with its dash.
	 */
	public String getArgument(String name, boolean mandatory)
		throws PssInternalException
	{
		String result = (String)m_arguments.get(name);
	
		if ((mandatory) && (result == null))
		{
			throw new InfraException(null, "argument (-" + name + ") must be provided");
		}
		return result;
	}
	
	
	private void myAddArgument(String name, Object value)
	{
		m_arguments.put(EnhancedString.lower(name), value);
	}
	
	
	public void addValidArgument(String name)
	{
		m_validArguments.add(name);
	}
	
	
	/**
	 * Adds the authentication names as valid, resolves prefixes again with them in place, and then
	 * throws on the first name that is still not valid, listing every valid name.
	 */
	public void validate()
		throws PssInternalException
	{
		addAuthenticationArguments();
		
		fixArgumentsByValidArguments();
		
		Iterator < String > iterator = m_arguments.keySet().iterator();
		while (iterator.hasNext())
		{
			String argumentName = iterator.next();
			if (!m_validArguments.contains(argumentName))
			{
				throw new InfraException(null, "argument (" + argumentName + ") is not valid argument, specify one of: " + getValidArguments());
			}
		}
	}

	
	/**
	 * Rebuilds the map under resolved names. When two given names resolve to the same valid name,
	 * their values merge into one set, so "-act x -action y" gives action={x, y}.
	 */
	public void fixArgumentsByValidArguments()
		throws PssInternalException 
	{
		
		Iterator<String> iterator = m_arguments.keySet().iterator();
		Hashtable<String, Object> tmpArgument = new Hashtable<String, Object>();
		while (iterator.hasNext())
		{
			String argumentName = iterator.next();
			String realArgumentName = getArgumentByPart(argumentName);
			
			Object argumentValue = m_arguments.get(argumentName);
			if (!tmpArgument.containsKey(realArgumentName))
			{
				tmpArgument.put(realArgumentName, argumentValue);
			}
			else
			{
				HashSet<Object> values = getMultipleArgument(realArgumentName, tmpArgument);
				values.add(argumentValue);
				tmpArgument.put(realArgumentName, values);
			}
		}
		m_arguments =  tmpArgument;
	}
	
	
	/**
	 * Maps a typed name, possibly a prefix, to a valid name. An exact match wins at once, and a
	 * single valid name starting with the text is taken. Two or more such names, or none, leave
	 * the text as given, so validate later rejects it unless it is itself valid. With valid names
	 * action and all-servers, "act" becomes action and "a" stays "a".
	 */
	public String getArgumentByPart(String argPartName)
		throws PssInternalException
	{
		boolean partExist = false;
		String realArgumentName = argPartName;
		Iterator < String > iterator = m_validArguments.iterator();
		while (iterator.hasNext())
		{
			String arg = iterator.next();
			if (arg.equals(argPartName))
			{
				return replaceForBackwordCompitibility(argPartName);
			}
			if (arg.indexOf(argPartName) == 0)
			{
				/**
				 * If option is parameter than the value is not param (since we wants -parameter.abc=a) like option
				 */
				if (arg.equals("parameter") && m_arguments.get(argPartName) instanceof String && 
						(this.getArgument(argPartName, true).indexOf("=") == -1))
				{
				}
				else
				{
					if (!partExist)
					{
						partExist = true;
						realArgumentName = arg;
					}
					else
					{
						return replaceForBackwordCompitibility(argPartName);
					}
				}
			}
		}
		return replaceForBackwordCompitibility(realArgumentName);
	}
	
	
	/**
	 * Applied to every result, so an exact "i3-password" is also stored as i3-encrypted-password.
	 */
	private String replaceForBackwordCompitibility(String argumentName)
	{
		if (argumentName.equals("i3-password"))
		{
			return "i3-encrypted-password";
		}
		return argumentName;
	}

	
	
	/**
	 * Works in the opposite direction to getArgumentByPart by looking for stored names that are
	 * prefixes of the wanted name. An exact match returns at once, and exactly one prefix (stored
	 * "serv" for "servers") returns that stored name; otherwise the wanted name comes back.
	 */
	public String getMatchArg(String lookForArg)
	{
		int iMatches = 0;
		String argMatch = lookForArg;
		Iterator <String> iterator = m_arguments.keySet().iterator();
		while (iterator.hasNext())
		{
			String argumentName = iterator.next();
			
			if (argumentName.equals(lookForArg))
			{
				return lookForArg;
			}
			if (lookForArg.indexOf(argumentName) == 0)
			{
				argMatch = argumentName;
				iMatches++;
			}
		}

		if (iMatches == 1)
		{
			return argMatch;
		}
		else
		{
			return lookForArg;
		}
	}
	
	/**
	 * These names are made valid for every command, on top of whatever the caller registered.
	 */
	public void addAuthenticationArguments()
	{
		addValidArgument("i3-user");
		addValidArgument("i3-password");
		
		addValidArgument("i3-clear-password");
		addValidArgument("ba-secure-clear-password");
		
		addValidArgument("i3-encrypted-password");
		addValidArgument("parametersfile");
		addValidArgument("parameter");
	}
	
	
	private String getValidArguments()
	{
		String result = "";
		Iterator<String> iterator = m_validArguments.iterator();
		boolean first = true;
		while (iterator.hasNext())
		{
			if (first)
			{
				first = false;
			}
			else
			{
				result += ", ";
			}
			String argumentName = iterator.next();
			result += argumentName;
		}
		
		return result;
	}

	
	public String toString()
	{
		String all = "";
		Iterator<String> iterator = m_arguments.keySet().iterator();
		while (iterator.hasNext())
		{
			String argumentName = iterator.next();
			all += getArgumentDescription(argumentName);
		}
		return all;
	}
	
	
	/**
	 * A set is described value by value, one line each; any other stored type shows as "???".
	 */
	private String getArgumentDescription(String argumentName)
	{
		Object object = m_arguments.get(argumentName);
		if (object instanceof String)
		{
			String value = (String)m_arguments.get(argumentName);
			return getArgumentDescription(argumentName, value);
		}
		if (object instanceof HashSet)
		{
			String result = "";
			HashSet parameters = (HashSet)object;
			for (Object paremeter : parameters)
			{
				result += getArgumentDescription(argumentName, (String)paremeter);
			}
			return result;
		}
		
		return "???";
	}
	
	
	/**
	 * Any name containing "pass" has its value masked, which keeps passwords out of the arguments
	 * line that doWorkSafe logs.
	 */
	private String getArgumentDescription(String name, String value)
	{
		if (name.indexOf("pass") != -1)
		{
			value = "*** password ***";
		}
		return "\n" + "name (" + name + ") value(" + value + ")";
	}

	
	/**
	 * Writes the form that the XML constructor reads back: valid names as parameter keys with a
	 * fixed value, since only keys are read, and each argument name with its '-' so that
	 * addArgument accepts it on reload.
	 */
	public Element toXml()
		throws PssInternalException
	{
		Element main = new Element("root");
		
		Parameters valids = new Parameters();
		for (String valid : m_validArguments)
		{
			valids.setParameter(valid, "IE");
		}
		main.addContent(ParametersXml.toXml(valids, VALIDS, new XmlSyntaxParameters()));
		
		
		Element arguments = new Element(ARGUMENTS);
		for (String name : m_arguments.keySet())
		{
			Element argumentXml = new Element(ARGUMENT);
			arguments.addContent(argumentXml);
		
			argumentXml.addContent(new Element(ARGUMENT_NAME).setText("-" + name));
			
			Object value = m_arguments.get(name);
		
			if (value instanceof String)
			{
				String valueString = (String)value;
				argumentXml.addContent(new Element(ARGUMENT_VALUE).setText(valueString));
			}
			else
			{
				// A non-String value is the HashSet form built by addArgument or
				// fixArgumentsByValidArguments.
				HashSet<String> values = (HashSet)value;
				for (String valueString : values)
				{
					argumentXml.addContent(new Element(ARGUMENT_VALUE).setText(valueString));
				}
			}
		}
		main.addContent(arguments);
			
		return main;
	}
	
	public DbServer getServerByArgumentUsingProxyIfRequired(boolean onlyWithBa, boolean includeUnmonitored)
			throws PssInternalException
	{
		return getServerByArgumentUsingProxyIfRequired("server", onlyWithBa, includeUnmonitored);
	}

	
	public DbServer getServerByArgumentUsingProxyIfRequired(String serverArgumentName, 
			boolean onlyWithBa, boolean includeUnmonitored)
		throws PssInternalException
	{
		String server = getArgument(serverArgumentName, true);
		return getServerByNameUsingProxyIfRequired(server, onlyWithBa, includeUnmonitored);
	}
	
	/**
	 * Looks the server up by name alone first; when that yields no server, proxy-alias becomes
	 * mandatory and the server is loaded through that proxy.
	 */
	public DbServer getServerByNameUsingProxyIfRequired(String server, boolean onlyWithBa, boolean includeUnmonitored)
		throws PssInternalException
	{
		DbServer.loadByNameGlobal(server, includeUnmonitored, true);
		DbServer dbServer = DbServer.loadByNameIfOnlyOne(server, onlyWithBa, includeUnmonitored);
		if (dbServer == null)
		{
			String proxy =  getArgument("proxy-alias", true);
			DbProxy dbProxy = DbProxy.loadByAlias(proxy, true);
			dbServer = DbServer.loadByProxyAndName(dbProxy, server, includeUnmonitored, true);
		}
		
		return dbServer;
	}
	
	
	/**
	 * With exactly one proxy configured, it is used without any argument; otherwise proxy-alias
	 * must be given.
	 */
	public DbProxy getProxy()
			throws PssInternalException
	{
		if (DbProxies.loadAll(true).size() == 1)
		{
			return DbProxy.loadFirst();
		}
		
		String proxyAlias = getArgument("proxy-alias", true);
		return DbProxy.loadByAlias(proxyAlias, true);
	}
	
    
    /**
     * With all-servers true, returns null when the caller wants null to mean all servers, and
     * every server otherwise. Else the servers argument is parsed as a set of names, each loaded
     * through the proxy-alias proxy if one was given, or by unique name if not.
     */
    public DbServers getDbServers(boolean returnNullForAllServers)
            throws PssInternalException
        {
    		boolean allServers = getArgumentAsBooleanWithDefault("all-servers", false);
    		if (allServers)
    		{
    			if (returnNullForAllServers)
    			{
    				return null;
    			}
    			else
    			{
    				return DbServers.loadAll(true, false);
    			}
    		}
    		
            DbProxy dbProxy = null;
            String proxyAlias = getArgument("proxy-alias", false);
            if (proxyAlias != null)
            {
            	dbProxy = DbProxy.loadByAlias(proxyAlias, true);
            }
            	
        	 String servers = getArgument("servers", true);
        	 DbServers dbServers = new DbServers();
        	 
            EnhancedSet<String> serversSet = EnhancedSet.fromNiceString(servers);
    		for (String serverName : serversSet)
    		{
    			DbServer dbServer;
    			if (dbProxy == null)
    			{
    				dbServer = DbServer.loadByNameIfOnlyOne(serverName, true, false);
    				if (dbServer == null)
    				{
    					// fails when the server name is ambiguous and no proxy alias was given
    					getArgument("proxy-alias", true);
    				}
    			}
    			else
    			{
    				dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, true);
    			}
    			dbServers.add(dbServer);
    		}
    		
    		return dbServers;
        }

	
	public int getSize()
	{
		return m_arguments.size();
	}
}
