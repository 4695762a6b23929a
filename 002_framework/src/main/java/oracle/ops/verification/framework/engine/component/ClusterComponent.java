/*
 * Runs one of three cluster checks, chosen by the verification type number: 7 for cluster
 * integrity, 10 for node connectivity and 12 for peer compatibility. init reads the arguments that
 * type needs. verify first calls checkSetup, which checks the reference node if one was given. It
 * then builds the matching task over the valid node list, runs it and uploads the task's per-node
 * results into the component's result set. m_isRefNodeOk carries the reference-node outcome from
 * checkSetup to verify.
 */
package oracle.ops.verification.framework.engine.component;

import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.task.TaskClusterIntegrity;
import oracle.ops.verification.framework.engine.task.TaskNodeConnectivity;
import oracle.ops.verification.framework.engine.task.TaskPeerCompatibility;
import oracle.ops.verification.framework.param.Argument;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.NodelistNotFoundException;
import oracle.ops.verification.framework.util.VerificationUtil;

public class ClusterComponent extends Component
{
  private String m_referenceNode;
  private String m_sourceNode;
  private String[]    m_IPAddrList;
  private String[]    m_interfaceList;
  /**
   * Starts true and is cleared only when checkSetup finds the reference node unreachable, not
   * user-equivalenced, or failing the destination-location check.
   */
  private boolean   m_isRefNodeOk = true;

  //#### constructor
  ClusterComponent(int verificationType) throws ComponentInitException
  {
    super(verificationType);

    init();
  }

  //#### default init
  public void init() throws ComponentInitException
  {
    // Type 7 skips the base nodelist setup because the switch below assigns m_nodeList itself.
    if (m_verificationType == 7) {
      //## do not initialize nodelist for cluster integrity
      Trace.out("==== Skipping nodelist initialization for cluster intg.");
      super.init(false);
    } else
      super.init();
    
    switch(m_verificationType)
    {
    case 7: // cluster integrity
      //Default nodelist: static nodelist
      Argument nodelistArg = m_paramMgr.getArgument(Argument.ARG_NODELIST);
      // With no nodelist argument, the static nodelist is used; if none is found, a
      // ComponentInitException is thrown and construction fails.
      if (nodelistArg == null) { //## use static nodelist
        try {
          m_nodeList = VerificationUtil.getStaticNodelist();	//##try to get the static nodelist
          Trace.out("==== Using default nodelist for cluster integrity: "+VerificationUtil.strArr2List(m_nodeList));
        }
        catch (NodelistNotFoundException e) {
          Trace.out("==== " + e.getMessage());
          throw new ComponentInitException(e.getMessage());
        }
      } else { // nodelist argument given, user selected specific nodes
        try {
          m_nodeList = VerificationUtil.getNodelist();
          Trace.out("==== Nodelist for cluster integrity set to: "+VerificationUtil.strArr2List(m_nodeList));
        }
        catch (NodelistNotFoundException e) {
          throw new ComponentInitException(e.getMessage()); }
      }
      break;
      
    case 10: // node connectivity
      // Both lists are read, but verify passes the IP list whenever it is non-null and uses the
      // interface list only otherwise.
      m_IPAddrList        = m_paramMgr.getMultiPartArgVal(Argument.ARG_IPLIST);
      m_interfaceList     = m_paramMgr.getMultiPartArgVal(Argument.ARG_INTERFACELIST);
      break;

    case 12: // peer compatibility
      m_referenceNode     = m_paramMgr.getSinglePartArgVal(Argument.ARG_REFNODE);
      Trace.out("==== ParamManager reports reference node as "+m_referenceNode);
      break;
    default:
      break;
    }
  }

  // returns the value of any error in referencenode
  private boolean isRefNodeOk(){return m_isRefNodeOk;}


