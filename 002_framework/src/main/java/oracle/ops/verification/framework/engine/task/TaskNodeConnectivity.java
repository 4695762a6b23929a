/*
 * Runs a cluster network check in one of two modes picked by the task type: interface connectivity
 * among the listed nodes, or reachability of every listed node from a source node. performTask
 * reads the state set by the constructors and setters, so configuration must happen before it
 * runs. In connectivity mode, interface data for every node is gathered through the shared
 * VerifyNetwork and grouped into subnets. A connectivity matrix is then built per subnet and
 * reported, together with candidate subnets or, when an interface list is set, per-interface
 * results. Outcomes go into the inherited result set per node, and the text report goes through
 * ReportUtil.
 */
package oracle.ops.verification.framework.engine.task;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.network.ConMatrix;
import oracle.ops.verification.framework.network.InterfaceInfo;
import oracle.ops.verification.framework.network.NetworkException;
import oracle.ops.verification.framework.network.NodeInfo;
import oracle.ops.verification.framework.network.Subnet;
import oracle.ops.verification.framework.network.VerifyNetwork;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;
import oracle.ops.verification.util.MultiNodeException;

public class TaskNodeConnectivity extends Task
{
  /**
   * Task type values for setTaskType, with NODECON as the default. A value other than these two
   * makes performTask skip both branches, print a blank line and return false.
   */
  public final static int NODECON   = 0;
  public final static int NODEREACH = 1;
  public static final String IPCON_KEY    = "IPCON";
  public static final String INFCON_KEY    = "INFCON";
  public static final String NODEREACH_KEY = "NODEREACH";

  /**
   * Nodes to check; their order sets the order of per-node results and of the rows in the
   * reachability table.
   */
  private String[] m_nodeList = null;
  /**
   * Read here only by the length check in performTask, which requires one address per node.
   */
  private String[] m_IPAddrList = null;
  /**
   * When non-null, switches connectivity mode to the per-interface check; entries may carry a ":"
   * suffix, which is stripped to get the name.
   */
  private String[] m_interfaceList = null;
  private int m_taskType = NODECON;
  /**
   * Null means the local host; performTask then replaces it with the resolved local host name, so
   * toString afterwards shows that name.
   */
  private String m_srcNode = null;

  /**
   * Shared by both connectivity paths; the reachability path builds its own instance instead.
   */
  private VerifyNetwork m_vfyNet = new VerifyNetwork();

  public TaskNodeConnectivity()
  {
    // Delegates with no handler and an action-on-completion value of 1, the same default that
    // every convenience constructor passes.
    this(null, 1);
  }

  public TaskNodeConnectivity(MultiTaskHandler multiTaskHandler)
  {
    this(multiTaskHandler, 1);
  }

  public TaskNodeConnectivity(MultiTaskHandler multiTaskHandler,
                              int             actionOnCompletion)
  {
    super(multiTaskHandler, actionOnCompletion);
  }

  public TaskNodeConnectivity(String[] nodeList)
  {
    this(nodeList, null, 1);
  }

  public TaskNodeConnectivity(String[]         nodeList,
                              MultiTaskHandler multiTaskHandler)
  {
    this(nodeList, multiTaskHandler, 1);
  }

  public TaskNodeConnectivity(String[]         nodeList,
                              MultiTaskHandler multiTaskHandler,
                              int              actionOnCompletion)
  {
    super(multiTaskHandler, actionOnCompletion);
    m_nodeList = nodeList;
  }
  
  public void setNodeList ( String[] nodeList )
  {
      m_nodeList = nodeList; 
  }
  
  public void setInterfaceList ( String[] interfaceList )
  {
      m_interfaceList = interfaceList;
  }
  
  public void setIPAddrList ( String[] IPAddrList )
  {
      m_IPAddrList = IPAddrList;
  }
  
  public void setTaskType ( int type )
  {
     m_taskType = type;
  }
  
  public void setSourceNode ( String srcNode )
  {
     m_srcNode = srcNode;
  }

