/*
 * Loads a user-defined report definition from an XML file in a relative storage directory, runs
 * its subreport elements as SubReport objects with caller parameters, and fills an XLS template
 * through Apache POI. The name constructor parses the XML and keeps the raw subreport elements.
 * run(Map) turns them into SubReports and runs them; run() only reruns SubReports that already
 * exist. save() lets each SubReport update the workbook, re-sets every formula, writes the file
 * back in place, posts copy status to the scheduler, transfers and sends the file, and optionally
 * writes a second copy. save(String, List) writes the definition XML back with version attributes.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.fs.fp.ReportSender;
import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenReport;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Environments;
import com.sydalia.fs.util.FileUtils;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PDFSaveUtil;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Represents a User-Defined report.
 * @internal
 */
public class UDRReport implements RepGenReport 
{

	/**
	 * Paths are relative to the working directory; a report's definition is stored here as name
	 * plus ".xml".
	 */
	private final static String reportDefStorage = "products/foresight/etc/reports/udr/storage/";
	/**
	 * The XLS template and the filled workbook share one path here, so save() overwrites the
	 * template in place.
	 */
	private final static String reportStorage = "distribution/foresight/xls/";
	/**
	 * Destination passed to FilesHandler.transferFile, used only when the site is not an I3FP
	 * machine.
	 */
	private final static String reportOutput = "foresight/xls/";
	
	/**
	 * Set only by the name constructor, so it stays null after the (ctxId, repId) constructor and
	 * run(Map) then builds nothing.
	 */
	private List<Element> subReportElements = null; // raw xml
	/**
	 * Null until run(Map), setSubReports or checkCartesian fills it; save() does nothing while it
	 * is null, and run() requires it non-null.
	 */
	private List<SubReport> subReports = null; // parsed versions of the raw xml (use these for actually generating query and result sets)

	private String reportName = "";
	private int m_ctxId = 0;
	private int m_envId = 0;
	private int m_repId = 0;

	/**
	 * Holds "T" or "F"; when the definition has no "upgrade" attribute the constructor sets "F"
	 * and version "8.0".
	 */
	private String m_reportUpgraded;
	private String m_reportVersion;
	private String m_reportOrigVersion;
	private String m_tempId = null;
	
	/**
	 * setParameters stores the caller's map itself, so later changes to that map are seen here.
	 */
	private Map<String,Object> reportParameters = new HashMap<String,Object>();
	
	
	public UDRReport(String repName) throws RepGenException
	{
		Document repDoc;
		Element root;
		try	
		{
			// Context and report ids come from the report name, and the environment id used by the
			// subreports is derived from the context id.
			m_ctxId = ReportUtil.getCtxId(repName);
			m_repId = ReportUtil.getReportId(repName);
			m_envId = Environments.getEnvironments().getApptierEnvironment(m_ctxId);

			reportName = repName;
			FileInputStream rd = new FileInputStream(reportDefStorage+repName+".xml");
			repDoc = new SAXBuilder().build(rd);
			rd.close();
			root = repDoc.getRootElement();
			
			// Without an "upgrade" attribute the "version" attribute is not read; for example, a
			// root of <report version="9.0"> still yields version "8.0" and upgraded "F".
			if (root.getAttributeValue("upgrade") == null)
			{
				m_reportUpgraded = "F";
				m_reportVersion = "8.0";
			}
			else
			{
				m_reportUpgraded = root.getAttributeValue("upgrade");
				m_reportVersion = root.getAttributeValue("version");

				// original-version is read only for "T", so for any other value
				// m_reportOrigVersion stays null.
				if (m_reportUpgraded.equals("T"))
					m_reportOrigVersion = root.getAttributeValue("original-version");
			}

			subReportElements = XmlUtility.getChildren(root, "subreport");
		}
		catch (Exception e)	
		{
			// Any failure, including a missing definition file or bad XML, is logged and rethrown
			// carrying only its message.
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2510165", "Unable to start report execution.");
			throw new RepGenException(e.getMessage());
		}	
	}
	

	/**
	 * Builds the name from the ids without reading any XML, so the version fields stay null until
	 * setNewVersion runs in save(String, List).
	 */
	public UDRReport(int ctxId, int repId)
	{
		m_ctxId = ctxId;
		m_repId = repId;
		reportName = ReportUtil.reportFileName(ctxId, repId);
		m_envId = Environments.getEnvironments().getApptierEnvironment(m_ctxId);
	}
	
