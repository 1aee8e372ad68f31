/*
 * Model node for a type name; it stores no data and its standalone scan emits nothing.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class TypeName extends ParserObject
{

   public TypeName()
   {
      super();
   }

   public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException  
 
   {

   }

}