  /**
   * Returns true only when the chosen check passes. Each path records its per-node results in
   * m_resultSet before returning, and the early failure paths also record failure for the whole
   * node list.
   */
  public boolean performTask()
  {
    boolean retVal = false;

    //Sanity check
    if((null != m_IPAddrList) && (m_IPAddrList.length != m_nodeList.length ))
    {
      ReportUtil.printError(s_msgBundle.getMessage("4079", false)
                            + VerificationConstants.LSEP);
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
      return false;
    }		  
    
    if( m_taskType == NODECON )
    {
      Trace.out("Performing Node Connectivity verification task... \n");
      ReportUtil.sureprintln(VerificationConstants.LSEP + s_msgBundle.getMessage("4063", false));

      // Records failure and stops before either verifier walks the list.
      if( m_nodeList == null )
      {
        Trace.out("TaskNodeConnectivity(NODECON): Encountered NULL 'nodelist'");
        m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
        return false;
      }
      // The presence of an interface list, not the task type, chooses between the per-interface
      // check and the general subnet check.
      if(null != m_interfaceList) //ifcon
      {
        retVal = verifyIfCon();
      }
      else //nodecon
      {
        retVal = verifyNodeCon();
      }

      ReportUtil.sureblankln();

      if( retVal )
        ReportUtil.printResult(s_msgBundle.getMessage("4086", false));
      else
        ReportUtil.printResult(s_msgBundle.getMessage("4087", false));

    }

    else if( m_taskType == NODEREACH )
    {
      Trace.out("_nw_:Performing Node Connectivity verification task... \n");
      ReportUtil.sureprintln(VerificationConstants.LSEP + s_msgBundle.getMessage("4078", false));

      // One flag per node, with index i matching m_nodeList[i]. Java starts the array all false,
      // so any node the check never marks is recorded as failed below.
      boolean[] nodeConArray = new boolean[m_nodeList.length];
      VerifyNetwork vfyNet   = new VerifyNetwork(); 

      if( m_srcNode != null ) // If we have a source node
      {
        // The source node must pass the user equivalence check first; otherwise every node fails
        // and no reach check runs.
        if( !VerificationUtil.isUserEquivalenceOnNode(m_srcNode, true) )
        {
          m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
          return false;
        }
        retVal = vfyNet.checkReachFromSrcNode(m_nodeList, nodeConArray, m_srcNode);
      }
      else  // No src specified. Run the check from local node
      {
        try
        {
          // The name is resolved before the check so the report can name the source. A lookup
          // failure skips the check, leaving every flag false.
          m_srcNode = VerificationUtil.getLocalHost();
          retVal = vfyNet.checkReachFromLocalNode(m_nodeList, nodeConArray);
        }
        catch( UnknownHostException uhe )
        {
          ReportUtil.sureprintln(uhe.getMessage());
          retVal = false;
        }
        catch( NetworkException ne )
        {
          retVal = false;
        }
      }

      // Per-node results come only from the flag array; retVal just chooses the summary message in
      // reportNodeReach.
      for( int i = 0; i < m_nodeList.length; i++ )
      {
        String node = m_nodeList[i];
        if( nodeConArray[i] == true )
          m_resultSet.addResult(node, ResultSet.SUCCESSFUL);
        else
          m_resultSet.addResult(node, ResultSet.FAILED);
      }


      // Runs after the results are added, because the failure summary lists failed nodes taken
      // from m_resultSet.
      reportNodeReach(m_srcNode, m_nodeList, nodeConArray, retVal);
    }
    ReportUtil.sureblankln();
    return retVal;
  }

