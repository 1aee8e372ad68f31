/*
 * Renders a filled JasperReports print into a PDF with iText, drawing each element itself instead
 * of through the stock JRPdfExporter code, and adding custom fonts, charts, maps, rounded corners,
 * linked multi-cell phrases and a bookmark outline. exportReport resolves the input print and the
 * output stream from the exporter parameters. exportReportToStream then opens the PDF, writes a
 * page anchor on each page and passes every page to exportPage, which sends each element to a
 * shape, image or text method. Text whose content starts with "Chart_", "Map_" or "Corner_" is
 * drawn as graphics, and charts and maps come from two static maps that this class only reads and
 * clears slot by slot. The current content byte, cached fonts and images, the open linked phrase
 * and the outline position are shared across calls, so elements must be exported in page order
 * within one run.
 */
package com.sydalia.fs.repgen.jasper;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;
import com.sydalia.fs.repgen.gis.MapCreator;
import com.sydalia.fs.util.ForesightLogger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRAlignment;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRFont;
import net.sf.jasperreports.engine.JRGraphicElement;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRImage;
import net.sf.jasperreports.engine.JRLine;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintEllipse;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintLine;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintRectangle;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JRReportFont;
import net.sf.jasperreports.engine.JRTextElement;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignReportFont;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRImageLoader;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Extension of JRPdfExporter
 */
public class JasperPdfExporter extends JRPdfExporter {

	/**
	 * The language selects which fonts FSFontMapper supplies. The mapper serves both as the
	 * default base font source in exportText and as the font mapper for chart and map Graphics2D
	 * objects. The field below is declared with a null initializer, but field initializers run
	 * before the constructor body, so the mapper set here is kept.
	 */
	public JasperPdfExporter(String language) throws JRException{
		fsFontMapper = new FSFontMapper(language);
	}
	FSFontMapper fsFontMapper = null;
	/**
	 * The print being exported, set by exportReport. The drawing methods read its page height to
	 * turn Jasper's top-left y into PDF's bottom-left y.
	 */
	private JasperPrint m_jasperPrint = null;
	
	/**
	 * The main output document, sized to the report page. Each exportReportToStream call creates a
	 * new one.
	 */
	private Document m_document = null;
	
	/**
	 * Direct content of the current page, fetched again after each newPage. Every drawing method
	 * writes to it, so stroke and fill state carries from one element to the next unless a method
	 * resets it.
	 */
	private PdfContentByte m_pdfContentByte = null;
	
	/**
	 * A throwaway 10×10 document whose bytes go to an in-memory buffer. It lets an image be
	 * test-added before it is used in the real document.
	 */
	private Document m_imageTesterDocument = null;
	
	/**
	 * Content of the tester page. exportImage adds each natively decoded image here and falls back
	 * to AWT decoding if that throws.
	 */
	private PdfContentByte m_imageTesterPdfContentByte = null;

	/**
	 * The default report font.
	 */
	private JRReportFont defaultFont = null;
	
	/**
	 * Base fonts keyed by PDF font name, created empty in exportReport. exportText reads it
	 * without a null check, so exportReport must run before any text is exported.
	 */
	private Map<String, BaseFont> loadedFontsMap = null;
		
	/**
	 * The current outline item, or null if there has been no outline text)
	 */
	private PdfOutline currentOutlineItem = null;
	
	/**
	 * The current outline parent, or null if there are no parents at all
	 */
	private PdfOutline currentOutlineParent = null;
	
	/**
	 * Level of the last bookmark added by addOutlineText, or 0 before any bookmark exists.
	 */
	private int currentLvl = 0;
	
	/**
	 * 1-based number of the page being exported, used as the target page of bookmark actions.
	 */
	private int currentPage = 0;
	
	/**
	 * Writer of the main document, kept for building the open-time JavaScript and the bookmark
	 * actions.
	 */
	private PdfWriter currentPdfWriter = null;
	
	/**
	 * Static, so it is shared by all exporter instances. exportChart looks up a list by report
	 * name, uses the number at the end of the marker text as the list index, then nulls that slot.
	 */
	public static HashMap<Object, ArrayList<FChart>> reportChartsMap = new HashMap<Object, ArrayList<FChart>>();
	
	/**
	 * Same layout as reportChartsMap; exportMap reads and clears it.
	 */
	public static HashMap<Object, ArrayList<MapCreator>> reportMapsMap = new HashMap<Object, ArrayList<MapCreator>>();
	
	/**
	 * Images already prepared by this exporter instance. A repeated renderer array skips decoding
	 * and scaling.
	 */
	private HashMap<byte[], Image> pdfImages = new HashMap<byte[], Image>();
	
	/**
	 * A currently linked Phrase.
	 */
	private Phrase linkedPhrase = null;
	
	/**
	 * Gets the default report font.
	 * 
	 * @return the default report font.
	 */
	private JRReportFont getDefaultFont(){
		// Resolved once and cached: the print's default font, or a new JRDesignReportFont with its
		// built-in defaults when the print defines none. m_jasperPrint must already be set.
		if (defaultFont == null)
		{
			defaultFont = m_jasperPrint.getDefaultFont();
			if (defaultFont == null)
			{
				defaultFont = new JRDesignReportFont();
			}
		}
		return defaultFont;
	}
	
	/**
	 * Input is taken in a fixed order of precedence: an already loaded JASPER_PRINT, then
	 * INPUT_STREAM, INPUT_URL, INPUT_FILE and INPUT_FILE_NAME. The first one present wins, and a
	 * JRException is thrown when none is set. Output follows the same pattern with OUTPUT_STREAM,
	 * OUTPUT_FILE and OUTPUT_FILE_NAME. The font cache is reset just before writing.
	 */
	@Override
	public void exportReport() throws JRException{
		try
		{
			m_jasperPrint = (JasperPrint)parameters.get(JRExporterParameter.JASPER_PRINT);
			if (m_jasperPrint == null)
			{
				InputStream is = ((InputStream)parameters.get(JRExporterParameter.INPUT_STREAM));
				
				if (is != null)
				{
					m_jasperPrint = (JasperPrint)JRLoader.loadObject(is);
				}
				else
				{
					URL url = ((URL)parameters.get(JRExporterParameter.INPUT_URL));
					
					if (url != null)
					{
						m_jasperPrint = (JasperPrint)JRLoader.loadObject(url);
					}
					else
					{
						File file = ((File)parameters.get(JRExporterParameter.INPUT_FILE));
						
						if (file != null)
						{
							m_jasperPrint = (JasperPrint)JRLoader.loadObject(file);
						}
						else
						{
							String fileName = ((String)parameters.get(JRExporterParameter.INPUT_FILE_NAME));
							
							if (fileName != null)
							{
								m_jasperPrint = (JasperPrint)JRLoader.loadObject(fileName);
							}
							else
							{
								throw new JRException("No input source supplied to the exporter.");
							}
						}
					}
				}
			}
						
			OutputStream os = (OutputStream)parameters.get(JRExporterParameter.OUTPUT_STREAM);
			
			if (os == null)
			{
				File file = (File)parameters.get(JRExporterParameter.OUTPUT_FILE);
				
				if (file != null)
				{
					try
					{
						os = new FileOutputStream(file);
					}
					catch (IOException e)
					{
						throw new JRException("Error trying to export to file : " + file, e);
					}
				}
				else
				{
					String fileName = (String)parameters.get(JRExporterParameter.OUTPUT_FILE_NAME);
					
					if (fileName != null)
					{
						try
						{
							os = new FileOutputStream(fileName);
						}
						catch (FileNotFoundException e)
						{
							throw new JRException("Error trying to export to file : " + fileName, e);
						}
					}
					else
					{
						throw new JRException("No output specified for the exporter.");
					}
				}
			}

			loadedFontsMap = new HashMap<>();
				
			exportReportToStream(os);
		}
		catch (Throwable e) {
			// Rethrows unchanged; nothing is wrapped or cleaned up here.
			throw e;
		}
	}

