/*
 * Gives the MQ application tier its own instance-name validation entry, taking all of its
 * behaviour from EntryInstanceNameValidate for the given setup process.
 */
package com.sydalia.insight.setup.components.entries.apptier.mq;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryMqApptierInstanceNameValidate extends EntryInstanceNameValidate {

    public EntryMqApptierInstanceNameValidate(SetupProcess process) throws PssInternalException {
        super(process);
    }

}
