package com.sydalia.api.pwdataload;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Concrete implementation of the file handler that written with the binary stream oriented INPUT/OUTPUT stream.
 *
 */
public class StreamDataLoadHandler extends AbstractDataLoadHandler {

    protected OutputStream os;

    // buffer initial size in byte for both binary input and output
    protected long bufIniSize;

    /**
     * Initialize the handler using the specified stream buffer
     * @param conf - Precise configuration object
     * @throws PWDataLoadException for any error occurred.
     */
    public void init(Conf conf) throws PWDataLoadException {
        super.init(conf);

        // The default is 10240 bytes. The value is cast to int when the buffer is allocated, so
        // very large values overflow and 0 gives an empty buffer.
        bufIniSize = conf.getLong("stream-buffer-size", 10240l);
    }
    /**
     * @see AbstractDataLoadHandler
     */
    @Override
    protected void initExport(OutputStream outputStream) throws PWDataLoadException {
        // The stream is only stored here. This class never closes or flushes it, so that stays
        // with the caller.
        os = outputStream;
    }

    /**
     * @see AbstractDataLoadHandler
     */
    @Override
    protected void export(File dataFile) throws PWDataLoadException {
        InputStream is = null;
        byte buf[] = new byte[(int)bufIniSize];
        int bufSize;

        try{

			Logger.finer(LoggerContextInterface.PW_DATA_LOAD_CONTEXT,
				"Start loading file " + dataFile.getName(),null);

            is = new FileInputStream(dataFile);
            // read returns the count actually filled, so only that many bytes are written. A
            // 0-byte file writes nothing.
            while((bufSize = is.read(buf)) != -1)
                os.write(buf, 0 ,bufSize);
			is.close();
			
			Logger.finer(LoggerContextInterface.PW_DATA_LOAD_CONTEXT,
				"End loading file " + dataFile.getName(),null);

        }catch(IOException ex){
            // Only the input stream is closed here. os stays open for the next file and for the
            // caller.
            try{
                if(is != null){
                    is.close();
                    is = null;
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
