/*
 * Models a hierarchical query clause holding a connect condition and an optional START WITH
 * condition, plus a flag recording which of the two came first. Scanning emits the two parts in
 * that recorded order, and before each condition adds an outdent, a newline and an indent keyed to
 * that condition so each part starts on its own line. The connect condition is scanned without a
 * null check, so setCondition must be called before scanning.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

/*  Model class for hierarchical query clause
 */
public class SubQueryHierarchical extends ParserObject implements InterfaceClause
{

/* |{ { {START WITH condition CONNECT BY | CONNECT BY} [NOCYCLE] condition
   |  {CONNECT BY [NOCYCLE] condition START WITH }] condition
  }
*/



private Expression m_condition;
private Expression m_startCondition = null;
/**
 * False by default, so the start part is scanned after the connect condition unless the parser
 * sets it.
 */
private boolean m_startPartFirst = false; 
      

   public SubQueryHierarchical()
   {
      super();
      
   }


   public void setNoCycle(boolean noCycle)
   {
   
   }
   
   public void setCondition(Expression condition) {
	   m_condition = condition;
   }

   
   public void setStartCondition(Expression condition) {
   	m_startCondition = condition;
   }

	public void setStartPartFirst(boolean startPartFirst) {
		m_startPartFirst = startPartFirst;
	}
   
	public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException  
	{
		if (m_startPartFirst)
			scanStartPart(indent, scan);

		// Outdent, newline, indent: the condition starts on a fresh line at the same level as the
		// clause keyword.
		scan.addFormat(m_condition.getUSN(), FormatActionContainer.getFormatIndentOut());
		scan.addFormat(m_condition.getUSN(), FormatActionContainer.getFormatNL());
		scan.addFormat(m_condition.getUSN(), FormatActionContainer.getFormatIndentIn());

		
		m_condition.performScan(indent, scan);			
			

		if (!m_startPartFirst)
			scanStartPart(indent, scan);
	}

	/**
	 * @param indent
	 * @param scan
	 * @throws ParserException
	 */
	public void scanStartPart(int indent, ModelScan scan) throws ParserException {
		// Does nothing when no START WITH condition was parsed, so callers can invoke it
		// unconditionally.
		if (m_startCondition != null){
			scan.addFormat(m_startCondition.getUSN(), FormatActionContainer.getFormatIndentOut());
			scan.addFormat(m_startCondition.getUSN(), FormatActionContainer.getFormatNL());
			scan.addFormat(m_startCondition.getUSN(), FormatActionContainer.getFormatIndentIn());
			m_startCondition.performScan(indent, scan);			
		}
	}

}
