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
 * The constraint for Windows Registry data to satisfy checks
 * for the configuration data. Specifies a registry key and
 * the required value to be present for it. The required
 * values can be explicitly provided and does not support
 * multiple values. Any node failing to provide the data or
 * containing different required data fails the evaluation.
 **********************************************************/
public class RegKeyConstraint extends Constraint implements PeerCompatible
{

  /**
   * Read once when the class loads. It is the display name passed into every report message below.
   */
  private static String CONSTRAINT_NAME = s_msgBundle.getMessage("1061", false);

  /** This is the registry key whose value is searched. */
  private String m_regKey;

  /** Required value for the key, if applicable. */
  private String m_reqVal;

  /*******************************
   * Constructor
   ******************************/
  public RegKeyConstraint(String quali, String fbaction, String regkey, String val)
  {
    super("REGENTRY", quali, fbaction);
    m_regKey = regkey;
    m_reqVal = val;
    // Built from explicit values, the constraint starts invalid. applyConstraint and
    // checkCompatibility throw until it is marked valid.
    setValid(false);
  }

  /***********************************************************************
  * Constructor, taking the configuration data set for
  * the constraint. Calls validate to make sure correct data set is
  * provided; throws an exception if it is not.
  ***********************************************************************/
  public RegKeyConstraint(Hashtable ht)
    throws InvalidConstraintDataException
  {
    super("REGENTRY");
    // Must run before the fields are read. It requires KeyData and a Qualifier of EQUAL, EXIST or
    // COMPARE, so the reads and the equals call below see those entries.
    validate(ht);              // validate needs to be called by the derived class
    m_qualifier = (String)ht.get("Qualifier");
    m_fbAction = (String)ht.get("FallbackAction");
    m_regKey = (String)ht.get("KeyData");
    // Only EQUAL carries RefData. For EXIST and COMPARE, m_reqVal stays null until
    // checkCompatibility fills it from the reference node. An empty RefData vector makes
    // firstElement throw NoSuchElementException.
    if (m_qualifier.equals("EQUAL"))
    {
      Vector rdVec = (Vector)ht.get("RefData");
      m_reqVal = (String)rdVec.firstElement();
    }
    setValid(true);
  }

  /**
   * To String
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(getClass().getName());
    sb.append("[Qualifier: " + m_qualifier);
    sb.append(", FallbackAction: " + m_fbAction);
    sb.append(", RegKey: " + m_regKey);
    sb.append(", Required Value" + ": " + m_reqVal + "]");
    return sb.toString();
  }

  /*****************************************************************************
  * validate() checks if the provided data set is enough for this constraint
  * to be created.
  * After calling super.validate() it checks for specific data required for the
  * concrete constraint.
  *
  * The derived class specific keys are not removed from the Hashtable before
  * returning.
  *****************************************************************************/
  public void validate(Hashtable ht) throws InvalidConstraintDataException
  {
    super.validate(ht);
    
    // validate the type specified
    if (!((String)ht.get("Type")).equals("REGENTRY"))
	throw new InvalidConstraintDataException("Constraint type does not match. Type specified: " + (String)ht.get("Type"));
    
    int dsetlen = 0;
    String quali = (String)ht.get("Qualifier");
    if (!ht.containsKey("KeyData"))
    {
      throw new InvalidConstraintDataException("Missing KeyData");
    }    

    // The entry count must match exactly, so an extra key fails just like a missing one. EQUAL
    // expects five entries, including RefData. EXIST and COMPARE expect four.
    if (quali.equals("EQUAL"))
    {
      if (!ht.containsKey("RefData"))
      {
        throw new InvalidConstraintDataException("Missing RefData");
      }    
      dsetlen = 5;
      if (ht.size() != dsetlen)
      {
        String errtxt =
          "Invalid data set for " + getClass().getName() +
	  ". EXPECTED: " + dsetlen + " items, FOUND: " + ht.size() + " items.";
        throw new InvalidConstraintDataException(errtxt);
      }
    }
    else if (quali.equals("EXIST") || quali.equals("COMPARE"))
    {
      dsetlen = 4;
      if (ht.size() != dsetlen)
      {  
        String errtxt = "Invalid data set for " + getClass().getName() +
	  ". EXPECTED: " + dsetlen + " items, FOUND: " + ht.size() + " items.";
        throw new InvalidConstraintDataException(errtxt);
      }  
    }
    else
    {
        throw new InvalidConstraintDataException("Qualifier '" + quali + "' is not supported for " + getClass().getName());
    }
  }

