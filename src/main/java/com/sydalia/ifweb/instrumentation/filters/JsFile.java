/*
 * Reads one file into final fields: raw bytes, text, a MIME type and the modification time, all
 * captured once at construction.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

public class JsFile {
	
	public final byte  [] m_fileBytes;
	
	public final String m_fileStr; 
	
	public final String	m_mimeType;
	
	public final long m_fileLastModified;
	
	public JsFile(final String fileName,final ServletContext context, final String defaultMimeType) throws IOException {
		
		File file = new File(fileName);
		
		final String mime = context.getMimeType(file.getAbsolutePath());
		
		// Uses the caller's default when the container maps no type for the path.
		m_mimeType = (mime == null) ? defaultMimeType : mime;
		
		m_fileBytes = Utils.readFile(file);		
		
		m_fileStr = Utils.readFileToString(fileName);
		
		m_fileLastModified = file.lastModified();
		
	}
}
