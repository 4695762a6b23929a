package oracle.ops.verification.framework.engine.task;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.NodelistNotFoundException;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * TaskNodeAppCreation class checks whether nodeapps
 * (gsd, ons, vip) exist or not.
 *
 */
public class TaskNodeAppCreation extends Task
{


    private String[]            m_nodeList;
    private String[]            m_arrNodesWithCRS;
    private String              m_crsstatCmd;

    private Vector              m_vAgileNodes; // nodes which are still responsive.
    private String              NODEAPP_VIP = "vip",
                                NODEAPP_ONS = "ons",
                                NODEAPP_GSD = "gsd";

    /**
     * RC_NOTEXIST and RC_NOCRSD carry the same numbers as the CRS-0210 and CRS-0184 messages.
     * RC_UNKNOWN marks a resource that has not been resolved.
     */
    private static final int    RC_UNKNOWN   =-1,
                                RC_EXIST     = 0,
                                RC_NOTEXIST  = 210,
                                RC_NOCRSD    = 184;

    private static final String ERRTXT_184   ="CRS-0184",
                                ERRTXT_202   ="CRS-0202",
                                ERRTXT_210   ="CRS-0210",
                                NAMETXT      ="NAME=",
                                RES_PREFIX   ="ora.";

    private static final int MAX_CMD_LEN  =180; // maximum length of a crs_stat command line

    private Hashtable           m_vipHash,  // vip status for the it's host node name
                                m_onsHash,  // ons  status for the it's host node name
                                m_gsdHash;  // gsd  status for the it's host node name

/**
 * Constructor having the node list as an argument.
 */
    public TaskNodeAppCreation(String[] nodeList)
    {
        this(nodeList, null, 1);
    }

    public TaskNodeAppCreation(String[] nodeList, MultiTaskHandler multiTaskHandler)
    {
        this(nodeList, multiTaskHandler, 1);
    }


/**
 * Constructor having the node list as an argument.
 */
    public TaskNodeAppCreation(String[] nodeList, MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
        m_nodeList = nodeList;
    }

/**
 * Sets the node list on which the nodeapp existence verification needs to be
 * performed.
 */
    public void setNodeList(String[] nodeList)
    {
        m_nodeList = nodeList;
    }


/**
 * performTask() method performs the nodeapp
 * existence verification on the node list. 
 */

    public boolean performTask()

    {

        Trace.out("Performing NodeApp Creation Verification Task... ");
        ReportUtil.sureprintln( VerificationConstants.LSEP + s_msgBundle.getMessage("4550", false));
        ReportUtil.sureblankln(); // to keep output looking tidy

        // If no node has CRS installed, every node is marked 2 and no nodeapp check runs.
        m_arrNodesWithCRS = VerificationUtil.getNodesWithCRSInstall(m_nodeList, m_resultSet);
        if(m_arrNodesWithCRS == null)
        {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            Trace.out("==== CRS is not installed on any node.");
            return false;
        }
        Trace.out("==== Nodes with CRS installed is: " + m_arrNodesWithCRS.length);
        ReportUtil.sureblankln();
        // Get the agile nodelist
        try
        {
            String[] nodes = VerificationUtil.getUserEquivalentNodes( VerificationUtil.getStaticNodelist() );
            // Copy valid nodes to the vector
            m_vAgileNodes = new Vector( nodes.length );
            for( int k=0; k<nodes.length; k++ )
                m_vAgileNodes.add(nodes[k]);
        }
        catch( NodelistNotFoundException e )
        {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            Trace.out("==== Could not get the static nodelist.");
            Trace.out(e);
            ReportUtil.printError(s_msgBundle.getMessage("0001", false));

            return false;
        }
        
        // Cosntruct crs_stat location
        String crsHome = VerificationUtil.getCRSHome();

        // The command ends with a space, and each resource is appended with its own leading space.
        m_crsstatCmd = crsHome + VerificationConstants.FSEP
                               + "bin"
                               + VerificationConstants.FSEP
                               + "crs_stat ";      // ends with one space.


        //// VIP 
        ResultSet vipResultSet =  new ResultSet();
        m_vipHash = new Hashtable( m_arrNodesWithCRS.length ); // keeps vip status
        createHashStatus(m_arrNodesWithCRS, m_vipHash);
        // Perform vip check on each node
        performAppCheck("VIP", NODEAPP_VIP, m_vipHash, vipResultSet, false);


        //// ONS 
        ResultSet onsResultSet =  new ResultSet();
        m_onsHash = new Hashtable( m_arrNodesWithCRS.length ); // keeps ons status
        createHashStatus(m_arrNodesWithCRS, m_onsHash);
        // Perform ons check on each node
        performAppCheck("ONS", NODEAPP_ONS, m_onsHash, onsResultSet, true);


        //// GSD 
        ResultSet gsdResultSet =  new ResultSet();
        m_gsdHash = new Hashtable( m_arrNodesWithCRS.length ); // keeps gsd status
        createHashStatus(m_arrNodesWithCRS, m_gsdHash);
        // Perform gsd check on each node
        performAppCheck("GSD", NODEAPP_GSD, m_gsdHash, gsdResultSet, true);


        //// Result assignment
        m_resultSet.uploadResultSet( vipResultSet );
        
        return m_resultSet.allSuccess(); 
    }