  /**
   * Checks nodes for interfaces that can be used as VIP or private interconnect
   */
  private boolean verifyNodeCon()
  {
    // Filled by getInterfaceInfo; its size is used below as the count of nodes that gave usable
    // data.
    Vector nodeInfoList = new Vector(m_nodeList.length);
    MultiNodeException mne = null;
    boolean retVal = false;
    boolean foundVIPOk = false;
    boolean foundPrivate = false;
    boolean foundPrivateSameName = false;
    // Overwritten from nodeInfoList once the interface data is gathered.
    int numOkNodes = m_nodeList.length;    

    try
    {
      m_vfyNet.getInterfaceInfo(m_nodeList, nodeInfoList);
    }
    catch(NetworkException ne)
    {
      // No return here: flow continues to the count check, which ends the method only if no node
      // data was gathered.
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
      ReportUtil.printError(ne.getMessage());
    }
    catch(MultiNodeException mnException)
    {
      // Kept, not thrown, so per-node errors can be reported once at least one node is known to
      // have answered.
      mne = mnException;
    }
    
    //Get a count of the number of clean nodes
    numOkNodes = nodeInfoList.size();
    if( 0 == numOkNodes )
    {
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
      ReportUtil.printError(s_msgBundle.getMessage("4080", false));
      return false;
    }
    
    if( null != mne )
    {
      // Prints the errors of each failing node and then lists the nodes with no recorded errors.
      Vector okNodes = reportMultiNodeException(mne, m_nodeList);
      ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
      ReportUtil.sureprintNodelist(okNodes);
    }

    //Print all possible interfaces for each node
    reportNodeInfo(nodeInfoList);
    ReportUtil.sureblankln();
    
    // Copied into a Vector so the subnets can be walked again and again in step with matrixList.
    Collection subnets = Subnet.classifyToSubnets(nodeInfoList);
    Vector subnetList = new Vector(subnets);
    
    // The loops below advance the subnet and matrix iterators together, relying on checkSubnetCon
    // adding exactly one matrix per subnet, in subnet order.
    Vector matrixList = new Vector(subnetList.size()); //1-1
    
    //Get the connectivity matrix for each subnet
    try
    {
      m_vfyNet.checkSubnetCon(subnetList, matrixList);
    }
    catch(NetworkException ne)
    {
      // Any failure here fails every node and skips all subnet reporting.
      Trace.out(ne);
      ReportUtil.printError(ne.getMessage());
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
      retVal = false;
      return false;
    }
    
    Iterator subnetIter = subnetList.iterator();
    Iterator matrixIter = matrixList.iterator();
    Subnet subnet;
    ConMatrix matrix;
    
    // First pass prints the matrix of every subnet, whatever its status.
    while(subnetIter.hasNext())
    {
      subnet = (Subnet) subnetIter.next();
      matrix = (ConMatrix) matrixIter.next();
      
      reportNodeCon(matrix);
    }
    
    subnetIter = subnetList.iterator();
    matrixIter = matrixList.iterator();
    Iterator okSubnetIter;
    Subnet okSubnet;

    //Identify subnets with valid IP connectivity among all live nodes
    //as VIP candidates
    while(subnetIter.hasNext())
    {
      subnet = (Subnet) subnetIter.next();
      matrix = (ConMatrix) matrixIter.next();
      
      // Only a matrix with status 1 counts as passing. Only those subnets are asked for VIP
      // candidates, judged against the count of answering nodes, and each candidate found is
      // printed and sets foundVIPOk.
      if(matrix.getStatus() == 1)
      {
        okSubnetIter = subnet.getVIPOkSubnets(numOkNodes).iterator();
        while(okSubnetIter.hasNext())
        {
          foundVIPOk = true;
          okSubnet = (Subnet) okSubnetIter.next();
          reportVIPOkInterfaces(okSubnet);
        }
      }      
    }
    
    
    subnetIter = subnetList.iterator();
    matrixIter = matrixList.iterator();

    //Identify subnets with same name, a valid IP connectivity among all 
    //live nodes as private interconnect.
    //Report with stronger recommendation
    while(subnetIter.hasNext())
    {
      subnet = (Subnet) subnetIter.next();
      matrix = (ConMatrix) matrixIter.next();
      
      if(matrix.getStatus() == 1)
      {
        // The true-flag pass runs first; the false-flag pass further down runs only if this one
        // found nothing, so candidates appear under just one of the two recommendation strengths.
        okSubnetIter = subnet.getPrivateOkSubnets(numOkNodes, true).iterator();
        while(okSubnetIter.hasNext())
        {
          foundPrivateSameName = true;
          okSubnet = (Subnet) okSubnetIter.next();
          reportPrivateOkInterfaces(okSubnet);
        }
      }      
    }
    
    if( !foundPrivateSameName)
    {
      subnetIter = subnetList.iterator();
      matrixIter = matrixList.iterator();
        
      //Report even if subnet names do not match.
      //Report with weaker recommendation.
      while(subnetIter.hasNext())
      {
        subnet = (Subnet) subnetIter.next();
        matrix = (ConMatrix) matrixIter.next();
        
        if(matrix.getStatus() == 1)
        {
          okSubnetIter = subnet.getPrivateOkSubnets(numOkNodes, false).iterator();
          while(okSubnetIter.hasNext())
          {
            foundPrivate = true;
            okSubnet = (Subnet) okSubnetIter.next();
            reportPrivateOkInterfaces(okSubnet);
          }
        }      
      }
    }   
    
    // A missing VIP candidate is reported as an error and fails the result below. Missing private
    // candidates only produce warnings and do not change the result.
    if(!foundVIPOk)        //report error
    {
      ReportUtil.printError(s_msgBundle.getMessage("4101", false));
    }
    
    // Warning 4103 is used when only the weaker match was found, and 4102 when neither pass found
    // a candidate.
    if((!foundPrivateSameName) && foundPrivate)
    {
      ReportUtil.printWarning(s_msgBundle.getMessage("4103", false));
    }   
    else if(!foundPrivateSameName)
    {
      ReportUtil.printWarning(s_msgBundle.getMessage("4102", false)); 
    }
    
    //Conclude the result
    retVal = foundVIPOk && (numOkNodes == m_nodeList.length);
    
    if(retVal)
    {
      m_resultSet.addResult(m_nodeList, ResultSet.SUCCESSFUL);
    }
    else
    {
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
    }

    return retVal;
  }
  
  
  /**
   * Check connectivity carried over specified interfaces
   */
  private boolean verifyIfCon()
  {
    MultiNodeException mne = null;
    // Starts true and is only ever cleared, so any failing interface name or node makes the whole
    // check fail.
    boolean retVal = true;
    
    //find all nodes which have this interface
    //find subnets within nodes with featured interface
    //check connectivity between nodes of this subnet
    boolean[] ifResults = new boolean[m_interfaceList.length];
    String[] ifNames = new String[m_interfaceList.length];
    Vector nodeInfoList = new Vector(m_nodeList.length);
    Vector badNodeList = new Vector();
    Vector subnetList = new Vector();
    
    
    for( int i = 0; i < ifResults.length; i++)
    {
       ifResults[i] = true; //Initially, all interfaces will check out ok.
    }
    
    for( int i = 0; i < m_interfaceList.length; i++ )
    {
      int index;
      // Keeps the text before the first colon, so "eth0:1" is checked as "eth0"; an entry without
      // a colon is used as is.
      if(-1 != (index = m_interfaceList[i].indexOf((int)':')))
      {
        ifNames[i] = m_interfaceList[i].substring(0, index);
      }
      else
      {
        ifNames[i] = m_interfaceList[i];
      }
    }

    
    try
    {
      m_vfyNet.getInterfaceInfo(m_nodeList, nodeInfoList);
    }
    catch(NetworkException ne)
    {
      // As in verifyNodeCon, the method does not stop here; the empty-list check below decides
      // whether to go on.
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
      ReportUtil.printError(ne.getMessage());
    }
    catch(MultiNodeException mnException)
    {
      mne = mnException;
    }
    
    //Get a count of the number of clean nodes
    int numOkNodes = nodeInfoList.size();
    if( 0 == numOkNodes )
    {
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
      ReportUtil.printError(s_msgBundle.getMessage("4080", false) + VerificationConstants.LSEP);
      return false;
    }
    
    if( null != mne )
    {
      Vector okNodes = reportMultiNodeException(mne, m_nodeList);
      ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
      ReportUtil.sureprintNodelist(okNodes);
    }
    
    //Print all possible interfaces for each node
    reportNodeInfo(nodeInfoList);
    ReportUtil.blankln();
    
    boolean foundBadNode;
    
    // For each name, nodes lacking an interface of that name are gathered as bad, and the matching
    // interfaces of the other nodes are pooled for subnet grouping.
    for( int i = 0; i < ifNames.length; i++ )
    {
      //Find the number of subnets for this interface
      String targetIfName = ifNames[i];
      Iterator nodeIter = null;
      Collection interfaces = null;
      
      foundBadNode = false;
      interfaces = new Vector();
      nodeIter = nodeInfoList.iterator();
      while(nodeIter.hasNext())
      {
        NodeInfo nodeInfo = (NodeInfo) nodeIter.next();
        
        Collection nodeIfList = nodeInfo.getInterfacesByName(targetIfName);
        if(nodeIfList.size() == 0)
        {
          if(!foundBadNode)
          {
            // Restarted on the first missing node for each name, so the list printed below holds
            // only the nodes lacking the current name.
            badNodeList = new Vector();
          }
          badNodeList.add(nodeInfo.getName());
          foundBadNode = true;
        }
        else
        {
          interfaces.addAll(nodeIfList);
        }
      }
      
      // No answering node has this name, so it fails outright and adds no subnets. That is why the
      // reporting loop takes no subnet or matrix for it.
      if(interfaces.size() == 0)
      {
        ifResults[i] = false;
        ReportUtil.printError(s_msgBundle.getMessage("6001", false, new String[]{targetIfName})
                          + VerificationConstants.LSEP);
      }
      else
      {
        Collection tmpSubnetList = Subnet.classifyToSubnets(interfaces, false);
        Trace.out("NumSubnets : " + tmpSubnetList.size());
        // Nodes lacking the name are listed as an error, but the name stays marked passing; the
        // subnet node count check below can still fail it.
        if(foundBadNode)
        {
          ReportUtil.printError(s_msgBundle.getMessage("6002", false,
                                                        new String[]{targetIfName}));
          ReportUtil.sureprintNodelist(badNodeList);
        }
        // All names share one subnet list, so one checkSubnetCon call builds the matrices for
        // every name.
        subnetList.addAll(tmpSubnetList);
      }      
    }
    
    
    // Get the connectivity matrix for each subnet
    Vector matrixList = new Vector(subnetList.size());
    try
    {
      m_vfyNet.checkSubnetCon(subnetList, matrixList);
    }
    catch(NetworkException ne)
    {
      Trace.out(ne);
      ReportUtil.printError(ne.getMessage());
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
      retVal = false;
      return false;
    }

    Iterator subnetIter = subnetList.iterator();
    Iterator matrixIter = matrixList.iterator();

    // Walks the names in input order. Each name that found interfaces takes the next subnet and
    // matrix from the shared lists.
    for(int i=0; i < ifResults.length; i++)
    {
      ReportUtil.sureprintln(VerificationConstants.LSEP +
                s_msgBundle.getMessage("4088", false, new String[]{ifNames[i]}));

      if(!ifResults[i])
      {
        retVal = false;
        ReportUtil.printResult(s_msgBundle.getMessage("4090", false,
                                                      new String[]{ifNames[i]}));
      }
      else
      {
        Subnet subnet = (Subnet) subnetIter.next();
        ConMatrix matrix = (ConMatrix) matrixIter.next();
        
        // ALL ok, every ok node is possible on 1 subnet
        if((subnet.getNumNodes() != numOkNodes) ||
            (matrix.getStatus() != 1))
        {
          retVal = false;
        }
        reportIfCon(matrix, ifNames[i], numOkNodes);
      }
    }
    
    // Fails too unless every listed node answered, even if each name passed on the nodes that did.
    retVal = retVal && (m_nodeList.length ==  numOkNodes);
    
    if(retVal)
    {
      m_resultSet.addResult(m_nodeList, ResultSet.SUCCESSFUL);
    }
    else
    {
      m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
    }
    return retVal;

  }