	/**
	 * Sets up two documents, the real one and the image tester. It then writes every page in
	 * order, adds the bookmark-jumping JavaScript and closes both documents. DocumentException and
	 * IOException from iText are wrapped in a JRException that names the report.
	 */
	@Override
	protected void exportReportToStream(OutputStream os) throws JRException{
		m_document = new Document(
				new Rectangle(
						m_jasperPrint.getPageWidth(), 
						m_jasperPrint.getPageHeight()
					)
				);
		
		m_imageTesterDocument = new Document(new Rectangle(10f, 10f));
		
		try
		{
			PdfWriter pdfWriter = PdfWriter.getInstance(m_document, os);
			currentPdfWriter = pdfWriter;
			
			m_document.open();

			// The tester's output goes to a ByteArrayOutputStream that is never read, so nothing
			// written to it is kept.
			PdfWriter imageTesterPdfWriter = PdfWriter.getInstance(m_imageTesterDocument, new ByteArrayOutputStream());
			
			m_imageTesterDocument.open();
			m_imageTesterDocument.newPage();
			// the tester page counts even when no image is tested, so closing the document succeeds
			imageTesterPdfWriter.setPageEmpty(false);
			
			m_imageTesterPdfContentByte = imageTesterPdfWriter.getDirectContent();
	
			Collection<?> pages = m_jasperPrint.getPages();
			
			if (pages != null && pages.size() > 0)
			{
				JRPrintPage page = null;
				
				// Page numbers start at 1, so the anchor names match the page numbers used by the
				// LOCAL_PAGE links in exportImage and exportText.
				int i = 1;
				Chunk chunk = null;
				ColumnText colText = null;
				for (Iterator<?> it = pages.iterator(); it.hasNext();)
				{
					// Checked once per page, so a cancelled export stops between pages with a
					// JRException rather than mid-page.
					if (Thread.currentThread().isInterrupted()){
						throw new JRException("Current thread interrupted.");
					}
					page = (JRPrintPage)it.next();
					m_document.newPage();
					// Fetched after newPage so that drawing goes to the new page.
					m_pdfContentByte = pdfWriter.getDirectContent();

					// Creating a dummy chunk on the page top, to be used
					// as the base for a possible anchor.
					chunk = new Chunk(" ");
					chunk.setLocalDestination("JR_PAGE_ANCHOR_" + i);
					colText = new ColumnText(m_pdfContentByte);
					// A 1×1 column at the page's top-left corner (y equal to the page height)
					// holds the blank chunk, so the anchor points at the top of page i. For i = 3
					// the destination is named JR_PAGE_ANCHOR_3.
					colText.setSimpleColumn(new Phrase(chunk), 0, m_jasperPrint.getPageHeight(), 1f, 1f, 0, Element.ALIGN_LEFT);
					colText.go();
					
					// Set before exportPage so that bookmarks created while exporting this page
					// point to it.
					currentPage = i;
					exportPage(page);
					++i;
				}
			}
			
			// Write the JavaScript function that will switch to certain bookmarks
			// during the document open.
			PdfAction jAction = PdfAction.javaScript("var found=false; " + 
			"var vers = app.viewerVersion;" +  
			"if (vers>=5) { " +  
			"var eqIdx = this.URL.lastIndexOf(\"=\"); " +  
			"if (eqIdx != -1) { " +  
			"var startBM = this.URL.substr(eqIdx+1); " +  
			"while (startBM.indexOf(\"%20\")!=-1) {" +  
			"startBM = startBM.replace(\"%20\",\" \");" +  
			"}" +  
			"var foundBM = this.bookmarkRoot.children[0]; " +  
			"var bms = this.bookmarkRoot.children[0].children;" +  
			"for (var i = 0; i < bms.length; i++) { " +  
			"if (bms[i].name == startBM) {" +  
			"foundBM=bms[i]; " + 
			"found=true; " +  
			"break;" +  
			"}" + 
			"} " +  
			"if (!found) { " +  
			"bms=bms[0].children; " +  
			"for (var i = 0; i < bms.length; i++) { " +  
			"if (bms[i].name == startBM) {" +  
			"foundBM=bms[i]; " + 
			"found=true; " +  
			"break;" +  
			"}" +  
			"} " + 
			"}" +  
			"if (!found) { " +  
			"bms=bms[0].children; " +  
			"for (var i = 0; i < bms.length; i++) { " +  
			"if (bms[i].name == startBM) {" +  
			"foundBM=bms[i]; " + 
			"found=true; " +  
			"break;" +  
			"}" +  
			"} " +  
			"}" + 
			"foundBM.execute(); " +  
			"} " +  
			"}\r",
			currentPdfWriter
			);
			// The script runs when the document opens in viewer version 5 or later, and only if
			// the document URL contains '='. It takes the text after the last '=', turns each %20
			// into a space, and looks for a bookmark with that name among the children of the
			// first top-level bookmark, then under the first of those, then one level deeper under
			// the first again. It executes the match, or the first top-level bookmark when nothing
			// matches.
			currentPdfWriter.addJavaScript(jAction);

			// Closing writes the finished PDF to the output stream. The tester is closed
			// afterwards and its bytes are dropped.
			m_document.close();
			
			m_imageTesterDocument.close();
		}
		catch (DocumentException e)
		{
			throw new JRException("PDF Document error : " + m_jasperPrint.getName(), e);
		}
		catch (IOException e)
		{
			throw new JRException("Error generating PDF report : " + m_jasperPrint.getName(), e);
		}
	}
		
	
	/**
	 * Elements are drawn in collection order, so later elements paint over earlier ones. Element
	 * types other than line, rectangle, ellipse, image and text are skipped.
	 */
	@Override
	protected void exportPage(JRPrintPage page) throws JRException, DocumentException, IOException{
		JRPrintElement element = null;
		
		Collection<?> elements = page.getElements();
		if (elements != null && elements.size() > 0)
		{
			for (Iterator<?> it = elements.iterator(); it.hasNext();)
			{
				element = (JRPrintElement)it.next();
			
				if (element instanceof JRPrintLine)
				{
					exportLine((JRPrintLine)element);
				}
				else if (element instanceof JRPrintRectangle)
				{
					exportRectangle((JRPrintRectangle)element);
				}
				else if (element instanceof JRPrintEllipse)
				{
					exportEllipse((JRPrintEllipse)element);
				}
				else if (element instanceof JRPrintImage)
				{
					exportImage((JRPrintImage)element);
				}
				else if (element instanceof JRPrintText)
				{
					exportText((JRPrintText)element);
				}
			}
		}
	}
	
	
	/**
	 * Nothing is drawn for PEN_NONE, and unknown pen values fall through the empty default into
	 * the 1-point case. Coordinates are flipped into PDF space and the end point is pulled in by
	 * one unit on each axis. With page height 842, x=10, y=100, width 50, height 1 and top-down
	 * direction, the stroke runs from (10, 742) to (59, 742).
	 */
	@Override
	protected void exportLine(JRPrintLine line)
	{
		if (line.getPen() != JRGraphicElement.PEN_NONE)
		{
			m_pdfContentByte.setRGBColorStroke(
					line.getForecolor().getRed(),
					line.getForecolor().getGreen(),
					line.getForecolor().getBlue()
				);
			
			switch(line.getPen())
			{
				case JRGraphicElement.PEN_THIN :
				{
					m_pdfContentByte.setLineWidth(0.5f);
					m_pdfContentByte.setLineDash(0f);
					break;
				}
				case JRGraphicElement.PEN_NONE:
				{
					break;
				}
				default :
				{
				}
				case JRGraphicElement.PEN_1_POINT :
				{
					m_pdfContentByte.setLineWidth(1f);
					m_pdfContentByte.setLineDash(0f);
					break;
				}
				case JRGraphicElement.PEN_2_POINT :
				{
					m_pdfContentByte.setLineWidth(2f);
					m_pdfContentByte.setLineDash(0f);
					break;
				}
				case JRGraphicElement.PEN_4_POINT :
				{
					m_pdfContentByte.setLineWidth(4f);
					m_pdfContentByte.setLineDash(0f);
					break;
				}
				case JRGraphicElement.PEN_DOTTED :
				{
					m_pdfContentByte.setLineWidth(1f);
					m_pdfContentByte.setLineDash(5f, 3f, 0f);
				}
			}
			
			// Top-down runs from the top-left corner to the bottom-right corner; the other
			// direction runs from the bottom-left corner to the top-right corner.
			if (line.getDirection() == JRLine.DIRECTION_TOP_DOWN)
			{
				m_pdfContentByte.moveTo(line.getX(), m_jasperPrint.getPageHeight() - line.getY());
				m_pdfContentByte.lineTo(line.getX() + line.getWidth() - 1, m_jasperPrint.getPageHeight() - line.getY() - line.getHeight() + 1);
			}
			else
			{
				m_pdfContentByte.moveTo(line.getX(), m_jasperPrint.getPageHeight() - line.getY() - line.getHeight() + 1);
				m_pdfContentByte.lineTo(line.getX() + line.getWidth() - 1, m_jasperPrint.getPageHeight() - line.getY());
			}

			m_pdfContentByte.stroke();
		}
	}
	
	
	/**
	 * Forecolor sets the border and backcolor sets the fill. Opaque rectangles are filled and
	 * stroked, while transparent ones are only stroked, so a transparent rectangle with PEN_NONE
	 * draws nothing. The unlabeled default falls into the 1-point case.
	 */
	@Override
	protected void exportRectangle(JRPrintRectangle rectangle)
	{
		m_pdfContentByte.setRGBColorStroke(
				rectangle.getForecolor().getRed(),
				rectangle.getForecolor().getGreen(),
				rectangle.getForecolor().getBlue()
			);
		m_pdfContentByte.setRGBColorFill(
				rectangle.getBackcolor().getRed(),
				rectangle.getBackcolor().getGreen(),
				rectangle.getBackcolor().getBlue()
			);

		switch(rectangle.getPen())
		{
			case JRGraphicElement.PEN_THIN :
			{
				m_pdfContentByte.setLineWidth(0.5f);
				m_pdfContentByte.setLineDash(0f);
				break;
			}
			case JRGraphicElement.PEN_NONE:
			{
				//if pen none, the backcolor starts acting like a border stroke, and the space is completely covered by the last drawn rectangle
				m_pdfContentByte.setLineWidth(0.0f);
				m_pdfContentByte.setLineDash(0f);
				m_pdfContentByte.setRGBColorStroke( 
						rectangle.getBackcolor().getRed(), 
						rectangle.getBackcolor().getGreen(), 
						rectangle.getBackcolor().getBlue()
					);
				break;
			}
			case JRGraphicElement.PEN_2_POINT :
			{
				m_pdfContentByte.setLineWidth(2f);
				m_pdfContentByte.setLineDash(0f);
				break;
			}
			case JRGraphicElement.PEN_4_POINT :
			{
				m_pdfContentByte.setLineWidth(4f);
				m_pdfContentByte.setLineDash(0f);
				break;
			}
			case JRGraphicElement.PEN_DOTTED :
			{
				m_pdfContentByte.setLineWidth(1f);
				m_pdfContentByte.setLineDash(5f, 3f, 0f);
				break;
			}
			default :
			{
			}
			case JRGraphicElement.PEN_1_POINT :
			{
				m_pdfContentByte.setLineWidth(1f);
				m_pdfContentByte.setLineDash(0f);
				break;
			}
		}
		
		if (rectangle.getMode() == JRElement.MODE_OPAQUE)
		{
			// roundRectangle takes the lower-left corner plus width and height, so y is the page
			// height minus the top minus the height. With page height 842, y=100 and height 50,
			// the lower edge is at 692.
			m_pdfContentByte.roundRectangle(
				rectangle.getX(), 
				m_jasperPrint.getPageHeight() - rectangle.getY() - rectangle.getHeight(), 
				rectangle.getWidth(), 
				rectangle.getHeight(), 
				rectangle.getRadius()
				);
				
			m_pdfContentByte.fillStroke();
		}
		else
		{
			if (rectangle.getPen() != JRGraphicElement.PEN_NONE)
			{
				m_pdfContentByte.roundRectangle(
					rectangle.getX(), 
					m_jasperPrint.getPageHeight() - rectangle.getY() - rectangle.getHeight(), 
					rectangle.getWidth(), 
					rectangle.getHeight(), 
					rectangle.getRadius());
					
				m_pdfContentByte.stroke();
			}
		}
	}
	
	
	/**
	 * Uses the same pen and mode rules as exportRectangle, including the fall-through of unknown
	 * pens into the 1-point case.
	 */
	@Override
	protected void exportEllipse(JRPrintEllipse ellipse)
	{
		m_pdfContentByte.setRGBColorStroke(
				ellipse.getForecolor().getRed(),
				ellipse.getForecolor().getGreen(),
				ellipse.getForecolor().getBlue()
			);
		m_pdfContentByte.setRGBColorFill(
				ellipse.getBackcolor().getRed(),
				ellipse.getBackcolor().getGreen(),
				ellipse.getBackcolor().getBlue()
			);

		switch(ellipse.getPen())
		{
			case JRGraphicElement.PEN_THIN :
			{
				m_pdfContentByte.setLineWidth(0.5f);
				m_pdfContentByte.setLineDash(0f);
				break;
			}
			case JRGraphicElement.PEN_NONE:
			{
				//if pen none, the backcolor starts acting like a border stroke, and the space is completely covered by the last drawn ellipse
				m_pdfContentByte.setLineWidth(0.0f);
				m_pdfContentByte.setLineDash(0f);
				m_pdfContentByte.setRGBColorStroke( 
						ellipse.getBackcolor().getRed(), 
						ellipse.getBackcolor().getGreen(), 
						ellipse.getBackcolor().getBlue()
					);
				break;
			}
			case JRGraphicElement.PEN_2_POINT :
			{
				m_pdfContentByte.setLineWidth(2f);
				m_pdfContentByte.setLineDash(0f);
				break;
			}
			case JRGraphicElement.PEN_4_POINT :
			{
				m_pdfContentByte.setLineWidth(4f);
				m_pdfContentByte.setLineDash(0f);
				break;
			}
			case JRGraphicElement.PEN_DOTTED :
			{
				m_pdfContentByte.setLineWidth(1f);
				m_pdfContentByte.setLineDash(5f, 3f, 0f);
				break;
			}
			default :
			{
			}
			case JRGraphicElement.PEN_1_POINT :
			{
				m_pdfContentByte.setLineWidth(1f);
				m_pdfContentByte.setLineDash(0f);
				break;
			}
		}
		
		if (ellipse.getMode() == JRElement.MODE_OPAQUE)
		{
			// Unlike roundRectangle, ellipse takes two opposite corners of the bounding box. On an
			// 842-high page these are the lower-left corner (x, 842-y-h) and the upper-right
			// corner (x+w, 842-y).
			m_pdfContentByte.ellipse(
				ellipse.getX(), 
				m_jasperPrint.getPageHeight() - ellipse.getY() - ellipse.getHeight(), 
				ellipse.getX() + ellipse.getWidth(), 
				m_jasperPrint.getPageHeight() - ellipse.getY());
				
			m_pdfContentByte.fillStroke();
		}
		else
		{
			if (ellipse.getPen() != JRGraphicElement.PEN_NONE)
			{
				m_pdfContentByte.ellipse(
					ellipse.getX(), 
					m_jasperPrint.getPageHeight() - ellipse.getY() - ellipse.getHeight(), 
					ellipse.getX() + ellipse.getWidth(), 
					m_jasperPrint.getPageHeight() - ellipse.getY());
					
				m_pdfContentByte.stroke();
			}
		}
	}
	