    //////////////////////////////////////////////////////////////////////////////////
//////  PRIVATE MEMBERS
    //////////////////////////////////////////////////////////////////////////////////

    private String[] getResourceNames( String[] nodelist, String appName )
    {
        String[] resList = new String[nodelist.length];
        for(int i=0; i<nodelist.length; i++)
        {
            // For example, node "node1" and app "vip" give "ora.node1.vip".
            resList[i] = RES_PREFIX + nodelist[i] + "." + appName;
            Trace.out("==== Res added: "+ resList[i] );
        }
        return resList;
    }

    private boolean removeFromAgileList( String node )
    {
        boolean result = m_vAgileNodes.remove( node );
        Trace.out("==== Removal status of node '"+node+"': "+result);
       
        return result;
    }


    private String[] getAgileNodelist()
    {
        String[] agileNodes = (String[]) m_vAgileNodes.toArray(new String[m_vAgileNodes.size()]);
        Trace.out("==== Agile node count: "+ agileNodes.length);
        for(int i=0; i<agileNodes.length; i++)
            Trace.out("\t"+ agileNodes[i]);
        
        return agileNodes;
    }


/** This method assumes that the resource name is in the form of:
      ora.<nodename>.<string>.
    It takes the nodename embedded in the resource name. Hence this logic
    will fail if the nodename is different from the server alias defined in the 
    user profile. */

    private String getNodenameFromResname(String res)
    {
        // Takes the text between the first and the last dot, so a node name that has dots
        // survives: "ora.n1.example.com.vip" gives "n1.example.com". A name with fewer than two
        // dots throws StringIndexOutOfBoundsException. Names built by getResourceNames always have
        // two, but NAME= lines read from crs_stat output reach here too.
        String node = res.substring(res.indexOf('.') + 1, res.lastIndexOf('.'));

        Trace.out("Node name '"+node+"' was retrieved from "+res);

        return node;
    }


    private void createHashStatus(String[] nodelist, Hashtable ht)
    {
        // Every CRS node is seeded with RC_UNKNOWN, so a node that is never resolved is still
        // reported, with status 2.
        ht.clear();
        
        for(int i=0; i<nodelist.length; i++)
            ht.put(nodelist[i], new Integer(RC_UNKNOWN));
    }

    //------------------------------------------------------------------------
    // for Nodeapp Creation logic, common for each type of nodeapp.
    /// 1st this nodeapp check is started for the whole set of nodes at once.
    //
    //out:  upload result for the app check.
    private void performAppCheck(String appName, String appSuffix, Hashtable hash, 
                                 ResultSet resultSet, boolean optional)
    {
        ResultSet tmpRSet = new ResultSet();  // scratch result set for the remote execution
        String endTag = "";

        // The optional or required tag is shown only in non-verbose mode.
        if(!ReportUtil.isVerbose())
        {
            endTag = (optional) ? s_msgBundle.getMessage("9504", false) 
                                : s_msgBundle.getMessage("9505", false);
            endTag = "(" + endTag + ")";
        }

        ReportUtil.sureprintln(s_msgBundle.getMessage("4551", false, new String[] {appName}) + 
                               endTag);

        String resList[] = getResourceNames(m_arrNodesWithCRS, appSuffix);

        // Create and assign Crsstat commands - one for each agile node
        checkNodeApp(resList, hash, tmpRSet );

        updateResult(hash, resultSet, optional);

        reportResult(resultSet, appName, optional);

    }


