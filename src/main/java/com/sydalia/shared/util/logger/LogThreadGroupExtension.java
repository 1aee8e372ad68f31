/*
 * Creates a thread group and binds a LogContext to it, so the group carries its own log file name
 * and optional product, installation, instance and technology codes. Each constructor first runs
 * the ThreadGroup constructor and then calls LogContext.bindLogContext with this group. All
 * getters read their value back from that bound context.
 */
package com.sydalia.shared.util.logger;

/**
 * A LogThreadGroupExtension is a thread group that has a strictly defined log file.
 */
public class LogThreadGroupExtension extends ThreadGroup implements LogInterface {
    /**
     * Assigned once in every constructor and never replaced; every getter delegates to it.
     */
    private final LogContext logContext;

    public LogThreadGroupExtension(String fileName) {
        super(fileName);
        this.logContext = LogContext.bindLogContext(this, fileName);
    }

    public LogThreadGroupExtension(String fileName, String productCode, String installationCode, String instanceName, String technologyCode) {
        super(fileName);
        this.logContext = LogContext.bindLogContext(this, fileName, productCode, installationCode, instanceName, technologyCode);
    }

    public LogThreadGroupExtension(ThreadGroup parent, String fileName) {
        super(parent, fileName);
        this.logContext = LogContext.bindLogContext(this, fileName);
    }

    /**
     * Unlike the other constructors, the group name and the log file name are separate here, so
     * the group can be named independently of its file.
     */
    public LogThreadGroupExtension(String name, String fileName) {
        super(name);
        this.logContext = LogContext.bindLogContext(this, fileName);
    }

    public LogThreadGroupExtension(ThreadGroup parent, String fileName, String productCode, String installationCode, String instanceName, String technologyCode) {
        super(parent, fileName);
        this.logContext = LogContext.bindLogContext(this, fileName, productCode, installationCode, instanceName, technologyCode);
    }

    public LogThreadGroupExtension(String name, String fileName, String productCode, String installationCode, String instanceName, String technologyCode) {
        super(name);
        this.logContext = LogContext.bindLogContext(this, fileName, productCode, installationCode, instanceName, technologyCode);
    }

    public String getProductCode() {
        return logContext.getProductCode();
    }

    public String getInstallationCode() {
        return logContext.getInstallationCode();
    }

    public String getInstanceName() {
        return logContext.getInstanceName();
    }

    public String getTechnologyCode() {
        return logContext.getTechnologyCode();
    }

    @Override
    public String getHandlerFileName() {
        return logContext.getHandlerFileName();
    }

}
