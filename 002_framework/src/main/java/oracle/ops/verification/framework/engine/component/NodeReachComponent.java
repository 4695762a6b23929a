package oracle.ops.verification.framework.engine.component;

import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.task.TaskNodeConnectivity;
import oracle.ops.verification.framework.param.Argument;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Checks node reachability from an optional source node to every node in the nodelist.
 */
public class NodeReachComponent extends Component
{
  private String m_sourceNode;

  //constructor
  NodeReachComponent(int verificationType) throws ComponentInitException
  {
    super(verificationType);

    init();
  }

  //default init
  public void init() throws ComponentInitException
  {
    super.init();

    // get source node for node reachability
    m_sourceNode = m_paramMgr.getSinglePartArgVal(Argument.ARG_SRCNODE);
    Trace.out("==== ParamManager reports source node as "+m_sourceNode);
  }

  /**
   * setup checks on the source node; all nodes of the
   * nodelist become the valid nodelist
   *
   * @param void
   * @return boolean
   */
  protected boolean  checkSetup()
  {
    String[] refNodeList;
    boolean succ = true;

    if (null != m_sourceNode)
    {
      Vector succNodes = new Vector();
      Vector failNodes = new Vector();
      refNodeList = new String[1];
      refNodeList[0] = m_sourceNode;
      ResultSet tmpResultSet = new ResultSet();

      // check if node is reachable
      if (!VerificationUtil.isNodeReachable(m_sourceNode))
      {
        ReportUtil.printError(
          s_msgBundle.getMessage("4107", false, refNodeList));
        // Every node is marked FAILED and the valid node list is left unset.
        getResultSet().addResult(getNodeList(), ResultSet.FAILED);
        return false;
      }

      // check if cluster user is equivalenced on that node
      if (!VerificationUtil.isUserEquivalenceOnNode(m_sourceNode, false))
      {
        ReportUtil.printError(s_msgBundle.getMessage("4108", false, refNodeList));
        getResultSet().addResult(getNodeList(), ResultSet.FAILED);
        return false;
      }

      // check destination location
      boolean destLocSucc = VerificationUtil.checkDestLoc(
        refNodeList, tmpResultSet, succNodes, failNodes, true);
      if (!destLocSucc)
      {
        Trace.out(
          "SourceNode didn't pass setup checks: checkDestLoc");
        getResultSet().addResult(getNodeList(), ResultSet.FAILED);
        return false;
      }
    }

    // No per-node filtering happens here: the valid nodelist is a copy of the full nodelist.
    // Copying keeps later changes to one array from affecting the other.
    String[] nodeList       = getNodeList();
    String[] validNodeList = new String[nodeList.length];
    System.arraycopy(nodeList,0,validNodeList,0,validNodeList.length);
    setValidNodeList(validNodeList);

    return succ;
  } //end checkSetup


  /**
   * the method which actually carries out the component specific verification
   *
   * @param void
   * @return boolean
   */
  public boolean verify()
  {
    boolean retval = false;
    retval = checkSetup();

    // Unlike ClusterComponent, any setup failure stops before the task runs.
    if(!retval)
      return false;

    String[] validNodeArr;
    if (null == (validNodeArr = getValidNodeList()))
      return false;

    TaskNodeConnectivity taskNodeReach;
    taskNodeReach = new TaskNodeConnectivity(validNodeArr);

    // task type 1: node reachability
    taskNodeReach.setTaskType(1);
    taskNodeReach.setSourceNode(m_sourceNode);
    retval &= taskNodeReach.perform();
    Trace.out("\n>>>> NodeReachComponent:: Upload taskNodeReach >>>>>\n");
    m_resultSet.uploadResultSet(taskNodeReach.getResultSet());

    return retval;
  }
} //end
