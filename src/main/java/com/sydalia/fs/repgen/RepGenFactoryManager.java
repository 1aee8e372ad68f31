package com.sydalia.fs.repgen;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

/**
 *  this class is responsible for creating Factories base on a report id.
 */
public class RepGenFactoryManager {

  /**
   * Lazily created singleton, guarded by the synchronized getInstance.
   */
  private static  RepGenFactoryManager manager=null;
  /**
   * Values start as class-name strings; a factory object replaces one only through register, which
   * this class never calls itself.
   */
  HashMap <String,Object> factories = null;
  HashMap<String,String> reportGenerators ;
  public void register(String eng,RepGenFactory da){
    factories.put(eng, da);
  }

  private RepGenFactoryManager(){
    factories= new HashMap<String, Object>();
      // Loading the named class is expected to make the real factory register itself under the
      // same key.
      factories.put("jasper", "com.sydalia.fs.repgen.jasper.JasperFactory");
      factories.put("excel", "com.sydalia.fs.repgen.udr.UDRGenFactory");
    reportGenerators= new HashMap <String,String> ();
    
    // The empty report id always maps to the user-defined generator.
    reportGenerators.put("",getUserDefinedReportGenerator());
    Connection con=null;
    try
    {
      con=PWUtil.getPWConnection();
      Statement stmnt=con.createStatement();
      ResultSet rs=stmnt.executeQuery("SELECT FSRP_ID, FSRP_GENERATOR_NAME FROM PS_FSRP_REPORTS");
      // Preloads every report's generator; any failure here is swallowed, so lookups fall back to
      // a per-id query.
      while(rs.next())
    	  reportGenerators.put(rs.getString(1), rs.getString(2));
      stmnt.close();
    }
    catch(Exception eps)
    {   }
    finally
    {
      try
      {
	if(con!=null)PWUtil.freePWConnection(con);
      }
      catch(Exception ex)
	    {  }
    }
  }

  /**
   * Creates a new or returns currently created RepGenFactoryManager.
   * @return RepGenFactoryManager a singleton instance of the RepGenFactoryManager
   * 
   * 
   */
  public static synchronized RepGenFactoryManager getInstance(){
    if (manager==null)
    	 manager = new RepGenFactoryManager();
    return manager;
  }


  /**
   * Gives the factory for the specified report id.
   * @param reportId the report id for which the factory will be given.
   *  
   * @return RepGenFactory the factory of this report.
   *  
   * 
   */
  public RepGenFactory getFactory(String reportId) throws RepGenException{
	
      // Ids missing from the cache trigger a single query; an id with no row stays uncached and is
      // queried again next time.
      if(!reportGenerators.containsKey(reportId))
      {
	Connection con=null;
	
	try
	{
	  con=PWUtil.getPWConnection();
	  PreparedStatement stmnt=con.prepareStatement("SELECT FSRP_GENERATOR_NAME FROM PS_FSRP_REPORTS WHERE FSRP_ID=?");
	  stmnt.setString(1, reportId);
	  ResultSet rs=stmnt.executeQuery();
	  while(rs.next())
	    reportGenerators.put(reportId, rs.getString(1));
	  stmnt.close();
	  PWUtil.freePWConnection(con);
	}
	catch(Exception eps)
	{ 
	  try{
	  if(con!=null)PWUtil.freePWConnection(con);
	  }
      catch(Exception ex){}
	  // Database failures surface with only the original message.
	  throw new RepGenException(eps.getMessage());
	}
	
      }
    
     String reportGenerator=this.reportGenerators.get(reportId);
     if(reportGenerator==null)
    	 throw new RepGenException(ForesightLogger.getMSGTranslation("2510247"));
    Object factory = factories.get(reportGenerator) ;
    try{
    	// Still a class name, so loading the class must register the factory; if it does not, the
    	// cast below fails with a ClassCastException.
    	if(factory instanceof String) {
    		Class.forName((String)factory);
    		// At this point the real Factory should be loaded.
    		factory = factories.get(reportGenerator);
    	}
    	return (RepGenFactory)factory;	
    } catch (ClassNotFoundException e) {
    	// An unloadable factory class yields null rather than an exception.
    	return null;
    }
  }
  
  

    public String getUserDefinedReportGenerator() {
		return "excel";	
    }
    
}
