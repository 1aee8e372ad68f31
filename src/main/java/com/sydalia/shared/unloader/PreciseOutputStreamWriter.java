/*
 * Writes unloader output to a stream supplied by the caller, either as a serialized JDOM element
 * or as a string encoded in UTF-8, and turns any write failure into an UnloaderException.
 */
package com.sydalia.shared.unloader;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class PreciseOutputStreamWriter {

	public static final String ENCODING="UTF-8";
	private OutputStream m_os = null;
	
	protected static final Logger logger = LogService.loadLogger("com.sydalia.shared.unloader",
			null,
			"IN","INBA",
			null,null, 
			false,null);
	
	/**
	 * A null stream is rejected here, so both write methods always have a stream to use.
	 */
	public PreciseOutputStreamWriter(OutputStream os ) throws UnloaderException {
		if (os == null) {
			throw new UnloaderException(logger.getMSGTranslation("2050047", null, null));
		}
		m_os = os;
	}

	public void writeOutputElement(Element el) throws UnloaderException {
		try {
			if (m_os != null) {
				new XMLOutputter().output(el, m_os);
			}
		} catch (IOException ex) {

			throw new UnloaderException(logger.getMSGTranslation("2050046", null, null), ex);
		}
	}
	
	/**
	 * Any exception, including an unsupported encoding or a null string, is wrapped with the same
	 * message that element output uses.
	 */
	public void writeOutput(String output) throws UnloaderException {
		try {
			m_os.write(output.getBytes(ENCODING) );
		} catch (Exception ex) {

			throw new UnloaderException(logger.getMSGTranslation("2050046", null, null), ex);
		}
	}
	
}
