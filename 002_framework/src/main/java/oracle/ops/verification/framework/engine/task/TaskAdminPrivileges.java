/*
 * Checks user equivalence and administrative privileges for an operation across a node list,
 * narrowing the list at each step. If the equivalence check is on, the nodes are optionally
 * filtered by reachability, the equivalence result is printed per node, and for the "user_equiv"
 * operation the task ends there. Otherwise the nodes that passed are checked for destination
 * locations, and the survivors go to the sAdminPriv check. Every step's result set is uploaded
 * into m_resultSet. The setters only take effect if called before performTask runs.
 */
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
import oracle.ops.verification.framework.util.VerificationUtil;

public class TaskAdminPrivileges extends Task
{
    private String m_nodeList[];
    private String m_operation;
    /**
     * Defaults to true; Stage.checkSetup turns it off because it has already run its own
     * connectivity task on the same nodes.
     */
    private boolean m_toCheckNodeReach  = true;
    /**
     * Set to true only by the constructor when the operation is "user_equiv"; setOperation does
     * not update it, so other operations need setCheckUserEquiv(true) to get the equivalence
     * filter.
     */
    private boolean m_toCheckUserEquiv  = false;
    private String  m_osdba;
    /**
     * Held together with m_osdba and m_oracleHome for callers through the getters; performTask
     * itself does not read them.
     */
    private String  m_oraInv;
    private String  m_oracleHome;

    public TaskAdminPrivileges(String nodeList[], String operation)
    {
        this(nodeList, operation, null, 1);
    }

    public TaskAdminPrivileges(String nodeList[], String operation, MultiTaskHandler multiTaskHandler)
    {
        this(nodeList, operation, multiTaskHandler, 1);
    }

    public TaskAdminPrivileges(String nodeList[], String operation, MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
        m_nodeList  = nodeList;
        m_operation = operation;
        // The match ignores case, so "USER_EQUIV" also enables the equivalence check.
        if (m_operation.equalsIgnoreCase("user_equiv")) m_toCheckUserEquiv  = true;
    }

    public void setOperation(String operation)
    {
        m_operation = operation;
    }
    
    public void setOSDBA(String osdba)
    {
        m_osdba = osdba;
    }

    public void setOraInv(String oraInv)
    {
        m_oraInv = oraInv;
    }

    public void setOracleHome(String oracleHome)
    {
        m_oracleHome = oracleHome;
    }

    public String getOSDBA()
    {
        return m_osdba;
    }

    public String getOraInv()
    {
        return m_oraInv;
    }

    public String getOracleHome()
    {
        return m_oracleHome;
    }

    public void setCheckUserEquiv(boolean toCheckUserEquiv)
    {
        m_toCheckUserEquiv = toCheckUserEquiv;
    }

    public void setCheckNodeReach(boolean toCheckNodeReach)
    {
        m_toCheckNodeReach = toCheckNodeReach;
    }

    public void setNodeList(String nodeList[])
    {
        m_nodeList = nodeList;
    }

