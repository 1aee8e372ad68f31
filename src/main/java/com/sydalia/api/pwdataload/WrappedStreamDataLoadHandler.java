package com.sydalia.api.pwdataload;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Concrete implementation of the file handler that written with the character stream oriented INPUT/OUTPUT stream.
 * this provide support for different encoding format.
 *
 */
public class WrappedStreamDataLoadHandler extends AbstractDataLoadHandler {

    OutputStreamWriter osw;

    protected String streamImportEncoding;
    protected String streamExportEncoding;


    /**
     * Initialise the handler using the specified encoding
     * @param conf - Precise configuration object
     * @throws PWDataLoadException for any error occurred.
     */
    public void init(Conf conf) throws PWDataLoadException {
        super.init(conf);

        // Both encodings default to UTF-8. An unknown export encoding fails in initExport.
        streamImportEncoding = conf.getString("stream-import-encoding", "UTF-8");
        streamExportEncoding = conf.getString("stream-export-encoding", "UTF-8");
    }

    /**
     * @see AbstractDataLoadHandler
     */
    protected void initExport(OutputStream outputStream) throws PWDataLoadException {

        try{
            osw = new OutputStreamWriter(outputStream, streamExportEncoding);
        }catch (UnsupportedEncodingException uee){
            throw new PWDataLoadException(uee);
        }
    }

    /**
     * @see AbstractDataLoadHandler
     */
    protected void export(File dataFile) throws PWDataLoadException {

        InputStreamReader isr = null;
        int data;

        try{

			Logger.finer(LoggerContextInterface.PW_DATA_LOAD_CONTEXT,
				"Start loading file " + dataFile.getName(),null);

            isr = new InputStreamReader(new FileInputStream(dataFile), streamImportEncoding);
            // This copies one character at a time, converting from the import encoding to the
            // export encoding.
            while((data = isr.read()) != -1)
                osw.write(data);
            // The writer is flushed after every file, so buffered characters reach the stream
            // before the next file. The writer is not closed, so the stream stays open.
            osw.flush();
            isr.close();
			Logger.finer(LoggerContextInterface.PW_DATA_LOAD_CONTEXT,
				"End loading file " + dataFile.getName(),null);

        }catch(IOException ex){
            try{
                if(isr != null){
                    isr.close();
                    isr = null;
                }
            }catch(IOException ioe){}

            // import or export error
            String param [] = new String [1];
            param[0] = dataFile.getName();
            Logger.warning("9080001", param, new Object[]{ex});
            throw new PWDataLoadException(ex);
        }
    }
}