	/**
	 * Draws an optional background, then the image placed inside the border, then the border. The
	 * pen sets how far the image is inset (borderOffset) and how the border is stroked. The inset
	 * applies on every side, so a 100×60 element with a 4-point pen leaves 96×56 for the image.
	 * Missing image data or a zero available area skips the image, but the background and border
	 * are still painted.
	 */
	@Override
	protected void exportImage(JRPrintImage printImage) 
	throws DocumentException, IOException, JRException
	{	
		m_pdfContentByte.setRGBColorFill(
				printImage.getBackcolor().getRed(),
				printImage.getBackcolor().getGreen(),
				printImage.getBackcolor().getBlue()
			);
		
		if (printImage.getMode() == JRElement.MODE_OPAQUE)
		{	
			//to fill the rectangle with background color, first stroke it with 0.1 width
			m_pdfContentByte.setRGBColorStroke(
					printImage.getBackcolor().getRed(),
					printImage.getBackcolor().getGreen(),
					printImage.getBackcolor().getBlue()
				);
			m_pdfContentByte.setLineWidth(0.1f);
			m_pdfContentByte.setLineDash(0f);
			
			// The negative height draws downward from the element's top edge, so on an 842-high
			// page the rectangle spans from 842-y down to 842-y-height.
			m_pdfContentByte.rectangle(
				printImage.getX(), 
				m_jasperPrint.getPageHeight() - printImage.getY(), 
				printImage.getWidth(), 
				-printImage.getHeight()
				);
			
			m_pdfContentByte.fillStroke();
		}
		
		int borderOffset = 0;
		float lineWidth = 1f;
		boolean isLineDotted = false;
		switch(printImage.getPen())
		{
			case JRGraphicElement.PEN_THIN :
			{
				borderOffset = 0;
				lineWidth = 0.5f;
				isLineDotted = false;
				break;
			}
			case JRGraphicElement.PEN_NONE:
			{
				borderOffset = 0;
				// The closing border block is skipped for PEN_NONE, so this width is never
				// stroked.
				lineWidth = 0.01f;
				isLineDotted = false;
				break;
			}
			case JRGraphicElement.PEN_2_POINT :
			{
				borderOffset = 1;
				lineWidth = 2f;
				isLineDotted = false;
				break;
			}
			case JRGraphicElement.PEN_4_POINT :
			{
				borderOffset = 2;
				lineWidth = 4f;
				isLineDotted = false;
				break;
			}
			case JRGraphicElement.PEN_DOTTED :
			{
				borderOffset = 0;
				lineWidth = 1f;
				isLineDotted = true;
				break;
			}
			default :
			{
			}
			case JRGraphicElement.PEN_1_POINT :
			{
				borderOffset = 0;
				lineWidth = 1f;
				isLineDotted = false;
				break;
			}
		}
		
		int availableImageWidth = printImage.getWidth() - 2 * borderOffset;
		// Clamped at zero so that a thick pen on a tiny element gives an empty area, which the
		// check below treats as nothing to draw.
		availableImageWidth = availableImageWidth < 0 ? 0 : availableImageWidth;
		int availableImageHeight = printImage.getHeight() - 2 * borderOffset;
		availableImageHeight = availableImageHeight < 0 ? 0 : availableImageHeight;
		
		int xoffset = 0;
		int yoffset = 0;
		
		byte[] imageData = printImage.getRenderer().getImageData();
		
		if (imageData != null && availableImageWidth > 0 && availableImageHeight > 0)
		{
			Image image = null;
			
			// Each alignment factor is the share of the free space placed before the image: 0 for
			// left or top, 0.5 for centred, 1 for right or bottom.
			float xalignFactor = 0f;
			switch (printImage.getHorizontalAlignment())
			{
				case JRAlignment.HORIZONTAL_ALIGN_RIGHT :
				{
					xalignFactor = 1f;
					break;
				}
				case JRAlignment.HORIZONTAL_ALIGN_CENTER :
				{
					xalignFactor = 0.5f;
					break;
				}
				case JRAlignment.HORIZONTAL_ALIGN_LEFT :
				default :
				{
					xalignFactor = 0f;
					break;
				}
			}
			
			float yalignFactor = 0f;
			switch (printImage.getVerticalAlignment())
			{
				case JRAlignment.VERTICAL_ALIGN_BOTTOM :
				{
					yalignFactor = 1f;
					break;
				}
				case JRAlignment.VERTICAL_ALIGN_MIDDLE :
				{
					yalignFactor = 0.5f;
					break;
				}
				case JRAlignment.VERTICAL_ALIGN_TOP :
				default :
				{
					yalignFactor = 0f;
					break;
				}
			}
			
			// byte[] keys compare by identity, so an image is reused only when the renderer
			// returns the same array instance. On a hit the scaling step is skipped, and the
			// offsets are taken from the cached image's size.
			if (pdfImages.containsKey(imageData))
			{
				image = pdfImages.get(imageData);
				xoffset = Math.max(0, (int)(xalignFactor * (availableImageWidth - image.getScaledWidth())));
				yoffset = Math.max(0, (int)(yalignFactor * (availableImageHeight - image.getScaledHeight())));
			}
			else
			{
				switch (printImage.getScaleImage())
				{
					// CLIP keeps the image's natural size and crops it to the frame. A 200-wide
					// image centred in a 96-wide frame gives xoffset 0.5 × (96 − 200) = −52. The
					// image is drawn at −52 into a 96-wide buffer filled with backcolor, so its
					// middle 96 columns show, and the offset is then clamped to 0 for placement.
					case JRImage.SCALE_IMAGE_CLIP:
					{
						java.awt.Image awtImage = JRImageLoader.loadImage(imageData);
						
						int awtWidth = awtImage.getWidth(null);
						int awtHeight = awtImage.getHeight(null);
						
						xoffset = (int)(xalignFactor * (availableImageWidth - awtWidth));
						yoffset = (int)(yalignFactor * (availableImageHeight - awtHeight));
						
						int minWidth = Math.min(awtWidth, availableImageWidth);
						int minHeight = Math.min(awtHeight, availableImageHeight);
						
						BufferedImage bi = 
							new BufferedImage(
								minWidth,
								minHeight,
								BufferedImage.TYPE_INT_RGB);
						
						Graphics g = bi.getGraphics();
						
						g.setColor(printImage.getBackcolor());
						g.fillRect(0, 0, minWidth, minHeight);
						
						g.drawImage(awtImage, xoffset > 0 ? 0 : xoffset, yoffset > 0 ? 0 : yoffset, null);
						
						//dont' adjust the image location if the image is offset
						//the PDF document viewer will just clip the image according to the container width and height
						xoffset = xoffset < 0 ? 0 : xoffset;
						yoffset = yoffset < 0 ? 0 : yoffset;
						
						awtImage = bi;
						
						// The cropped buffer, not the original bytes, becomes the PDF image, so a
						// cache hit for the same array reuses the cropped version.
						image = Image.getInstance(awtImage, null);
						
						break;
					}
					case JRImage.SCALE_IMAGE_FILL_FRAME:
					{
						// Adding the natively decoded image to the tester page makes iText fail
						// here on data it cannot embed. Any exception from either call switches to
						// AWT decoding through JRImageLoader.
						try {
							image = Image.getInstance(imageData);
							m_imageTesterPdfContentByte.addImage(image, 10, 0, 0, 10, 0, 0);
						} catch (Exception e){
							java.awt.Image awtImage = JRImageLoader.loadImage(imageData);
							image = Image.getInstance(awtImage, null);
						}
						
						// Stretches the image to the full available area, ignoring aspect ratio;
						// both offsets stay 0.
						image.scaleAbsolute(availableImageWidth, availableImageHeight);
						
						break;
					}
					case JRImage.SCALE_IMAGE_RETAIN_SHAPE:
					default:
					{
						try {
							image = Image.getInstance(imageData);
							m_imageTesterPdfContentByte.addImage(image, 10, 0, 0, 10, 0, 0);
						} catch (Exception e){
							java.awt.Image awtImage = JRImageLoader.loadImage(imageData);
							image = Image.getInstance(awtImage, null);
						}
						
						// scaleToFit keeps the aspect ratio and sets the plain size to the fitted
						// size. A 300×100 image in a 96×56 area fits to 96×32, so with middle
						// alignment yoffset = 0.5 × (56 − 32) = 12.
						image.scaleToFit(availableImageWidth, availableImageHeight);
						
						xoffset = (int)(xalignFactor * (availableImageWidth - image.getPlainWidth()));
						yoffset = (int)(yalignFactor * (availableImageHeight - image.getPlainHeight()));
						
						//dont' adjust the image location if the image is offset
						//the PDF document viewer will just clip the image according to the container width and height
						xoffset = xoffset < 0 ? 0 : xoffset;
						yoffset = yoffset < 0 ? 0 : yoffset;
						
						break;
					}
				}
				// Cached after scaling, so the cached image already carries its final size.
				pdfImages.put(imageData, image);
			}
		
			Chunk chunk = new Chunk(image, 0, 0);
			boolean linked = false;
			boolean linked_end = false;
			String anchorName = printImage.getAnchorName();
			
			if (anchorName != null)
			{
				// Linked-cell anchors take the form linkedcell_start:<n>, linkedcell_end:<n> or
				// another linkedcell prefix followed by :<n>. The number after ':' becomes the
				// image's vertical offset within its line, so linkedcell_start:4 gives an offset
				// of 4 and opens a fresh linkedPhrase.
				if (anchorName.startsWith("linkedcell"))
			    {
					// If it begins with "linkedcell", the part after ':' contains the vertical offset
					// for this image.
					int imageYOffset = Integer.parseInt(anchorName.substring(anchorName.indexOf(':')+1));
					linked = true;
					
					// If it is "linkedcell_start:<offset>" create a new phrase
					if (anchorName.startsWith("linkedcell_start"))
					{
						linkedPhrase = new Phrase();
					}
					if (anchorName.startsWith("linkedcell_end")) {
						linked_end = true;
					}
					
					chunk = new Chunk(image, 0, imageYOffset);
				} else {
					// Any other anchor name becomes a named destination that links can jump to.
					chunk.setLocalDestination(anchorName);
				}
			}
			
			// Each hyperlink kind is applied only when the values it needs are non-null; otherwise
			// the chunk stays unlinked.
			switch (printImage.getHyperlinkType())
			{
				case JRHyperlink.HYPERLINK_TYPE_REFERENCE :
				{
					if (printImage.getHyperlinkReference() != null)
					{
						chunk.setAnchor(printImage.getHyperlinkReference());
					}
					break;
				}
				case JRHyperlink.HYPERLINK_TYPE_LOCAL_ANCHOR :
				{
					if (printImage.getHyperlinkAnchor() != null)
					{
						chunk.setLocalGoto(printImage.getHyperlinkAnchor());
					}
					break;
				}
				case JRHyperlink.HYPERLINK_TYPE_LOCAL_PAGE :
				{
					if (printImage.getHyperlinkPage() != null)
					{
						// Matches the page anchors written in exportReportToStream.
						chunk.setLocalGoto("JR_PAGE_ANCHOR_" + printImage.getHyperlinkPage().toString());
					}
					break;
				}
				case JRHyperlink.HYPERLINK_TYPE_REMOTE_ANCHOR :
				{
					if (printImage.getHyperlinkReference() != null && printImage.getHyperlinkAnchor() != null)
					{
						chunk.setRemoteGoto(printImage.getHyperlinkReference(),
								printImage.getHyperlinkAnchor());
					}
					break;
				}
				case JRHyperlink.HYPERLINK_TYPE_REMOTE_PAGE:
				{
					if (printImage.getHyperlinkReference() != null && printImage.getHyperlinkPage() != null)
					{
						chunk.setRemoteGoto(printImage.getHyperlinkReference(),
								printImage.getHyperlinkPage().intValue());
					}
					break;
				}
				case JRHyperlink.HYPERLINK_TYPE_NONE:
				default:
				{
					break;
				}
			}
			
			// A linkedcell_start element, text or image, must come before any other linked
			// element, because linkedPhrase is created only there.
			if (linked) {
				// Add this chunk to the local linkedPhrase
				linkedPhrase.add(chunk);
			}
		
			// Don't write anything if this is meant to be linked and
			// we haven't hit the end yet.
			if (!linked || linked_end) 
			{
				ColumnText colText = new ColumnText(m_pdfContentByte);
				
				Phrase ph = null;
				
				// If this is linking, use the linked phrase, otherwise
				// just use this image's phrase.
				if (linked) {
					ph = linkedPhrase;
				} else {
					ph = new Phrase(chunk);
				}
				
				// The column is exactly the image's scaled size, shifted right by xoffset +
				// borderOffset and down by yoffset + borderOffset. The leading equals the image
				// height, so the single image line fills the column. On an 842-high page, y=100,
				// scaled height 32, yoffset 12 and borderOffset 2 give a column from 696 up to
				// 728. A linked phrase is set in a box sized from this last image.
				colText.setSimpleColumn(
					ph,
					printImage.getX() + xoffset + borderOffset,
					m_jasperPrint.getPageHeight() - printImage.getY() - image.getScaledHeight() - yoffset - borderOffset,
					printImage.getX() + xoffset + borderOffset + image.getScaledWidth(),
					m_jasperPrint.getPageHeight() - printImage.getY() - yoffset - borderOffset,
					image.getScaledHeight(),
					Element.ALIGN_LEFT
					);
					
				colText.go();
			}
		}
		
		// The border is stroked last, on top of the image, along the element's full bounds rather
		// than the inset area.
		if (printImage.getPen() != JRGraphicElement.PEN_NONE)
		{
			m_pdfContentByte.setRGBColorStroke(
					printImage.getForecolor().getRed(),
					printImage.getForecolor().getGreen(),
					printImage.getForecolor().getBlue()
				);
			m_pdfContentByte.setLineWidth(lineWidth);
			
			if (isLineDotted)
			{
				m_pdfContentByte.setLineDash(5f, 3f, 0f);
			}
			else
			{
				m_pdfContentByte.setLineDash(0f);
			}
				
			m_pdfContentByte.rectangle(
				printImage.getX(), 
				m_jasperPrint.getPageHeight() - printImage.getY(), 
				printImage.getWidth(), 
				-printImage.getHeight()
				);
				
			m_pdfContentByte.stroke();
		}
	}
	
