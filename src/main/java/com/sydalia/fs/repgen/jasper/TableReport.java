package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.util.Map;

/** This class generates tables report data.
 *@see JasperReport */
public class TableReport extends JasperReport
{
	// parameters, specific to TableReport
	/** parameter name for the ObjType parameter **/
	protected static final String objectTypeParam = "obj_type"; 
	/** parameter name for the MinBlocks paramter **/
	protected static final String minBlocksParam = "min_blocks";

	public TableReport(String repName)
	{
		super(repName);
	}
	
	/* (non-Javadoc)
	 * @see JasperReport.setParameters(java.util.Map)
	 */
	public void setParameters(Map<String, Object> params)
	{
		super.setParameters(params);
	}

	/* (non-Javadoc)
	 * @see JasperReport.buildDataSource()
	 */
	protected void buildDataSource() throws RepGenException
	{
		// The base data source is built first, then the optional filter lines are appended to the
		// opening page; mainDataSource is then replaced with result set 1.
		super.buildDataSource();
		String objectType = getParameterValue(objectTypeParam);
		// Each filter line is added only when its parameter is present.
		if (objectType != null)
			addToOpenPageDataSource(repDict.get("${ObjType}", repParameters, new Object[] {objectType}));
		String minBlocks = getParameterValue(minBlocksParam);
		if (minBlocks != null)
			addToOpenPageDataSource(repDict.get("${MinBlocks}", repParameters, new Object[] {minBlocks}));
		mainDataSource = new ReportDataSource(reportResults, getResultDataSourceFields(1));
	}
}
