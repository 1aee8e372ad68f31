/*
 * Keeps the discovered services as a set and answers queries by name pattern and command text.
 * Because Service equality ignores the PID, adding a name and command already present keeps the
 * first entry and drops the new PID.
 */
package com.sydalia.autodiscovery.detectors;

import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Services
{
   private Set<Service> m_services = new HashSet<Service>();

   
   public void setService(String serviceName, String serviceCommand, String servicePid)
   {
	   Service newService = new Service(serviceName,serviceCommand, servicePid);
	   m_services.add(newService);
   }
      
   /**
    * @param serviceNamePattern name pattern, or null for all services
    * @param commandFilter text the service command must contain, or null for any
    * @return array of matching Services, or null if none match
    */
   public Service[] getServiceByNamePattern(String serviceNamePattern, String commandFilter)
   {
       
       Service[] rcServices = null;
       List<Service> services = new ArrayList<Service>();
       // A null pattern becomes the empty string, which the loop treats as match-all; getServices
       // relies on this.
       String loweredCasePattern="";
       if (serviceNamePattern != null){
    	   loweredCasePattern =EnhancedString.lower(serviceNamePattern);
       }
        
        
        Service service;
        for(Iterator<Service> iter = m_services.iterator(); iter.hasNext() ;)
        {
            service=iter.next();
            String serviceName= EnhancedString.lower(service.getServiceName());
            // The lowered name is tested first as a full regular-expression match of the lowered
            // pattern, then by plain equality. For example, "sql.*" matches "sqlserver".
            if (serviceName.matches(loweredCasePattern)
            		|| (serviceName.equals(loweredCasePattern))
            		|| loweredCasePattern.equals(""))
              
            {
            	// The command filter is a case-sensitive substring test on the raw command, unlike
            	// the lowered name test.
            	if(commandFilter != null){
            		String commandName = service.getServiceCommand();
            		if(commandName.indexOf(commandFilter) >= 0){
                		services.add(service);
            		}
            	}
            	else{
            		services.add(service);
            	}
            }
        }
        // Returns null rather than an empty array when nothing matches, so getServices also
        // returns null for an empty set.
        if (services.size() > 0)
        {
            rcServices = new Service[services.size()];
            rcServices = services.toArray(rcServices);
        }

        return rcServices;
    }

    
   public Service[] getServices()
    {	
       return getServiceByNamePattern(null,null);
    }
   
    @Override
    public String toString(){
    	return m_services.toString();
    }
   
   
 
    
}
