package oracle.ops.verification.framework.engine;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;

/**
 * Holds one Result per node name plus an overall status derived from them. A new set starts as
 * UNKNOWN until a node is added.
 */
public class ResultSet
{

  public static final int SUCCESSFUL    = 1;
  public static final int FAILED        = 2;
  public static final int WARNING       = 3;
  public static final int UNKNOWN       = 4;

  private int          m_status         = UNKNOWN;
  private Hashtable     m_resultTable;

  public ResultSet()
  {
    m_resultTable = new Hashtable();
  }

  public ResultSet(int status)
  {
    m_status = status;
    m_resultTable = new Hashtable();
  }

  public int getStatus()
  {
    return m_status;
  }

  public void setStatus(int status)
  {
    m_status = status;
  }

  /**
   * Recomputes the overall status from the node table. UNKNOWN nodes count as warnings. Every
   * other non-SUCCESSFUL status counts as failure, including WARNING and 0. For example,
   * {a:SUCCESSFUL, b:UNKNOWN} gives WARNING, {a:UNKNOWN} gives WARNING, and {a:SUCCESSFUL,
   * b:WARNING} gives FAILED.
   */
  public void setStatus()
  {
    int temp;
    boolean anySuccess = false;
    boolean anyFailure = false;
    boolean anyWarning = false;

    // if there is no element in the resulttable , do nothing,
    // keep current status.
    if(0 == m_resultTable.size())
      return;

    // if all the elements in the result table are successful
    // then m_status is SUCCESSFUL, if some are UNKNOWN but none
    // failed then m_status is WARNING, else m_status is FAILED
    Enumeration k = m_resultTable.keys();
    while (k.hasMoreElements())
    {
      String node  = (String) k.nextElement();
      temp = ((Result)(m_resultTable.get(node))).getStatus();
      if (temp == SUCCESSFUL)
        anySuccess = true;
      else if (temp == UNKNOWN)
        anyWarning = true;
      else
        anyFailure = true;
    }
    if (anySuccess && !anyWarning && !anyFailure)
      m_status = SUCCESSFUL;
    else if (anyWarning && !anyFailure)
      m_status = WARNING;
    else
      m_status = FAILED;
  }

  /**
   * copies the status of every node of the source resultset
   * into this resultset and recomputes the overall status.
   * If the source resultset has no nodes, its overall
   * status is taken over.
   *
   * @param  sourceResultSet
   * @return void
   */
  public void uploadResultSet(ResultSet sourceResultSet)
  {
    int status;

    this.traceResultSet("Target ResultSet BEFORE Upload===>");
    sourceResultSet.traceResultSet("Source ResultSet ===>");

    // for every node in the source result set
    // fetch the result and update target resultset with it
    // set the overall status of the target resultset

    Hashtable t = sourceResultSet.getResultTable();
    // Only the status ints are copied; the source Result objects are never shared with this set.
    // Nodes already present are merged through addResult rather than replaced.
    if(0 != t.size())
    {
      Enumeration k = t.keys();
      while (k.hasMoreElements())
      {
        String node  = (String) k.nextElement();
        status = ((Result)(t.get(node))).getStatus();
        this.addResult(node, status);
      }
      this.setStatus();
    }
    else
    {
      Trace.out("NO element in the Source ResultSet - Status of target changed!");
      // The target's own nodes are kept but its overall status is overwritten. The next addResult
      // recomputes it from the table again.
      this.m_status = sourceResultSet.getStatus();
    }

    this.traceResultSet("Target ResultSet AFTER Upload===>");

  } // end uploadResultSet

  /**
   * utility method
   *
   * @param header
   * @return void
   */
  public void traceResultSet(String header)
  {
    String node;
    int status;
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("\n\n" + header + "\n");
    strBuf.append("\tOverall Status->" +
                   resultsetStatusString(m_status) + "\n");

    Enumeration k = m_resultTable.keys();
    while (k.hasMoreElements())
    {
      node  = (String) k.nextElement();
      status = ((Result)(m_resultTable.get(node))).getStatus();
      strBuf.append("\n\t" + node + "-->" +
                     Result.resultStatusString(status));
    }
    strBuf.append("\n\n");
    Trace.out(strBuf);
  }

  /**
   * utility method
   *
   * @param status
   * @return String
   */
  protected static String resultsetStatusString(int status)
  {
    switch(status)
    {
    case SUCCESSFUL:

      return "SUCCESSFUL";

    case FAILED:

      return "FAILED";

    case WARNING:

      return "WARNING";

    case UNKNOWN:

      return "UNKNOWN";

    }

    // Returned for any value outside 1..4, such as the 0 stored by addResult(node).
    return "--ERROR--";
  }

  /**
   * checks for failed results
   *
   * @param void
   * @return boolean
   */
  public boolean anyFailure()
  {
    int temp;

    Enumeration k = m_resultTable.keys();
    while (k.hasMoreElements())
    {
      String node  = (String) k.nextElement();
      temp = ((Result)(m_resultTable.get(node))).getStatus();
      if(temp != SUCCESSFUL && temp != UNKNOWN)
        return true;
    }
    return false;
  }

