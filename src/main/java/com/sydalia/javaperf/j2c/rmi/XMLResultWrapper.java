/*
 * Builds an XML result from a type and a description, and parses one back into a Result exposing
 * xml, type and description.
 */
package com.sydalia.javaperf.j2c.rmi;

public interface XMLResultWrapper
{
   
    String wrap(String resultType, String resultDescription) throws Exception;
    
    interface Result{
        public String getXml();
        public String getResultType();
        public String getResultDescription();
    }
   
    public Result unwrap() throws Exception;
     
    
    
}
