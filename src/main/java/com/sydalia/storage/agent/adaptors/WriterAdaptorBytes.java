/*
 * Writes request-supplied bytes to the request's file through a buffered stream. It creates
 * missing parent folders first and reports success together with the count returned by
 * request.writeBytes.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.WriterRequest;
import com.sydalia.storage.agent.adaptors.responses.WriterResponse;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class WriterAdaptorBytes extends WriterAdaptor{
    @Override
    public synchronized WriterResponse execute(WriterRequest request) {
        long sizeOfAns = 0;
        try{
            File file = new File(request.getFile());
            File folders = new File(file.getParent());
            //If the parent dir / folder is not exctract we create it
            folders.mkdirs();
            BufferedOutputStream bufferedOutputStream = new  BufferedOutputStream(new FileOutputStream(file));
            sizeOfAns = request.writeBytes(bufferedOutputStream, request.getLogger());
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        }catch(Exception e){
            AspectLogger.getLogger(request.getLoggerType(), request.getLoggerIdentifier()).log(1, "7990012", e);
            return new WriterResponse(false, 0L);
        }
        return new WriterResponse(true, sizeOfAns);

    }

}
