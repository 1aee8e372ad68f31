/*
 * Emails one generated report for one context/report pair to the recipient list stored in the
 * database. The constructor reads SMTP settings from registry elements, takes the report name,
 * subject and body text from the report-language dictionary, and collects recipient addresses. It
 * then prepares a mail Session and sets sendFlag only once every step has succeeded. Either
 * reportSend overload wraps the report (bytes or a file path) as an attachment and passes it to
 * MessageSend. MessageSend builds a text-plus-attachment message, sends it over SMTP and logs each
 * failure found along the exception chain. The constructor must therefore run before any send.
 */
package com.sydalia.fs.fp;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.RegistryElement;
import com.sydalia.fs.util.ReportLangUtil;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.encryption.I3Encrypt;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ReportSender {

    /**
     * Each registry element is read once, by getString in the constructor; the flag-like ones
     * (sendMail, useAuth, debug) count as set only when their value equals "true" ignoring case,
     * so null or any other text means off.
     */
    private static final RegistryElement sendMailElement       = new RegistryElement("/registry/products/foresight/focalpoint/mail/sendMail"     );
    private static final RegistryElement mailServerElement     = new RegistryElement("/registry/products/foresight/focalpoint/mail/mailServer"   );
    private static final RegistryElement mailPortElement         = new RegistryElement("/registry/products/foresight/focalpoint/mail/port"          );
    private static final RegistryElement useAuthElement         = new RegistryElement("/registry/products/foresight/focalpoint/mail/useAuth"          );
    private static final RegistryElement mailUserElement         = new RegistryElement("/registry/products/foresight/focalpoint/mail/user"          );
    private static final RegistryElement mailPasswordElement     = new RegistryElement("/registry/products/foresight/focalpoint/mail/password"              );
    private static final RegistryElement senderElement         = new RegistryElement("/registry/products/foresight/focalpoint/mail/sender"        );
    private static final RegistryElement recipientTypeElement = new RegistryElement("/registry/products/foresight/focalpoint/mail/recipientType"        );
    private static final RegistryElement debugElement         = new RegistryElement("/registry/products/foresight/focalpoint/mail/debug"        );

    /**
     * Takes twelve placeholders in six ctxId/repId pairs. The first branch collects address ids
     * through address groups and the second takes ids listed directly; UNION merges the two. In
     * each branch, a list row counts if it points at a report group for this context and report
     * with a null FSML_CTX_ID, or if it names the context and report directly and a properties row
     * has FSMP_SEND_FLAG 'T'.
     */
    public static final String  GET_MAIL_ADDRESS =
        "SELECT FSMA_EMAIL FROM PS_FSMA_MAIL_ADDRESS " +
            "WHERE (FSMA_ID IN " +
                    "( " +
                        "SELECT DISTINCT FSMG_FSMA_ID FROM PS_FSML_MAIL_LIST, PS_FSMG_MAIL_ADDRESS_GROUP " +
                        " WHERE FSML_FSMG_ID = FSMG_ID AND " +
                                "((FSML_FSMR_ID IN ( SELECT FSMR_ID FROM PS_FSMR_MAIL_REPORT_GROUPS " +
                                                       "WHERE FSMR_CTX_ID = ? AND FSMR_FSRP_ID = ?) " +
                                                       "AND FSML_CTX_ID IS NULL)" +
                                " OR " +
                                " (FSML_FSMR_ID IS NULL AND FSML_CTX_ID = ? AND FSML_FSRP_ID = ? AND " +
                                "EXISTS (SELECT 1 FROM PS_FSMP_MAIL_REPORT_PROPERTIES " +
                                         "WHERE FSMP_CTX_ID = ? AND FSMP_FSRP_ID = ? AND FSMP_SEND_FLAG = 'T')" +
                                ")" +
                                ") " +
                      " UNION " +
                      "SELECT DISTINCT FSML_FSMA_ID FROM PS_FSML_MAIL_LIST " +
                      "WHERE FSML_FSMA_ID IS NOT NULL AND " +
                            "((FSML_FSMR_ID IN ( SELECT FSMR_ID FROM PS_FSMR_MAIL_REPORT_GROUPS " +
                                                   "WHERE FSMR_CTX_ID = ? AND FSMR_FSRP_ID = ?) " +
                                                   "AND FSML_CTX_ID IS NULL)" +
                            " OR " +
                            " (FSML_FSMR_ID IS NULL AND FSML_CTX_ID = ? AND FSML_FSRP_ID = ? AND " +
                            "EXISTS (SELECT 1 FROM PS_FSMP_MAIL_REPORT_PROPERTIES " +
                                     "WHERE FSMP_CTX_ID = ? AND FSMP_FSRP_ID = ? AND FSMP_SEND_FLAG = 'T')" +
                            ")" +
                      ")" +
                  ")" +
              ")";
    /**
     * The report id is appended as text, so repId 100055 gives "... WHERE FSRP_ID = 100055".
     */
    public static final String  GET_REPORT_NAME = "SELECT FSRP_NAME FROM PS_FSRP_REPORTS WHERE FSRP_ID = ";

    /**
     * Translates the subject, the body text and the attachment name into the report language
     * chosen in the constructor.
     */
    protected MultiLevelDictionary  repDict = null;
    protected String                repLanguage = null;

    protected String reportsDir = null;
    /**
     * Filled row by row from GET_MAIL_ADDRESS, then copied into toRecipients, the array the
     * message actually uses.
     */
    protected ArrayList<InternetAddress> toRecipientsAL = new ArrayList<InternetAddress>();

    /**
     * Obtained and connected anew in each MessageSend call.
     */
    Transport tr;
    Session session;
    String mailhost;
    String mailport;
    String user;
    String password;
    String reportName;
    /**
     * Kept so MessageSend can name the report as ctx_rep in its log messages.
     */
    int m_ctxId;
    int m_repId;
    String subject;
    String text;
    String fromDName;
    String fromMail;

    /**
     * "cc" or "bcc" (any case) picks that header in MessageSend; null or any other value sends as
     * TO.
     */
    String recipientType;
    InternetAddress[] toRecipients;
    /**
     * Stays false on every early return or exception in the constructor, which makes both
     * reportSend methods do nothing.
     */
    boolean sendFlag = false;
    boolean debug = false;

    public static void main(String[] argv) throws SQLException,
            ConnectionPoolException, Exception {
        // Sample run for context 26 and report 100055 that sends an existing .xls file by path.
        new ReportSender(26, 100055, ".xls").reportSend("distribution/foresight/xls/26_100055.xls");
    }


    /**
     * Any missing setting or an empty recipient list ends the constructor early and quietly,
     * leaving sendFlag false. Database, decryption, encoding and address-parsing errors are thrown
     * to the caller. repFileExt is appended to the translated report name to form the attachment
     * file name.
     */
    public ReportSender(int ctxId, int repId, String repFileExt) throws Exception {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Statement stmt = null;

        String debugEl = debugElement.getString();
        if (debugEl != null && debugEl.equalsIgnoreCase("true")) {
            debug = true;
        }

        m_repId = repId;
        m_ctxId = ctxId;
        String sendmail = sendMailElement.getString();

        if (debug)
            System.out.println("sendmail: " + sendmail);
        // Mail sending is off unless sendMail is "true", so nothing else is read and no connection
        // is opened.
        if (sendmail == null || !sendmail.equalsIgnoreCase("true"))
            return;

        mailhost = mailServerElement.getString();
        if (debug)
            System.out.println("mailhost: " + mailhost);
        // With no server there is nothing to connect to, so the failure is logged as severe and
        // the instance stays unable to send.
        if (mailhost == null) {
            ForesightLogger.log
                ( ForesightLogger.SEVERE
                , "2510225"
                , "No mail server defined. Report: " + ctxId + "_" + repId
                , new Object[] { ctxId + "_" + repId }
                );
            return;
        }

        mailport = mailPortElement.getString();
        if (debug)
            System.out.println("mailport: " + mailport);
        // Falls back to the standard SMTP port when none is configured.
        if (mailport ==  null) {
            mailport = "25";
        }

        String useAuth = useAuthElement.getString();
        if (debug)
            System.out.println("useAuth: " + useAuth);
        // Without authentication, user and password stay null and are passed as null to
        // Transport.connect later.
        if (useAuth != null && useAuth.equalsIgnoreCase("true")) {
            user = mailUserElement.getString();
            password = mailPasswordElement.getString();
            if (debug) {
                System.out.println("user: " + user);
                System.out.println("password: ****");
            }
            if (user == null || password == null) {
                ForesightLogger.log
                    ( ForesightLogger.SEVERE
                    , "2510226"
                    , "No user/password defined. Report: "
                      + ctxId + "_" + repId
                    , new Object[] { ctxId + "_" + repId }
                    );
                return;
            }
            I3Encrypt encrypt = new I3Encrypt();
            // The registry holds the password in encrypted form; only the decrypted text is kept
            // in the field.
            password = encrypt.decrypt(password);
        }

        fromDName = senderElement.getString();
        if (debug)
            System.out.println("from Display Name: " + fromDName);
        // The display name is MIME-encoded so that non-ASCII characters survive in headers; this
        // encoded text is also used later as the sender address.
        fromMail = fromDName == null ? null : javax.mail.internet.MimeUtility.encodeText(fromDName);
        if (debug)
            System.out.println("from mail encoded: " + fromMail);
        recipientType = recipientTypeElement.getString();

        repDict = new MultiLevelDictionary();
        repLanguage = ReportLangUtil.getReportLanguage();
        repDict.setDict(
            repLanguage, DictionaryManager.getTheDictionary());
        // The body text of every mail comes from the ${MsgContent} dictionary entry.
        text = repDict.get("${MsgContent}", null, null);

        if (debug)
            System.out.println("text: " + text);
        try {
            con = PWUtil.getPWConnection();
            stmt = con.createStatement();
            rset = stmt.executeQuery(GET_REPORT_NAME + repId);
            // If several rows match, the last row's name wins.
            while (rset.next()) {
                reportName = rset.getString(1);
            }
            // An unknown report id gets the generic ${MsgSubject} subject; the placeholder name is
            // still passed through the dictionary below.
            if (reportName == null) {
                reportName = "No Report Name";
                subject = repDict.get("${MsgSubject}", null, null);
            }
            else
                subject = repDict.get(reportName, null, null);
            // If the dictionary maps the name to "Sales" and repFileExt is ".xls", the attachment
            // becomes "Sales.xls".
            reportName = repDict.get(reportName, null, null) + repFileExt;
            if (debug) {
                System.out.println("subject: " + subject);
                System.out.println("reportName: " + reportName);
            }

            // Setting the fields to null after closing keeps the finally block from closing the
            // statement a second time.
            rset.close();
            rset = null;
            stmt.close();
            stmt = null;

            // call GET_MAIL_ADDRESS
            pstmt =
                con.prepareStatement(GET_MAIL_ADDRESS);
            // Odd positions take ctxId and even positions take repId, matching the six pairs in
            // GET_MAIL_ADDRESS.
            pstmt.setInt(1, ctxId);
            pstmt.setInt(2, repId);
            pstmt.setInt(3, ctxId);
            pstmt.setInt(4, repId);
            pstmt.setInt(5, ctxId);
            pstmt.setInt(6, repId);
            pstmt.setInt(7, ctxId);
            pstmt.setInt(8, repId);
            pstmt.setInt(9, ctxId);
            pstmt.setInt(10, repId);
            pstmt.setInt(11, ctxId);
            pstmt.setInt(12, repId);
            rset = pstmt.executeQuery();
            if (debug) {
                System.out.println("rset: " + rset);
            }
            if (debug) {
                System.out.println("rset: " + rset);
            }

            // loop over ResultSet
            while (rset.next()) {
                // Spaces in stored addresses are turned into underscores before parsing; a value
                // that still fails to parse throws out of the constructor.
                toRecipientsAL.add(new InternetAddress(rset.getString(1).replaceAll(" ", "_")));
            }

            rset.close();
            pstmt.close();
            // The connection is freed here and con is reset to null, so finally does not free it again.
            PWUtil.freePWConnection(con);
            con = null;

            // toRecipients keeps the query order, with one entry per returned row.
            toRecipients = new InternetAddress[toRecipientsAL.size()];
            for (int i = 0; i < toRecipients.length; i++)
                toRecipients[i] = toRecipientsAL.get(i);

            // At least one recipient's address should be available
            if (toRecipients.length == 0) {
                // An empty list is logged only at DEBUG level and is not treated as an error;
                // sendFlag stays false.
                if (debug)
                    System.out.println
                        ( "No recipient addresses defined for Report: "
                        + ctxId + "_" + repId
                        );
                ForesightLogger.log
                    ( ForesightLogger.DEBUG
                    , "2510227"
                    , "No recipient addresses defined for Report: "
                      + ctxId + "_" + repId
                    , new Object[] { ctxId + "_" + repId }
                    );
                return;
            }

            // SMTP properties
            Properties props = System.getProperties();
            props.put("mail.smtp.host", mailhost);
            props.put("mail.smtp.port", mailport);
            if (useAuth != null && useAuth.equalsIgnoreCase("true"))
                props.put("mail.smtp.auth", "true");
            else
                props.put("mail.smtp.auth", "false");
            // Lets JavaMail deliver to the valid addresses even when some are rejected; the
            // rejected ones are reported through SendFailedException in MessageSend.
            props.put("mail.smtp.sendpartial", "true");

            // No authenticator is given; credentials are supplied directly to Transport.connect in
            // MessageSend.
            session = Session.getInstance(props,null);
            if (debug)
                session.setDebug(true);
            sendFlag = true;
        }
        finally {
            // Runs only on exception paths, or when pstmt is still set, and returns the pooled
            // connection that the normal path has not already freed.
            if (stmt != null)
                stmt.close();
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                PWUtil.freePWConnection(con);
        }

    }

   /**
    * Does nothing when the constructor did not complete; any failure is printed and not rethrown,
    * so callers cannot detect a failed send.
    */
   public void reportSend(byte[] reportContent) {

       if (!sendFlag)
           return;
       MimeBodyPart mbp = new MimeBodyPart();
       try {
           // ArrayDataSource always declares application/pdf, whatever the bytes contain.
           mbp.setDataHandler(new DataHandler(new ArrayDataSource(reportContent)));
           MessageSend(mbp);
       }
       catch(Exception ex) {
           ex.printStackTrace();
       }
    }

    /**
     * FileDataSource reads the file when the message is written and derives its content type from
     * the file name; a missing file surfaces then.
     */
    public void reportSend(String reportPath) {

        if (!sendFlag)
            return;
        MimeBodyPart mbp = new MimeBodyPart();
        try {
            mbp.setDataHandler(new DataHandler(new javax.activation.FileDataSource(reportPath)));
            MessageSend(mbp);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds, encodes and sends one message through a fresh SMTP connection. MessagingException is
     * logged here; other exceptions, such as a non-numeric port, go up to reportSend.
     */
    private void MessageSend(MimeBodyPart mbp) throws Exception {
        MimeMessage msg = new MimeMessage(session);
        MimeMultipart multipart = new MimeMultipart();

        // A configured sender uses its encoded name, with spaces turned into underscores, as the
        // address and the raw name as the display name; otherwise setFrom() takes the session's
        // default local address.
        if (fromMail != null && !fromMail.isEmpty()) {
            fromMail = fromMail.replaceAll(" ", "_");
            msg.setFrom(new InternetAddress(fromMail, fromDName));
        }
        else
            msg.setFrom();

        // All recipients go into a single header; for example, "BCC" puts every address in Bcc and
        // none in To.
        if (recipientType == null)
            msg.setRecipients
                ( javax.mail.Message.RecipientType.TO
                , toRecipients
                );
        else if (recipientType.equalsIgnoreCase("cc"))
            msg.setRecipients
                ( javax.mail.Message.RecipientType.CC
                , toRecipients
                );
        else if (recipientType.equalsIgnoreCase("bcc"))
            msg.setRecipients
                ( javax.mail.Message.RecipientType.BCC
                , toRecipients
                );
        else // "to" and default
            msg.setRecipients
                ( javax.mail.Message.RecipientType.TO
                , toRecipients
                );

        // The multipart is attached before it is filled; because the message holds the multipart
        // object itself, the parts added below are included when it is sent.
        msg.setContent(multipart);

        // create and fill the first message part
        MimeBodyPart mbpText = new MimeBodyPart();
        // The text part goes first and the report second, so mail clients show the message text as
        // the body and the report as the attachment.
        mbpText.setText(text);
        multipart.addBodyPart(mbpText);
        multipart.addBodyPart(mbp);

        String mailer =  "ReportSender";
        msg.setHeader("X-Mailer", mailer);
        msg.setSentDate(new Date());

        // Encoding allows non-ASCII subjects and file names in headers; the encoded values are
        // stored back into the fields.
        subject = javax.mail.internet.MimeUtility.encodeText(subject);
        reportName = javax.mail.internet.MimeUtility.encodeText(reportName);
        if (debug) {
            System.out.println("subject encoded: " + subject);
            System.out.println("reportName encoded: " + reportName);
        }
        msg.setSubject(subject);
        mbp.setFileName(reportName);

        try {
            tr = session.getTransport("smtp");
            // Connects with the host, the numeric port and the credentials from the constructor;
            // null user and password mean no login.
            tr.connect
                ( mailhost
                , Integer.parseInt(mailport)
                , user
                , password
                );

            // Transport.sendMessage, unlike the static Transport.send, does not update headers
            // itself, so this call must come before it.
            msg.saveChanges();// implicit with send()
            if(debug)
                System.out.println("sendMessage");
            // getAllRecipients returns the To, Cc and Bcc addresses together, so the recipient
            // type chosen above makes no difference to delivery.
            tr.sendMessage
                ( msg
                , msg.getAllRecipients()
                );
            tr.close();
        }
        catch(MessagingException mex){
            // wait a little
            try {
                // The pause lasts 5 milliseconds, and an interrupt during it is ignored.
                Thread.sleep(5);
            }
            catch(InterruptedException ie) {
            }

            // Walks the chain of nested exceptions. For example, a SendFailedException whose next
            // exception is a ConnectException logs the address lists first, then the connect
            // message, and stops once getNextException returns null or a non-MessagingException
            // has been handled.
            Exception ex = mex;
            do {
                if(ex instanceof SendFailedException) {
                    SendFailedException sfex = (SendFailedException)ex;
                    String localizedMessage = sfex.getMessage();
                    Address[] invalid = sfex.getInvalidAddresses();
                    if(invalid != null) {
                        for(int i=0; i < invalid.length; i++) {
                            ForesightLogger.log
                                ( ForesightLogger.DEBUG
                                , "2510228"
                                , "Invalid Address: " + invalid[i]
                                , new Object[] { invalid[i] }
                                );
                        }
                    }
                    Address[] validUnsent = sfex.getValidUnsentAddresses();
                    if(validUnsent != null) {
                        for(int i=0; i < validUnsent.length; i++) {
                            ForesightLogger.log
                                ( ForesightLogger.DEBUG
                                , "2510229"
                                , "ValidUnsent Address: " + validUnsent[i]
                                , new Object[] { validUnsent[i] }
                                );
                        }
                    }
                    Address[] validSent = sfex.getValidSentAddresses();
                    if(validSent != null) {
                        for(int i=0; i < validSent.length; i++) {
                            ForesightLogger.log
                                ( ForesightLogger.DEBUG
                                , "2510230"
                                , "ValidSent Address: " + validSent[i]
                                , new Object[] { validSent[i] }
                                );
                        }
                    }
                    // Logged after the per-address DEBUG entries, so the severe entry carries the
                    // overall reason together with the report id.
                    ForesightLogger.log
                        ( ForesightLogger.SEVERE
                        , "-1"
                        , localizedMessage + "\n Report: "
                          + m_ctxId + "_" + m_repId
                        , new Object[] { m_ctxId + "_" + m_repId }
                        );
                }
                // Points the reader to the registry user and password entries.
                if(ex instanceof AuthenticationFailedException) {
                    ForesightLogger.log
                        ( ForesightLogger.SEVERE
                        , "2510231"
                        , "Authentication Failed Exception."
                          + " Check user and password in the registry file.\n"
                          + " Report: " + m_ctxId + "_" + m_repId
                        , new Object[] { m_ctxId + "_" + m_repId }
                        );
                }
                // Points the reader to the registry server and port entries.
                if(ex instanceof ConnectException) {
                    ForesightLogger.log
                        ( ForesightLogger.SEVERE
                        , "2510232"
                        , "Connect Exception."
                          + " Check mail server and port in the registry file.\n"
                          + " Report: " + m_ctxId + "_" + m_repId
                        , new Object[] { m_ctxId + "_" + m_repId }
                        );
                }
                // Logged only at DEBUG level, unlike the connection and authentication failures.
                if(ex instanceof FileNotFoundException) {
                    ForesightLogger.log
                        ( ForesightLogger.DEBUG
                        , "2510233"
                        , "File Not Found Exception."
                          + " Check report files directory.\n"
                          + " Report: " + m_ctxId + "_" + m_repId
                        , new Object[] { m_ctxId + "_" + m_repId }
                        );
                }
                // Only a MessagingException can hold a next exception; any other type ends the
                // loop after being logged.
                if(ex instanceof MessagingException)
                    ex = ((MessagingException)ex).getNextException();
                else
                    ex = null;
            } while(ex != null);
        }
        finally {
            // Closes the transport after both success and failure.
            tr.close();
        }
    }

    /*
    * Inner class to act as a JAF datasource as it sends this mail
    */
    static class ArrayDataSource implements javax.activation.DataSource {

          /**
           * Holds the caller's array as passed; each getInputStream call returns a new stream over
           * it from the start.
           */
          byte[] myByteArray;
          public InputStream  getInputStream() throws IOException {
            return new java.io.ByteArrayInputStream(myByteArray);
          }
          public OutputStream getOutputStream() throws IOException{
             // Writing is not supported; null is returned.
             return null;
          }
          public String getContentType() {
              // The type is fixed, so byte content sent by reportSend is always labelled as PDF.
              return "application/pdf";
          }
          public String getName()  {
               // The file name shown for the attachment comes from reportName in MessageSend, not
               // from this value.
               return "unused.pdf";
           }

          public ArrayDataSource(byte[] byteAr) {
              myByteArray = byteAr;
          }
     }
}
