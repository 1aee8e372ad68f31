/*
 * Writes the request's string to its file, creating missing parent folders, in append or overwrite
 * mode as the request says. It reports the string's length as the size.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.WriterRequest;
import com.sydalia.storage.agent.adaptors.responses.WriterResponse;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WriterAdaptorString extends WriterAdaptor{
    @Override
    public synchronized WriterResponse execute(WriterRequest request) {
        long sizeOfAns = 0;
        try{
            File file = new File(request.getFile());
            File folders = file.getParentFile();
            //If the parent dir / folder is not exctract we create it
            if (folders != null) {
                folders.mkdirs();
            }
            String resString = request.getString();
            // Folders may already have been created when a null string is rejected; no file is
            // opened in that case.
            if (resString == null) {
                return new WriterResponse(false, 0);
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(file, request.isAppand()));
            // The size counts chars, not bytes written, so "é" counts as 1 however the writer
            // encodes it.
            sizeOfAns = resString.length();
            out.write(resString);
            out.flush();
            out.close();
        }catch(IOException e){
            AspectLogger.getLogger(request.getLoggerType(), request.getLoggerIdentifier()).log(1, "7990012", e);
            return new WriterResponse(false, 0);
        }
        return new WriterResponse(true, sizeOfAns);
    }
}