  /**
   * Prints a blank line and the VIP candidate message for the subnet, then the subnet's nodes and
   * interfaces.
   */
  private void reportVIPOkInterfaces(Subnet subnet)
  {
    ReportUtil.sureprintln("");
    ReportUtil.sureprintln(s_msgBundle.getMessage("4104", false, new String[]{subnet.getSubnet()}));
    reportInterfacesInSubnet(subnet);
  }

  /**
   * Same layout as reportVIPOkInterfaces, but with the private interconnect candidate message.
   */
  private void reportPrivateOkInterfaces(Subnet subnet)
  {
    ReportUtil.sureprintln("");
    ReportUtil.sureprintln(s_msgBundle.getMessage("4105", false, new String[]{subnet.getSubnet()}));
    reportInterfacesInSubnet(subnet);
  } 
  
  /**
   * Prints one line per node in the subnet: the node name, then "name:ip" for each of its
   * interfaces that belongs to this subnet.
   */
  private void reportInterfacesInSubnet(Subnet subnet)
  {
    Iterator nodeIter = subnet.getNodes().iterator();
    while(nodeIter.hasNext())
    {
      String node = (String)nodeIter.next();
      ReportUtil.sureprint(node);

      Iterator ifIter = subnet.getInterfacesByNode(node).iterator();

      while(ifIter.hasNext())
      {
        InterfaceInfo inf = (InterfaceInfo)ifIter.next();
        ReportUtil.sureprint(" " + inf.getName() + ":" + inf.getIP());
      }

      ReportUtil.sureprintln("");
    }
  }