  /**
   * setup checks on the reference node followed by
   * the generic setup checks
   *
   * @param void
   * @return boolean
   */
  protected boolean  checkSetup()
  {
    boolean succ = false;
    String[] refNodeList = new String[1];

    Vector succNodes = new Vector();
    Vector failNodes = new Vector();
    ResultSet tmpResultSet = new ResultSet();



    // With no reference node, all of these checks are skipped and the result rests on the base
    // checkSetup alone.
    if (null != m_referenceNode)
    {
      refNodeList[0] = m_referenceNode;
      // check if node is reachable
      if (!VerificationUtil.isNodeReachable(m_referenceNode))
      {
        ReportUtil.printError(
          s_msgBundle.getMessage( "4605", false, refNodeList));
        // Each reference-node failure adds FAILED for every node in the node list, so the
        // component's overall status is recomputed before returning.
        getResultSet().addResult(getNodeList(), ResultSet.FAILED);
        m_isRefNodeOk = false;
        return false;
      }

      // check if cluster user is equivalenced on that node
      if (!VerificationUtil.isUserEquivalenceOnNode(m_referenceNode, false))
      {
        ReportUtil.printError(s_msgBundle.getMessage("4606", false, refNodeList));
        getResultSet().addResult(getNodeList(), ResultSet.FAILED);
        m_isRefNodeOk = false;
        return false;
      }

      // check destination location
      boolean destLocSucc = VerificationUtil.checkDestLoc(
        refNodeList, tmpResultSet, succNodes, failNodes, true);
      if (!destLocSucc)
      {
        Trace.out("ReferenceNode didn't pass setup checks: checkDestLoc");
        getResultSet().addResult(getNodeList(), ResultSet.FAILED);
        m_isRefNodeOk = false;
        return false;
      }
    }

    // other checks
    succ = m_isRefNodeOk && super.checkSetup();

    return succ;
  } //end checkSetup()


  /**
   * the method which actually carries out the component specific verification
   *
   * @param void
   * @return boolean
   */
  public boolean verify()
  {
    boolean retval = true;
    // A base setup failure does not stop the tasks. For example, if the reference node passes but
    // super.checkSetup returns false, the task still runs on the valid nodes and verify returns
    // false.
    retval = checkSetup();

    // if reference node fails, nothing can be verified.
    if(!isRefNodeOk())
      return false;

    String[] validNodeArr;
    // A null valid node list ends verify before any task is built.
    if (null == (validNodeArr = getValidNodeList()))
      return false;

    TaskClusterIntegrity taskCluIntg;
    TaskNodeConnectivity taskNodeCon;
    TaskPeerCompatibility taskPeerCompat;

    switch(m_verificationType)
    {
    case 7: // cluster integrity
      taskCluIntg = new TaskClusterIntegrity(validNodeArr);
      retval &= taskCluIntg.perform();
      Trace.out("\n>>>> ClusterComponent:: Upload taskCluIntg >>>>>\n");
      // Copies each node's status from the task's result set and recomputes the overall status. An
      // empty task result set instead passes its overall status over unchanged.
      m_resultSet.uploadResultSet(taskCluIntg.getResultSet());
      break;

    case 10: // node connectivity
      if (m_IPAddrList != null)
      {
        taskNodeCon = new TaskNodeConnectivity(validNodeArr);
        taskNodeCon.setIPAddrList(m_IPAddrList);
      }
      else
      {
        taskNodeCon = new TaskNodeConnectivity(validNodeArr);
        taskNodeCon.setInterfaceList(m_interfaceList);
      }
      // Type 0 is used here, while NodeReachComponent sets type 1 on the same task class.
      taskNodeCon.setTaskType(0);
      retval &= taskNodeCon.perform();
      Trace.out("\n>>>> ClusterComponent:: Upload taskNodeCon >>>>>\n");
      m_resultSet.uploadResultSet(taskNodeCon.getResultSet());
      break;


    case 12: // peer compatibility
      taskPeerCompat = new TaskPeerCompatibility();
      taskPeerCompat.setNodeList(validNodeArr);
      taskPeerCompat.setReferenceNode(m_referenceNode);
      retval &= taskPeerCompat.perform();
      Trace.out("\n>>>> ClusterComponent:: Upload taskPeerCompat >>>>>\n");
      m_resultSet.uploadResultSet(taskPeerCompat.getResultSet());
      m_resultSet.traceResultSet(
        "Status of component rset before reporting ===> ");
      break;

    default:
      Trace.out("ERROR: Invalid Verification Type!");
      // An unknown type uploads nothing and makes verify return false.
      retval = false;
    }

    return retval;
  } //end verify


} //end