    private void checkNodeApp(String[] resList, Hashtable statusHT, ResultSet resultSet)
    {
        Trace.out("==== Checking Nodeapp:");
        Vector vUnresolvedRes = new Vector( resList.length );

        // Populating vector of unresolved resources - those which were not checked.
        for(int k=0; k<resList.length; k++)
        {
            vUnresolvedRes.add( resList[k] );
            Trace.out("==== Unresolved res added as: "+resList[k] );
        }

        Trace.out("**** UnRRes count at the beginning : "+ vUnresolvedRes.size());
        
        int urResCount = 0; 
        
        String[] agileNodes = getAgileNodelist(); 
        int cmdCount= 0;
        String[] cmdList = null;
        String[] cmdNodeList = null;
        String resName = null;

        int resIndex=0; // current index of resource
    
        Hashtable commandsHT = new Hashtable( agileNodes.length ); 
        Hashtable nodeToResHT = new Hashtable();
        Hashtable crsstatOutputHT;

        String nodename = null;

        // Each pass splits the still-unresolved resources over the current agile nodes. Resources
        // that fit in no command stay queued for the next pass. The loop ends only when every
        // resource is resolved or no agile node is left.
        while( !vUnresolvedRes.isEmpty() )
        {
            resIndex=0; 
            // Getting agile nodes which were not removed
            // For subsequent runs it recalculates every time.
            agileNodes = getAgileNodelist();        
            Trace.out("==== Number of agile nodes: "+ agileNodes.length);

            if( agileNodes.length == 0)
            {
                Trace.out("==== Responsive node count reached 0.  Could not check these resources: "
                    +VerificationUtil.strVect2List(vUnresolvedRes));
                break;
            }

            urResCount = vUnresolvedRes.size();
            Trace.out("==== Number of resources to check: "+ urResCount);

            nodeToResHT.clear();// clearing for the each loop
            commandsHT.clear(); // clearing for the each loop
          
            boolean bResAvail=true; 
            // Dividing resources between the agile nodes
            
            for(int n=0; (n < agileNodes.length) && bResAvail; n++)
            {
                boolean bLoaded=false; 
                // quantity of new resource added is determined
                // by MAX_CMD_LEN and commands resource names value.

                String cmdStr = m_crsstatCmd; // reset the command string

                // calculating free area for the resource names
                int iCapacity = MAX_CMD_LEN - m_crsstatCmd.length();
                Vector vResListForNode = new Vector();

                // Loading command string up to its capacity
                // or until all resources are loaded. 
                while ( !bLoaded )
                {
                    if(resIndex == urResCount )
                    {
                        Trace.out("==== No more resources to load");
                        bResAvail = false;
                        break;
                    }
                    resName = (String) vUnresolvedRes.elementAt(resIndex);

                    // Only the name length is charged against the capacity. A name that does not
                    // fit closes this node's command without advancing resIndex, so the next agile
                    // node starts with that same name; a command always takes at least one name.
                    if(iCapacity >= resName.length() || vResListForNode.isEmpty())
                    {
                        cmdStr = cmdStr + " " + resName; // next element added
                        iCapacity -= resName.length(); // Calculating free area.
                        resIndex++; // next resource checking request
                        vResListForNode.add( resName ); // adding resource
                    }
                    else
                        bLoaded=true; // capacity is occupied
                }
                nodeToResHT.put(agileNodes[n], vResListForNode);
                commandsHT.put(agileNodes[n], cmdStr);
                Trace.out("==== Command added: "+ cmdStr);
            }


            // converting commands to the array structure
            cmdCount = commandsHT.size();
            // cmdList and cmdNodeList are parallel, and index i holds the command for node i.
            cmdList = new String[cmdCount];
            cmdNodeList = new String[cmdCount];

            Enumeration enumeration = commandsHT.keys();
            int index, k=0;
            while (enumeration.hasMoreElements()) 
            {
                index = k++;
                cmdNodeList[index] = (String) enumeration.nextElement();
                cmdList[index] = (String) commandsHT.get(cmdNodeList[index]);
            }


            ////  Executing commands remotely
            Trace.out("==== Executing on "+ cmdCount +" nodes.");
        
            GlobalExecution globalExec = new GlobalExecution();
            // returns key - node, value - output.
            crsstatOutputHT = globalExec.runExeWithOutput( cmdNodeList, cmdList, resultSet );

            //Processing output for node.
            for(int j=0; j<cmdCount; j++)
            {
                String output = (String) crsstatOutputHT.get(cmdNodeList[j]);
                
                Vector payloadV = (Vector) nodeToResHT.get(cmdNodeList[j]);

                // Preserving status for defined resources assigned to node
                Hashtable resStatusHT = analyzeResult(output, payloadV);
                // Assigning status to the node hosting each resource.
                Enumeration statEnum = resStatusHT.keys();
                while (statEnum.hasMoreElements()) 
                {
                    resName = (String) statEnum.nextElement();
                    int status = ((Integer) resStatusHT.get(resName)).intValue();

                    // getting nodename from resourcename.
                    // It assumes that resource name has following format: <prefix>.<hostname>.<app>
                    nodename = getNodenameFromResname( resName );

                    Trace.out("==== Nodeapp status for '"+nodename+"' is:"+status);
                    // assigning status to the hosting node, not the node on which it is checked
                    statusHT.put(nodename, new Integer(status));

                    // abnormal status detected, removing node from the agilelist
                    if(status != RC_EXIST && status != RC_NOTEXIST)
                    {
                        Trace.out("==== Removing unresponsive node "+ cmdNodeList[j]); 
                        removeFromAgileList( cmdNodeList[j] );
                        break; // continue next node.
                    }
                    else // resource was identified - to remove it from unresolved.
                    {
                        // remove returns false for a NAME= resource that was not in the unresolved
                        // list.
                        boolean result = vUnresolvedRes.remove( resName );
                        Trace.out("==== Resolved resource : "+ resName);
                        Trace.out("==== Res removal status : "+ result );
                    }
                }
            }
            Trace.out("==== Number of node res checked: "+cmdCount);
        }
    }


