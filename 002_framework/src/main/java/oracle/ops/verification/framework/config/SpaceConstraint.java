package oracle.ops.verification.framework.config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;

/***********************************************************
 * This is the constraint for space on different nodes to 
 * satisfy checks for configuration data.
 * Supports GTE (Greater Than or Equal) and COMPARE for Qualifier.
 * Any node which has less space than that is specified
 * fails the check.
 **********************************************************/
public class SpaceConstraint extends Constraint implements PeerCompatible
{

  /**
   * Read once when the class loads. It is the display name passed into every report message below.
   */
  private static String CONSTRAINT_NAME = s_msgBundle.getMessage("1056", false);

  private String m_location;
  /**
   * Stays 0 for COMPARE until checkCompatibility copies the reference node's free space into it.
   */
  private long m_reqSpace = 0L;
  
  /**
   * Constructor
   */
  public SpaceConstraint(String quali, String fbaction, String loc, long val)
  {
    super("SPACE", quali, fbaction);
    m_location = loc;
    m_reqSpace = val;
    // Built from explicit values, the constraint starts invalid. applyConstraint and
    // checkCompatibility throw until it is marked valid.
    setValid(false);
  }
  
  /**
  * Constructor, taking the configuration data set for
  * the constraint. Calls validate to make sure correct data set is
  * provided; throws an exception if it is not.
  */
  public SpaceConstraint(Hashtable ht) throws InvalidConstraintDataException
  {
    super("SPACE");
    validate(ht);    
    m_qualifier = (String)ht.get("Qualifier");
    m_fbAction = (String)ht.get("FallbackAction");
    m_location = (String)ht.get("KeyData");
    // Only GTE carries RefData. Long.parseLong throws NumberFormatException for a non-numeric
    // value, and it is not wrapped in InvalidConstraintDataException. An empty vector throws
    // NoSuchElementException.
    if (!m_qualifier.equals("COMPARE"))
    {
      Vector rdVec = (Vector)ht.get("RefData");
      m_reqSpace = Long.parseLong((String)rdVec.firstElement());
    }
    setValid(true);
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer(getClass().getName());
    sb.append("[Qualifier: " + m_qualifier);
    sb.append(", FallbackAction: " + m_fbAction);
    sb.append(", Space reqd: " + m_reqSpace + "]");

    return sb.toString();
  }
  
 /**
  * validate() checks if the provided data set is enough for this constraint
  * to be created.
  * After calling super.validate() it checks for specific data required for the
  * concrete constraint.
  *
  * The derived class specific keys are not removed from the Hashtable before
  * returning.
  */
  public void validate(Hashtable ht) throws InvalidConstraintDataException
  {
    super.validate(ht);    
    // validate the type specified
    if (!((String)ht.get("Type")).equals("SPACE"))
        throw new InvalidConstraintDataException("Constraint type does not match");

    String quali = (String)ht.get("Qualifier");
    int dsetlen = 0;
    
    if (!ht.containsKey("KeyData"))
    {
      throw new InvalidConstraintDataException("Missing KeyData");
    }    
    
    // The entry count must match exactly, so an extra key fails just like a missing one. GTE
    // expects five entries, including RefData, and COMPARE expects four.
    if (quali.equals("GTE"))
    {
      if (!ht.containsKey("RefData"))
      {
        throw new InvalidConstraintDataException("Missing RefData");
      }    
      dsetlen = 5;
      if (ht.size() != dsetlen)
      {
        String errtxt =
          "Invalid data set for " + getClass().getName() + ". EXPECTED: " + dsetlen +
            ", FOUND: " + ht.size();
        throw new InvalidConstraintDataException(errtxt);
      }
    }
    else if (quali.equals("COMPARE"))
    {
      dsetlen = 4;
      if (ht.size() != dsetlen)
      {  
        String errtxt = "Invalid data set for " + getClass().getName() +
	  ". EXPECTED: " + dsetlen + ", FOUND: " + ht.size();
        throw new InvalidConstraintDataException(errtxt);
      }  
    }
    else
    {
        throw new InvalidConstraintDataException("Qualifier '" + quali + "' is not supported for " + getClass().getName());
    }
  }
  
