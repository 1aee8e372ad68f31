package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.CollectorRecords.AbstractURLRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ServerCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.WebVerifierSettings;
import com.sydalia.ifweb.Shared.ConfigurationManager.FileTypes;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;

/**
 * Processes server-side URL records: sets SLA fields after correlation, derives byte and request
 * counters, and resolves the file type of completed records.
 */
public class ServerDataProcessor extends AbstractURLDataProcessor {

    protected FileTypes fileTypes;

    public ServerDataProcessor(WebConfigurationManager confManager, WebInstanceInfo instInfo, int collectorContext, AppLogger logger) throws Exception {
        super(confManager, instInfo, collectorContext, logger);
        // The super constructor is given the same arguments, so init also runs here to load the
        // SLA definitions and file types into this subclass's fields.
        init(confManager, instInfo);
    }

    @Override
    public void init(WebConfigurationManager confManager, WebInstanceInfo instInfo) throws Exception {
        super.init(confManager, instInfo);
        slaDefinitions = confManager.getSLAURLsHandler();
        // May be null; record processing then leaves the file type unset and only logs at finest
        // level.
        fileTypes = confManager.getFileTypes();
    }

    @Override
    protected WebVerifierSettings getVerifierSettings() {
        return new WebVerifierSettings(instInfo);
    }


    /**
     * This returns the record type of the records that are handled by this processor.
     * It is used in the logging mechanism.
     * @return the string "SERVER"
     */
    @Override
    protected String getRecTypeStr() {
        return "SERVER";
    }


    /**
     * Processing done after correlation: sets the SLA fields of the record.
     * @param rec this is the record that will be processed
     */
    @Override
    public void processAfterCorrelation(AbstractURLRecord rec)
    {
        // Set the matching SLA properties.
        setSLAFields(rec);
    }

    @Override
    public void doTypeSpecificProcessing(AbstractURLRecord rec) {

        // Every record passed here must be a ServerCollectorRecord, or the cast throws
        // ClassCastException.
        ServerCollectorRecord serverRec = (ServerCollectorRecord)rec;

        // Total is the sum of both directions, e.g. 1200 received and 300 sent give 1500.
        serverRec.setBytesTotal(serverRec.getBytesReceived() + serverRec.getBytesSent());
        // Each record counts as a single request.
        serverRec.setRequestCount(1.0);

        // 304 means the client cache was used; 400 and above are errors.
        if (serverRec.getHttpStatus() == 304)
        {
            // A 304 response sets only the client-cache counter, never the error counter, because
            // the branches are exclusive.
            serverRec.setClientCache(1.0);
        }
        else if (serverRec.getHttpStatus() >= 400)
        {
            serverRec.setRequestError(1.0);
        }
    }

    @Override
    public void doTypeSpecificProcessingAfterURLParts(AbstractURLRecord rec, AppLogger logger) {
        ServerCollectorRecord serverRec = (ServerCollectorRecord)rec;

        // Active records are not processed here.
        if( serverRec.isActive())
        {
            return;
        }

        // Get the file type, if configured.
        serverRec.setFileType(null);
        // The type is cleared before lookup so that a failed lookup leaves null and 0, never a
        // stale value.
        serverRec.setFileTypeId(0);
        if( fileTypes != null) {
            String path = serverRec.getUrlParts().getPathPart();
            String contentType = serverRec.getContentType();
            FileTypes.FileType ft = fileTypes.getType(path, contentType, logger);
            if (ft != null) {
                serverRec.setFileType(ft.getName());
                serverRec.setFileTypeId(ft.getId());
            } else {
                logger.finest("file type not found for " + rec.toShortString());
            }
        }
        else
        {
            logger.finest("file types configuration is not available");
        }

        // Only when the instance has no client side is the user-defined name applied to the server
        // URL parts. A null or empty name leaves the parts unchanged.
        if( ! instInfo.hasClientSide()) {
            // Apply the user defined transaction name to the URL parts.
            URLParts parts = serverRec.getUrlParts();
            if (serverRec.getUserDefinedTransactionName() != null && serverRec.getUserDefinedTransactionName().length() != 0) {
                parts.setUserDefinedTransactionName(serverRec.getUserDefinedTransactionName(), instInfo.getUserDefinedTransactionNameDisplayMode());
            }
        }
    }

}