	public void saveAs(String newName) throws RepGenException
	{
		UDRReport.saveAs(reportName, newName);
	}
	/**
	 * Copies both the definition and the XLS under the new name, then pushes the new XLS to the
	 * output path unless the site is an I3FP machine; any failure is rethrown as RepGenException
	 * with its message.
	 */
	public static void saveAs(String repName, String newRepName) throws RepGenException
	{
		try	{
			FileUtils fu = FileUtils.newFileUtils();
			// copy the report definition and
			// the xls template
			fu.copyFile(new File(reportDefStorage+repName+".xml"), 
					new File(reportDefStorage+newRepName+".xml"), true);
			fu.copyFile(new File(reportStorage+repName+".xls"),
					new File(reportStorage+newRepName+".xls"), true);
			boolean isI3FP = (new SiteConfigParms()).isI3fpMachine();
			if(!isI3FP)
				(new FilesHandler()).transferFile(reportStorage+newRepName+".xls", reportOutput+newRepName+".xls");				
		}catch(Exception e)	{
			throw new RepGenException(e.getMessage());
		}
	}
	/**
	 * delete the report named <code>repName</code>
	 */
	public static void delete(String repName)
	{
		// Removes only the stored definition and XLS; the transferred output copy is not touched,
		// and delete results are not checked.
		File f = new File(reportDefStorage+repName+".xml");
		if (f.exists())
			f.delete();
		f = new File(reportStorage+repName+".xls");
		if (f.exists())
			f.delete();
	}
	
	/**
	 * method is not supported
	 */
	public void saveAsPDF(String pdfName) throws RepGenException {

		throw new RepGenException("Operation is not supported");
	}
	
	/**
	 * method is not supported
	 */
	public byte[] getAsPDF() throws RepGenException {

		throw new RepGenException("Operation is not supported");
		}
	
	/**
	 * method is not supported
	 */
	public void saveAsHTML(String htmlName) throws RepGenException {

		throw new RepGenException("Operation is not supported");
	}
	
	/**
	 * method is not supported
	 */
	public byte[] getAsHTML() throws RepGenException {

		throw new RepGenException("Operation is not supported");
	}

	/**
	 * Each call builds a new SubReport list from the raw elements, replacing any earlier list; a
	 * null map keeps the current parameters.
	 */
	public void run(Map<String,Object> parameters) throws RepGenException {
		
		setParameters(parameters);
		if(subReportElements != null) {
			subReports = new ArrayList<SubReport>();
			Iterator<Element> it = subReportElements.iterator();
			while (it.hasNext()) {
				SubReport subRep = new SubReport(it.next(), ""+m_envId);
				subRep.run(reportParameters);
				subReports.add(subRep);
			}
		}
	}
	
	/**
	 * Reruns the existing SubReports with the current parameters.
	 */
	public void run() throws RepGenException
	{
		for (int i=0;i<subReports.size();i++) {
			SubReport subRep = subReports.get(i);
			subRep.run(reportParameters);
		}
	}
	public List<SubReport> getSubReports()
	{
		return subReports;
	}

	/**
	 * Appends to any existing list rather than replacing it; the new SubReports are not run.
	 */
	public void setSubReports(List<Element> subElements, String envId) throws UDRException
	{
		if (subReports == null)	{
			subReports = new ArrayList<SubReport>();
		}
		
		for(int i=0; i<subElements.size(); i++)	{
			Element subElement = subElements.get(i);
			SubReport subRep = new SubReport(subElement, envId);
			subReports.add(subRep);
		}
	}
	
	/**
	 * @param  subElements List containing <code>Element</code> objects to use for creating <code>SubReport</code> objects.
	 * @return List of <code>SubReport</code> objects that contain cartesian products
	 * @throws UDRException Errors in query execution
	 */
	
