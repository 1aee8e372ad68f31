package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;

import java.util.Iterator;

//***************************************************************************
// * Result class that represent a table structure.
// * This class will hold all table need of a Parser result.
// * 
// * This will hold an ordered list of columns. 
// * This column list  is filled during 2nd parse, while this class is filed out.
// * 
// ***************************************************************************

public final class ResultView extends ResultTableBase
{
	private final int m_viewOffset; //in case of final View it part of the object original offset
	private final boolean m_top;
	private ParserObject m_expandViewOffsetHolder = null;
	
    /**
     * The offset object is kept so getExpandViewPosition reflects its current offset. viewOffset
     * is a fixed value captured at construction.
     */
    public ResultView(FromSimpleTable view, ParserObject offset, int viewOffset, boolean isTop) throws ParserException {	
        super(view.getLogicData(),offset,view);
        m_expandViewOffsetHolder = offset;
        m_viewOffset = viewOffset;
        m_top = isTop;
        
    }
    /**
     * Base view name
     * @return
     */
    public final String getViewName(){
    	return getView().getTable().getBaseTableName();
    }
 
    public final String getViewOwner(){   	
    	return getTableOwner();
    }
    
    /**
     * return the sequence of the view in the base query.
     * If we have nested view we will return the most out side view
     * @return 
     */
    public final int getRootViewSequence(){
		// For nested views the sequence comes from the outermost expanded view, so all expanded
		// parts report the same position in the FROM list.
		LogicDataFromSimple myLogic = (LogicDataFromSimple) getView().getLogicData();
		FromSimpleTable rootView = myLogic.getOriginalExpandedView();
		if(rootView!=null){ //expanded
			LogicDataFromSimple logic = (LogicDataFromSimple) rootView.getLogicData();
			return logic.getFromSequence();
		}
		return myLogic.getFromSequence(); //normal case
    }
    

    /**
     * in case of pre expand then the offset is the offset of the view before the expand. 
     * otherwise it is the normal offset.
     * In case of expand we will return the offset of the view before any expand
     * @return
     */
    public final int getViewPosition(){
    	// This returns the offset of the root view before any expansion. Otherwise it returns the
    	// offset captured at construction.
    	FromSimpleTable rootView = ((LogicDataFromSimple)getView().getLogicData()).getOriginalExpandedView();
    	if(rootView!=null){
    		return rootView.getOffset();
    	}
    	return m_viewOffset;
    }
    /**
     * The offset of this view
     * @return
     */
    public final int getExpandViewPosition(){    	
    	return m_expandViewOffsetHolder.getOffset();
    }


	/**
	 * @return the top
	 */
	public final boolean isTop() {
		return m_top;
	}




	
	private FromSimpleTable getView(){
		return (FromSimpleTable)getTable();
	}
	
	private int getOriginalViewOffset(){
		return m_viewOffset;
	}

	public final String toString()
    {
        final StringBuffer result = new StringBuffer(1000);

        result.append("view: Name (" + getName() + ") owner(" + getTableOwner() + ") " +
                "alias(" + getTableAlias() + ")" + " \n    Text: " +
                " \n    sequence(" + getSequence() + ") offset(" + getOffset());
        
        result.append(") Original view Offset(" + getOriginalViewOffset() + ")\n");

        int index = 0;
        result.append("    Columns list:" + "\n");

        final Iterator resolved = getColumns().iterator();

        while (resolved.hasNext())
        {
            final ResultColumn column = (ResultColumn) resolved.next();
            result.append("    ").append(++index).append(") ").append(
                    column.toString()).append('\n');
        }

        return result.toString();
    }
}
