/*
 * Models a query made of a leading subquery followed by set-operation entries, and answers logic
 * data, selected values and FROM list by delegating to that leading subquery. The parser is
 * expected to call setSubQuery before any getter or scan, since each delegating method
 * dereferences it directly. Scanning visits the leading subquery first and then every appended
 * operation, separating operations with a newline at the current indent.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public final class SetsOperations extends SubQuery 
{

    private SubQuery m_firstSubQuery;
    /**
     * Created on the first addSetOperation call, so it stays null until an operation is added.
     */
    private ModelList m_operations;

     
   public SetsOperations()
   {
            super();
   }

	public  void setSubQuery(SubQuery subQuery) {
		m_firstSubQuery = subQuery;
	}

   public SubQuery getFirstSubQuery()
   {
       return m_firstSubQuery;
   }

	public void addSetOperation(SetsOperation setOperation){
		if (m_operations == null)
			m_operations = new ModelList();
		m_operations.addLast(setOperation);
	}
    
    public LogicData getLogicData(){
        return m_firstSubQuery.getLogicData();
    }

   /**
    * @see com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery#getSelectedValues()
    */
   public SelectedValues getSelectedValues()
   {
       return m_firstSubQuery.getSelectedValues();
   }

   /**
    * @see com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery#getFroms()
    */
   
   public Froms getFroms()
   {
       return m_firstSubQuery.getFroms();
   }

   public void scanExpressionData(int indent, ModelScan scan) throws ParserException  

   {
       m_firstSubQuery.performScan(indent, scan);
      
       m_operations.performScan(indent, StringManipulation.getNewLine(indent), scan);
       }


} // end of class