	public List<SubReport> checkCartesian(List<Element> subElements, String envId) throws UDRException
	{
		// Every element's SubReport is added to subReports, but only those whose generated query
		// is a Cartesian product are returned.
		ArrayList<SubReport> cartList = new ArrayList<SubReport>();
		
		if (subReports == null)	{
			subReports = new ArrayList<SubReport>();
		}
		
		for(int i=0; i<subElements.size(); i++)	{
			Element subElement = subElements.get(i);
			SubReport subRep = new SubReport(subElement, envId);
			subRep.generateQuery();
			boolean isCart = subRep.isCartesianProduct();
			if (isCart) {
				cartList.add(subRep);
			}
			subReports.add(subRep);
		}
		
		return cartList;
	}
	
	public void save() throws RepGenException
	{
		save(null);
	}
	
	/**
	 * The argument is not used.
	 */
	public void save(String dummy) throws RepGenException
	{
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;
		
		try
		{
			if (subReports != null)
			{
				String xlsFileName = reportStorage + reportName + ".xls";
				//@TODO - check that the xls exists before doing anything
				bypassForGuiMove();
				fileIn = new FileInputStream(xlsFileName);
				POIFSFileSystem fs = new POIFSFileSystem(fileIn);
				HSSFWorkbook wb = new HSSFWorkbook(fs);
				
				Iterator<SubReport> sr = subReports.iterator();
				while (sr.hasNext()){
					SubReport sub = sr.next();
					// Each SubReport writes its results into the shared workbook, in list order.
					sub.update(wb);
				}
				
				// The input stream is closed before the same file is reopened for writing.
				fileIn.close();
				fileIn = null;
				
				// Formulas are re-set after the SubReports have changed cell values.
				updateWorkBookFormulas(wb);
				
				fileOut = new FileOutputStream(xlsFileName);
				wb.write(fileOut);
				fileOut.close();
				
				// Report status updated
				ReportScheduler.getInstance().updateReportGetStatus(""+ m_repId, ""+m_ctxId, "start-copy");
				// Move the file to the webserver path from the remote server.
				boolean isI3FP = (new SiteConfigParms()).isI3fpMachine();
				// A transfer failure is recorded as "end-copy-error" and rethrown, so the outer
				// catch skips "end-copy" and sending.
				if(!isI3FP)
					try{
						(new FilesHandler()).transferFile(reportStorage+reportName+".xls", 
								reportOutput+reportName+".xls");
					}	catch (Exception e) {
						// Report status updated
						ReportScheduler.getInstance().updateReportGetStatus(""+ m_repId, ""+m_ctxId, "end-copy-error");
						throw e;
					}	

				// Report status updated
				ReportScheduler.getInstance().updateReportGetStatus(""+ m_repId, ""+m_ctxId, "end-copy");
				// Sends the local workbook, not the transferred copy.
				new ReportSender(m_ctxId,m_repId,".xls").reportSend(xlsFileName);
				// Errors in this optional extra copy are only logged and do not fail the save.
				try	{

					if (PDFSaveUtil.getPDFSaveFlag()) {
						String xlsName = PDFSaveUtil.getXLSFileName(m_ctxId, m_repId);
						// Rereads the workbook just written and writes it under the name
						// PDFSaveUtil supplies.
						fileIn = new FileInputStream(xlsFileName);
						fs = new POIFSFileSystem(fileIn);
						wb = new HSSFWorkbook(fs);
						fileIn.close();
						fileIn = null;
						fileOut = new FileOutputStream(xlsName);
						wb.write(fileOut);
						fileOut.close();
						fileOut = null;
					}
					
				} catch (Throwable e) {
					ForesightLogger.log(
						e, 
						ForesightLogger.SEVERE, 
						"2520219", 
						"Encountered an error while saving the following report. " );
				}
			}
		}
		catch (Exception e)
		{
		    // Closes any stream left open by the failing step, ignoring close errors, before
		    // logging and rethrowing.
		    try {
		        if (fileIn != null) fileIn.close();
		        if (fileOut != null) fileOut.close();
		    } catch (Exception exp) {}
			
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520219", "Unable to save report: " + reportName, new Object[] {reportName} );
			throw new RepGenException(e.getMessage());
		}
	}

    /**
     * Visits every sheet in index order.
     */
    private void updateWorkBookFormulas(HSSFWorkbook wb) throws PssInternalException {
        int numSheets = wb.getNumberOfSheets();
        for (int i = 0; i < numSheets; i++)
        {
            HSSFSheet sheet = wb.getSheetAt(i);
            updateWorkBookFormulas (sheet, wb);
        }
    }

