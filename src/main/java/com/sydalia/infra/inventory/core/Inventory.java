/*
 * Builds the inventory Excel report. The constructor can check the user's permission, and
 * createReport fills a copy of the template workbook one sheet at a time and writes it to the
 * given path. createReportForGui puts a timestamped report in the GUI distribution folder and then
 * removes older reports there.
 */
package com.sydalia.infra.inventory.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The main class of the inventory functionality.
 * 
 */
public class Inventory
{
    public final static String EXCEL_OUTPUT_FILE_NAME = "Inventory_Report_";
    public final static String EXCEL_OUTPUT_FILE_EXT = ".xls";
    public final static String EXCEL_OUTPUT_FILE_GUI_FOLDER = "products/gui/website/webapps/i3/distribution/";

    private Integer m_userId;

    public Inventory(Integer userId) throws PssInternalException
    {
    	m_userId = userId;
    	// With a null user id no permission check runs, and null is still passed on to the sheets.
    	if (m_userId != null) // user was specified
    	{
        	UserPermissionsManager manager = new UserPermissionsManager(userId);
        	manager.verifyPermission(ResourceTypeTechnology.getInstance(), "IN",
        			new Permission[]{UserPermissionsManager.ADMINISTRATE_EXECUTE});    		
    	}
    }

	public String createReportForGui() throws PssInternalException
	{
		String outputFileName = EXCEL_OUTPUT_FILE_GUI_FOLDER + EXCEL_OUTPUT_FILE_NAME + new EnhancedTime().getTimeForFileName() + EXCEL_OUTPUT_FILE_EXT;
		createReport(outputFileName);
		// Cleanup runs only after the new report is written, and the filter matches only files
		// older than one day, so the report just created survives.
		cleanOldFiles();
		return new EnhancedFile(outputFileName).getFileWithoutFolder();
	}

    public void createReport(String fileName) throws PssInternalException
    {
    	HSSFWorkbook workBook;
    	
    	try
    	{
	        workBook = new HSSFWorkbook(new EnhancedFile("./products/i3fp/inventory/template.xls").getInputStream());
    	}
    	catch (Exception E)
    	{
    		throw new InfraException(E,"failed using inventory template file");
    	}
        // Each Sheet finds its page by name in the template, so the template needs a sheet for
        // every name InventoryConfig uses; sheets are filled in list order.
        for (Sheet sheet : new InventoryConfig(workBook, m_userId).getSheets())
        {
            sheet.createSheet();
        }
    	try
    	{
	        FileOutputStream out = new EnhancedFile(fileName).getOuputStream();
	        workBook.write(out);
	        out.close();
    	}
    	catch (Exception E)
    	{
    		throw new InfraException(E,"failed writing inventory report file");
    	}
    }

	private void cleanOldFiles()
	{
		File outputFilesFolder = new File(EXCEL_OUTPUT_FILE_GUI_FOLDER);
		// Matches names beginning with Inventory_Report_ and ending in .xls whose last
		// modification is more than 86,400,000 ms (one day) old.
		String[] filesToDelete = outputFilesFolder.list(new FileFilterByTime(EXCEL_OUTPUT_FILE_NAME,EXCEL_OUTPUT_FILE_EXT));
		for (int i = 0; i < filesToDelete.length; i++)
		{
			File fileToDelete = new File(EXCEL_OUTPUT_FILE_GUI_FOLDER + "/" + filesToDelete[i]);
			fileToDelete.delete();
		}
	}

}
