package com.sydalia.fs.repgen.jasper;

import java.io.ByteArrayOutputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Exports filled reports to PDF with the {@link JasperPdfExporter} of the report language, in the
 * manner of JasperExportManager.
 */
public final class JasperPDFExportManager
{
    private JasperPDFExportManager()
    {
    }

    /**
     * Exports the report stored in the given file to a PDF file.
     * @param sourceFileName the file of the filled report (a serialized JasperPrint)
     * @param destFileName the PDF file
     * @param language the report language
     */
    public static void exportReportToPdfFile(String sourceFileName, String destFileName, String language) throws JRException
    {
        JasperPrint jasperPrint = (JasperPrint) JRLoader.loadObject(sourceFileName);
        exportReportToPdfFile(jasperPrint, destFileName, language);
    }

    /**
     * Exports the report to a PDF file.
     * @param jasperPrint the filled report
     * @param destFileName the PDF file
     * @param language the report language
     */
    public static void exportReportToPdfFile(JasperPrint jasperPrint, String destFileName, String language) throws JRException
    {
        JasperPdfExporter exporter = new JasperPdfExporter(language);
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, destFileName);
        exporter.exportReport();
    }

    /**
     * Exports the report to PDF.
     * @param jasperPrint the filled report
     * @param language the report language
     * @return the PDF content
     */
    public static byte[] exportReportToPdf(JasperPrint jasperPrint, String language) throws JRException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        JasperPdfExporter exporter = new JasperPdfExporter(language);
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
        exporter.exportReport();
        return baos.toByteArray();
    }
}