    private void updateWorkBookFormulas(HSSFSheet sheet, HSSFWorkbook wb) throws PssInternalException
    {
        int firstrow = sheet.getFirstRowNum();
        int lastrow = sheet.getLastRowNum();
        // Both bounds are inclusive, and rows missing from a sparse sheet come back null and are
        // skipped.
        for(int rowIndex = firstrow; rowIndex <= lastrow; rowIndex++) {
            HSSFRow row = sheet.getRow(rowIndex);
            if(row != null)
            {
                short firstcell = row.getFirstCellNum();
                short lastcell = row.getLastCellNum();
                // getLastCellNum is one past the last cell, so the final index yields a null cell
                // that the check below skips.
                for(int colIndex = firstcell;  colIndex <= lastcell; colIndex++)
                {
                    HSSFCell cell = row.getCell(colIndex);
                    if(cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA)
                    {
                        try {
                            // Writing a formula's own text back through setCellFormula makes POI
                            // parse it again; a parse failure is wrapped with its row and column.
                            String formel = cell.getCellFormula();
                            cell.setCellFormula(formel);
                        }
                        catch(Exception e) 
                        { 
                        	throw new InfraException(e, "error in cell (row:" + rowIndex + ",col" + colIndex +")"); 
                        }
                    }
                
                }
            }
        }
    }

    // Copies the report from the GUI reports location when it is missing from the distribution directory.
    private void bypassForGuiMove() throws PssInternalException {

        // When the target already exists, it is kept and nothing is copied.
        String requiredTarget = reportStorage + reportName + ".xls";

        //IF target already exists do nothing.
        if ( (new File(requiredTarget)) .exists() )
            return;
        
        //Else let's look for the file in the GUI reports location...

        String guiReport = "products/gui/website/webapps/i3/Foresight/reports/" + reportName + ".xls";
        
        //If we can't find it there, then the next phase will take care.
        if (! (new File(guiReport) ) .exists() )
            return;

        // If neither location holds the file, save() fails when it opens the missing workbook.
        new LocalFilesUtility().copyFile(guiReport, requiredTarget);
    }


	
	public Map<String,Object> getParameters() throws RepGenException {

		return reportParameters;
	}

	/**
	 * A null argument leaves the current map in place.
	 */
	public void setParameters(Map<String,Object> parameters) throws RepGenException {

		if (parameters != null)
			reportParameters = parameters;
	}

	public String getName() throws RepGenException
	{
		return reportName;
	}

	public String getReportType() throws RepGenException
	{
		// Fixed type code for user-defined reports.
		return "UD";
	}
	
	public List<Element> getSubReportsElements() throws RepGenException
	{
		// Null when the report was built from ids.
		return subReportElements;
	}
	
	public String getTempId()
	{
		return m_tempId;
	}
	
	/**
	 * tempId is not used; the definition file is replaced by a new "report" root holding the given
	 * elements, and an empty string is returned on success.
	 */
	public String save(String tempId, List<Element> subReportElems) throws RepGenException
	{
		try
		{
			Element root = new Element("report");
			// Fills default version attributes for reports built from ids, whose version fields
			// are still null.
			setNewVersion();
			root.setAttribute("version", m_reportVersion);
			root.setAttribute("upgrade", m_reportUpgraded);

			// original-version is written only for upgraded reports and comes from the value read
			// by the constructor.
			if (m_reportUpgraded.equals("T"))
				root.setAttribute("original-version", m_reportOrigVersion);

			root.setContent(subReportElems);
			Document report = new Document(root);

			FileOutputStream rd = new FileOutputStream(reportDefStorage+reportName+".xml");
			
			new XMLOutputter().output(report, rd);
			rd.close();
			
			return "";
		}
		catch (Exception e)
		{
			throw new RepGenException(e.getMessage());
		}
	}
	
	/**
	 * NOOP for this report type
	 * @param cntAggr
	 */
	public void setCntAggr(char[] cntAggr) {}

	/**
	 * Fills only missing values, so any version and upgrade flag read from the definition are
	 * kept.
	 */
	private void setNewVersion()
	{
		if (m_reportVersion == null)
			m_reportVersion = "8.0";

		if (m_reportUpgraded == null)
			m_reportUpgraded = "F";
	}
}
