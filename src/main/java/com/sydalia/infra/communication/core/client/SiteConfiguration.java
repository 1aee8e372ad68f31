/*
 * Holds focal-point site settings: address, port, hash, local machine name and whether this
 * machine is the focal point. They are filled from i3fp.xml, from a server reply to an
 * in-get-i3fp-data request, from startup setup data, or through setters. toXml and save write them
 * back using the same element names that load reads. A hash can be generated from the address, the
 * port and the current time.
 */
package com.sydalia.infra.communication.core.client;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.SetupFileI3fp;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

public class SiteConfiguration
{
	/**
	 * load(boolean) builds this same path on its own.
	 */
	public static final String I3FP_FILE = CommunicationConsts.PATH_CONFIG + File.separator + "i3fp.xml";

	private static final String ELEMENT_NAME_I3FP_ADDRESS = "address";
	private static final String ELEMENT_NAME_I3FP_HASH = "hash";
	private static final String ELEMENT_NAME_I3FP_PORT = "port";
	private static final String ELEMENT_NAME_LOCAL_NAME = "local-machine";
	private static final String ELEMENT_NAME_IS_I3FP = "is-i3fp";
	public static final String FOCAL_POINT_HASH_REGISTRY_FILE_PATH = "/registry/products/infrastructure/setup/installation-hash/";
	public static final String FOCAL_POINT_HASH_REGISTRY_VALUE_PATH = FOCAL_POINT_HASH_REGISTRY_FILE_PATH + "hash-value";


	private String m_i3fpAddress;
	private int m_i3fpPort;
	private String m_i3fpHash;
	private String m_localMachineName;
	/**
	 * False is also the value load falls back to when is-i3fp is absent.
	 */
	private boolean m_isI3fp = false;

	public SiteConfiguration()
	{

	}

	public static SiteConfiguration getServerSiteConfiguration( DbServer dbServer, boolean generateHash ) throws PssInternalException
	{
		return getServerSiteConfiguration( dbServer.getFullName(), dbServer.getPort(), generateHash );
	}

	/**
	 * The request is unencrypted with a 30000 ms timeout, and the reply is parsed by load. Error
	 * number -4 yields null. Any other PssInternalException, including one thrown by load, is
	 * wrapped with the server name and port.
	 */
	public static SiteConfiguration getServerSiteConfiguration( String serverFullName, int port,
	        boolean generateHash ) throws PssInternalException
	{
		Document sendDoc = new Document( new Element( "get-i3fp-data" ) );
		ClientData data = new ClientData( sendDoc );

		ClientRequestor req = new ClientRequestor( "in-get-i3fp-data", serverFullName, port );
		req.setEncrypt( false );
		req.setTimeout( 30 * 1000 ); //30 seconds

		try
		{
			data = req.sendAndReceive( data );
			SiteConfiguration configuration = new SiteConfiguration();
			configuration.load( data.getReturnedInputStream(), generateHash );
			return configuration;
		}
		catch( PssInternalException e )
		{
			if( e.getErrorNumber() == -4 )
			{
				return null;
			}
			throw new CommunicationException( "communication failure in getting server " + serverFullName + " port " + port + " details", e );
		}
	}

	public void load() throws CommunicationException
	{
		load( false );
	}

	/**
	 * Any failure here, including a missing file or an error load already wrapped, is wrapped
	 * again with the file path.
	 */
	public void load( boolean generateHash ) throws CommunicationException
	{
		String filePath = CommunicationConsts.PATH_CONFIG + File.separator + "i3fp.xml";
		try
		{
			FileInputStream in = new FileInputStream( filePath );
			load( in, generateHash );
		}
		catch( Exception e )
		{
			throw new CommunicationException( "error loading configuration file (" + filePath + ")", e );
		}
	}

	/**
	 * The whole stream is read into a string first, so a failure while parsing or checking can
	 * quote the received text.
	 */
	public void load( InputStream in, boolean generateHash ) throws PssInternalException
	{
		Element root;
		String data = null;
		try
		{
			EnhancedInputStream enhancedIn = new EnhancedInputStream( in );
			data = enhancedIn.loadToString();

			XmlBuilder builder = XmlBuilder.loadString( data );
			root = builder.getRoot();
			XmlAnswer.checkNoErrorAllLevels( root );
		}
		catch( Exception e )
		{
			String error = "reading site configuration.";
			if( data != null )
			{
				error = error + "data is:\n" + data;
			}
			throw new CommunicationException( error, e );
		}

		// Address and port must be set before getOrGenerate, which may hash them. Address, port
		// and local name are mandatory. A port that is not a decimal integer throws
		// NumberFormatException, which is not wrapped.
		m_i3fpAddress = getElement( root, ELEMENT_NAME_I3FP_ADDRESS );
		m_i3fpPort = new Integer( getElement( root, ELEMENT_NAME_I3FP_PORT ) );
		m_i3fpHash = getOrGenerate( generateHash, root );
		m_localMachineName = getElement( root, ELEMENT_NAME_LOCAL_NAME );
		m_isI3fp = XmlUtility.getChildTextAsBooleanWithDefault( root, ELEMENT_NAME_IS_I3FP, false );
	}