  /**
   * check if the overall status is
   * SUCCESSFUL or WARNING
   *
   * @param void
   * @return boolean
   */
  public boolean allSuccess()
  {

    if (SUCCESSFUL == m_status || WARNING == m_status)
      return true;
    else
      return false;
  }

  /**
   * check if there is atleast one successful
   *
   * @param void
   * @return boolean
   */
  public boolean anySuccess()
  {
    int temp;

    // Shortcut on the overall status; otherwise scans for a single SUCCESSFUL node.
    if (SUCCESSFUL == m_status || WARNING == m_status)
      return true;
    else
    {
      Enumeration k = m_resultTable.keys();
      while (k.hasMoreElements())
      {
        String node  = (String) k.nextElement();
        temp = ((Result)(m_resultTable.get(node))).getStatus();
        if (temp == SUCCESSFUL)
          return true;
      }
    }

    return false;
  }

  /**
   * check if any of the node states is UNKNOWN
   *
   * @param void
   * @return boolean
   */
  public boolean anyWarning()
  {
    int temp;

    Enumeration k = m_resultTable.keys();
    while (k.hasMoreElements())
    {
      String node  = (String) k.nextElement();
      temp = ((Result)(m_resultTable.get(node))).getStatus();
      if (temp == UNKNOWN)
        return true;
    }
    return false;
  }

  /**
   * get the nodes with exactly the given status
   *
   * @param  status of nodes requested
   * @return String array of nodes requested
   */
  public String[] getNodesWithStatus(int status)
  {
    int nodeStatus ;
    Vector nodeVect = new Vector();

    Enumeration k = m_resultTable.keys();
    while (k.hasMoreElements())
    {
      String node  = (String) k.nextElement();
      nodeStatus = ((Result)(m_resultTable.get(node))).getStatus();
      if (nodeStatus == status)
        nodeVect.add(node);
    }
    return (String[]) nodeVect.toArray(new String[nodeVect.size()]);
  }
  /**
   *
   * @param void
   * @return String array of all failure nodes
   */
  public String[] getFailureNodes()
  {
    int nodeStatus ;
    Vector nodeVect = new Vector();

    Enumeration k = m_resultTable.keys();
    while (k.hasMoreElements())
    {
      String node  = (String) k.nextElement();
      nodeStatus = ((Result)(m_resultTable.get(node))).getStatus();
      if (nodeStatus != SUCCESSFUL && nodeStatus != UNKNOWN)
        nodeVect.add(node);
    }
    return (String[]) nodeVect.toArray(new String[nodeVect.size()]);
  }
  /**
   * get Disjoint sets of nodes
   * 1. with status SUCCESSFUL or UNKNOWN
   * 2. with any other status
   *
   * @param succNodes collection filled with success nodes
   * @param otherNodes collection filled with the other nodes
   */
  public void getSuccNodes(Collection succNodes, Collection otherNodes)
  {
    String node;
    Result result;

    // clear both collections
    // populate success in one
    //and fail in one
    succNodes.clear();
    otherNodes.clear();

    Enumeration k = m_resultTable.keys();
    while (k.hasMoreElements())
    {
      node  = (String) k.nextElement();
      result = (Result)m_resultTable.get(node);
      if (result.getStatus() == SUCCESSFUL || result.getStatus() == UNKNOWN)
        succNodes.add(node);
      else
        otherNodes.add(node);
    }

  }

  /**
   * add result to the result table
   * gets or sets as per need
   *
   * @param   node
   * @param   Result
   * @return  void
   */
  public void addResult(String node, Result result)
  {
    m_resultTable.put(node, result);
    setStatus();
  }

  /**
   * wrapper to add single node
   *
   * @param node
   * @param status
   * @return  void
   */
  public void addResult(String node, int status)
  {
    String[] nodeArr = new String[1];
    nodeArr[0] = node;
    addResult(nodeArr, status);
  }

  /**
   * add a result with status 0 for a node
   *
   * @param node
   * @return  void
   */
  public void addResult(String node)
  {
    addResult(node, 0);
  }

  /**
   * add result to the result table
   * gets or sets as per need
   *
   * @param   node
   * @param   int
   * @return  void
   */
  public void addResult(String[] nodeArr, int status)
  {
    String         node;
    Result         result;

    for(int i=0;i<nodeArr.length;i++)
    {
      node = nodeArr[i];
      result = (Result)m_resultTable.get(node);
      if(result == null)
        m_resultTable.put(node, new Result(status));
      else
      {
        result.setStatusConditionally(status);
      }
    }

    setStatus();
  }

  /**
   * add a result with status 0 for the nodes
   *
   * @param nodeArr
   * @return  void
   */
  public void addResult(String[] nodeArr)
  {

    addResult(nodeArr, 0);

  }

  /**
   * get result for a given node
   *
   * @param node
   * @return   Result object
   */
  public Result getResult(String node)
  {
    return (Result)m_resultTable.get(node);
  }

  /**
   * get resultTable
   *
   * @return   table of node to Result
   */
  public Hashtable getResultTable()
  {
    return m_resultTable;
  }


}
