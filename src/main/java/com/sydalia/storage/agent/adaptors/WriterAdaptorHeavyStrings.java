package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.WriterRequest;
import com.sydalia.storage.agent.adaptors.responses.WriterResponse;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class WriterAdaptorHeavyStrings extends WriterAdaptor{
    @Override
    public synchronized WriterResponse execute(WriterRequest request) {
        long sizeOfAns = 0;
        try{
            File file = new File(request.getFile());
            File folders = new File(file.getParent());
            //If the parent dir / folder is not exctract we create it
            folders.mkdirs();
            // Append or overwrite depends on the request flag.
            BufferedWriter out = new BufferedWriter(new FileWriter(file, request.isAppand()));
            sizeOfAns = request.writeString(out);
            out.flush();
            out.close();
        }catch(Exception e){
            AspectLogger.getLogger(request.getLoggerType(), request.getLoggerIdentifier()).log(1, "7990012", e);
            return new WriterResponse(false, sizeOfAns);
        }
        // Success is reported only when the write, flush and close all completed.
        return new WriterResponse(true, sizeOfAns);
    }
}
