package com.sydalia.fs.repgen.jasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.Test;

/**
 * The site's "Server CPU" report (products/foresight/etc/reports/jasper_design/server_cpu.jasper), filled
 * as the report scheduler fills it with the hourly rows of the warehouse and written to PDF by Foresight's exporter.
 */
public class ServerCpuReportTest {

	private static Map<String, Object> hour(String time, double cpu) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("TIME", time);
		row.put("CPU", cpu);
		return row;
	}

	@Test
	public void fillsOneLinePerHourAndExportsAPdf() throws Exception {
		JasperReport design = (JasperReport) JRLoader.loadObject(new File("site/products/foresight/etc/reports/jasper_design/server_cpu.jasper"));
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("environment", "Sales");
		parameters.put("runTime", "2026-01-02 10:00");
		List<Map<String, ?>> hours = new ArrayList<Map<String, ?>>();
		hours.add(hour("2026-01-01 00:00:00", 400.0));
		hours.add(hour("2026-01-01 01:00:00", 440.0));

		JasperPrint print = JasperFillManager.fillReport(design, parameters, new JRMapCollectionDataSource(hours));
		byte[] pdf = JasperPDFExportManager.exportReportToPdf(print, "en");

		List<String> texts = new ArrayList<String>();
		for (Object element : ((JRPrintPage) print.getPages().get(0)).getElements())
			if (element instanceof JRPrintText)
				texts.add(((JRPrintText) element).getText());
		assertEquals("[Server CPU, Sales 2026-01-02 10:00, 2026-01-01 00:00:00, 400.0, 2026-01-01 01:00:00, 440.0]", texts.toString());
		assertTrue(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}

	private static JRBasePrintText cell(String text, int x) {
		JRBasePrintText cell = new JRBasePrintText(null);
		cell.setText(text);
		cell.setX(x);
		cell.setWidth(100);
		cell.setHeight(16);
		cell.setLineSpacingFactor(1f);
		return cell;
	}

	@Test
	public void writesTheLinkedCellsOfARowEndedByAnEmptyCell() throws Exception {
		JasperPrint print = new JasperPrint();
		print.setPageWidth(595);
		print.setPageHeight(842);
		JRBasePrintPage page = new JRBasePrintPage();
		page.addElement(cell("linkedcell_start:Server CPU ", 0));
		page.addElement(cell("linkedcell_end:", 100));
		print.addPage(page);

		byte[] pdf = JasperPDFExportManager.exportReportToPdf(print, "en");

		assertEquals("Server CPU", new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf)).getTextFromPage(1).trim());
	}
}
