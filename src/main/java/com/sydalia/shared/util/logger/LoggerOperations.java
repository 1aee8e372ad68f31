/*
 * Builds log output pieces: loggerNameTranslate expands the placeholders of a configured log file
 * path into a concrete path, and the other static methods create file or console handlers or
 * choose a formatter. Path expansion reads the current LogContext, the communication root folder
 * and LogService's server sub folder flag, so the same input can give different paths as that
 * shared state changes. The handler factories substitute a default file name and the ALL level
 * when given null.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.ConsoleHandler;
import com.javelin.util.logging.FileHandler;
import com.javelin.util.logging.Formatter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.SimpleFormatter;
import com.javelin.util.logging.XMLFormatter;
import com.sydalia.infra.logger.core.FileHandlerExt;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.IOException;

class LoggerOperations {
    /**
     * Relative fallback path used by createFileHandler when no file name is given.
     */
    public static final String LOG_FILE = "logs/precise.start.log";

    /**
     * Expands the placeholders of a logger file path: %g is removed (otherwise the logger name is taken
     * from the current log context), %l - logger name or alias, %r - root folder, %i - instance name,
     * %p - product code, %a - installation code, %t - technology code, %n - product name,
     * %s - server name, %q - per-instance sub folders.
     *
     * @param loggerName
     * @param filePath
     * @return the translated file path
     */
    public static String loggerNameTranslate(String loggerName, String filePath, String serverName, String productCode, String productName,
                                             String installationCode, String instanceName, String technologyCode, boolean useSubFoldersPerInstance,
                                             String loggerAlias) {
        StringBuilder nameBuf;
        // Each placeholder step replaces only the first occurrence it finds, and filePath must be
        // non-null. Without %g, a present log context overrides the given logger name with its
        // handler file name. With %g, the token is simply removed.
        if (filePath.indexOf("%g") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%g")));
            nameBuf.append(filePath.substring(filePath.indexOf("%g") + 2));
            filePath = nameBuf.toString();
        } else {
            LogContext thrGrp = LogContext.getLogContext();

            if (thrGrp != null) {
                loggerName = thrGrp.getHandlerFileName();
            }
        }
        // A non-null alias takes precedence over the logger name. Because the steps run in this
        // order, text inserted here is still searched by every later step.
        if (filePath.indexOf("%l") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%l")));
            if (loggerAlias == null) {
                nameBuf.append(loggerName);
            } else {
                nameBuf.append(loggerAlias);
            }

            nameBuf.append(filePath.substring(filePath.indexOf("%l") + 2));
            filePath = nameBuf.toString();

        }

        if (filePath.indexOf("%r") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%r")));

            String rootFolder = CommunicationRootFolder.getRootFolder();

            // One trailing separator is dropped so that a pattern such as "%r/logs/%l.log" does
            // not get a doubled separator. For example, root "/opt/app/" and logger "main" with no
            // log context give "/opt/app/logs/main.log".
            if (rootFolder.endsWith("/") || rootFolder.endsWith("\\")) {
                rootFolder = rootFolder.substring(0, rootFolder.length() - 1);
            }
            nameBuf.append(rootFolder);

            nameBuf.append(filePath.substring(filePath.indexOf("%r") + 2));
            filePath = nameBuf.toString();
        }
        // For this step and those below, a null value removes the placeholder without inserting
        // anything.
        if (filePath.indexOf("%i") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%i")));
            if (instanceName != null) {
                nameBuf.append(instanceName);
            }
            nameBuf.append(filePath.substring(filePath.indexOf("%i") + 2));
            filePath = nameBuf.toString();
        }

        // The product, installation and technology codes are lowercased before insertion, whereas
        // the instance name, product name and server name keep their case.
        if (filePath.indexOf("%p") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%p")));
            if (productCode != null) {
                nameBuf.append(EnhancedString.lower(productCode));
            }
            nameBuf.append(filePath.substring(filePath.indexOf("%p") + 2));
            filePath = nameBuf.toString();
        }
        if (filePath.indexOf("%a") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%a")));
            if (installationCode != null) {
                nameBuf.append(EnhancedString.lower(installationCode));
            }
            nameBuf.append(filePath.substring(filePath.indexOf("%a") + 2));
            filePath = nameBuf.toString();
        }
        if (filePath.indexOf("%t") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%t")));
            if (technologyCode != null) {
                nameBuf.append(EnhancedString.lower(technologyCode));
            }
            nameBuf.append(filePath.substring(filePath.indexOf("%t") + 2));
            filePath = nameBuf.toString();
        }
        if (filePath.indexOf("%n") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%n")));
            if (productName != null) {
                nameBuf.append(productName);
            }
            nameBuf.append(filePath.substring(filePath.indexOf("%n") + 2));
            filePath = nameBuf.toString();
        }

        if (filePath.indexOf("%s") >= 0) {
            nameBuf = new StringBuilder(filePath.substring(0, filePath.indexOf("%s")));
            if (serverName != null) {
                nameBuf.append(serverName);
            }

            nameBuf.append(filePath.substring(filePath.indexOf("%s") + 2));
            filePath = nameBuf.toString();
        }

        // When sub folders are off, %q just disappears. Otherwise, the folders product, then
        // server (only if LogService enables it), then instance are inserted, each followed by
        // '/'. For example, "logs/%q/x.log" with product "prod", instance "i1" and no server
        // folder gives "logs/prod/i1/x.log".
        if (filePath.indexOf("%q") >= 0) {
            StringBuilder nameBuilder = new StringBuilder(filePath.substring(0, filePath.indexOf("%q")));

            if (useSubFoldersPerInstance) {
                if (productName != null) {
                    nameBuilder.append(productName);
                    nameBuilder.append('/');
                }
                if (LogService.getUseServerSubFolder()) {
                    if (serverName != null) {
                        nameBuilder.append(serverName);
                        nameBuilder.append('/');
                    }
                }

                if (instanceName != null) {
                    nameBuilder.append(instanceName);
                    nameBuilder.append('/');
                }

            }
            String name = filePath.substring(filePath.indexOf("%q") + 2);
            // The remainder's leading separator is dropped because the prefix already ends in '/'
            // (or is exactly what precedes %q). This is why "logs/%q/x.log" with sub folders off
            // becomes "logs/x.log".
            if (name.startsWith("/") || name.startsWith("\\")) {
                name = name.substring(1);
            }
            nameBuilder.append(name);
            filePath = nameBuilder.toString();
        }
        return filePath;
    }

    /**
     * this method creates a file handler
     *
     * @param fileName
     * @param level
     * @param limit
     * @param count
     * @return
     */
    public static Handler createFileHandler(String fileName, com.javelin.util.logging.Level level, int limit, int count) throws IOException {
        if (fileName == null) {
            fileName = LOG_FILE;
        }

        // A null level lets the handler accept records of every level.
        if (level == null) {
            level = Level.ALL;
        }

        // The limit and count are passed unchanged to FileHandlerExt. Creating the handler can
        // throw IOException, which this method propagates to the caller.
        FileHandler fh = new FileHandlerExt(fileName, limit, count);
        fh.setLevel(level);

        return fh;
    }

    /**
     * A new formatter is created on each call: true gives a SimpleFormatter and false gives an
     * XMLFormatter.
     */
    public static Formatter getFormatter(boolean simpleFormater) {
        if (simpleFormater) {
            return new SimpleFormatter();
        }
        // Else return XMLFormatter
        return new XMLFormatter();
    }

    public static Handler createFileHandler(String fileName, com.javelin.util.logging.Level level) throws IOException {
        // Zero is passed for both limit and count. The null defaults for the file name and the
        // level still apply through the four-argument overload.
        return createFileHandler(fileName, level, 0, 0);
    }

    /**
     * A console counterpart to createFileHandler, also defaulting a null level to ALL.
     */
    public static Handler createConsolHandler(com.javelin.util.logging.Level level) {
        if (level == null) {
            level = Level.ALL;
        }
        ConsoleHandler ch = new ConsoleHandler();
        ch.setLevel(level);
        return ch;
    }
}