	/**
	 * Marker texts go to chart, map or corner drawing and are never shown as text. Otherwise the
	 * method paints an opaque background, resolves a font, and either writes the string in a
	 * column spanning the element or adds it to the open linked phrase. A linkedcell marker is
	 * stripped up to and including the first ':', so linkedcell_end:Total writes the whole
	 * accumulated phrase, ending with Total, in this element's box.
	 */
	@Override
	public void exportText(JRPrintText text) throws DocumentException {
		//get the text and format it
		String strText = text.getText();

		// A null text draws nothing, not even its background.
		if (strText == null)
		{
			return;
		}
		// Cases to handle anything possibly unusual, like a chart,
		// a map, or a corner
		else if (strText.startsWith("Chart_"))
		{
			exportChart(text);
			return;
		}
		else if (strText.startsWith("Map_"))
		{
			exportMap(text);
			return;
		}
		else if (strText.startsWith("Corner_"))
		{
			exportCorner(text);
			return;
		}
		
		boolean linked = false;
		boolean linked_end = false;
		
		if (strText.startsWith("linkedcell"))
		{
			linked = true;
			
			if (strText.startsWith("linkedcell_start")) {
				linkedPhrase = new Phrase();
			}
			if (strText.startsWith("linkedcell_end")) {
				linked_end = true;
			}

			// Strip off the prefix
			strText = strText.substring(strText.indexOf(':')+1);
		}

		if (text.getMode() == JRElement.MODE_OPAQUE)
		{			
			// Paint the background with a thin stroke and a fill
			m_pdfContentByte.setRGBColorStroke(
					text.getBackcolor().getRed(),
					text.getBackcolor().getGreen(),
					text.getBackcolor().getBlue()
				);
			m_pdfContentByte.setRGBColorFill(
					text.getBackcolor().getRed(),
					text.getBackcolor().getGreen(),
					text.getBackcolor().getBlue()
				);
			m_pdfContentByte.setLineWidth(0.1f);
			m_pdfContentByte.setLineDash(0f);
			
			m_pdfContentByte.rectangle(
				text.getX(), 
				m_jasperPrint.getPageHeight() - text.getY(), 
				text.getWidth(), 
				-text.getHeight()
				);

            m_pdfContentByte.fillStroke();
		}
		
		// An empty string still gets its background painted. An empty "linkedcell_end" goes on
		// to write the accumulated phrase.
		if (strText.length() == 0 && !linked_end)
		{
			return;
		}

		JRFont font = text.getFont();
		
		if (font == null)
		{
			font = getDefaultFont();
		}
		
		// Fonts are looked up in this order: the cached base font by PDF font name, the mapper's
		// default base font, a font iText can create from the name, and finally font bytes loaded
		// from a location named by the PDF font name. Only the last step throws, as a
		// DocumentException. When the mapper supplies a default, that default is used for every
		// font name not yet cached.
		BaseFont baseFont = loadedFontsMap.get(font.getPdfFontName());

		if (baseFont == null)
		{
			
			baseFont = fsFontMapper.getDefaultBaseFont();
		}
		if (baseFont == null)
		{
			// Any failure here is ignored so that the byte-loading step below is tried next.
			try
			{
				baseFont = BaseFont.createFont(
						font.getPdfFontName(),
						font.getPdfEncoding(),
						font.isPdfEmbedded());
			}
			catch (Exception e)
			{
			}
		}
		
		if (baseFont == null)
		{
			byte[] bytes = null;
			try
			{
				bytes = JRLoader.loadBytesFromLocation(font.getPdfFontName());
			}
			catch (JRException e)
			{
				throw new DocumentException("Could not load font from location : " + font.getPdfFontName());
			}

			try
			{
				baseFont = BaseFont.createFont(
						font.getPdfFontName(),
						font.getPdfEncoding(),
						font.isPdfEmbedded(),
						true,
						bytes,
						null);
			}
			catch (IOException ioExp)
			{
				throw new DocumentException(ioExp.getMessage());
			}
		}

		// Cached under the requested name even when the font came from the mapper, so later texts
		// with that name get the cached font.
		loadedFontsMap.put(font.getPdfFontName(), baseFont);

		// The style flags are distinct bits, so adding them is the same as combining them; bold
		// and underline give BOLD + UNDERLINE.
		com.lowagie.text.Font font1 = 
			new com.lowagie.text.Font(
				baseFont,
				font.getSize(),
				(font.isBold() ? com.lowagie.text.Font.BOLD : 0) +
				(font.isItalic() ? com.lowagie.text.Font.ITALIC : 0) +
				(font.isUnderline() ? com.lowagie.text.Font.UNDERLINE : 0) +
				(font.isStrikeThrough() ? com.lowagie.text.Font.STRIKETHRU : 0),
				text.getForecolor()
				);
		int horizontalAlignment = 0;
		switch (text.getTextAlignment())
		{
			case JRTextElement.TEXT_ALIGN_RIGHT :
			{
				horizontalAlignment = Element.ALIGN_RIGHT;
				break;
			}
			case JRTextElement.TEXT_ALIGN_CENTER :
			{
				horizontalAlignment = Element.ALIGN_CENTER;
				break;
			}
			case JRTextElement.TEXT_ALIGN_JUSTIFIED :
			{
				horizontalAlignment = Element.ALIGN_JUSTIFIED;
				break;
			}
			case JRTextElement.TEXT_ALIGN_LEFT :
			default :
			{
				horizontalAlignment = Element.ALIGN_LEFT;
				break;
			}
		}
		// Measured down from the element top: height 40 with text height 12 gives 28 for bottom
		// alignment and 14 for middle alignment.
		float verticalOffset = 0f;
		switch (text.getVerticalAlignment())
		{
			case JRTextElement.VERTICAL_ALIGN_BOTTOM :
			{
				verticalOffset = text.getHeight() - text.getTextHeight();
				break;
			}
			case JRTextElement.VERTICAL_ALIGN_MIDDLE :
			{
				verticalOffset = (text.getHeight() - text.getTextHeight()) / 2f;
				break;
			}
			case JRTextElement.VERTICAL_ALIGN_TOP :
			default :
			{
				verticalOffset = 0f;
				break;
			}
		}

		Chunk chunk = new Chunk(strText, font1);
		
		// Always add this chunk to the linked Phrase for the
		// moment. Later we'll use the whole Phrase to write.
		if (linked) {
			linkedPhrase.add(chunk);
		}
		
		String anchorName = text.getAnchorName();

		if (anchorName != null)
		{
			// Every anchor becomes a named destination. addOutlineText also turns bookmark_
			// anchors into outline items that point at this text's top edge.
			chunk.setLocalDestination(anchorName);
			addOutlineText(anchorName, m_jasperPrint.getPageHeight() - text.getY());
		}

		switch (text.getHyperlinkType())
		{
			case JRHyperlink.HYPERLINK_TYPE_REFERENCE :
			{
				if (text.getHyperlinkReference() != null)
				{
					chunk.setAnchor(text.getHyperlinkReference());
				}
				break;
			}
			case JRHyperlink.HYPERLINK_TYPE_LOCAL_ANCHOR :
			{
				if (text.getHyperlinkAnchor() != null)
				{
					chunk.setLocalGoto(text.getHyperlinkAnchor());
				}
				break;
			}
			case JRHyperlink.HYPERLINK_TYPE_LOCAL_PAGE :
			{
				if (text.getHyperlinkPage() != null)
				{
					chunk.setLocalGoto("JR_PAGE_ANCHOR_" + text.getHyperlinkPage().toString());
				}
				break;
			}
			case JRHyperlink.HYPERLINK_TYPE_REMOTE_ANCHOR :
			{
				if (text.getHyperlinkReference() != null && text.getHyperlinkAnchor() != null)
				{
					chunk.setRemoteGoto(text.getHyperlinkReference(),
							text.getHyperlinkAnchor());
				}
				break;
			}
			case JRHyperlink.HYPERLINK_TYPE_REMOTE_PAGE :
			{
				if (text.getHyperlinkReference() != null && text.getHyperlinkPage() != null)
				{
					chunk.setRemoteGoto(text.getHyperlinkReference(),
							text.getHyperlinkPage().intValue());
				}
				break;
			}
			case JRHyperlink.HYPERLINK_TYPE_NONE:
			default :
			{
				break;
			}
		}
		
		// If we haven't hit the end of a linked set, don't try to
		// write anything yet
		if (!linked || linked_end) 
		{
			ColumnText colText = new ColumnText(m_pdfContentByte);
			
			Phrase ph = null;
			
			// If this is linking, use the linked phrase, otherwise
			// just use this text's phrase.
			if (linked) {
				ph = linkedPhrase;
			} else {
				ph = new Phrase(chunk);
			}
			
			// The two y values bound the column. One is the element top pushed down by the
			// vertical offset and the leading offset; the other is the element bottom. Text flows
			// downward from the aligned start, and lines that do not fit above the bottom are not
			// written.
			colText.setSimpleColumn(
				ph,
				text.getX(),
				m_jasperPrint.getPageHeight() - text.getY() - verticalOffset - text.getLeadingOffset(),
				text.getX() + text.getWidth(),
				m_jasperPrint.getPageHeight() - text.getY() - text.getHeight(),
				0,
				horizontalAlignment
				);
			// The fixed leading is 0 and a multiplier is set, so each line's height is the
			// line-spacing factor times the line's font size.
			colText.setLeading(0f, text.getLineSpacingFactor());
			colText.setRunDirection(text.getRunDirection() == JRPrintText.RUN_DIRECTION_LTR ? PdfWriter.RUN_DIRECTION_LTR : PdfWriter.RUN_DIRECTION_RTL);
			colText.go();
		}
	}
	
