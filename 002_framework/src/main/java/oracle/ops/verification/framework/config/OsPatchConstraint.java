package oracle.ops.verification.framework.config;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;

/**
 * This class is used to apply and report OS patch constraint
 *
 */

public class OsPatchConstraint extends Constraint
    implements PeerCompatible
{
  /**
   * Display name for this constraint, looked up once when the class loads and passed into every
   * report heading below.
   */
  private static String CONSTRAINT_NAME =
      s_msgBundle.getMessage("1053",false);
  /**
   * Required patch, taken from KeyData. Unlike the kernel constraint, it is present for both GTE
   * and COMPARE.
   */
  private String m_reqOsPatch;

  // This is references status when doing compatibility checks.
  private String m_refStatus = ReportUtil.UNKNOWN;
  /**
   * This is a convenient constructor to create a Constraint object to be used later
   * @param quali Qualifier
   * @param fbaction Fall back action
   * @param val Key data
   */
  public OsPatchConstraint(String quali, String fbaction, String val)
  {
    // The type tag must be "OSPATCH", because validate rejects any data set whose Type differs.
    super("OSPATCH",quali,fbaction);
    m_reqOsPatch = val;
    // An object built this way starts invalid. applyConstraint and checkCompatibility throw until
    // it is marked valid.
    setValid(false);
  }

   /**
    * This is the constructor for creating the Constraint object from a
    *  parsed data set. The data that is parsed is specific to this constraint
    * .The data is stored in a hashtable where the key is the name of each data field defined by the constraint
    * and the data is the value of the field. The keys are "Qualifier","FallbackAction" ,"KeyData"
    * @param ht hash table containing the required information
    * @throws InvalidConstraintDataException
    */
  public OsPatchConstraint(Hashtable ht) throws InvalidConstraintDataException
  {
      super("OSPATCH");
      // parse the data set
      validate(ht);
     //Its safe to assume Qualifier exists since validate does not throw exception
      m_qualifier = (String)ht.get("Qualifier");
      m_fbAction = (String)ht.get("FallbackAction");
      // KeyData is read as a single String, not a Vector.
      m_reqOsPatch = (String)ht.get("KeyData");
      // Reached only when validate did not throw.
      setValid(true);
  }

  /*
   * return a string that describes this constraint. This method is mainly used for debugging purposes.
   * @return  a string that describes this constraint.
   */
  public String toString()
  {
      StringBuffer sb = new StringBuffer(this.getClass().getName());
            sb.append("[Qualifier: "+m_qualifier);
            sb.append(", FallbackAction: "+m_fbAction);
            sb.append(", Required OsPatch: "+m_reqOsPatch+"]");
            return sb.toString();
  }

/**
 * this method validates if the passed in hashtable contains all the necessary data
 * for this type of constraint
 * @param ht  Hashtable containing the information
 * @throws  InvalidConstraintDataException
 */
  public void validate(Hashtable ht) throws InvalidConstraintDataException
  {
      super.validate(ht);
      if(!((String)ht.get("Type")).equals("OSPATCH"))
      throw new InvalidConstraintDataException("Constraint type does not match. Type specified: "+(String)ht.get("Type"));
      // Here we also need to check the number of elements
      int dsetlen=0;
      String quali = (String)ht.get("Qualifier");
      // KeyData is checked before the qualifier, so a table missing both reports the missing
      // KeyData.
      if (!ht.containsKey("KeyData")) throw new InvalidConstraintDataException("Missing KeyData");
      if(quali.equals("GTE") || quali.equals("COMPARE"))
      {
          // Both qualifiers need exactly four entries, KeyData among them; extra keys fail too.
          dsetlen = 4;
      }
      else
      {
          throw new InvalidConstraintDataException("Qualifier '"+quali+"' is not supported for "+this.getClass().getName());
      }
      if (ht.size() != dsetlen)
      {
          String errtxt = "Invalid data set for "+this.getClass().getName()+". EXPECTED: "+dsetlen+" items, FOUND: "+ht.size()+" items.";
          throw new InvalidConstraintDataException(errtxt);
      }
  }

  /**
   * This method implements the actual behavior for checking this particular OS patch constraint.
   *
   * @param nodeList - node list to apply the constraint
   * @param rset  Containers for the results after the constraint is applied
   * @return true if the constraint is satisfied on all nodes
   * @throws InvalidConstraintDataException
   */
  public boolean applyConstraint(String[] nodeList,ResultSet rset) throws InvalidConstraintDataException
  {
      if(!isValid()) throw new InvalidConstraintDataException("Can not apply invalid constraint");
        // Invoke appropriate GlobalExecution object  and execute the constraint
      GlobalExecution globalExec = new GlobalExecution();
      // This object should set all the necessary properties like status as well.
      // dont worry about applying qualifi action - let the user worry about it.
      // Call checkOSPatch
      boolean cmpstatus = globalExec.checkOSPatch(nodeList, m_reqOsPatch, rset);
      return cmpstatus;
  }

  /**
   * This method checks compatibility between various nodes of a cluster. The check is performed with respect to the specified refNode
   *  if refNode is null or empty string then the check is performed with respect to the existing specified values
   * @param nodeList           Collection of nodes on which to check
   * @param refNode the name of a a specific node to check compatibility against
   * @param resultSet   Containers for the results after the constraint is applied
   * @return   true if the constraint is satisfied on all nodes
   * @throws InvalidConstraintDataException
   */
   public boolean checkCompatibility(String[] nodeList, String refNode, ResultSet resultSet) throws InvalidConstraintDataException
   {
       Trace.out("Checking compatibility:"+this);
       if(!isValid()) throw new InvalidConstraintDataException("Invalid constraint. Compatibility check can not proceed");
       // Unlike the kernel check, this runs the real patch check against m_reqOsPatch first. When
       // a reference node is given, the statuses are then overwritten by comparison with it.
       boolean cmpstatus = false;
       // execute using the existing requirements
       // Invoke appropriate GlobalExecution object  and execute the constraint
       GlobalExecution globalExec = new GlobalExecution();
       // This object should set all the necessary properties like status as well.
       // dont worry about applying qualifi action - let the user worry about it.
       // Call checkOSPatch
       cmpstatus = globalExec.checkOSPatch(nodeList, m_reqOsPatch, resultSet);
       // if refnode is not given, return the compatibility status already obtained
       if (refNode == null || refNode.trim().length() == 0) return cmpstatus;
       // cross check with reference node and reset the status of the result
       // obtain result for refnode
       Hashtable ht = resultSet.getResultTable();
       // Abort if refnode does not exist in resultset
       if (!ht.containsKey(refNode)){
           Trace.out("==== ERROR: refnode data missing");
           // When no reference value is available, nodeList is recorded with status 2 (execution
           // error) and the overall status is recomputed, so the reports show the failure.
           resultSet.addResult(nodeList, ResultSet.FAILED);
           resultSet.setStatus();
           return false;
       }
       Result refResult = (Result)ht.get(refNode);
       // Abort if some execution error happens, no more operations
       if (refResult.getStatus() == 2){
           Trace.out("==== ERROR: execution error at refnode");
           resultSet.addResult(nodeList, ResultSet.FAILED);
           resultSet.setStatus();
           return false;
       }
       // Otherwise, get the required ospatch data on the refnode
       m_refStatus = ReportUtil.UNKNOWN;
       if (refResult.getResultInfoSet().size()>0)
           m_refStatus = (String)refResult.getResultInfoSet().elementAt(0);
       // If the reference node returned no info, m_refStatus is UNKNOWN.
       Trace.out("==== Reference data: "+m_refStatus);
       // Set the status of the result on all nodes
       Enumeration enumeration = ht.keys();
       while(enumeration.hasMoreElements())
       {
            String node = (String)enumeration.nextElement();
            Result result = (Result)ht.get(node);
            if (node.equals(refNode)){
                // The reference node is forced to status 1 so it never counts as a failure.
                // reportCompatibility(refNode, ...) omits it anyway.
                result.setStatus(1);
                continue;
            }
            // Ignore nodes that are having execution error
            if (result.getStatus() == 2) continue;
            // A node with no info compares as UNKNOWN. If the reference also had none, both read
            // UNKNOWN and the node is marked as matching.
            String sPatchAppl = ReportUtil.UNKNOWN;
            if (result.getResultInfoSet().size()>0)
                sPatchAppl = (String)result.getResultInfoSet().elementAt(0);
            Trace.out("==== Refdata:"+m_refStatus+"Nodedata: "+sPatchAppl);
            // check for compatibility
            boolean compStatus = m_refStatus.equals(sPatchAppl);
            if (compStatus){
                result.setStatus(1);
                Trace.out("==== Result status reset to op_successful");
            }else{
                result.setStatus(3);
                Trace.out("==== Result status reset to vf_failed");
            }
        }
        // The overall status is recomputed after the per-node resets so reports see the comparison
        // outcome, which is also returned.
        resultSet.setStatus();      
        return resultSet.getStatus() == ResultSet.SUCCESSFUL;
   }

  /**
   * report the details after a constraint has been applied on a number of nodes.
   * The details may have information on the context in which the constraint was applied
   * @param rsltSet   Contains the results after the constraint was applied
   */
   public void report(ResultSet rsltSet)
   {
       ReportUtil.blankln();
       ReportUtil.println(s_msgBundle.getMessage("1012",false,new String[]{CONSTRAINT_NAME, m_reqOsPatch}));
       ReportUtil.writeColHeaders(ReportUtil.NODENAME, ReportUtil.APPLIED,ReportUtil.REQUIRED,ReportUtil.COMMENT);
       // retrieve results from rsltSet
       Hashtable t = rsltSet.getResultTable();
       // Enumerate over all results and print details
       Enumeration e = t.keys();
       // Rows follow Hashtable key order, which is not node-list order.
       while (e.hasMoreElements())
       {
           String node = (String)e.nextElement();
           Result result = (Result)t.get(node);
           // Any status other than 1 or 3 shows UNKNOWN even when the node returned data.
           String sPatchAppl = ReportUtil.UNKNOWN;
           if (result.getResultInfoSet().size()>0)
               sPatchAppl = (String)result.getResultInfoSet().elementAt(0);
           // Print the result
           if (result.getStatus() == 1)
             ReportUtil.writeRecord(node, sPatchAppl, m_reqOsPatch, ReportUtil.PASSED);
           else if (result.getStatus() == 3)
             ReportUtil.writeRecord(node, sPatchAppl, m_reqOsPatch, ReportUtil.FAILED);
           else
             ReportUtil.writeRecord(node, ReportUtil.UNKNOWN, m_reqOsPatch, ReportUtil.FAILED);
       }
            // Print result section. This will print either PASSED or FAILED: plus the nodes list
        if (rsltSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.printResult(s_msgBundle.getMessage("1002",false,new String[]{CONSTRAINT_NAME, m_reqOsPatch}));
        else
        {
          ReportUtil.printResult(s_msgBundle.getMessage
              ("1004",false,new String[]{CONSTRAINT_NAME, m_reqOsPatch}));
          ReportUtil.printErrorNodes(rsltSet);
        }

   }

   /**
   * report details after compatibility checks has been performed.
   * This one prints all the values without regard to a common reference point
   *
   * @param resultSet    Container for the data
   */
  public void reportCompatibility(ResultSet resultSet)
  {
      ReportUtil.sureblankln();
      ReportUtil.sureprintln(s_msgBundle.getMessage("1006",false,new String[]{CONSTRAINT_NAME, m_reqOsPatch}));
      ReportUtil.surewriteColHeaders(ReportUtil.NODENAME,ReportUtil.APPLIED);
      // retrieve results from resultSet
      Hashtable t = resultSet.getResultTable();
      // Enumerate over all results and print details
      Enumeration e = t.keys();
      while (e.hasMoreElements())
      {
          String node = (String)e.nextElement();
          Result result = (Result)t.get(node);
          String sPatchAppl = ReportUtil.UNKNOWN;
          if (result.getResultInfoSet().size()>0)
              sPatchAppl = (String)result.getResultInfoSet().elementAt(0);
          // Statuses 1 and 3 both show the applied value; only other statuses hide it.
          String instStatus;
          if (result.getStatus() == 1)
              instStatus = sPatchAppl;
          else if (result.getStatus() == 3)
              instStatus = sPatchAppl;
          else
              instStatus = ReportUtil.UNKNOWN;
          ReportUtil.surewriteRecord(node,instStatus);
      }
      // print the closing message when more than one node was reported
      if (t.size()>1)
          ReportUtil.sureprintln(s_msgBundle.getMessage("1008",false,new String[]{CONSTRAINT_NAME, m_reqOsPatch}));

  }


  /**
   * report content to show  check on compatibility of  with respect to a peer node
   * This method is used to display consistency check for multiple nodes against a specified peernode.
   * @param refNode name of the peer node
   * @param resultSet    Results data container
   */
  public void reportCompatibility(String refNode, ResultSet resultSet)
  {
      ReportUtil.sureblankln();
      ReportUtil.sureprintln(s_msgBundle.getMessage("1010",false,
          new String[]{CONSTRAINT_NAME, m_reqOsPatch, refNode}));
      ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.APPLIED, ReportUtil.REF_STATUS,ReportUtil.COMMENT);
      Hashtable ht = resultSet.getResultTable();
      Enumeration e = ht.keys();
      // Both values are reassigned on every pass, so nothing carries over between nodes.
      String cnStatus;
      String comment;
      while (e.hasMoreElements())
      {
         String node = (String)e.nextElement();
         // ignore peer node
         if (node.equals(refNode)) continue;
         // Print the result for the node
          Result result = (Result)ht.get(node);
          String sPatchAppl = ReportUtil.UNKNOWN;
          if (result.getResultInfoSet().size()>0)
              sPatchAppl = (String)result.getResultInfoSet().elementAt(0);
          if (result.getStatus() == 1){
              cnStatus = sPatchAppl;
              comment = ReportUtil.MATCHED;
          }
          else if (result.getStatus() == 3){
              cnStatus = sPatchAppl;
              comment = ReportUtil.MISMATCHED;
          }
          else{
              cnStatus = ReportUtil.UNKNOWN;
              comment = ReportUtil.MISMATCHED;
          }

          // The reference column shows m_refStatus, the reference node's value from
          // checkCompatibility, not the configured m_reqOsPatch.
          ReportUtil.surewriteRecord(node,cnStatus,m_refStatus,comment);
      }
          // print the overall PASSED or FAILED message
        if (resultSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.sureprintln(s_msgBundle.getMessage("1001",false,new String[]{CONSTRAINT_NAME}));
        else
            ReportUtil.sureprintln(s_msgBundle.getMessage("1003",false,new String[]{CONSTRAINT_NAME}));
  }

}