    private Hashtable analyzeResult(String output, Vector payLoadV)
    {
        boolean bOpSuc = true;
        Hashtable statusHT = new Hashtable(payLoadV.size());

        Trace.out("==== Inside analyzeResult ");
        if(!VerificationUtil.fetchExecResult( output ))
        {
            Trace.out("==== Execution result is NULL. Status for every one will "+
                "be marked as: "+RC_UNKNOWN);
            bOpSuc = false;
        }

        String result = VerificationUtil.fetchVerificationResult( output );
        Trace.out("==== Verification result: "+ result);

        // The verification result is checked only when execution succeeded. Either failure marks
        // every resource of this node's payload RC_UNKNOWN.
        if( bOpSuc && (result == null) ) // 1st result is ok
        {
            // couldn't read DeserResult
            Trace.out("==== Verification result is NULL. Status for every one will "+
                "be marked as: "+RC_UNKNOWN);
            bOpSuc = false;
        }

        // Copying status for every process for which it was checked.
        if( !bOpSuc ) // In case if operation wasn't performed
        {
            int status = RC_UNKNOWN;
            for(int i=0; i<payLoadV.size(); i++)
                statusHT.put( payLoadV.elementAt(i), new Integer(status) );

            return statusHT;
        }

        //Retrieving status of particular resource
        String txtVal = VerificationUtil.fetchVerificationValue( output );
        String[] outlist = VerificationUtil.getTokensAsArray(txtVal,
             System.getProperty("line.separator"));

        int l=0;
        // A CRS-0184 or CRS-0202 line anywhere ends parsing and overwrites every payload resource.
        // Payload resources named on neither a NAME= line nor a CRS-0210 line are marked
        // RC_UNKNOWN.
        while(l<outlist.length )
        {
            // cases:
            //   case A: CRS-0210 -> res X doesn't exist.
            //   case B: CRS-0202 -> no resources are present registered
            //   case C: CRS-0184 -> CRS is not running.
            //   case D: NAME=res -> this res exists
            if(outlist[l].startsWith(ERRTXT_184)) // CRS is not running
            {
                int status = RC_NOCRSD; // mark every one as NOCRSD. Then exit.
                for(int i=0; i<payLoadV.size(); i++)
                    statusHT.put( payLoadV.elementAt(i), new Integer(status) );
                Trace.out("==== CRS not available. Marking all the res as NOCRSD before exiting.");

                return statusHT;
            }

            else if(outlist[l].startsWith(ERRTXT_202)) // No resources registered.
            {
                int status = RC_NOTEXIST; // mark every one as NOTEXIST. Then exit.
                for(int i=0; i<payLoadV.size(); i++)
                    statusHT.put( payLoadV.elementAt(i), new Integer(status) );
                Trace.out("==== No resource has been registered. Marking all the res as NOTEXIST before exiting.");

                return statusHT;
            }
            // Resource was not found. 
            else if(outlist[l].startsWith(ERRTXT_210)) // NOTEXIST
            {
                Trace.out("==== Case 210");
                for(int r=0; r<payLoadV.size(); r++)
                {
                    String resName = (String) payLoadV.elementAt(r);
                    // This is a plain substring search, and the break marks only the first payload
                    // name found in the line.
                    int idx = outlist[l].indexOf(resName);
                    if(-1 != idx)
                    {
                        Trace.out("==== Res. matched for CRS-0210 case is:"+resName);
                        Trace.out("==== Marking res '"+resName+"' as NOTEXIST");
                        statusHT.put( resName, new Integer(RC_NOTEXIST) );
                        break;
                    }
                }
            }
            else if(outlist[l].startsWith(NAMETXT))
            {
                // resource detected.
                String resName = outlist[l].substring(NAMETXT.length());
                Trace.out("==== Marking res '"+resName+"' as EXIST");
                statusHT.put( resName, new Integer(RC_EXIST) );
            }
        
            l++;
        }
        for(int i=0; i<payLoadV.size(); i++)
            if(!statusHT.containsKey(payLoadV.elementAt(i)))
                statusHT.put( payLoadV.elementAt(i), new Integer(RC_UNKNOWN) );
        Trace.out("==== Returning from analyzeResult ");

        return statusHT;

    }   