	/**
	 * The hash is first read as optional. If it is absent and generation is allowed, a new one is
	 * made. Otherwise it is read again as mandatory, so an absent hash with generateHash false
	 * throws CommunicationException.
	 */
	private String getOrGenerate( boolean generateHash, Element root ) throws PssInternalException
	{
		String i3fpHash = getElement( root, ELEMENT_NAME_I3FP_HASH, false );
		if( i3fpHash == null && generateHash )
		{
			i3fpHash = getHexHash( m_i3fpAddress, m_i3fpPort );
		}
		else
		{
			i3fpHash = getElement( root, ELEMENT_NAME_I3FP_HASH );
		}
		return i3fpHash;
	}

	private String getElement( Element root, String name ) throws PssInternalException
	{
		return getElement( root, name, true );
	}

	private String getElement( Element root, String name, boolean mandatory ) throws PssInternalException
	{
		// JDOM returns null only for a missing child; an empty element gives "" and passes the
		// mandatory check.
		String value = root.getChildText( name );
		if( value == null && mandatory )
		{
			throw new CommunicationException( "element " + name + " not found in site configuration" );
		}
		return value;
	}

	public String getI3fpAddress()
	{
		return m_i3fpAddress;
	}

	public int getI3fpPort()
	{
		return m_i3fpPort;
	}

	public String getLocalName()
	{
		return m_localMachineName;
	}

	public void setI3fpAddress( String address )
	{
		m_i3fpAddress = address;
	}

	public void setI3fpPort( int port )
	{
		m_i3fpPort = port;
	}

	public void setIsI3fp( boolean isI3fp )
	{
		this.m_isI3fp = isI3fp;
	}

	public void setLocalName( String name )
	{
		m_localMachineName = name;
	}

	public boolean getIsI3fp()
	{
		return m_isI3fp;
	}

	public String getI3fpHash()
	{
		return m_i3fpHash;
	}

	public void setI3fpHash( String i3Hash )
	{
		m_i3fpHash = i3Hash;
	}

	/**
	 * Drops the first character and parses the rest as hex in either case. For example, "1A2B"
	 * gives A2B, which is 2594. A hash from getHexHash has at most eight digits, so at most seven
	 * remain and they always fit in an int.
	 */
	public int getI3fpHashAsInteger() throws PssInternalException
	{
		String hash = m_i3fpHash.substring( 1 );

		int result = Integer.parseInt( hash, 16 );
		return Math.abs( result );
	}

	/**
	 * The root name i3fp is not checked by load, so this output can be loaded back.
	 */
	public Element toXml()
	{
		Element root = new Element( "i3fp" );
		root.addContent( new Element( ELEMENT_NAME_I3FP_ADDRESS ).setText( m_i3fpAddress ) );
		root.addContent( new Element( ELEMENT_NAME_I3FP_HASH ).setText( m_i3fpHash ) );
		root.addContent( new Element( ELEMENT_NAME_LOCAL_NAME ).setText( m_localMachineName ) );
		root.addContent( new Element( ELEMENT_NAME_I3FP_PORT ).setText( Integer.toString( m_i3fpPort ) ) );
		root.addContent( new Element( ELEMENT_NAME_IS_I3FP ).setText( Boolean.toString( m_isI3fp ) ) );
		return root;
	}

	/**
	 * An existing file is never overwritten; one is created only when none exists.
	 */
	public static void createI3fpXml() throws PssInternalException
	{
		if( new File( I3FP_FILE ).exists() )
		{
			return;
		}
		SiteConfiguration configuration = new SiteConfiguration();
		configuration.loadI3fpStartup();
		configuration.save();
	}

	private void loadI3fpStartup() throws PssInternalException
	{
		// The port is the first one registered for the infrastructure product. Address and local
		// name are lowercased.
		m_i3fpPort = new PortsData( RegisteredProductInfrastructure.PRODUCT_CODE.getCode() ).getPorts().getFirst();
		SetupFileI3fp setupFile = new SetupFileI3fp( true );
		m_i3fpAddress = EnhancedString.lower( setupFile.getI3fpFullName() );
		m_i3fpHash = getHexHash( m_i3fpAddress, m_i3fpPort );
		m_localMachineName = EnhancedString.lower( setupFile.getI3fpName() );
		m_isI3fp = true;
	}

	public String getHexHash( String i3fpAddress, int i3fpPort )
	{
		// Formats String.hashCode of "address_port_millis" as unsigned hex in upper case, up to
		// eight digits; a hashCode of -1 gives FFFFFFFF. The current time makes calls at different
		// milliseconds generally give different hashes.
		return EnhancedString.upper( Integer.toHexString( (i3fpAddress + "_" + i3fpPort + "_" + System.currentTimeMillis()).hashCode() ) );
	}

	public void save() throws PssInternalException
	{
		// Writes toXml to the fixed file path, replacing whatever is there.
		new XmlPrinter( toXml() ).print( I3FP_FILE );
	}
}