	/**
	 * Anchors of the form bookmark_<level>_<title> become outline items, and 9 is the length of
	 * bookmark_. For bookmark_2_Sales the second '_' is at index 10, giving level 2 and title
	 * Sales. A level that is not a number throws NumberFormatException, and a name without a
	 * second '_' makes substring throw. Each item jumps to the current page at the given PDF y,
	 * with the zoom left unchanged.
	 */
	private void addOutlineText(String anchorName, int height)
	{
		// Only do this if it is a properly formatted Bookmark
		if (anchorName.startsWith("bookmark_"))
		{
			int lvl;
			int outlineNameIdx = anchorName.indexOf('_', 9);
			lvl = Integer.parseInt(anchorName.substring(9, outlineNameIdx));
			
			PdfAction act = PdfAction.gotoLocalPage(currentPage, new PdfDestination(PdfDestination.XYZ, 1.0f, height, 0), currentPdfWriter);
			
			// Set the parent, based on the preceeding report text
			if (currentOutlineParent == null)
			{
				// Must be the very first item in the document
				currentOutlineParent = m_pdfContentByte.getRootOutline();
			}
			else
			{
				// For levels 1, 2, 3, 1 in sequence, the first item hangs from the root, the
				// second from the first and the third from the second. The fourth walks up two
				// parents back to the root. A jump down by more than one level, such as 1 then 3,
				// keeps the previous parent.
				if (currentLvl + 1 == lvl)
				{
					// The current item is the new parent, since we've grown by 1
					currentOutlineParent = currentOutlineItem;
				}
				else if (currentLvl > lvl)
				{
					// The new item is on a higher level, so go up
					// the appropriate number of parents
					while (currentLvl > lvl)
					{
						currentOutlineParent = currentOutlineParent.parent();
						--currentLvl;
					}
				}
				// Otherwise, the new item has the same parent as the previous item
			}
			
			// Constructing the PdfOutline with a parent attaches it to that parent in the document
			// outline.
			currentOutlineItem = new PdfOutline(currentOutlineParent, act, anchorName.substring(outlineNameIdx + 1));
			currentLvl = lvl;
		}
	}
	