    /** 
      * This method will assign crs_stat status to the individual node apps in the given resultset.
      * This method is common for each type of nodeapp. 
      * 
      * in:
      *  hash -- keeps nodeapp status for the it's host node name
      *
      * in&out:
      *  resultSet -- Here crs_stat status is assigned for this nodeapp
      */
    private void updateResult(Hashtable hash, ResultSet resultSet, boolean optional)
    {
        int status;

        String node;

        Enumeration enumeration = hash.keys();
        while (enumeration.hasMoreElements()) 
        {
            node = (String) enumeration.nextElement();
            Integer resStatus = (Integer) hash.get(node);
        
            // RC_UNKNOWN and any other code, RC_NOCRSD included, become 2. RC_NOTEXIST becomes 4
            // for an optional app and 3 otherwise. RC_EXIST becomes 1.
            switch( resStatus.intValue() )
            {
                case RC_UNKNOWN: status = 2;
                               break;
        
                case RC_NOTEXIST:  
                               status = (optional) ? 4
                                                   : 3;  
                               break;

                case RC_EXIST: status = 1;
                               break;

                default:status = 2; 

            }
            Trace.out("==== App status: "+resStatus.intValue()+
                ". Adding Result for node "+ node +
                 " with status " + status );
            resultSet.addResult(node, status);
        }

    }
    

    /*****************************************************************/
    ///  Reporting the result of the nodeapp check
    
    private void reportResult(ResultSet rsltSet, String appName, boolean optional)
    {
        String msgID;

        Hashtable ht = rsltSet.getResultTable();
        Enumeration e = ht.keys();

        String node;
        Result result;
        String status;
        String comment;
        String req = (optional) ? ReportUtil.NO : ReportUtil.YES;

        ReportUtil.writeColHeaders(ReportUtil.NODENAME, ReportUtil.REQUIRED,
                                   ReportUtil.STATUS, ReportUtil.COMMENT);
        while( e.hasMoreElements() )
        {
            node = (String) e.nextElement();
            result = (Result) ht.get(node);
            if( result.getStatus() == 1 )
            {
                status = ReportUtil.EXIST;
                comment = ReportUtil.PASSED;
            }
            else if (result.getStatus() == 3 ||
                     result.getStatus() == 4 )
            {
                status  = ReportUtil.NOTEXIST;
                comment = (optional) ? ReportUtil.IGNORED
                                     : ReportUtil.FAILED;
            }
            else // state UNKNOWN or some other is marked as UNKNOWN
            {
                status = ReportUtil.UNKNOWN;
                comment = (optional) ? ReportUtil.IGNORED
                                     : ReportUtil.FAILED;
            }

            ReportUtil.writeRecord(node, req, status, comment);
        }

        // Status 1 for the whole set prints the pass message. Otherwise the optional or required
        // failure message is printed along with the failing nodes.
        if(rsltSet.getStatus() == ResultSet.SUCCESSFUL)
        {
            ReportUtil.printResult( s_msgBundle.getMessage("9501", false));
        }
        else
        {   
            msgID = (optional) ? "9503" : "9502";
            ReportUtil.printResult( s_msgBundle.getMessage(msgID, false));
            ReportUtil.printErrorNodes( rsltSet );
        }

        ReportUtil.sureblankln(); 
    }



/***
 *  toString() method returns the string containing the main information.
 */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      sb.append("    NodeList: " + (VerificationUtil.strArr2List(m_nodeList)));

      return sb.toString();
   }
}