 /**
  * apply() executes the verification for the sub class set in constructor.
  * It collects the free space at the location on the nodes and fails a node that has less
  * than the required space.
  *
  * @param  nodeList The list of nodes to run the verification check against
  * @param  rset     The results of verification on the nodes
  * @return Returns the status of the free space collection
  */
  public boolean applyConstraint(String[] nodeList, ResultSet rset)
    throws InvalidConstraintDataException
  {
    if (!isValid())
    {
      throw new InvalidConstraintDataException("Can not apply invalid constraint");
    }
    GlobalExecution globalExec = new GlobalExecution();
    // Collects the free space, then fails each node that has less than m_reqSpace.
    boolean status = globalExec.getFreeSpace(nodeList, m_location, rset);
    for (int i = 0; i < nodeList.length; i++)
    {
      Result result = rset.getResult(nodeList[i]);
      if (result.getStatus() == 1 && ((Long)result.getResultInfoSet().firstElement()).longValue() < m_reqSpace)
        result.setStatus(3);
    }
    rset.setStatus();
    return status && rset.getStatus() == ResultSet.SUCCESSFUL;
  }
  
 /**
  * checkCompatibility() checks compatibility of different nodes
  * over different properties of this type of constraint.
  * @param  refNode  Reference node. Compatibility check between all other 
  *                  nodes with refnode probably doesnt make sense.
  *                  Specify a reference node with valid results to run the 
  *                  the verification across that node.
  * @param  nodeList The list of nodes to run the verification check against
  * @param  resultSet The results of verification
  * @return          Returns the overall status of the check
  */
  public boolean checkCompatibility(String[] nodeList, String refNode, ResultSet resultSet)
    throws InvalidConstraintDataException
  {
    Trace.out("Checking compatibility");
    if (!isValid())
    {
      throw new InvalidConstraintDataException("Invalid constraint. Compatibility check can not proceed");
    }

    GlobalExecution globalExec = new GlobalExecution();
    boolean cmdStatus = globalExec.getFreeSpace(nodeList, m_location, resultSet);
    //If refnode is not known, nothing to do. Return the command status
    if (refNode == null || refNode.trim().length() == 0)
      return cmdStatus;

    Hashtable ht = resultSet.getResultTable();
    if (!ht.containsKey(refNode))
    {
      Trace.out("==== ERROR: refnode data missing");
      // A missing reference node marks every node in nodeList with status 2 and resets the overall
      // status before returning. The registry constraint leaves node statuses untouched in the
      // same case.
      resultSet.addResult(nodeList, ResultSet.FAILED);
      resultSet.setStatus();
      return false;
    }
    Result refResult = (Result)ht.get(refNode);
    // A refnode that returned no data has no reference value, as with an execution error.
    if (refResult.getStatus() == 2 || refResult.getResultInfoSet().isEmpty())
    {
      Trace.out("==== ERROR: execution error at refnode");
      resultSet.addResult(nodeList, ResultSet.FAILED);
      resultSet.setStatus();
      return false;
    }

    //Extract the data from the reference result and assign it
    //over m_reqSpace.
    // The free space arrives as a Long, not a String. This overwrites m_reqSpace, so a
    // configured GTE value is replaced by the reference node's figure for the reports that
    // follow.
    Long lAvl = (Long)refResult.getResultInfoSet().firstElement();
    m_reqSpace = lAvl.longValue();
    Trace.out("==== Reference data: " + m_reqSpace);

    //compare the data with refnode data for all other nodes
    Enumeration enumeration = ht.keys();
    while (enumeration.hasMoreElements())
    {
      String node = (String)enumeration.nextElement();
      Result result = (Result)ht.get(node);
      if (node.equals(refNode))
      {
        // The reference node is always set to status 1, so it counts as matching itself.
        result.setStatus(1);
        continue;
      }

      if (result.getStatus() == 2)
        continue;

      Long data = null;
      try
      {
        data = (Long)result.getResultInfoSet().firstElement();
      }
      catch (NoSuchElementException nse)
      {
        Trace.out(nse.getMessage());
      }
      Trace.out("==== Refdata:" + m_reqSpace + "Nodedata: " + data);

      // Compatibility means exact equality, not the GTE rule. For example, 1048576 bytes against a
      // reference of 1048577 is a mismatch.
      boolean compStatus = (data != null) && (data.longValue() == m_reqSpace);
      if (compStatus)
      {
        result.setStatus(1);
        Trace.out("==== Result status reset to op_successful");
      }
      else
      {
        result.setStatus(3);
        Trace.out("==== Result status reset to vf_failed");
      }
    }
    // Called after the loop, so the overall status is set only once every per-node status is
    // final.
    resultSet.setStatus();
    return resultSet.getStatus() == ResultSet.SUCCESSFUL;
  }
  
