/*
 * Handles /upload.do by decoding a Base64 screenshot, saving it as a new file under uploads/public
 * in the web application's real path, and writing that file's URL back as text/html. The extension
 * is checked first, then the content. After that the folder is created if needed, a file name is
 * picked from the clock, the bytes are written, and the URL is built from the request URL.
 */
package com.sydalia.nuf.web;

import com.sydalia.nuf.uxlogger.UxLogger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.ui.UiMessage;
import java.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Spring Controller that stores an uploaded screenshot and returns its URL.
 *
 */

@Controller
public class UploadController {
    private static Logger logger = UxLogger.getLogger();

    /**
     * Both path pieces are joined with the platform separator, and UPLOADS_FOLDER is also reused
     * in the returned URL.
     */
    private static final String UPLOADED_FILE_PREFIX =  File.separator + "upload";
    private static final String UPLOADS_FOLDER =  "uploads" + File.separator + "public";

    @RequestMapping("/upload.do")
	public void startHandler(@RequestParam(value="screenshot", required=false) String uploadContent,
    		@RequestParam(value="upload-extention", required=false) String uploadExtantion, HttpServletRequest request, HttpServletResponse response) throws Exception {

        response.setContentType("text/html");

    	// An extension that is missing, holds a path separator or is not one of the listed image
    	// types becomes .png; the match is case-insensitive and needs the leading dot, so ".JPG"
    	// is kept but "jpg" becomes ".png".
    	if (uploadExtantion == null || "".equals(uploadExtantion)
    			|| uploadExtantion.contains("/") || uploadExtantion.contains("\\")
    			|| !uploadExtantion.matches("(?i)\\.(png|jpe?g|gif|bmp|webp)")) {
    		uploadExtantion = ".png";
    	}

    	// Missing or empty content is logged with its message code and rejected with that
    	// UiMessage's text, before anything is written to disk.
    	if (uploadContent == null || "".equals(uploadContent)) {
    		logger.log(Level.SEVERE, "1500200");
    		throw new Exception(new UiMessage("1500200").getText());
    	}

		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped content decodes as well.
		byte[] dataBytes = Base64.getMimeDecoder().decode(uploadContent);
		String realPath = request.getSession().getServletContext().getRealPath("");
		
		//create folders that required
		String fileName = realPath + File.separator + UPLOADS_FOLDER;
		File uploadsFolder = new File(fileName);
		if (!uploadsFolder.exists())
			uploadsFolder.mkdirs();

		// The name is "upload" plus the current milliseconds plus the extension, for example
		// upload1234.gif at 1234 ms.
		fileName += UPLOADED_FILE_PREFIX + System.currentTimeMillis() + uploadExtantion;
		File file = new File(fileName);
		//if this file already exist then use nanotime for getting a uniq name.
		if (file.exists()) {
			// If the millisecond name is taken, System.nanoTime supplies the number instead.
			fileName = realPath + File.separator + UPLOADS_FOLDER + UPLOADED_FILE_PREFIX + System.nanoTime() + uploadExtantion;
			file = new File(fileName);
		}

		// A failure to create the file is logged with code -1 and rethrown.
		try {
			file.createNewFile();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "-1", e);
			throw e;
		}

        FileOutputStream fos = null;
        try {
        	fos = new FileOutputStream(file);
        	fos.write(dataBytes);
        } catch (IOException e) {
			logger.log(Level.SEVERE, "-1", e);
			throw e;
		} finally {
			// Once the stream is open, flush and close run whether or not the write succeeded.
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}

		String requestURL = request.getRequestURL().toString();
		// Everything up to the last slash of the request URL is kept. Where the separator is "/",
		// a request URL ending in /app/upload.do gives .../app/uploads/public/upload1234.gif.
		String fileURL = requestURL.substring(0, requestURL.lastIndexOf("/") + 1) + UPLOADS_FOLDER + "/" + file.getName();

        response.getWriter().write(fileURL);
    }
}