  /**
   * Prints a yes/no table of nodes reached from srcNode, built from the flag array in node list
   * order, then a pass or fail summary. On failure it also lists the failed nodes from
   * m_resultSet.
   */
  private void reportNodeReach(
                           String          srcNode,
                           String[]        nodeList,
                           boolean[]       nodeConArray,
                           boolean         succ)
  {
    ReportUtil.println(VerificationConstants.LSEP +
              s_msgBundle.getMessage("4081", false, new String[]{srcNode} ));

    ReportUtil.writeColHeaders(s_msgBundle.getMessage("8004", false),
                               s_msgBundle.getMessage("8005", false));
    for( int i = 0; i < nodeList.length; i++ )
    {
      ReportUtil.writeRecord(nodeList[i], bool2YesNo(nodeConArray[i]));
    }

    if( succ )
      ReportUtil.printResult(s_msgBundle.getMessage("4082", false,
                                                          new String[]{srcNode} ));
    else
    {
      ReportUtil.printResult(s_msgBundle.getMessage("4083", false,
          new String[]{ srcNode }));
      ReportUtil.printErrorNodes(m_resultSet);
    }
  }

  /**
   * A false diagonal entry in the output matrix marks that row's address with a warning. Without
   * an interface list the warning names only the IP; otherwise it names "interface:IP".
   */
  private void reportBadIP(ConMatrix matrix)
  {
     String[] IPList          = matrix.getIPList();
     String[] nodeList        = matrix.getNodeList();
     String[] interfaceList   = matrix.getInterfaceList();
     boolean[][] conTable     = matrix.getMatrixForOutput();
     String msg               = null;

     for( int i = 0; i < nodeList.length; i++ )
     {
        if(!conTable[i][i])
        {
          if(interfaceList == null) // NODECON
             msg = s_msgBundle.getMessage("4084", false,
                   new String[]{ IPList[i], nodeList[i] });
          else                      // IFCON
             msg = s_msgBundle.getMessage("4084", false,
                   new String[]{ (interfaceList[i] + ":" + IPList[i]), nodeList[i] });
          ReportUtil.printWarning(msg);
        }
     }
  }
  