 /**
  * report() writes the results of verification to the report destination.
  * Writes one line for each node, indicating result of each value along with
  * the value and the overall status of this check.
  * @param  resultSet The results of verification
  */
  public void report(ResultSet resultSet)
  {
    ReportUtil.blankln();
    ReportUtil.println(s_msgBundle.getMessage("1011", false, new String[]{CONSTRAINT_NAME, m_location}));
    ReportUtil.writeColHeaders(ReportUtil.NODENAME, ReportUtil.AVAILABLE, ReportUtil.REQUIRED, ReportUtil.COMMENT);
    
    String node, comment, tavl;
    Result result;
    Hashtable t = resultSet.getResultTable();
    Enumeration e = t.keys();
    while(e.hasMoreElements())
    {
      node = (String)e.nextElement();
      result = (Result)t.get(node);
      // Stays 0 when the info set is empty, so an unreadable node is compared as having no space.
      long avlSpace = 0;
      try
      {
        Long lAvl = (Long)result.getResultInfoSet().firstElement();
        avlSpace = lAvl.longValue();
        tavl = ReportUtil.unitizeByte(Long.toString(avlSpace));
      }
      catch (NoSuchElementException nse)
      {
        Trace.out(nse.getMessage());
        //if this happens then something went wrong
        //in either the command or the output parser
        tavl = ReportUtil.UNKNOWN;
      }
      catch (NumberFormatException nfe)
      {
        Trace.out(nfe.getMessage());
        //if execution succeeds, both the conversion should not throw exception.
	tavl = ReportUtil.UNKNOWN;
      }
      
      if (result.getStatus() == 1)
      {
        // GTE rule: with 1024 required, 2048 available passes and 1023 fails. Only status-1 nodes
        // are compared, and any other status is FAILED.
        comment = (avlSpace >= m_reqSpace) ? ReportUtil.PASSED : ReportUtil.FAILED;
      }
      else
      {
        comment = ReportUtil.FAILED;
      }
       
      // The required column shows m_reqSpace, which checkCompatibility may have replaced with the
      // reference node's value.
      String reqd = Long.toString(m_reqSpace);
      ReportUtil.writeRecord(node, tavl, ReportUtil.unitizeByte(reqd), comment);
    }
    if (resultSet.getStatus() == ResultSet.SUCCESSFUL)
      ReportUtil.printResult(s_msgBundle.getMessage("1001", false, new String[]{CONSTRAINT_NAME}));
    else
    {
      ReportUtil.printResult(s_msgBundle.getMessage("1003", false, new String[]{CONSTRAINT_NAME}));
      ReportUtil.printErrorNodes(resultSet);
    }
  }
  
