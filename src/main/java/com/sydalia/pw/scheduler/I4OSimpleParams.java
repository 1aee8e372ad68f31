package com.sydalia.pw.scheduler;

import com.sydalia.pw.loader.LoadRequest;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Gets simple i4 parameters for the given instance id
 * 
 */
public final class I4OSimpleParams implements GeneralLoadParams {

    private int m_alarmId;

    private static final String INSTANCE_ID = "INSTANCE_ID";

    private static final Logger m_logger;

    static {
        m_logger = LogService.loadLogger("com.sydalia.pw.scheduler", null, "PW", "FP", null, null,
                false, null, InstanceServersController.getInstance());
    }

    public I4OSimpleParams(int alarmId) {
        m_alarmId = alarmId;
    }

    @Override
    public Element getParameters(Connection conn, Element rowElement) {
        // A null row is logged and yields null instead of throwing.
        if (rowElement == null) {
            m_logger.severe("2000035", null, null);
            return null;
        }
        // The clone keeps the row's columns as children without changing the caller's row.
        Element resultElement = (Element) rowElement.clone();
        // For setting all of the other parameters need to change the row and name to query's
        resultElement.setName("queries");
        try {
            // A missing or non-numeric INSTANCE_ID, or parameters without a rowset or row, end up
            // in the catch and return null.
            int instanceId = Integer.parseInt(rowElement.getChildText(INSTANCE_ID));
            // extracting the process parameters and keep them in the parameters answer
            Document params = InstanceParamsManager.getProcessParameters(m_alarmId, instanceId, true);

            // now that i got the parameters i need to put them in the element
            Element paramsRow = params.getRootElement().getChild("rowset").getChild("row");
            // adding each parameter
            LoadRequest.addParameteresAttributes(paramsRow, resultElement);
        } catch (Exception e) {
            m_logger.log(Level.SEVERE, "2000037", null, null, e);
            return null;
        }
        return resultElement;
    }
}