	/**
	 * Draws a 2-point quarter curve for a Corner_ marker; both checks are case-sensitive. Text
	 * containing Left starts the curve 5 units right of x, otherwise 5 units left. Text containing
	 * top curves down from the element's top edge, otherwise up from its bottom edge. For
	 * Corner_topLeft at x=20, y=100 on an 842-high page, the curve moves to (25, 742), bends
	 * toward (20, 742) and ends at (20, 737).
	 */
	private void exportCorner(JRPrintText text) throws DocumentException
	{	
		m_pdfContentByte.setRGBColorStroke(	text.getForecolor().getRed(), 
				text.getForecolor().getGreen(), 
				text.getForecolor().getBlue());

		m_pdfContentByte.setLineWidth(2f);
		m_pdfContentByte.setLineDash(0f);
		int xoffset = 0;
		int yoffset = 0;
		int heightOffset = 0;
		
		if (text.getText().indexOf("Left") != -1)
		{
			xoffset = 5;
		}
		else 
		{
			xoffset = -5;
		}
		
		if (text.getText().indexOf("top") != -1)
		{
			yoffset = -5;
		}
		else
		{
			yoffset = 5;
			heightOffset = text.getHeight();
		}
		
		m_pdfContentByte.moveTo(text.getX() + xoffset, m_jasperPrint.getPageHeight() - (text.getY() + heightOffset));
		// With four arguments, curveTo uses the current point as the first control point, so the
		// curve hugs the corner point (x, edge) given here.
		m_pdfContentByte.curveTo(
				text.getX(), 
				m_jasperPrint.getPageHeight() - (text.getY() + heightOffset), 
				text.getX(),
				m_jasperPrint.getPageHeight() - (text.getY() + heightOffset) + yoffset
			);
		m_pdfContentByte.stroke();		
	}	
	