  /**
   * Prints each unordered pair once, taking j greater than i. For example, 3 entries give pairs
   * (0,1), (0,2) and (1,2). The header is printed lazily, so a one-entry matrix prints no table at
   * all.
   */
  private void reportMatrix(ConMatrix matrix)
  {
    String[] IPList          = matrix.getIPList();
    String[] nodeList        = matrix.getNodeList();
    String[] interfaceList   = matrix.getInterfaceList();
    boolean[][] conTable     = matrix.getMatrixForOutput();
    boolean headerPrinted    = false;

    reportBadIP(matrix);

    for( int i = 0; i < nodeList.length; i++ )
    {
      for( int j = i; j < nodeList.length; j++ )
      {
        if( i == j )
          continue;
        if( !headerPrinted )
        {//dont print without atleast 1 valid record
          ReportUtil.writeColHeaders_2eq(s_msgBundle.getMessage("8006", false),
                s_msgBundle.getMessage("8007", false),
                s_msgBundle.getMessage("8008", false));
          headerPrinted = true;
        }

        if(interfaceList == null) // NODECON
        {
          ReportUtil.writeRecord_2eq((nodeList[i] + "[" + IPList[i] + "]"),
                                     (nodeList[j] + "[" + IPList[j] + "]"),
									 bool2YesNo(conTable[i][j]));
        }
        else                      // IFCON
        {
          ReportUtil.writeRecord_2eq((nodeList[i] + ":" + interfaceList[i]),
                                     (nodeList[j] + ":" + interfaceList[j]),
									 bool2YesNo(conTable[i][j]));
        }
      }
    }
  }

  /**
   * Maps a connectivity flag onto ReportUtil's yes/no words, used in both the reach table and the
   * pair tables.
   */
  private String bool2YesNo(boolean t)
  {
    if(t)
      return ReportUtil.YES;
    return ReportUtil.NO;
  }

