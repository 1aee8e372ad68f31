package com.sydalia.insight.configurator;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.configurator.filter.JConfigFilter;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is used by the configurator to represent host object.
 */
public class JConfigHost 
{
    private String  hostName;
    private int     hostId;
    private String  insightCfgFileName;
    /**
     * Set by createInsightCfg and used by every private writer below; those methods are only valid
     * while this writer is open.
     */
    private FileWriter cfgFile;
    private String  instancesCfgFileName;
    /**
     * Set by createInstancesCfg; writeProcessAvailabilityToInstanceCfg depends on it still being
     * open.
     */
    private FileWriter instancesFile;

    /**
     * Ctor for JConfigHost.
     * @param hostName the host name
     * @param hostId the host id
     */
    public JConfigHost( String hostName, int hostId )
    {
        this.hostName = hostName;
        this.hostId = hostId;
    }

    /**
    * A get method for hostName.
    * @return the host name
    */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * get method for hostId
     * @return the host id
     */
    public int getHostId()
    {
        return hostId;
    }

    /**
     * A string representation of the host object
     * @return hostName + hostId
     */
    public final String toString()
    {
        return getHostName() + "\t" + getHostId();
    }

    /**
     * Returns the list of the Host ips
     * @param configXml the xml tree parsed as Document
     * @return the list of the Host ips
     * @throws InsightException
     */
    public  List getHostIPList( JConfigXml configXml ) throws InsightException
    {
        List ipList = new ArrayList();

        String       hostPath;
        String       xmlPath;
        hostPath = "get/registry/products/insight/hosts/" + CfgTags.appendXmlPrefix( getHostName() ) + "/";
        xmlPath = hostPath + "ips";

        Element ipsElement = null;

        try {
             ipsElement = configXml.getElement( xmlPath );
             Iterator itr = ipsElement.getChildren().iterator();

             while ( itr.hasNext() ) {
                  Element ip = (Element) itr.next();
                  // An entry with no "ip" child throws NullPointerException, which the catch below
                  // does not handle.
                  String ipStr = ip.getChild( "ip" ).getValue();

                  if ( ipStr.startsWith( "__" ) ) {
                      ipStr = ipStr.substring( "__".length() );
                  }

                  // Entries starting with "Empty" or "ip" are left out after stripping, since they
                  // do not hold addresses.
                  if ( !ipStr.startsWith( "Empty" ) && !ipStr.startsWith( "ip" ) ) {
                      ipList.add( ipStr );
                  }
                  
             }
        } catch ( InsightXMLException e1 ) {
             PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "failed to read ips from registry" );
        }