  /***************************************************************************
  * apply() executes the verification for the sub class set in constructor.
  * The EXIST and EQUAL qualifiers are supported over the value, other
  * qualifiers are not applicable for this constraint.
  *
  * @param  nodeList The list of nodes to run the verification check against
  * @param  rset     The results of verification on the nodes
  * @return Returns the overall status of the check as boolean.
  **************************************************************************/
  public boolean applyConstraint(String[] nodeList, ResultSet rset)
    throws InvalidConstraintDataException 
  {
    if (!isValid())
    {
      throw new InvalidConstraintDataException("Can not apply invalid constraint");
    }
    GlobalExecution globalExec = new GlobalExecution();
    // Fills rset with one Result per node. The loop below walks the whole result table, not
    // nodeList.
    globalExec.getRegKeyData(nodeList, m_regKey, rset);

    boolean grandStatus = true;
    Hashtable ht = rset.getResultTable();
    Enumeration enumeration = ht.keys();
    //iterate thru all the nodes information
    while (enumeration.hasMoreElements())
    {
      String node = (String)enumeration.nextElement();
      Result result = (Result)ht.get(node);
      // A node with status 2, which the trace calls an execution error, keeps that status but
      // still fails the whole check.
      if (result.getStatus() == 2)
      {
        grandStatus = false;
        continue;
      }
      // Only the first info element is used. Nothing here catches NoSuchElementException, so an
      // empty info set throws it out of this method.
      String data = (String)result.getResultInfoSet().firstElement();
      Trace.out("==== Node: " + node + ", registry data: " + data);
      boolean conStatus;
      if (m_qualifier.equals("EXIST"))
      {
        // A null, empty or whitespace-only value counts as absent. For example, "  " fails EXIST.
        conStatus = (data != null) && (data.trim().length() > 0);
      }  
      else if (m_qualifier.equals("EQUAL"))  
      {
        // Exact, case-sensitive match, and a null node value fails. Any qualifier other than EXIST
        // and EQUAL reaches the throw below, and that includes COMPARE, which validate accepts.
        conStatus =  m_reqVal.equals(data);
      }  
      else
      {
	throw new InvalidConstraintDataException(
          "Unexpected qualifier while applying constraint.");
      }  
      if (conStatus)
      {
        result.setStatus(1);
        Trace.out("==== Result status reset to op_successful");
      }
      else
      {  
        result.setStatus(3);
        Trace.out("==== Result status reset to vf_failed");
        grandStatus = false;
      }
    }
    // The overall status is 1 only when no node in the table had an error or a mismatch. Otherwise
    // it is 2.
    if (grandStatus)
      rset.setStatus(ResultSet.SUCCESSFUL);
    else
      rset.setStatus(ResultSet.FAILED);

    return grandStatus;
  }
  
