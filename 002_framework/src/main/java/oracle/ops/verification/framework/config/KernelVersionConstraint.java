package oracle.ops.verification.framework.config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;

/**
 * This class is used to apply and report kernel version constraint
 *
 */

public class KernelVersionConstraint extends Constraint
    implements PeerCompatible
{
  /**
   * Display name for this constraint, looked up once when the class loads and passed into every
   * report heading below.
   */
  private static String CONSTRAINT_NAME =
      s_msgBundle.getMessage("1062",false);
  /**
   * Required kernel version. It stays null for a COMPARE constraint built from a hashtable.
   * checkCompatibility overwrites it with the reference node's value when a reference node is
   * given, so later reports show that value instead.
   */
  private String m_reqKrnVer;

  /**
   * This is a convenient constructor to create a Constraint object to be used later
   * @param quali Qualifier
   * @param fbaction Fall back action
   * @param val Key data
   */
  public KernelVersionConstraint(String quali, String fbaction, String val)
  {
    // The type tag must be "KRNVER", because validate rejects any data set whose Type differs.
    super("KRNVER",quali,fbaction);
    m_reqKrnVer = val;
    // An object built this way starts invalid. applyConstraint and checkCompatibility throw until
    // it is marked valid.
    setValid(false);
  }

   /**
    * This is the constructor for creating the Constraint object from a
    *  parsed data set. The data that is parsed is specific to this constraint
    * .The data is stored in a hashtable where the key is the name of each data field defined by the constraint
    * and the data is the value of the field. The keys are "Qualifier","FallbackAction" ,"RefData"
    * @param ht hash table containing the required information
    * @throws InvalidConstraintDataException
    */
  public KernelVersionConstraint(Hashtable ht) throws InvalidConstraintDataException
  {
      super("KRNVER");
      // parse the data set
      validate(ht);
     //Its safe to assume Qualifier exists since validate does not throw exception
      m_qualifier = (String)ht.get("Qualifier");
      m_fbAction = (String)ht.get("FallbackAction");
      // COMPARE carries no RefData, since validate allows it only three entries. So the required
      // version is left unset here and comes from a reference node at compatibility time. For GTE,
      // RefData must be a non-empty Vector; only its first element is kept and any others are
      // ignored.
      if (!m_qualifier.equals("COMPARE"))
      {
          // Get the reference data array
          Vector rdVec =(Vector)ht.get("RefData");
          // We know for sure that we need only the first element from this array
          m_reqKrnVer = (String)rdVec.firstElement();
      }
      // Reached only when validate did not throw, so only a fully checked data set yields a usable
      // constraint.
      setValid(true);
  }

  /*
   * return a string that describes this constraint. This method is mainly used for debugging purposes.
   * @return  a string that describes this constraint.
   */
  public String toString()
  {
      // Also used in the trace output of checkCompatibility. For COMPARE the required version
      // prints as "null" until a reference node supplies one.
      StringBuffer sb = new StringBuffer(this.getClass().getName());
            sb.append("[Qualifier: "+m_qualifier);
            sb.append(", FallbackAction: "+m_fbAction);
            sb.append(", Kernel Version reqd: "+m_reqKrnVer+"]");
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
      // The parent's checks run first; this then insists the table was written for this constraint
      // type.
      if(!((String)ht.get("Type")).equals("KRNVER"))
      throw new InvalidConstraintDataException("Constraint type does not match");
      // Here we also need to check the number of elements as they differ by qualifier
      String quali = (String)ht.get("Qualifier");
      // The entry count is exact. Extra keys are rejected as well as missing ones.
      int dsetlen = 0;
      if(quali.equals("GTE"))
      {
          // GTE needs RefData plus exactly three other entries, four in all.
          if (!ht.containsKey("RefData")) throw new InvalidConstraintDataException("Missing RefData");
          dsetlen = 4;
          if (ht.size() != dsetlen)
          {
              String errtxt = "Invalid data set for "+this.getClass().getName()+". EXPECTED: "+dsetlen+", FOUND: "+ht.size();
              throw new InvalidConstraintDataException(errtxt);
          }
      }
      else if (quali.equals("COMPARE"))
      {
          // COMPARE needs exactly three entries and does not look for RefData.
          dsetlen = 3;
          if (ht.size() != dsetlen)
          {
              String errtxt = "Invalid data set for "+this.getClass().getName()+". EXPECTED: "+dsetlen+", FOUND: "+ht.size();
              throw new InvalidConstraintDataException(errtxt);
          }
      }
      else
      {
          // Qualifier matching is case-sensitive; anything other than "GTE" or "COMPARE" is
          // refused.
          throw new InvalidConstraintDataException("Qualifier '"+quali+"' is not supported for "+this.getClass().getName());
      }
  }

  /**
   * This method implements the actual behavior for checking this particular Kernel version constraint.
   *
   * @param nodeList - node list to apply the constraint
   * @param rset  Containers for the results after the constraint is applied
   * @return true if the constraint is satisfied on all nodes
   * @throws InvalidConstraintDataException
   */
  public boolean applyConstraint(String[] nodeList,ResultSet rset) throws InvalidConstraintDataException
  {
      // Guards against objects from the convenience constructor that were never marked valid. For
      // COMPARE the version passed on is null.
      if(!isValid()) throw new InvalidConstraintDataException("Can not apply invalid constraint");
        // Invoke appropriate GlobalExecution object  and execute the constraint
      GlobalExecution globalExec = new GlobalExecution();
      // This object should set all the necessary properties like status as well.
      // dont worry about applying qualifi action - let the user worry about it.
      return globalExec.checkKernelVersion(nodeList, m_reqKrnVer,rset);
  }

  /**
   * This method checks compatibility between various nodes of a cluster. The check is performed with respect to the specified peer_node
   *  if peer_node is null or empty string then the check is performed with respect to the existing specified values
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
       // Get the kernel version on all the nodes
       GlobalExecution globalExec = new GlobalExecution();
       // An empty required version makes this call only gather each node's kernel version. Without
       // a reference node the returned flag is the outcome of that gathering.
       boolean cmdStatus = globalExec.checkKernelVersion(nodeList,"",resultSet);
       // if refnode is not specified, then return
       if (refNode == null || refNode.trim().length() == 0) return cmdStatus;
       // let us find out the value at refNode
       Hashtable ht = resultSet.getResultTable();
       // Abort if refnode does not exist in resultset
       if (!ht.containsKey(refNode))
       {
           // Returns without changing any node status, so the result set still holds the gathering
           // outcome.
           Trace.out("==== ERROR: refnode data missing");
           return false;
       }
       Result refResult = (Result)ht.get(refNode);
       // Abort if some execution error happens, no more operations
       if (refResult.getStatus() == 2)
       {
           Trace.out("==== ERROR: execution error at refnode");
           return false;
       }
       // Otherwise, get the required kernel version property on the refnode
       m_reqKrnVer = (String)refResult.getResultInfoSet().firstElement();
       Trace.out("==== Reference data: "+m_reqKrnVer);
       // Set the status of the node result based on comparison to the required kernel version
       Enumeration enumeration = ht.keys();
       while(enumeration.hasMoreElements())
       {
          String node = (String)enumeration.nextElement();
          // The reference node keeps whatever status the gathering call gave it.
          if (node.equals(refNode)) continue;
          Result result = (Result)ht.get(node);
          // No comparisons for execution error
          if (result.getStatus() == 2) continue;
          String data = (String)result.getResultInfoSet().firstElement();
          Trace.out("==== Refdata:"+m_reqKrnVer+"Nodedata: "+data);
          // Exact, case-sensitive string match. For example, "2.6.9-22" against "2.6.9-22.EL" is a
          // mismatch, with no version ordering.
          boolean compStatus = data.equals(m_reqKrnVer);
             if (compStatus)
             {
                // Status 1 is op_successful and 3 is vf_failed.
                result.setStatus(1);
                Trace.out("==== Result status reset to op_successful");
            }
           else
            {
                result.setStatus(3);
                Trace.out("==== Result status reset to vf_failed");
            }
        }
       // The result set's overall status is recomputed from the compared node statuses.
       resultSet.setStatus();
       return resultSet.getStatus() == ResultSet.SUCCESSFUL;
   }

  /**
   * report the details after a constraint has been applied on a number of nodes.
   * The details may have information on the context in which the constraint was applied
   * @param resultSet   Contains the results after the constraint was applied
   */
   public void report(ResultSet resultSet)
   {
       // Rows follow Hashtable key order, which is not node-list order.
       ReportUtil.blankln();
       ReportUtil.println(s_msgBundle.getMessage("1000",false,new String[]{CONSTRAINT_NAME}));
       ReportUtil.writeColHeaders(ReportUtil.NODENAME, ReportUtil.AVAILABLE, ReportUtil.REQUIRED,ReportUtil.COMMENT);
       Hashtable t = resultSet.getResultTable();
       Enumeration e = t.keys();
       while (e.hasMoreElements())
       {
           String node = (String)e.nextElement();
           Result result = (Result)t.get(node);
           // Get the resultInfoSet corresponding to each node in the resultset
           if (result.getStatus() == 1)
             ReportUtil.writeRecord(node, (String)result.getResultInfoSet().firstElement(), m_reqKrnVer, ReportUtil.PASSED);
           else if (result.getStatus() == 3)
             ReportUtil.writeRecord(node, (String)result.getResultInfoSet().firstElement(), m_reqKrnVer, ReportUtil.FAILED);
           else
             ReportUtil.writeRecord(node,  ReportUtil.UNKNOWN, m_reqKrnVer, ReportUtil.FAILED);
       }
        // Print result section. This will print either PASSED or FAILED: plus the nodes list
        if (resultSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.printResult(s_msgBundle.getMessage("1001",false,new String[]{CONSTRAINT_NAME}));
        else
        {
            ReportUtil.printResult(s_msgBundle.getMessage("1003",false,new String[]{CONSTRAINT_NAME}));
            ReportUtil.printErrorNodes(resultSet);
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
      // Statuses 1 and 3 both show the gathered version; every other status shows UNKNOWN without
      // reading the info set.
      ReportUtil.sureblankln();
      ReportUtil.sureprintln(s_msgBundle.getMessage("1005",false,new String[]{CONSTRAINT_NAME}));
      ReportUtil.surewriteColHeaders(ReportUtil.NODENAME,ReportUtil.KRNVER);
      Hashtable t = resultSet.getResultTable();
      Enumeration e = t.keys();
      while (e.hasMoreElements())
      {
          String node = (String)e.nextElement();
          Result result = (Result)t.get(node);
          String avl;
          if (result.getStatus() == 1)
              avl = (String)result.getResultInfoSet().firstElement();
          else if (result.getStatus() == 3)
              avl = (String)result.getResultInfoSet().firstElement();
          else
              avl = ReportUtil.UNKNOWN;
          ReportUtil.surewriteRecord(node,avl);
      }
      // print the closing message when more than one node was reported
      if (t.size()>1)
          ReportUtil.sureprintln(s_msgBundle.getMessage("1007",false,new String[]{CONSTRAINT_NAME}));
  }


  /**
   * report content to show  check on compatibility of  with respect to a peer node
   * This method is used to display consistency check for multiple nodes against a specified peernode.
   * @param refNode name of the peer node
   * @param resultSet    Results data container
   */
  public void reportCompatibility(String refNode, ResultSet resultSet)
   {
       // Rows are compared against m_reqKrnVer. That value is the reference node's version only if
       // checkCompatibility ran on this object first; otherwise it is the configured value.
       ReportUtil.sureblankln();
       ReportUtil.sureprintln(s_msgBundle.getMessage("1009",false,new String[]{CONSTRAINT_NAME,refNode}));
       ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.AVAILABLE, ReportUtil.REF_STATUS,ReportUtil.COMMENT);
       Hashtable t = resultSet.getResultTable();
       String reqd = m_reqKrnVer;
       Enumeration e = t.keys();
       while (e.hasMoreElements())
       {
           String node = (String)e.nextElement();
           // The reference node gets no row of its own.
           if (node.equals(refNode)) continue;
           Result result = (Result)t.get(node);
           String avl;
           String comment;
           if (result.getStatus() == 1)
           {
               avl = (String)result.getResultInfoSet().firstElement();
                comment = ReportUtil.MATCHED;
           }
           else if (result.getStatus() == 3)
           {
               avl = (String)result.getResultInfoSet().firstElement();
               comment = ReportUtil.MISMATCHED;
           }
           else
           {
               avl = ReportUtil.UNKNOWN;
               // A node whose version could not be read is counted as mismatched, not skipped.
               comment = ReportUtil.MISMATCHED;
           }
           ReportUtil.surewriteRecord(node,avl,reqd,comment);
       }
       // The closing verdict follows the result set's overall status, not the per-row comments.
       if (resultSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.sureprintln(s_msgBundle.getMessage("1001",false,new String[]{CONSTRAINT_NAME}));
        else
            ReportUtil.sureprintln(s_msgBundle.getMessage("1003",false,new String[]{CONSTRAINT_NAME}));
   }
}
