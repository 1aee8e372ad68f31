/*
 * Model node for a set operator between subqueries; its name setter keeps nothing and its
 * standalone scan adds no format actions or child scans.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class SetsOperator extends ParserObject
{

   public SetsOperator()
   {
      super();
   }
   
   public void setName(String name)
   {
   }

   public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException  
 
   {
   }

   

}