	/**
	 * The marker text is Chart_<report>_<index>, and the report name is everything between the
	 * first and last '_'. Chart_Sales_Q1_3 gives report Sales_Q1 and index 3. A missing report
	 * entry or an index out of range throws before drawing starts. The chart is taken from its
	 * list and the slot set to null.
	 */
	private void exportChart(JRPrintText text) throws DocumentException
	{
		String textStr = text.getText();
		int firstDelim = textStr.indexOf('_');
		int lastDelim = textStr.lastIndexOf('_');
		String repName = textStr.substring(firstDelim + 1, lastDelim);
		int chartId = Integer.parseInt(textStr.substring(lastDelim + 1));
		
		ArrayList<FChart> charts = reportChartsMap.get(repName);
		FChart chart = charts.get(chartId);
		charts.set(chartId, null);
		
		m_pdfContentByte.saveState();
		// Translates the origin to the element's lower-left corner. createGraphics then gives a
		// Graphics2D of the element's size, with fonts resolved through fsFontMapper.
		m_pdfContentByte.concatCTM(1, 0, 0, 1, text.getX(), m_jasperPrint.getPageHeight() - text.getY() - text.getHeight());
		
		Graphics2D g2 = m_pdfContentByte.createGraphics(text.getWidth(), text.getHeight(), fsFontMapper);

		Rectangle2D r2D = new Rectangle2D.Double(0, 0, text.getWidth(), text.getHeight());

		// Failures while preparing or drawing are logged and the export continues, keeping
		// whatever was already drawn. If the slot was already null, the first call here throws and
		// is logged in the same way.
		try {
			chart.prepare();
			chart.draw(g2, r2D);
		} catch (Exception e){
			ForesightLogger.log(
					e,
					ForesightLogger.CONFIG,
					"2520220",
					"Encountered an error while running the following report: "+ repName + ".",
					new Object[] {repName});
		}		
		
		// Disposing the Graphics2D writes its drawing into the page content, so it must come
		// before restoreState.
		g2.dispose();
		if (chart != null)
		{
			chart.dispose();
		}
		
		m_pdfContentByte.restoreState();
	}
	
