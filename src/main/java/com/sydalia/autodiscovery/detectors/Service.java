/*
 * Plain value holder for a service's name, command and PID as strings. The setters let each field
 * change after construction. Changing the name or command while the service sits in a hash set
 * changes its equality and hash.
 */
package com.sydalia.autodiscovery.detectors;

/**
 * A service entry. Name and command define equality and hashCode; toString also includes the
 * PID.
 */
public class Service 
{
   private String m_serviceName;
   private String m_serviceCommand; 
   private String m_servicePid;
   public Service(String serviceName, String serviceCommand, String servicePid){
       m_serviceName = serviceName;
       m_serviceCommand = serviceCommand;
       m_servicePid = servicePid;
   }
   
   public String getServiceCommand()
   {
	   return m_serviceCommand;
   }
   
   public void setServiceCommand(String serviceCommand )
   {
	   m_serviceCommand = serviceCommand;
   }
  
   public void setservicePid(String servicePid )
   {
	   m_servicePid = servicePid;
   }
   
   public String getServicePid()
   {
	   return m_servicePid;
   }
   
   public String getServiceName()
   {
	   return m_serviceName;
   }
   
   public void setServiceName( String serviceName )
   {
	   m_serviceName = serviceName;
   }
   
    @Override
    public boolean equals(Object obj)
    {
        boolean rc = false;
        if (obj instanceof Service)
        {
            final Service newService =  (Service) obj;
            // Name and command must be non-null here, since equals is called on them. For example,
            // two entries for service sshd with the same command but PIDs 10 and 20 are equal.
            if (m_serviceName.equals(newService.getServiceName())
                            && m_serviceCommand.equals(newService.getServiceCommand()))
            {
                rc = true;
            }

        }
        return rc;
    }

    @Override
    public int hashCode()
    {
        // Only name and command are hashed, matching equals; the PID is ignored.
        return (m_serviceName + " - " + m_serviceCommand).hashCode();
    }
    
    public String toString(){
    	StringBuffer buf = new StringBuffer();
        // Fields are joined by " - " in the order name, command, PID.
        buf.append(m_serviceName).append(" - ").append(m_serviceCommand).append(" - ").append(m_servicePid);
    	return buf.toString();
    }
}