  /**
   * Prints the matrix, then the pass message only when the status is 1 and the matrix lists at
   * least numNodes entries; otherwise it prints the fail message.
   */
  private void reportIfCon(ConMatrix matrix, String inf, int numNodes)
  {
     String msg = null;
     reportMatrix(matrix);
     if(matrix.getStatus() == 1  && matrix.getNodeList().length >=  numNodes)
        msg = s_msgBundle.getMessage("4089", false, new String[]{inf});
     else
        msg = s_msgBundle.getMessage("4090", false, new String[]{inf});

     ReportUtil.printResult(msg);
  }
  

  /**
   * Prints a header keyed by the matrix key, then the pair table. A status of 1 gives a pass
   * message listing the matrix's unique node names; any other status gives a fail message naming
   * only the key.
   */
  private void reportNodeCon(ConMatrix matrix)
  {
    ReportUtil.println(VerificationConstants.LSEP + 
                       s_msgBundle.getMessage("4091", false,
                                              new String[]{matrix.getKey()}));
    
    reportMatrix(matrix);
    String[] nodeList = matrix.getUniqueNodeList();
    
    //Check whether OK or not
    if(matrix.getStatus() == 1)
       ReportUtil.printResult(s_msgBundle.getMessage("4092", false,
          new String[]{ matrix.getKey(), VerificationUtil.strArr2List(nodeList) }));
    else
       ReportUtil.printResult(s_msgBundle.getMessage("4093", false,
          new String[]{ matrix.getKey() }));
  }
  
  
  /**
   * The node header and column headers are printed on a node's first interface, so a node with no
   * interfaces prints nothing at all.
   */
  private void reportNodeInfo(Vector nodeInfoList)
  {
    Enumeration nodeEnum = nodeInfoList.elements();
    while(nodeEnum.hasMoreElements())
    {
      boolean headerPrinted = false;
      NodeInfo nodeInfo = (NodeInfo)nodeEnum.nextElement();
      Enumeration ifEnum = nodeInfo.getInterfaceList().elements();
      while(ifEnum.hasMoreElements())
      {
        if(!headerPrinted)
        {
          headerPrinted = true;
          ReportUtil.println(VerificationConstants.LSEP + VerificationConstants.LSEP +
                             s_msgBundle.getMessage("4094", false,
                                                    new String[]{nodeInfo.getName()}));
          
          ReportUtil.writeColHeaders_2eq(s_msgBundle.getMessage("8009", false),
                                         s_msgBundle.getMessage("8010", false),
                                         s_msgBundle.getMessage("8011", false));
        }
        
        InterfaceInfo inf = (InterfaceInfo)ifEnum.nextElement();
        ReportUtil.writeRecord_2eq(inf.getName(),
                                   inf.getIP(),
                                   inf.getSubnet());
      }
    }
  }
  
  /**
   * For each node of m_nodeList, prints every throwable recorded for it. Nodes for which the
   * exception holds no collection are returned as good, in list order.
   */
  private Vector reportMultiNodeException(MultiNodeException mne, String[] nodeList)
  {
    Collection throwables;
    Throwable t;
    Iterator iter;
    
    Vector goodNodes = new Vector();
    
    for( int i = 0; i < m_nodeList.length; i++ )
    {
      throwables = mne.getThrowables(m_nodeList[i]);
      if( null != throwables )
      {
        iter = throwables.iterator();
        while( iter.hasNext() )
        {
          t = (Throwable)iter.next();
          ReportUtil.printError(t.getMessage());
        }
      }
      else
      {
        goodNodes.add(m_nodeList[i]);
      }
    }
    return goodNodes;
  }

  
  /**
   * Any task type other than NODECON is shown as NODEREACH.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("    NodeList: " + VerificationUtil.strArr2List(m_nodeList));
    sb.append("\n    InterfaceList: " + VerificationUtil.strArr2List(m_interfaceList));
    sb.append("\n    IPAddressList: " + VerificationUtil.strArr2List(m_IPAddrList));
    sb.append("\n    TaskType: " + ((m_taskType == NODECON )?"NODECON":"NODEREACH"));
    sb.append("\n    SourceNode: " + m_srcNode);
    return sb.toString();
  }
}
