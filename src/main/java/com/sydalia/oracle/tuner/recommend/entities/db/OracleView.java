package com.sydalia.oracle.tuner.recommend.entities.db;

import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;

/**
 * A view with its defining text; the text is null until setViewText or copy sets it.
 */
public class OracleView extends OracleColumnableObject implements OracleCreateableObjectIfc
{
    private String m_viewText;     // Views' text.
    
    // View type.
    public static final String ORACLE_VIEW_TYPE = "ORACLE_VIEW";
    
    /**
     * Ctor.
     * 
     * @param viewName
     * @param viewOwner
     */
    public OracleView(String viewName, String viewOwner)
    {
        super(viewName, viewOwner);
    }

    public OracleView(OracleView org)
    {
        // The superclass constructor copies the columns, and copy then repeats that and adds the
        // view text.
        super(org);
        copy((BaseDataEntityIfc) org);
    }
    
    /**
     * @return the text of the view
     */
    public String getViewText()
    {
        return m_viewText;
    }

    /**
     * Deep copy.
     */
    @Override
    public void copy(BaseDataEntityIfc source)
    {
        // Throws ClassCastException if the source is not an OracleView.
        OracleView org = (OracleView) source;
        super.copy(org);
        m_viewText = org.getViewText();
    }

    /**
     * @return Type of the object.
     */
    @Override
    public String getType()
    {
        return ORACLE_VIEW_TYPE;
    }

    /**
     * SQL statement to create the object. Only columns with a positive position are included.
     */
    @Override
    public String produceCreateStatement()
    {
        StringBuffer result = new StringBuffer(200);
        
        result.append("-- Create view \n").append("CREATE OR REPLACE VIEW ").append('\"').append(getObjectOwner()).append("\".\"")
                .append(getObjectName()).append('\"').append('\n').append('(');

        boolean isFirstColumn = true;
        
        for(OracleColumn column:getColumns().values())
        {
            // Same filtering as for tables: only columns with a positive position appear in the
            // column list.
            if (column.getPosition() > 0)
            {
                if (isFirstColumn)
                    isFirstColumn = false;
                else
                    result.append(',');
                result.append("\"").append(column.getName()).append("\"");
            }
        }
        // A null view text is written as the word "null".
        result.append(")\nAS\n").append(getViewText()).append("\n;\n");

        return result.toString();
    }
    
    /**
     * @param text to set as view's definition
     */
    public void setViewText(String text)
    {
        m_viewText = text;
    }
}
