/*
 * Checks one license. The constructor stores the product, agent, feature and server, and isValid
 * passes them to a new LCClient and returns its answer. Each check is timed through Clocker, and
 * the result is logged at FINE when the license is valid and at INFO when it is not.
 */
package com.sydalia.smartune.util;

import com.sydalia.shared.util.license.LCClient;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;

public class License {

    private static String _logger_name = "com.sydalia.smartune.util";
	private String _products;
	private String _agent;
	private String _feature;
	private String _server;
	
	public License(String product, String agent, String feature, String server)
	{

    SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new License instance with parameters. Parameters are product: %s, agent: %s, feature: %s, server: %s.",new Object [] {product,agent,feature,server});

		_products = product;
		_agent = agent;
		_feature = feature;
		_server = server;
	}
	
	public boolean isValid() 
    throws SmtException {
        Clocker.getInstance().setStartTime ( "instance" , "infra" , getClass().toString() , "isValid");
		boolean valid=false;
    SmtLogger.getMainLogger(_logger_name).log(Level.FINER, "-1", "Checking license validation for product: %s, agent: %s, feature: %s, server: %s.",new Object [] {_products,_agent,_feature,_server});
		try
		{
			// A new client is built on every call, so nothing is cached between checks.
			LCClient client = new LCClient(_products,_agent,_feature,_server);
			valid = client.isValid();
		}
		catch(Exception e)
		{
      SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080091",null,new Object [] {_products,_agent,_feature,_server},e);
      // The throw skips the Clocker end-time call below, so a failed check leaves its timing open.
      throw new SmtException("Exception occured while trying to check license for product: "+_products+", agent: "+_agent+", feature: "+_feature+", server: "+_server+" Message is: "+e.getMessage());
		}
    if( valid )
    {
      SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "License is valid for product: %s, agent: %s, feature: %s, server: %s.",new Object [] {_products,_agent,_feature,_server});
    }
    else
    {
      // The product code log format is passed twice, as the first and third message arguments.
      SmtLogger.getMainLogger(_logger_name).log(Level.INFO,"5080090",null,new Object [] { SmartuneContext.getInstance().getProductCodeLogFormat(), _products,SmartuneContext.getInstance().getProductCodeLogFormat() , _agent , _feature , _server     });
    }
    Clocker.getInstance().setEndTime ( "instance" , "infra" , getClass().toString() , "isValid");
		return valid;
	}
	
}