	/**
	 * Uses the same marker parsing and slot clearing as exportChart, for Map_<report>_<index>. The
	 * map is drawn and then outlined with a black rectangle of the element's size. Exceptions are
	 * only printed, so a failed map leaves the area partly drawn or empty.
	 */
	private void exportMap(JRPrintText text) throws DocumentException
	{
		String textStr = text.getText();
		int firstDelim = textStr.indexOf('_');
		int lastDelim = textStr.lastIndexOf('_');
		String repName = textStr.substring(firstDelim + 1, lastDelim);
		int mapId = Integer.parseInt(textStr.substring(lastDelim + 1));
		
		ArrayList<MapCreator> maps = reportMapsMap.get(repName);
		MapCreator creator = maps.get(mapId);
		maps.set(mapId, null);
		
		m_pdfContentByte.saveState();
		m_pdfContentByte.concatCTM(1, 0, 0, 1, text.getX(), m_jasperPrint.getPageHeight() - text.getY() - text.getHeight());
		
		Graphics2D g2 = m_pdfContentByte.createGraphics(text.getWidth(), text.getHeight(), fsFontMapper);

		Rectangle2D r2D = new Rectangle2D.Double(0, 0, text.getWidth(), text.getHeight());

		try {
			creator.extractMap(g2);
			g2.setColor(Color.BLACK);
			g2.draw(r2D);
		} catch (Exception e){
			e.printStackTrace();	
		}		
		
		g2.dispose();
		
		m_pdfContentByte.restoreState();
	}
}