        // When no usable IP is found, or the registry read fails, the local bind address is used
        // instead. If that fails too, the list is returned empty.
        if ( ipList.isEmpty() ) {
             try {
                  ipList.add( SiteConfigParms.getLocalBindAddress() );
             } catch ( PssInternalException e ) {
                  PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "failed to get local bind address" );
             }
        }

        return ipList;
    }

    /**
     * Runs a predefined query to get oa_rac instances and adds the settings of the
     * oa_rac instances, if there are any, to the insight.cfg file.
     * @param instance the OA instance to which the settings belong
     * @param addEndingComment indicates whether to add '#' to the end of the section created
     *                         by the method. This is done to separate sections
     * @throws InsightException
     */
    private void addOaRACInstanceSettingsToCfgFile( JConfigInstance instance, boolean addEndingComment )
                                                                                throws InsightException 
    {
        String instIdStr = new Integer( instance.getInstanceId() ).toString();
        List sidList = new ArrayList();

        // Run the predefined query.
        Properties oaInstIdParam = new Properties();
        oaInstIdParam.setProperty( "oa_instance_id", instIdStr );
        
        // run IS predefined query - parameters: query name, fileName, group,
        // params(props), resetCache
        PsiLog.logDebug( PsiConstants.PSI_XML_DBG, 
                "JConfigurator - Getting OA RAC Instances (" + "get-isoa-RAC-instances" + 
                "(" + instIdStr + ")" + " predefined query)" );
        Document inResponse = QueryUtil.execPredefinedQuery( "get-isoa-RAC-instances",
                "ps_is_predefined_queries.xml", "IS", oaInstIdParam, true );
        int rc = QueryUtil.getQueryErrorCode( inResponse );

        // extract ids from the recordsetNode.
        if ( rc == 0 ) {
            try {
                Element rootElem = inResponse.getRootElement();
                Element rowset = rootElem.getChild( "rowset" );
                List rows = rowset.getChildren( "row" );
                Iterator rowsIterator = rows.iterator();
                Element row = null;
                while ( rowsIterator.hasNext() ) {
                    row = (Element)rowsIterator.next();
                    sidList.add( row.getChildText( "OR_INSTANCE" ) );
                }
            } catch( NullPointerException e1 ) {
                // A reply without a rowset element shows up as NullPointerException and is
                // rethrown as an XML error that carries the instance id.
                throw new InsightXMLException( StringUtils.replaceParam( "3010028", instIdStr ) , e1 );
            }

            // write the values found to the configuration file.
            try {
                // The RAC instances are written only when more than one was found.
                if ( sidList.size() > 1 ) {
                    cfgFile.write( "oa_rac_instances" + '=' );
                    ListIterator sidIterator = sidList.listIterator();
                    while ( sidIterator.hasNext() ) {
                        String currSid = (String)sidIterator.next();
                        cfgFile.write( currSid + ( sidIterator.hasNext() ? ',' : '\n' ) );
                    }
                }
                if ( addEndingComment ) {
                    cfgFile.write( "#\n" );
                }
            } catch ( IOException eIO ) {
                throw new InsightException( StringUtils.replaceParam( "3010015",
                        insightCfgFileName ), eIO );
            }
        } else { // an error occured while executing the query.
            // A non-zero query code fails the whole host configuration, not just this section.
            throw new InsightException( StringUtils.replaceParam(
                    "3010360", instance.getInstanceName(), instIdStr ) );
        }
    }

    /**
     * Adds activator indication - KM_correlation_type .
     * @param correlationType
     * @param addEndingComment indicates whether to add '#' to the end of the section
     *                         created by the method. This is done to separate sections.
     * @throws InsightException
     */
    private void addTacIndicationToCfgFile( String correlationType,
                                            boolean addEndingComment ) throws InsightException 
    {
        try {
            // Only TAC and SMT are written. Any other or null type writes nothing, but the ending
            // "#" is still added if asked for.
            if ( ( correlationType != null ) &&
                 ( ( correlationType.compareTo( "TAC" ) == 0  ) ||
                   ( correlationType.compareTo( "SMT" ) == 0 ) ) ) {
                 cfgFile.write( "KM_correlation_type" + '=' + correlationType + '\n' );
            }
            if ( addEndingComment ) {
                 cfgFile.write( "#\n" );
            }
        } catch ( IOException e ) {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), e );
        }
    }

    /**
     * Adds tac settings to instance
     * @param configXml a parsed xml
     * @param instance the PS instance to which the settings belong
     * @param tacPath the xml path of the tac settings
     * @param neededTacHashTypes used for storing the tac hash types into the method's parameter
     * @param addEndingComment indicates whether to add '#' to the end of the section
     *                         created by the method. This is done to separate sections.
     */
    private void addTacInstanceSettingsToCfgFile( JConfigXml configXml,
                                                  JConfigInstance instance,
                                                  String tacPath,
                                                  Hashtable neededTacHashTypes,
                                                  boolean addEndingComment ) throws InsightException 
    {
        try {
            if ( instance.isTacInstance() ) {
                //get the tac_kind first db, fm and so on and then add
                // tac settings to instance (in insight.cfg)
                cfgFile.write( "tac_kind" + "=" + instance.getTacApplication() + "\n" );
                // Builds a path such as tacPath + "environment/tac_<app lowercased>/<techCode>",
                // e.g. app "DB" gives ".../environment/tac_db/<techCode>".
                String instanceTacPath = tacPath + "environment" +
                                         "/" + EnhancedString.lower( "tac_" +
                                                       instance.getTacApplication() ) +
                                         "/" + instance.getTechCode();
                // pick up the additional fields fot the instance
                String activatedPath = instanceTacPath + "/" + "activated";
                String activatorPath = instanceTacPath + "/" + "activator";
                String additionalPath = instanceTacPath + "/" + "additional";
                // Both hash types must exist under the instance's environment path. A missing one
                // throws InsightXMLException, which is reported as error 3010355 after the earlier
                // lines have already been written.
                String hashType = configXml.getElement( activatedPath ).getTextTrim();
                cfgFile.write( "tac_activated_hash_type" + "=" + hashType + "\n" );
                neededTacHashTypes.put( hashType, new Integer( 1 ) );
                hashType = configXml.getElement( activatorPath ).getTextTrim();
                cfgFile.write( "tac_activator_hash_type" + "=" + hashType + "\n" );
                neededTacHashTypes.put( hashType, new Integer( 1 ) );
                cfgFile.write( "tac_additional_fields" + "=" );
                Element element = configXml.getElement( additionalPath );
                ListIterator childIterator = element.getChildren().listIterator();
                // The values are written comma-separated, with a newline after the last. With no
                // children, the line is left unterminated.
                while ( childIterator.hasNext() ) {
                    Element currElem = (Element)childIterator.next();
                    cfgFile.write( currElem.getTextTrim() +
                        ( childIterator.hasNext() ? ',' : '\n' ) );
                }
            }
            if ( addEndingComment ) {
                cfgFile.write( "#\n" );
            }
        } catch( InsightXMLException eXML ) {
            throw new InsightException( StringUtils.replaceParam( "3010355", 
                        instance.getInstanceName() ), eXML );
        } catch ( IOException eIO ) {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), eIO );
        }
    }

    /**
     * Adds a top (unnested) level from a provided path
     * (used by general and savvy real instance sections).
     * @param configXml a parsed xml tree
     * @param xmlPath the xml path to return the top level for
     * @param addEndingComment indicates whether to add '#' to the end of
     * the section created by the method. This is done to separate sections.
     * @throws InsightException
     */
    private void addTopLeveltoCfgFile( JConfigXml configXml, String xmlPath,
                                       boolean addEndingComment ) throws InsightException 
    {
        Element currElement = null;
        try {
            currElement = configXml.getElement( xmlPath );
        } catch ( InsightXMLException e1 ) {
            PsiLog.logDebug( PsiConstants.PSI_REG_DBG, e1.getMessage() );
            return;
        }

        // A path missing from the XML returns without writing the ending "#", even when one was
        // requested.
        List l = configXml.getAllChildrenWithText( currElement );

        try {
            if ( !l.isEmpty() ) {
                 String dbg = "JConfigurator - \n[" + xmlPath + "]" + " : " + l.toString();
                 PsiLog.logDebug( PsiConstants.PSI_REG_DBG, dbg );

                 Iterator li = l.iterator();
                 while ( li.hasNext() ) {
                      String curr = (String)li.next();
                      cfgFile.write( curr + "\n" );
                 }
            }
            
            if ( addEndingComment ) {
                 cfgFile.write( "#\n" );
            }
        } catch ( IOException e ) {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), e );
        }

        // This only clears the list returned by getAllChildrenWithText after writing; it has no
        // effect on the XML tree.
        l.clear();
    }
    
    /**
     * Adds a exclude servers from a provided path to insight.cfg.
     * @param configXml a parsed xml tree
     * @param xmlPath the xml path to return the top level for
     * @param addEndingComment indicates whether to add '#' to the end of
     * the section created by the method. This is done to separate sections.
     * @throws InsightException
     */
    private void addExcludeServers( JConfigXml configXml, String xmlPath,
                                       boolean addEndingComment ) throws InsightException 
    {
        Element currElement = null;
        Iterator itrInclExl = null;
        
        try {
            currElement = configXml.getElement( xmlPath );
        } catch ( InsightXMLException e1 ) {
            PsiLog.logDebug( PsiConstants.PSI_REG_DBG, e1.getMessage() );
            return;
        }

        List l = currElement.getChildren();
        // An empty list is logged and returns early, before the ending "#" is written.
        if ( l.isEmpty() ) {
            String dbg = "JConfigurator - \n[" + xmlPath + "]" + " : " + l.toString();
            PsiLog.logDebug( PsiConstants.PSI_REG_DBG, dbg );
            return;
        }

        // for excluseServer
        int index = 1;

        itrInclExl = l.iterator();
        while ( itrInclExl.hasNext() ) {
            Element inclEcl = (Element) itrInclExl.next();
            Element server = inclEcl.getChild( "server" );
            
            // Children without a server element are skipped and use up no number, so the keys stay
            // contiguous: excludeServer1, excludeServer2 and so on.
            if ( server != null ) {
                try {
                    cfgFile.write( "excludeServer" + Integer.toString( index ) + "=" +
                            server.getText() + "\n" );
                    index++;
                } catch ( IOException e ) {
                    throw new InsightException( StringUtils.replaceParam( "3010015",
                            insightCfgFileName ), e );
                }
            }
        }
        
        if ( addEndingComment ) {
            try {
                cfgFile.write( "#\n" );
            } catch ( IOException e ) {
                throw new InsightException( StringUtils.replaceParam( "3010015",
                        insightCfgFileName ), e );
            }
        }
    }
    
    /**
     * Adds a dynamic port from a provided path to insight.cfg.
     * @param configXml a parsed xml tree
     * @param xmlPath the xml path to return the top level for
     * @param addEndingComment indicates whether to add '#' to the end of
     * the section created by the method. This is done to separate sections.
     * @throws InsightException
     */
    private void addDynamicPort( JConfigXml configXml, String xmlPath,
                                       boolean addEndingComment ) throws InsightException 
    {
        Element currElement = null;
        Iterator itrInclExl = null;
        
        try {
            currElement = configXml.getElement( xmlPath );
        } catch ( InsightXMLException e1 ) {
            PsiLog.logDebug( PsiConstants.PSI_REG_DBG, e1.getMessage() );
            return;
        }

        List l = currElement.getChildren();
        if ( l.isEmpty() ) {
            String dbg = "JConfigurator - \n[" + xmlPath + "]" + " : " + l.toString();
            PsiLog.logDebug( PsiConstants.PSI_REG_DBG, dbg );
            return;
        }

        itrInclExl = l.iterator();
        while ( itrInclExl.hasNext() ) {
            // The counter restarts for every include or exclude group, so each gets its own
            // numbering from 1, e.g. includeProg1, includeProg2 and then excludeProg1.
            int index = 1;
            Element inclEcl = (Element) itrInclExl.next();
            Iterator childItr = inclEcl.getChildren().iterator();
            while ( childItr.hasNext() ) {
                Element included = (Element) childItr.next();
                Element program = included.getChild( "program" );
                // The parent's name decides the key prefix. Any name other than include or exclude
                // is only logged, yet index still advances.
                if ( inclEcl.getName().equalsIgnoreCase ( "include" )) {
                    try {
                        // A child with no "program" element throws NullPointerException here.
                        cfgFile.write( "includeProg" + Integer.toString( index ) + "=" + program.getText() + "\n" );
                    } catch ( IOException e ) {
                        throw new InsightException( StringUtils.replaceParam( "3010015",
                                insightCfgFileName ), e );
                    }
                }
                else if ( inclEcl.getName().equalsIgnoreCase ( "exclude" ) ) {
                    try {
                        cfgFile.write( "excludeProg" + Integer.toString( index ) + "=" + program.getText() + "\n" );
                    } catch ( IOException e ) {
                        throw new InsightException( StringUtils.replaceParam( "3010015",
                                insightCfgFileName ), e );
                    }
                }
                else {
                    String dbg = "JConfigurator - \nInvalid registry key name : "+ inclEcl.getName() ;
                    PsiLog.logDebug( PsiConstants.PSI_REG_DBG, dbg );
                }
                index++;
            }
        }
        
        if ( addEndingComment ) {
            try {
                cfgFile.write( "#\n" );
            } catch ( IOException e ) {
                throw new InsightException( StringUtils.replaceParam( "3010015",
                        insightCfgFileName ), e );
            }
        }
    }
    /**
     * Adds a section as is from a provided path
     *
     * @param configXml a parsed xml tree
     * @param section indicates the name of the section
     * @param xmlPath the xml path to return the top level for
     * @param addEndingComment indicates whether to add '#' to the end of the
     * section created by the method. This is done to separate sections
     * @throws InsightException
     */
    private void addSectiontoCfgFile( JConfigXml configXml, String section, String xmlPath,
                                      boolean addEndingComment ) throws InsightException 
    {
        try {
            cfgFile.write( "[" + section + "]" + "\n" );
        } catch ( IOException e ) {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), e );
        }

        // addEndingComment is handed on to the body. A missing XML path still leaves the
        // "[section]" header in the file.
        addTopLeveltoCfgFile( configXml, xmlPath, addEndingComment );
    }

    /**
     * Creates the host's instance.cfg file.
     * @param configXml a parsed xml tree
     * @param instancesList the list of the instances that belong to the host
     * @param savvyList the technologies list of the host
     * @param pullMode indication whether it is a new file or force one.
     * @throws InsightException
     */
    public void createInstancesCfg( JConfigXml configXml, List instancesList,
                                     Hashtable savvyList, String pullMode ) throws InsightException 
    {
        // check if we have a forced mode and create the instance name properly
        if ( pullMode.equals( "NON_FORCE_MODE" ) ) {
            // Same naming rule as insight.cfg: NON_FORCE_MODE gives "<host>_instances.cfg.new",
            // any other mode gives the live name.
            instancesCfgFileName = "products/insight/dist_files/" + getHostName() + "_" +
                                   "instances.cfg" + ".new";

            PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "JConfigurator - creating " +
                    "instances.cfg" + ".new file for " + getHostName() +
                    " as: " + instancesCfgFileName );
        } else {
            instancesCfgFileName = "products/insight/dist_files/" + getHostName() + "_" +
                                         "instances.cfg";

            PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "JConfigurator - creating " +
                    "instances.cfg" + " file for " + getHostName() + " as: " +
                    instancesCfgFileName );
        }

        instancesFile = null;
        try {
            instancesFile = new FileWriter( instancesCfgFileName );
        } catch ( Exception e ) {
            throw new InsightException( StringUtils.replaceParam( "3010011",
                    instancesCfgFileName ), e );
        }

        // The IP list is computed once and shared by every instance's port lookup.
        List hostIPList = getHostIPList( configXml );

        // For all techs add instances and ports for the host
        Enumeration enumKeys = savvyList.keys();
        while ( enumKeys.hasMoreElements() ) {
            String currSavvy = (String)enumKeys.nextElement();
            ListIterator i = instancesList.listIterator();

            while ( i.hasNext() ) {
                JConfigInstance currInstance = (JConfigInstance)i.next();

                //check that tech was currently handled
                if ( ( currInstance.getTechnology().equals( currSavvy ) ) &&
                      ( !( currSavvy.equals( "sdk" ) ) || ( isArmSdkInsance( currInstance ) ) ) ) {
                    try {
                        instancesFile.write( currInstance.toString() + "\n" );
                    } catch ( IOException e ) {
                        throw new InsightException( StringUtils.replaceParam( "3010015",
                                instancesCfgFileName ), e );
                    }

                    List portList = JConfigPort.getPortList( getHostName(), currInstance, configXml,
                                    hostIPList );
                    Iterator pi  = portList.iterator();
                    while ( pi.hasNext() ) {
                        JConfigPort currPort = (JConfigPort)pi.next();
                        try {
                            instancesFile.write( currPort + "\n" );
                        } catch ( IOException e ) {
                            throw new InsightException( StringUtils.replaceParam( "3010015",
                                    instancesCfgFileName ), e );
                        }
                    }

                    // Write process availability instances, if necessary.
                    if ( currSavvy.equals( "os" ) ) {
                         // Called once per matching os instance, so several os instances write the
                         // process availability rows more than once.
                         writeProcessAvailabilityToInstanceCfg();
                    }
                }
            }
        }

        try {
            instancesFile.close();
        } catch ( Exception e ) {
            throw new InsightException( StringUtils.replaceParam( "3010012",
                    instancesCfgFileName ), e );
        }

        if ( pullMode.equals( "NON_FORCE_MODE" ) ) {
            PsiLog.logDebug( PsiConstants.PSI_XML_DBG,
                StringUtils.replaceParam( "3010356", "instances.cfg" + ".new",
                getHostName() ) );
        } else {
            PsiLog.logDebug( PsiConstants.PSI_XML_DBG, StringUtils.replaceParam( "3010356",
                "instances.cfg", getHostName() ) );
        }
    }

    /**
     * Returns true only when the registry entry for the instance's tech code names agent type
     * "arm". Every lookup failure returns false instead of throwing.
     */
    private boolean isArmSdkInsance( JConfigInstance instance )
    {
         String etd = StringUtils.replaceString( "/registry/external/~tech_code~/etd", "~tech_code~",
                                                 instance.getTechCode() );

         // Setup parameters
         String agentType = "";

         // getting the agent type
         RegistryRequestBuilder regRequest = new RegistryRequestBuilder();
         regRequest.addGet( 1, etd + "/application/integration" );

         RegistryElement regElement = null;
         try {
              RegistryResponseHandler regResponse = regRequest.sendRequestToFocal();
              regElement = (RegistryElement) regResponse.getResponse();
         } catch ( PssInternalException e ) {
              PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "Error getting registry entry: " + etd + "/application/integration", e );
              return false;
         }

         try {
              // A reply with no "get" child throws NullPointerException, which is caught below and
              // reported as false.
              Element integrationNode = regElement.getChild( "get" ).getChild( "integration" );
              if ( integrationNode != null )
              {
                   // An integration node without an agent-type attribute also lands in the catch
                   // and yields false.
                   agentType = integrationNode.getAttribute( "agent-type" ).getValue();
              }
         } catch ( Exception e ) {
              PsiLog.logError( StringUtils.replaceParam( "3010022", etd + "/application/integration" ), e );
              return false;
         }

         // Only an agent type of "arm", in any case, counts. A missing integration node leaves the
         // type empty, so the result is false.
         if ( agentType.equalsIgnoreCase( "arm" ) )
         {
              return true;
         }

        return false;
    }

    /**
     * Creates the host's insight.cfg file.
     * @param jConfig the configurator
     * @param configXml a parsed xml tree
     * @param instancesList list of instances
     * @param savvyList a list of the technologies required by the host
     * @param tacList the correlation type per technology
     * @param pullMode a string indicating whether the creation of the insight.cfg
     * is part of the regular pull (mode = NON_FORCE_MODE)  or is requested as part
     * of the force pull (mode = FORCE_MODE).
     * @throws InsightException
     */
    public void createInsightCfg ( JConfigurator jConfig, JConfigXml configXml,
                                   List instancesList,
                                   // This list contains the name of each savvy the host contains
                                   Hashtable savvyList,
                                   Hashtable tacList,
                                   String pullMode ) throws InsightException 
    {
        String       hostPath;
        String       xmlPath;
        int rc = 0 ;

        // check if we have a forced mode and create the instance name properly
        if ( pullMode.equals( "NON_FORCE_MODE" ) ) {
            // NON_FORCE_MODE writes a ".new" file next to the live one, e.g. host "h1" gives
            // "products/insight/dist_files/h1_insight.cfg.new". Any other value overwrites the
            // live file.
            insightCfgFileName = "products/insight/dist_files/" + getHostName() + "_" +
                                   "insight.cfg" + ".new";

            PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "JConfigurator - " + "creating " +
                    "insight.cfg" + ".new file for " + getHostName() + " as: " +
                    insightCfgFileName );
        }
        else {
            insightCfgFileName = "products/insight/dist_files/" + getHostName() + "_" +
                                   "insight.cfg";

            PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "JConfigurator - " + "creating " +
                    "insight.cfg" + " file for " + getHostName() + " as: " +
                    insightCfgFileName );
        }

        cfgFile = null;
        try {
            // The writer is kept in a field for the private add* helpers to use. An exception
            // thrown before close leaves it open.
            cfgFile = new FileWriter( insightCfgFileName );
        } catch ( Exception e ) {
            throw new InsightException( StringUtils.replaceParam( "3010011",
                    insightCfgFileName ), e );
        }

        Element oa_servlettacRecActv = null;
        Element oa_servletJ2eeDir = null;

        hostPath = "get/registry/products/insight/hosts/" + CfgTags.appendXmlPrefix( getHostName() ) + "/";

        // General section
        xmlPath = hostPath + "general";
        // No "#" is passed here: the flags written next still belong to the general section.
        addSectiontoCfgFile( configXml, "general", xmlPath, false );

        // A missing pcs_bit_vector is silently skipped; the empty catch swallows the
        // InsightXMLException.
        try{
            String bitVecPath = "get/registry/products/insight/focalpoint/pcs_bit_vector";
            Element bitVecElement = configXml.getElement( bitVecPath );
            try {
                cfgFile.write( "pcs_bit_vector" + '=' + bitVecElement
                                        .getTextTrim() + '\n' );
            } catch ( IOException e ) {
                throw new InsightException( StringUtils.replaceParam( "3010015",
                        insightCfgFileName ), e );
            }
        } catch ( InsightXMLException e1 ) {

	}
                        
        //Adding Tac section
        String tacPath = "get/registry/products/insight/tac/";

        // If either TAC path is absent, neither key is written, because both lookups happen before
        // any write.
        try {
            String tacMaxFilesPath = tacPath + "max_files_in_folder";
            String tacFilesFolder  = tacPath + "folders" + "/" +
                                               "TU";

            Element tacMaxFilesElement = configXml.getElement( tacMaxFilesPath );
            Element tacFilesFolderElement = configXml.getElement( tacFilesFolder );

            try {
                cfgFile.write( "KM_max_instance_tac_files" + '=' + tacMaxFilesElement.getTextTrim() + '\n' );
                cfgFile.write( "KM_tac_folder" + '=' +
                           tacFilesFolderElement.getTextTrim() + '\n' );
            } catch ( IOException e ) {
                throw new InsightException( StringUtils.replaceParam( "3010015",
                        insightCfgFileName ), e );
            }
         } catch ( InsightXMLException e1 ) {

	}

        // Adding oa servlet child elements
        String oa_servletPath = "get/registry/products/insight/oa_servlet/";
        String oa_servletFormsActivityRecord = null;
        String oa_servletJ2eeFolder = null;

        // A missing element leaves the matching field null; the catch is empty on purpose so that
        // hosts without OA still succeed.
        try {
             oa_servletFormsActivityRecord = oa_servletPath + "record_types" +
                                            "/" + "forms_activity_record";

             oa_servletJ2eeFolder = oa_servletPath + "folders" +
                                    "/" + "JE";
             oa_servlettacRecActv = configXml.getElement( oa_servletFormsActivityRecord );
             oa_servletJ2eeDir = configXml.getElement( oa_servletJ2eeFolder );
        } catch ( InsightXMLException e1 ) {

        }

        // check if OA, MQ or Tuxedo is used on this host
        boolean check_availability = false;

        //for all techs add pcs_"tech"=1 to cfg file
        Enumeration enumKeys = savvyList.keys();
        while ( enumKeys.hasMoreElements() ) {
            String currSavvy = (String)enumKeys.nextElement();

            try {
                // The long savvy names are cut short in the flag key, e.g. "vcenter-server" gives
                // pcs_vc=1. Section names and paths still use the full name.
                if ( currSavvy.compareToIgnoreCase( "vcenter-server" ) == 0 ) {
                    cfgFile.write( "pcs_" +
                                   "vc" +
                                   '=' + "1" + '\n' );
                }
                else if ( currSavvy.compareToIgnoreCase( "virtual-machine" ) == 0 ) {
                    cfgFile.write( "pcs_" +
                                   "vm" +
                                   '=' + "1" + '\n' );
                }
                else {
                    cfgFile.write( "pcs_" + currSavvy +
                                   '=' + "1" + '\n' );
                }
            } catch ( IOException e ) {
                throw new InsightException( StringUtils.replaceParam( "3010015",
                        insightCfgFileName ), e );
            }

            // check activators
            if ( ( currSavvy.equals( "oa" ) ) ||
                 ( currSavvy.equals( "mq" ) ) ||
                 ( currSavvy.equals( "tuxedo" ) ) ) {
                check_availability = true;
            }
        }

        // pcs_availability is written once, however many of oa, mq or tuxedo are present. The
        // availability section further down is gated by the same flag.
        if ( check_availability ) {
            try {
                cfgFile.write( "pcs_availability" + '=' + "1" + '\n' );
            } catch ( IOException e ) {
                throw new InsightException( StringUtils.replaceParam( "3010015",
                        insightCfgFileName ), e );
            }
        }

        String hostIdStr = new Integer( hostId ).toString();

        // Run the predefined query.
        Properties hostIdParam = new Properties();
        hostIdParam.setProperty( "host_id", hostIdStr );

        // run IS predefined query - parameters: query name, fileName, group,
        // params(props), resetCache
        PsiLog.logDebug( PsiConstants.PSI_XML_DBG,
                "JConfigurator - Getting whether Network agent is installed or not (" + "GetWhetherNetworkInstalled" +
                "(" + hostIdStr + ")" + " predefined query)" );
        Document inResponse = QueryUtil.execPredefinedQuery( "GetWhetherNetworkInstalled",
                "ps_is_predefined_queries.xml", "IS", hostIdParam, true );
        rc = QueryUtil.getQueryErrorCode( inResponse );

        // The ccs and poll sections are written only when the query succeeds and returns at least
        // one row. A failed query quietly skips them.
        if ( rc == 0 &&  QueryUtil.rowCount(inResponse) > 0 ) {
            try {
                cfgFile.write( "pcs_net" + '=' + "1" + '\n' );
                // The "#" closes the run of pcs_ flags before the ccs section. When the network
                // agent is absent, the flags run straight into the next section.
                cfgFile.write( "#\n" );

                // Adding ccs section
                xmlPath = hostPath + "ccs";
                addSectiontoCfgFile( configXml, "ccs", xmlPath, false );

                // Adding poll section
                xmlPath = hostPath + "poll";
                addSectiontoCfgFile( configXml, "poll", xmlPath, true );
            } catch ( IOException e ) {
                throw new InsightException( StringUtils.replaceParam( "3010015",
                        insightCfgFileName ), e );
            }
        }

        // Adding availability section
        if ( check_availability ) {
            xmlPath = hostPath + "availability";
            addSectiontoCfgFile( configXml, "availability", xmlPath, true );
        }

        // Adding ipc section
        xmlPath = hostPath + "ipc";
        addSectiontoCfgFile( configXml, "ipc", xmlPath, false );

        try {
            cfgFile.write( "KM_xml_dir" + '=' + jConfig.getAgentXmlPath() + '\n' );
            cfgFile.write( "#\n" );
        } catch ( IOException e ) {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), e );
        }

        // for all techs in host add technology to cfg file
        // add tech section + all instances of tech for the host
        Hashtable neededTacHashTypes = new Hashtable();
        enumKeys = savvyList.keys();
        while ( enumKeys.hasMoreElements() ) {
            String currSavvy = (String)enumKeys.nextElement();

            // add section
            xmlPath = hostPath + currSavvy;
            addSectiontoCfgFile( configXml, currSavvy, xmlPath, false );

            // get host-tech filter per instance for writing filter fields.
            JConfigFilter techFilter = JConfigFilter.getFilter( currSavvy );

            // add TAC indication
            addTacIndicationToCfgFile( (String)tacList.get( currSavvy ),true );

            //path for instances
            String instancePath = "get/registry/instances/" + currSavvy + "/" +
                                  CfgTags.appendXmlPrefix( getHostName() ) + "/";

            // ARM sdk instances are looked up under their own tech code
            String sdkInstancePath = null;

            //for all technologies add instance + ports for the host
            ListIterator i = instancesList.listIterator();
            while ( i.hasNext() ) {
                String xmlInstanceName;
                JConfigInstance currInstance = (JConfigInstance)i.next();

                //check that tech was currently handled
                if ( ( currInstance.getTechnology().equals( currSavvy ) ) ||
                      ( currSavvy.equals( "sdk" ) ) ) {
                    //add instance + ports
                    //to know local xml instance name we have to clear prefix from
                    // instance name
                    xmlInstanceName = currInstance.getInstanceName();
                    xmlInstanceName = CfgTags.appendXmlPrefix( xmlInstanceName );

                    if ( currSavvy.equals( "sdk" ) ) {
                          // Each call sends its own registry request, so non-ARM SD instances are
                          // skipped at the cost of one round trip per instance per sdk pass.
                          if ( !isArmSdkInsance( currInstance ) ) {
                              continue;
                          }

                          // ARM sdk instances live under their own tech code rather than under
                          // "sdk", so the path is rebuilt for each instance.
                          sdkInstancePath = "get/registry/instances/" + currInstance.getTechCode() + "/" +
                                               CfgTags.appendXmlPrefix( getHostName() ) + "/";

                          xmlPath = sdkInstancePath + xmlInstanceName;
                    } else {
                          xmlPath = instancePath + xmlInstanceName;
                    }

                    String sectionName = currSavvy + "-" + currInstance.getInstanceName();
                    addSectiontoCfgFile( configXml, sectionName, xmlPath, true );

                    // add filter settings according to instance.
                    if ( techFilter != null ) {
                         techFilter.writeFilterSettings( cfgFile, currInstance.getInstanceId() );
                    }

                    // Add instance server name and, for tac instances,
                    // whether the instance is connected to an environment
                    try {
                        cfgFile.write( "instance_server_name" + "=" + currInstance.getHostName() + "\n" );

                        if ( currInstance.isTacInstance() ) {
                              if ( currInstance.isEnvConnected() ) {
                                   cfgFile.write( "tac_but_not_peoplesoft" + "=1\n" );
                              } else {
                                   cfgFile.write( "tac_but_not_peoplesoft" + "=0\n" );
                              }
                        }
                    } catch ( IOException e1 ) {
                        throw new InsightException( StringUtils.replaceParam( "3010015",
                                insightCfgFileName ), e1 );
                    }

                    // Add process availability instances, if necessary.
                    if ( currSavvy.equals( "os" ) ) {
                         writeProcessAvailabilityToInsightCfg( configXml );
                    }

                    if( currSavvy.equals( "other" ) ) {
                         // This path uses instancePath even for sdk, but this branch only runs
                         // when the savvy is "other".
                         xmlPath = instancePath + xmlInstanceName + "/" +
                                   "network" + "/" + "dynamicPorts" + "/";
			 addDynamicPort( configXml, xmlPath, true );
                    }
                    if( currSavvy.equals( "vcenter-server" ) ) {
                              xmlPath = instancePath + xmlInstanceName + "/" +
                                        "excludeServers" +"/";
			      addExcludeServers( configXml, xmlPath, true );
                    }
                    if ( currSavvy.equals( "sdk" ) ) {
                         try {
                              cfgFile.write( "sdk_format_configuration_file" + "=" +
                                             currInstance.getTechCode() + "_armsdk_config.xml" + "\n" );
                              cfgFile.write( "savvy_name" + "=" + currInstance.getTechCode() + "\n" );
                              cfgFile.write( "apptier_name" + "=" + currInstance.getTechCode() + "\n" );
                              cfgFile.write( "output_directory" + "=" + currInstance.getTechCode() + "\n" );
                         } catch ( IOException e ) {
                              throw new InsightException( StringUtils.replaceParam( "3010015",
                                         insightCfgFileName ), e );
                         }
                    }

                    // Add oa servlet child elements
                    if ( currInstance.getTechnology().equalsIgnoreCase( "oa" ) ) {
                         try {
                              cfgFile
                                     .write( "forms_activity_record" + "=" + oa_servlettacRecActv.getTextTrim() + "\n" );
                              cfgFile.write( "oa_j2ee_folder" + "=" + oa_servletJ2eeDir.getTextTrim() + "\n" );
                         } catch ( IOException e ) {
                              throw new InsightException( StringUtils.replaceParam( "3010015",
                                    insightCfgFileName ), e );
                         }
                         // addEndingComment is false because addTacInstanceSettingsToCfgFile,
                         // called next, closes the section with "#".
                         addOaRACInstanceSettingsToCfgFile( currInstance, false );
                    }

                    addTacInstanceSettingsToCfgFile( configXml,currInstance, tacPath,
                                                     neededTacHashTypes, true );
                }
            }
        }

        // Adding new section tac_hash_types - only when at least one
        // tac hash type was collected for this host's instances.
        if ( !neededTacHashTypes.isEmpty() ) {
            String neededHashTacTypesPath = tacPath + "hash_types";
            addSectiontoCfgFile( configXml, "tac_hash_types", neededHashTacTypesPath, true );
        }

        try {
            cfgFile.close();
        } catch( Exception e ) {
            throw new InsightException( StringUtils.replaceParam( "3010012",
                    insightCfgFileName ), e );
        }

        if ( pullMode.equals( "NON_FORCE_MODE" ) ) {
            PsiLog.logDebug( PsiConstants.PSI_XML_DBG, StringUtils.replaceParam( "3010356",
                "insight.cfg" + ".new", getHostName() ) );
        } else {
            PsiLog.logDebug( PsiConstants.PSI_XML_DBG, StringUtils.replaceParam( "3010356",
                "insight.cfg", getHostName() ) );
        }
    }

    /**
     * Runs the logic required for configuring the host.
     * Configure instances and ports belonging to this host
     * Creating insight.cfg and instances.cfg
     * @param jConfig the configurator
     * @param configXml a parsed xml tree
     * @param pullMode a string indicating whether the configuration of the instance
     * is part of the regular pull (mode = NON_FORCE_MODE)  or is requested as part
     * of the force pull (mode = FORCE_MODE).
     * @throws InsightException if configurator failed to create the configuration files
     */
    public void config( JConfigurator jConfig,
                        JConfigXml configXml,
                        String pullMode ) throws InsightException 
    {
        List instancesList;

        PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "JConfigurator - configuring host: " +
                getHostName() );

        // Getting instances for hostName
        instancesList = JConfigInstance.getHostInstances( this );

        PsiLog.logDebug( PsiConstants.PSI_XML_DBG, "JConfigurator - instances for host [" +
                getHostName() + "] " + instancesList.toString() );
        
        // savvyList is a hashtable which contains the technologies of the host's instances.
        JConfigInstance inst = null;
        Hashtable savvyList = new Hashtable();
        Iterator instIterator = instancesList.iterator();

        //for each instance of this host take it's tech name and add it to hash table
        // with list of savvyes
        while( instIterator.hasNext() ) {
            inst = (JConfigInstance)instIterator.next();

            // Only instances of type "I3" or "SD" contribute a savvy
            if ( inst.getTechType().compareTo( "I3" ) == 0 ) {
                 // collect savvyes for i3 instances
                 savvyList.put( inst.getTechnology(), new Integer( 1 ) );
            }
            // SD instances are all collected under the sdk savvy
            else if ( inst.getTechType().compareTo( "SD" ) == 0 ) {
                 // All SD instances share the single key "sdk"; isArmSdkInsance picks out the ARM
                 // ones later, per instance.
                 savvyList.put( "sdk", new Integer( 1 ) );
            }
        }

        Hashtable tacList = new Hashtable();
        instIterator = instancesList.iterator();

        //for each instance of this host keep the correlation type of its technology
        while( instIterator.hasNext() ) {
            inst = (JConfigInstance)instIterator.next();

            // A TAC instance's correlation type always overwrites what is stored for its
            // technology. A non-TAC instance contributes only "SMT", and only when nothing is
            // stored yet. So a later TAC instance wins over an earlier SMT, and an SMT never
            // replaces a TAC value.
            if( inst.isTacInstance() ) {
                tacList.put( inst.getTechnology(), inst.getCorrelationType() );
            } else {
                String prevTacType = (String)tacList.get( inst.getTechnology() );

                // getCorrelationType must not return null for non-TAC instances, or compareTo
                // throws.
                if ( ( inst.getCorrelationType().compareTo( "SMT" ) == 0 ) &&
                     ( prevTacType == null ) ) {
                    tacList.put( inst.getTechnology(), inst.getCorrelationType() );
                }
            }
        }

        // Performing the creation of insight.cfg and instances.cfg
        createInsightCfg( jConfig, configXml, instancesList, savvyList,
                tacList, pullMode );

        // Both files iterate the same Hashtable, so their technology order matches, though that
        // order is not defined.
        createInstancesCfg( configXml, instancesList, savvyList, pullMode );
    }

    /**
    * Goes to the database searching for the processes' availability records.
    * Once finding them, writes them into the instances file.
    * @exception InsightException
    */
    public void writeProcessAvailabilityToInstanceCfg() throws InsightException
    {
       try {
            Hashtable parameters = new Hashtable();
            parameters.put( "~host_id~", String.valueOf( this.getHostId() ) );

            Document dbResponse = QueryUtil.execPredefinedQuery( "IS-get-PA-instance-id-data", "ps_is_predefined_queries.xml",
                                                                 "IS", parameters, true, null);

            XmlAnswer.checkNoErrorAllLevels( dbResponse.getRootElement() );

            List rows = dbResponse.getRootElement().getChild( "rowset" ).getChildren( "row" );

            Element row = null;
            String pa_name = "";
            String pa_id = "";
            int prev_pa_id = 0;

            Iterator rowsIterator = rows.iterator();
            while ( rowsIterator.hasNext() )
             {
                  row = ( Element )( rowsIterator.next() );

                  pa_id = row.getChildText( "ISPV_INCE_ID" );
                  pa_name = row.getChildText( "ISPV_ISPD_NAME" );

                  // Rows sharing an instance id are written once, on the first row of the run;
                  // this only collapses duplicates when the query returns them grouped by id. A
                  // non-numeric or null ISPV_INCE_ID makes parseInt throw NumberFormatException,
                  // which is not caught here. An id of 0 is never written, because it equals the
                  // starting value of prev_pa_id.
                  if ( prev_pa_id != Integer.parseInt( pa_id ))
                  {
                       // Spaces become underscores because the instances file is tab-separated and
                       // the name must stay one token, e.g. "my proc" becomes "my_proc".
                       pa_name = pa_name.replace( ' ', '_' );
                       // This writes to instancesFile, so it may only run while createInstancesCfg
                       // holds that writer open. The IO error messages below name
                       // insightCfgFileName, not the instances file.
                       instancesFile.write( "process-availability" + "\t" + pa_id + "\t" + pa_name + "\n");
                       prev_pa_id = Integer.parseInt( pa_id );
                  }
             }
        }
        catch( InsightXMLException e1 ) {
             PsiLog.logDebug( PsiConstants.PSI_REG_DBG, e1.getMessage() );
             return;
        }
        catch( XMLAnswerException e )
         {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), e );
         }
        catch( IOException e )
         {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), e );
         }
        catch( PssInternalException e )
         {
            throw new InsightException( StringUtils.replaceParam( "3010047",
                    "IS-get-PA-instance-id-data", "ps_is_predefined_queries.xml",
                    "IS" ), e );
         }
    }

    /**
    * Goes to the database searching for the processes' availability records.
    * Once finding them, inserts them into the insight.cfg file.
    * @exception InsightException
    */
    public void writeProcessAvailabilityToInsightCfg( JConfigXml configXml ) throws InsightException
    {
         try {
            Hashtable parameters = new Hashtable();
            parameters.put( "~host_id~", String.valueOf( this.getHostId() ) );

            Document dbResponse = QueryUtil.execPredefinedQuery( "IS-get-PA-id-data", "ps_is_predefined_queries.xml",
                                                                 "IS", parameters, true, null );

            XmlAnswer.checkNoErrorAllLevels( dbResponse.getRootElement() );

            Element e = dbResponse.getRootElement();

            List unique_list = configXml.getAllPASettings( e );

            if ( !unique_list.isEmpty() ) {
                String dbg = "JConfigurator - " + unique_list.toString();
                PsiLog.logDebug( PsiConstants.PSI_REG_DBG, dbg );

                Iterator li = unique_list.iterator();
                while ( li.hasNext() ) {
                    String curr = (String)li.next();

                    // This appends to cfgFile, so the call is only valid while createInsightCfg
                    // holds it open. The lines land inside the current os instance section.
                    cfgFile.write( curr + "\n" );
                }
            }
        }
        catch( InsightXMLException e1 ) {
            PsiLog.logDebug( PsiConstants.PSI_REG_DBG, e1.getMessage() );
            return;
        }
        catch( XMLAnswerException e1 )
         {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), e1 );
         }
        catch( IOException e1 )
         {
            throw new InsightException( StringUtils.replaceParam( "3010015",
                    insightCfgFileName ), e1 );
         }
        catch( PssInternalException e )
         {
            throw new InsightException( StringUtils.replaceParam( "3010047",
                    "IS-get-PA-id-data", "ps_is_predefined_queries.xml",
                    "IS" ), e );
         }

    }
}
