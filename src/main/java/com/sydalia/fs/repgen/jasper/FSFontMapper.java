/*
 * Maps AWT fonts to PDF base fonts for export, using one default font per language when the
 * registry names one. The constructor reads the font name and encoding for the language and builds
 * that font. Once that font is built, awtToPdf returns it for every AWT font; otherwise both
 * directions go to iText's default mapper.
 */
package com.sydalia.fs.repgen.jasper;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.sydalia.fs.util.RegistryElement;

import java.awt.Font;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Maps AWT fonts to PDF fonts, using the language's default font from the registry when defined.
 */
public class FSFontMapper implements FontMapper {

	/**
	 * Shared by all instances; it handles awtToPdf when no default font was built, and pdfToAwt in
	 * all cases.
	 */
	private static DefaultFontMapper fm = new DefaultFontMapper();
	
	private BaseFont defaultFont = null;
	
	public FSFontMapper(String language) throws JRException {
		String fontName = null;
		String fontEncoding = null;
		RegistryElement fontEl = new RegistryElement("/registry/products/foresight/default_font/"+language+"/name",
				"products/foresight/etc/language/name_"+language+".backup");
		fontName = fontEl.getString();
		fontEl = new RegistryElement("/registry/products/foresight/default_font/"+language+"/encoding",
				"products/foresight/etc/language/encoding_"+language+".backup");
		fontEncoding = fontEl.getString();
		
		if(fontName != null) {
			// A failure here is swallowed so that the byte-loading path below can try instead.
			try{
				defaultFont = BaseFont.createFont(fontName, fontEncoding, false);
			}catch(Exception e) {
			}
			//in this case we need to get the Font bytes from resources
			if(defaultFont == null) {
				byte[] bytes = null;
				try {
					bytes = JRLoader.loadBytesFromLocation(fontName);
				} catch (JRException e) {
					throw new JRException("Could not load font from location : " + fontName );
				}
				 
				// create the font programatically
				try
				{
					// Builds the font from the bytes loaded above rather than from the name alone;
					// any failure aborts construction with a JRException.
					defaultFont = BaseFont.createFont(fontName, fontEncoding, false, true, bytes, null);
				}
				catch(Exception e)
				{
					throw new JRException("Failed to create font " + fontName + ", error " + e.getMessage());
				}
			}
		}
	}
	
	public BaseFont getDefaultBaseFont() {
		return defaultFont;
	}
	
	public BaseFont awtToPdf(Font font) {
		// Style, size and family of the requested font are ignored when a default font exists.
		if(defaultFont != null ) {
			return defaultFont;
		}else {
			return fm.awtToPdf(font);
		}
	}

	public Font pdfToAwt(BaseFont font, int size) {
		return fm.pdfToAwt(font, size);
	}
}