  /****************************************************************************
  * checkCompatibility() checks compatibility of different nodes
  * over different properties of this type of constraint.
  * @param  refNode  Reference node. Compatibility check between all other 
  *                  nodes with refnode probably doesnt make sense.
  *                  Specify a reference node with valid results to run the 
  *                  the verification across that node.
  * @param  nodeList The list of nodes to run the verification check against
  * @param  resultSet The results of verification
  * @return Returns the overall status of the check
  * 
  **********************************************************************************/
  public boolean checkCompatibility(String[] nodeList, String refNode, ResultSet resultSet)
    throws InvalidConstraintDataException
  {
    Trace.out("Checking compatibility");
    if (!isValid())
    {
      throw new InvalidConstraintDataException("Invalid constraint. Compatibility check can not proceed");
    }
    GlobalExecution globalExec = new GlobalExecution();
    // cmdStatus is returned when there is no reference node to compare with.
    boolean cmdStatus = globalExec.getRegKeyData(nodeList, m_regKey, resultSet);
    //If refnode is not known, nothing to do. Return the command status.
    if (refNode == null || refNode.trim().length() == 0)
      return cmdStatus;
    
    Hashtable ht = resultSet.getResultTable();
    // Returns false without touching any node status, unlike the execution-error branch below.
    if (!ht.containsKey(refNode))
    {
      Trace.out("==== ERROR: refnode data missing");
      return false;
    }
    Result refResult = (Result)ht.get(refNode);
    if (refResult.getStatus() == 2)
    {
      Trace.out("==== ERROR: execution error at refnode");
      //add all nodes with error status and return
      resultSet.addResult(nodeList, ResultSet.FAILED);
      return false;
    }

    // Extract the data from the reference result and assign it
    // over m_reqVal.
    try
    {
      // This overwrites the configured value. From here on the report methods print the reference
      // node's value as the required one. If the reference info set is empty, the previous
      // m_reqVal is kept.
      m_reqVal = (String)refResult.getResultInfoSet().firstElement();
    }
    catch (NoSuchElementException nse)
    {
      Trace.out(nse.getMessage());
    }  
    Trace.out("==== Reference data: " + m_reqVal);

    //compare the data with refnode data for all other nodes
    Enumeration enumeration = ht.keys();
    while (enumeration.hasMoreElements())
    {
      String node = (String)enumeration.nextElement();
      // The reference node's own status is left unchanged.
      if (node.equals(refNode))
        continue;
      Result result = (Result)ht.get(node);
      if (result.getStatus() == 2)
        continue;
      String data = null;
      try
      {
        data = (String)result.getResultInfoSet().firstElement();
      }
      catch (NoSuchElementException nse)
      {
        Trace.out(nse.getMessage());
      }
      Trace.out("==== Refdata:" + m_reqVal + "Nodedata: " + data);
      // Exact string match against the reference value. A missing value counts as a mismatch.
      // Nodes with status 2 were skipped above and keep that status.
      boolean compStatus = (data != null) && data.equals(m_reqVal);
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

    // The result set's overall status is recomputed from the compared per-node statuses.
    resultSet.setStatus();
    return resultSet.getStatus() == ResultSet.SUCCESSFUL;
  }			    

  /***************************************************************************
  * report() writes the results of verification to the report destination.
  * writes one line for each node, indicating result of each value along with
  * the value and the overall status of this check.
  * @param  resultSet The results of verification
  **************************************************************************/
  public void report(ResultSet resultSet)
  {
    ReportUtil.blankln();
    ReportUtil.println(s_msgBundle.getMessage("1012", false, new String[]{CONSTRAINT_NAME, m_regKey}));
    ReportUtil.writeColHeaders(ReportUtil.NODENAME, ReportUtil.CONFIGURED, ReportUtil.REQUIRED, ReportUtil.COMMENT);
    String avlData, comment;
    String node;
    Result result;
    Hashtable t = resultSet.getResultTable();
    Enumeration e = t.keys();
    while(e.hasMoreElements())
    {
      node = (String)e.nextElement();
      result = (Result)t.get(node);
      try
      {
        avlData = (String)result.getResultInfoSet().firstElement();
      }
      catch (NoSuchElementException nse)
      {
        Trace.out(nse.getMessage());
        //if this happens then something went wrong
        //in either the command or the output parser
        avlData = ReportUtil.UNKNOWN;
      }  
      // With status 1, an EQUAL row reads FAILED unless the value equals m_reqVal exactly; an
      // EXIST row has no required value.
      if (result.getStatus() == 1)
        comment = (m_qualifier.equals("EXIST") || avlData.equals(m_reqVal)) ? ReportUtil.PASSED : ReportUtil.FAILED;
      else
        comment = ReportUtil.FAILED;

      ReportUtil.writeRecord(node, avlData, m_reqVal,  comment);
    }
    if (resultSet.getStatus() == ResultSet.SUCCESSFUL)
    {
      ReportUtil.printResult(s_msgBundle.getMessage("1002", false, new String[]{CONSTRAINT_NAME, m_regKey}));
    }  
    else
    {
      ReportUtil.printResult(s_msgBundle.getMessage("1004", false, new String[]{CONSTRAINT_NAME, m_regKey}));
      ReportUtil.printErrorNodes(resultSet);
    }  
  }
  
  /***********************************************************************
  * reportCompatibility() writes compatibility results for this constraint
  * type,without any reference node being specified. For registry, this value
  * is the registry key data value.
  * Since there is no reference node, its enough to list out all the values
  * on the nodes and check for duplicacy
  * @param  resultSet The results from compatibility check between the nodes
  **********************************************************************/
  public void reportCompatibility(ResultSet resultSet)
  {
    ReportUtil.sureblankln();
    ReportUtil.sureprintln(s_msgBundle.getMessage("1006", false, new String[]{CONSTRAINT_NAME, m_regKey}));
    ReportUtil.surewriteEqualColHeaders(ReportUtil.NODENAME, ReportUtil.CONFIGURED);

    String avlData;
    String node;
    Result result;
    Hashtable t = resultSet.getResultTable();
    Enumeration e = t.keys();
    while(e.hasMoreElements())
    {
      node = (String)e.nextElement();
      result = (Result)t.get(node);
      try
      {
        avlData = (String)result.getResultInfoSet().firstElement();
      }
      catch (NoSuchElementException nse)
      {
        Trace.out(nse.getMessage());
        //if this happens then something went wrong
        //in either the command or the output parser
        avlData = ReportUtil.UNKNOWN;
      }  

      ReportUtil.surewriteEqualRecord(node, avlData);
    }
    // all same value is implicit if the result set contains one record
    if (t.size() > 1)
    {
      ReportUtil.sureprintln(s_msgBundle.getMessage("1008", false, new String[]{CONSTRAINT_NAME, m_regKey}));
    }
  }
  
  /***************************************************************************
  * reportCompatibility() writes compatibility results when reference node
  * is specified to the report destination.
  * writes one line for each node, indicating node, available and result. The
  * result status indicates if the node's value matches that on reference node,
  * along with a comment if necessary.
  * The overall status of this check for compatibility is also reported.
  * @param  resultSet The results from compatibility check between the nodes
  **************************************************************************/
  public void reportCompatibility(String refNode, ResultSet resultSet)
  {
    ReportUtil.sureblankln();
    ReportUtil.sureprintln(s_msgBundle.getMessage("1010", false, new String[]{CONSTRAINT_NAME, m_regKey, refNode}));
    ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.CONFIGURED, ReportUtil.REF_STATUS, ReportUtil.COMMENT);
    String avlData, comment;
    String node;
    Result result;
    Hashtable t = resultSet.getResultTable();
    Enumeration e = t.keys();
    while(e.hasMoreElements())
    {
      node = (String)e.nextElement();
      if (node.equals(refNode)) //ignore refnode
        continue;
      result = (Result)t.get(node);
      // Statuses 1 and 3 are the ones checkCompatibility sets. Both are expected to carry an info
      // element, so firstElement is not guarded here.
      if (result.getStatus() == 1)
      {
	avlData = (String)result.getResultInfoSet().firstElement();
	comment = ReportUtil.MATCHED;
      }
      else if (result.getStatus() == 3)
      {
	avlData = (String)result.getResultInfoSet().firstElement();
	comment = ReportUtil.MISMATCHED;
      }
      else
      {
	// Any other status, such as an execution error, shows an unknown value and counts as
	// mismatched.
	avlData = ReportUtil.UNKNOWN;
	comment = ReportUtil.MISMATCHED;
      }
      // The required column shows m_reqVal, which checkCompatibility replaced with the reference
      // node's value.
      ReportUtil.surewriteRecord(node, avlData, m_reqVal, comment);
    }
    if (resultSet.getStatus() == ResultSet.SUCCESSFUL)
    {
      ReportUtil.sureprintln(s_msgBundle.getMessage("1001", false, new String[]{CONSTRAINT_NAME}));
    }  
    else
    {
      ReportUtil.sureprintln(s_msgBundle.getMessage("1003", false, new String[]{CONSTRAINT_NAME}));
    }  
  }
}