 /**
  * reportCompatibility() writes compatibility results for this constraint
  * type,without any reference node being specified.
  * Since there is no reference node, its enough to list out all the values
  * on the nodes and check for duplicacy
  * @param  resultSet The results from compatibility check between the nodes
  */
  public void reportCompatibility(ResultSet resultSet)
  {
    ReportUtil.sureblankln();
    ReportUtil.sureprintln(s_msgBundle.getMessage("1005", false, new String[]{CONSTRAINT_NAME}));
    // The constraint's display name doubles as the value column header.
    ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, CONSTRAINT_NAME);
    
    String node, tavl;
    Result result;
    Hashtable t = resultSet.getResultTable();

    long avlSpace = 0;
    Enumeration e = t.keys();
    while(e.hasMoreElements())
    {
      node = (String)e.nextElement();
      result = (Result)t.get(node);
      try
      {
        Long lAvl = (Long)result.getResultInfoSet().firstElement();
        avlSpace = lAvl.longValue();
        tavl = ReportUtil.unitizeByte(Long.toString(avlSpace));
      }
      catch (NoSuchElementException nse)
      {
        Trace.out(nse.getMessage());
        //if this happens then something went wrong
        //in either the command or the output parser
        tavl = ReportUtil.UNKNOWN;
      }
      catch (NumberFormatException nfe)
      {
        Trace.out(nfe.getMessage());
        //if execution succeeds, both the conversion should not throw exception.
	tavl = ReportUtil.UNKNOWN;
      }
      
      ReportUtil.surewriteRecord(node, tavl);
    }
    // all same value is implicit if the result set contains one record
    if (t.size() > 1)
    {
      ReportUtil.sureprintln(s_msgBundle.getMessage("1007", false, new String[]{CONSTRAINT_NAME}));
    }
  }
  
 /**
  * reportCompatibility() writes compatibility results when reference node
  * is specified to the report destination.
  * writes one line for each node, indicating node, available and result. The
  * result status indicates if the node's value matches that on reference node,
  * along with a comment if necessary.
  * The overall status of this check for compatibility is also reported.
  * @param  resultSet The results from compatibility check between the nodes
  */
  public void reportCompatibility(String refNode, ResultSet resultSet)
  {
    ReportUtil.sureblankln();
    ReportUtil.sureprintln(s_msgBundle.getMessage("1009", false, new String[]{CONSTRAINT_NAME, refNode}));
    ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.AVAILABLE, ReportUtil.REF_STATUS, ReportUtil.COMMENT);
    String avl, reqd, comment;
    String node;
    Result result;
    Hashtable t = resultSet.getResultTable();

    // The reference figure is the same for every row, so it is formatted once.
    reqd = Long.toString(m_reqSpace);

    Enumeration e = t.keys();
    while(e.hasMoreElements())
    {
      node = (String)e.nextElement();
      if (node.equals(refNode)) //ignore refnode
        continue;
      result = (Result)t.get(node);
      // Status 1 nodes hold a Long, and so do status 3 nodes that returned data. Other nodes print
      // an unknown value and count as mismatched.
      if (result.getStatus() == 1)
      {
        avl = ((Long)result.getResultInfoSet().firstElement()).toString();
        comment = ReportUtil.MATCHED;
      }
      else if (result.getStatus() == 3 && result.getResultInfoSet().size() > 0)
      {
        avl = ((Long)result.getResultInfoSet().firstElement()).toString();
        comment = ReportUtil.MISMATCHED;
      }
      else
      {
        avl = ReportUtil.UNKNOWN;
        comment = ReportUtil.MISMATCHED;
      }
        
      ReportUtil.surewriteRecord(node, ReportUtil.unitizeByte(avl), ReportUtil.unitizeByte(reqd), comment);
    }
    if (resultSet.getStatus() == ResultSet.SUCCESSFUL)
      ReportUtil.sureprintln(s_msgBundle.getMessage("1001", false, new String[]{CONSTRAINT_NAME}));
    else
      ReportUtil.sureprintln(s_msgBundle.getMessage("1003", false, new String[]{CONSTRAINT_NAME}));
  }
}