    public boolean performTask()
    {
        Trace.out("Performing Admin Privileges verification task... ");
        Vector         failNodeVect = new Vector();
        Vector         succNodeVect = new Vector();
        String         userName     = System.getProperty("user.name");

        ResultSet userEquivResultSet = new ResultSet();
        boolean   userEquivResult = true;
        boolean   admPrvStatus    = true;
        String[]  equivNodeArr, okNodeArr;
        
        if (m_toCheckUserEquiv) 
        {
            String[] reachableNodeArr;
            if(m_toCheckNodeReach) {
                // First check for node connectivity.
                reachableNodeArr  =  VerificationUtil.getReachableNodes(m_nodeList, m_resultSet);
                // A null from getReachableNodes means no node answered, so the task fails before
                // any equivalence check; the reachability results are already in m_resultSet.
                if (reachableNodeArr == null) {  // no need to continue, no nodes are reachable
                    return false;
                }
            } else {
                reachableNodeArr = m_nodeList;
            }
            
            ReportUtil.sureprintln(VerificationConstants.LSEP + s_msgBundle.getMessage("4004", false));

            Trace.out("TaskAdminPrivileges:: Going to perform User Equivalence verification ...");
            ReportUtil.println(VerificationConstants.LSEP + s_msgBundle.getMessage("4005", false, new String[]{userName}));
            // A separate result set is used so that its table holds only equivalence entries,
            // which drive the per-node table and the summary below before being merged.
            userEquivResult = (new GlobalExecution()).checkUserEquiv(reachableNodeArr, userEquivResultSet);
            m_resultSet.uploadResultSet(userEquivResultSet);
            Trace.out("TaskAdminPrivileges::   checkUserEquiv() performed!!");        
        
            ReportUtil.writeColHeaders(s_msgBundle.getMessage("8000", false),
                                       s_msgBundle.getMessage("8001", false));
            // Hashtable keys come back in no defined order, so rows print unsorted; a status of 1
            // is written as PASSED and any other status as FAILED.
            Hashtable t = userEquivResultSet.getResultTable();
            Enumeration e = t.keys();
            while(e.hasMoreElements()) 
            {
                String node = (String)e.nextElement();
                Result result = (Result)t.get(node);
                if (result.getStatus() == 1) 
                {
                    ReportUtil.writeRecord(node, ReportUtil.PASSED);
                    succNodeVect.add(node);
                }
                else 
                { 
                    failNodeVect.add(node);
                    ReportUtil.writeRecord(node, ReportUtil.FAILED);
                    Trace.out("User Equivalence couldn't be performed on node: "+node);
                }
            }
        
            if ( userEquivResultSet.getStatus() == ResultSet.SUCCESSFUL )  {
                ReportUtil.printResult(s_msgBundle.getMessage("4006", false, new String[]{userName}));
            }
            else {
                ReportUtil.printResult(s_msgBundle.getMessage("4007", false, new String[]{userName}));
                ReportUtil.printErrorNodes(userEquivResultSet);
            }
        
            // For the pure equivalence operation, the result is the boolean from checkUserEquiv,
            // and the admin privilege check is skipped.
            if (m_operation.equalsIgnoreCase("user_equiv")) return userEquivResult;

            // Operation requiring tests on nodes with success user equivalence
            if (succNodeVect.size() == 0) {
                // When no node passed equivalence, the error is printed and the task fails without
                // checking destination locations.
                ReportUtil.printError(s_msgBundle.getMessage("4008", false) + VerificationConstants.LSEP + 
                                                s_msgBundle.getMessage("0007", false) + VerificationConstants.LSEP);
                return false;
            }
            else if (failNodeVect.size() != 0) {
                // If only some nodes failed, the failed and passing nodes are listed and the task
                // goes on with the passing ones.
                ReportUtil.printWarning(s_msgBundle.getMessage("4009", false));
                ReportUtil.sureprintNodelist(failNodeVect);
                ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
                ReportUtil.sureprintNodelist(succNodeVect);
            }
        
            // For example, nodes {a, b, c} with b failing give equivNodeArr {a, c}.
            equivNodeArr = (String[])succNodeVect.toArray(new String[succNodeVect.size()]);
        } else {
            // Without the equivalence check, every configured node goes to the location check
            // unfiltered, including unreachable ones.
            equivNodeArr = m_nodeList;
        }
        
        ResultSet destLocResultSet = new ResultSet();
        Vector succDLNodes = new Vector();
        Vector failDLNodes = new Vector();
        VerificationUtil.checkDestLoc(equivNodeArr, destLocResultSet, succDLNodes, failDLNodes, true);
        m_resultSet.uploadResultSet(destLocResultSet);
        // If no node has a valid destination location, the task fails before any privilege check
        // runs.
        if (succDLNodes.size() == 0) {
            return false;
        } else {
            okNodeArr = (String[])succDLNodes.toArray(new String[succDLNodes.size()]);
        }
        
        ResultSet admPrvResultSet = new ResultSet();
        // Only nodes that passed every earlier filter are checked; this task is passed in as the
        // handler, and the returned status becomes the task's result.
        admPrvStatus = (new sAdminPriv(okNodeArr, m_operation, admPrvResultSet, this)).checkAdminPriv();
        m_resultSet.uploadResultSet(admPrvResultSet);
        return(admPrvStatus);
    }
    
    // overriding toString method
    public String toString() 
    {
        // The text shows the node list, operation, equivalence flag, OSDBA and inventory values,
        // but not the Oracle home or the reachability flag.
        StringBuffer sb = new StringBuffer();
        sb.append("    NodeList: " + VerificationUtil.strArr2List(m_nodeList));
        sb.append("\n    Operation: " + m_operation);
        sb.append("\n    UserEquivToBeChecked: " + m_toCheckUserEquiv);
        sb.append("\n    OSDBA: " + m_osdba);
        sb.append("\n    ORAINV: " + m_oraInv);

        return sb.toString();
    }

}
