/*
 * Checks the cluster stack on a node list. It finds the nodes with CRS installed and resolves the
 * internal and display names of crsd, ocssd and evmd. It then runs a liveness task for each daemon
 * and prints a combined per-node table. Nodes where crsd is alive go on to a CRS health check.
 * Every sub-result is uploaded into m_resultSet, and performTask passes only if all of them
 * succeeded.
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

public class TaskCRSIntegrity extends Task
{
    private String m_nodeList[];

    public TaskCRSIntegrity(String nodeList[])
    {
        this(nodeList, null, 1);
    }

    public TaskCRSIntegrity(String nodeList[], MultiTaskHandler multiTaskHandler)
    {
        this(nodeList, multiTaskHandler, 1);
    }

    public TaskCRSIntegrity(String nodeList[], MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
        m_nodeList = nodeList;
    }

    public void setNodeList(String nodeList[])
    {
        m_nodeList = nodeList;
    }

    public boolean performTask()
    {
        Trace.out("Performing CRS Integrity verification task... ");
        ReportUtil.sureprintln(VerificationConstants.LSEP + s_msgBundle.getMessage("4032", false));

        performCRSIntegrityChecks();    

        // The verdict covers everything performCRSIntegrityChecks uploaded: install, liveness and
        // health results. Any early abort there marks every configured node FAILED, which makes
        // this false.
        if (m_resultSet.allSuccess()) {
            ReportUtil.sureprintln(VerificationConstants.LSEP + s_msgBundle.getMessage("4250", false));    
            return true;
        }
        else {
            ReportUtil.sureprintln(VerificationConstants.LSEP + s_msgBundle.getMessage("4251", false));
            return false;
        }
    }
    
    void performCRSIntegrityChecks()
    {
        String[] validNodeArr;
        // With no node having CRS installed, all of m_nodeList, not just some subset, is marked
        // FAILED, and nothing else runs.
        if ((validNodeArr = VerificationUtil.getNodesWithCRSInstall(m_nodeList, m_resultSet)) == null) {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            return;
        }
        String crs_int_name;
        // All six name lookups run before any daemon task starts, and the first null aborts with
        // every node marked FAILED. The display names become the table column headers, while the
        // internal names are only traced.
        if ((crs_int_name = VerificationUtil.getDaemonInternalName("crsd")) == null) {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            return;
        }
        String crs_disp_name;
        if ((crs_disp_name = VerificationUtil.getDaemonDisplayName("crsd")) == null) {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            return;
        }
        String css_int_name;
        if ((css_int_name = VerificationUtil.getDaemonInternalName("ocssd")) == null) {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            return;
        }
        String css_disp_name;
        if ((css_disp_name = VerificationUtil.getDaemonDisplayName("ocssd")) == null) {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            return;
        }
        String evm_int_name;
        if ((evm_int_name = VerificationUtil.getDaemonInternalName("evmd")) == null) {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            return;
        }
        String evm_disp_name;
        if ((evm_disp_name = VerificationUtil.getDaemonDisplayName("evmd")) == null) {
            m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
            return;
        }
        Trace.out("CRS Internal Name ->" + crs_int_name);
        Trace.out("CRS Display Name ->" + crs_disp_name);
        Trace.out("CSS Internal Name ->" + css_int_name);
        Trace.out("CSS Display Name ->" + css_disp_name);
        Trace.out("EVM Internal Name ->" + evm_int_name);
        Trace.out("EVM Display Name ->" + evm_disp_name);

        // Each daemon gets a new task object, so crsResultSet, cssResultSet and evmResultSet are
        // distinct sets that can be read side by side when the table is built.
        TaskDaemonLiveliness taskDaemon = new TaskDaemonLiveliness(validNodeArr);
        
        // Check for CRSD
        taskDaemon.setDaemonName("crsd");
        taskDaemon.perform();
        ResultSet crsResultSet = taskDaemon.getResultSet();
 
        // Check for CSS
        taskDaemon = new TaskDaemonLiveliness(validNodeArr);
        taskDaemon.setDaemonName("ocssd");
        taskDaemon.perform();
        ResultSet cssResultSet = taskDaemon.getResultSet();

        // Check for EVM
        taskDaemon = new TaskDaemonLiveliness(validNodeArr);
        taskDaemon.setDaemonName("evmd");
        taskDaemon.perform();
        ResultSet evmResultSet = taskDaemon.getResultSet();
        
        Trace.out("\n>>>> TaskCRSIntegrity:: Upload crsResultSet >>>>\n");
        // All three liveness sets are merged before the table is printed, so dead daemons count
        // against performTask even when the health check is skipped.
        m_resultSet.uploadResultSet(crsResultSet);
        Trace.out("\n>>>> TaskCRSIntegrity:: Upload cssResultSet >>>>\n");
        m_resultSet.uploadResultSet(cssResultSet);
        Trace.out("\n>>>> TaskCRSIntegrity:: Upload evmResultSet >>>>\n");
        m_resultSet.uploadResultSet(evmResultSet);
        
        // Print table for liveliness of crsd, ocssd and evmd
        ReportUtil.println(VerificationConstants.LSEP + s_msgBundle.getMessage("4033", false));
        ReportUtil.writeColHeaders(s_msgBundle.getMessage("8000", false), crs_disp_name, css_disp_name, evm_disp_name);

        Hashtable t_crs = crsResultSet.getResultTable();
        Hashtable t_css = cssResultSet.getResultTable();
        Hashtable t_evm = evmResultSet.getResultTable();

        Vector    aliveNodeVect_crs = new Vector();
        Vector    aliveNodeVect_css = new Vector();
        Vector    aliveNodeVect_evm = new Vector();
        int       check_status;
        Result    check_result;
        // Rows follow the crsd table's keys, and the ocssd and evmd entries are looked up by the
        // same node name, so every node in the crsd table must also have an entry in the other
        // two.
        Enumeration e = t_crs.keys();
        while(e.hasMoreElements()) 
        {
            String node = (String)e.nextElement();

            check_result = (Result)t_crs.get(node);
            check_status = check_result.getStatus();
            // Only status 1 counts as alive; each daemon keeps its own alive list, but only the
            // crsd list is used later.
            if (check_status == 1) aliveNodeVect_crs.add(node);
            String runStatus_crs = getRunStatus(check_status);

            check_result = (Result)t_css.get(node);
            check_status = check_result.getStatus();
            if (check_status == 1) aliveNodeVect_css.add(node);
            String runStatus_css = getRunStatus(check_status);

            check_result = (Result)t_evm.get(node);
            check_status = check_result.getStatus();
            if (check_status == 1) aliveNodeVect_evm.add(node);
            String runStatus_evm = getRunStatus(check_status);

            ReportUtil.writeRecord(node, runStatus_crs, runStatus_css, runStatus_evm);
        }
        Trace.out("CRS is alive on nodes: " + VerificationUtil.strVect2List(aliveNodeVect_crs));
        Trace.out("CSS is alive on nodes: " + VerificationUtil.strVect2List(aliveNodeVect_css));
        Trace.out("EVM is alive on nodes: " + VerificationUtil.strVect2List(aliveNodeVect_evm));
        
        // With crsd down everywhere, the health check is skipped; performTask then decides from
        // the install and liveness results alone.
        if (aliveNodeVect_crs.size() == 0) // no need to continue, no nodes are alive
        {
            return;
        }
        
        ReportUtil.sureprintln(VerificationConstants.LSEP + s_msgBundle.getMessage("4252", false));
        
        ReportUtil.println(VerificationConstants.LSEP + s_msgBundle.getMessage("4034", false));
        GlobalExecution globalExec = new GlobalExecution();
        ResultSet crsHealthResultSet = new ResultSet();
        String[] aliveNodeArr_crs = (String[])aliveNodeVect_crs.toArray(new String[aliveNodeVect_crs.size()]);
        // Health is checked only on nodes where crsd reported alive. For example, if crsd is alive
        // on {a, c} out of {a, b, c}, only a and c appear in the health table.
        globalExec.checkCRShealth(aliveNodeArr_crs, crsHealthResultSet);
        Trace.out("AFTER CRS Health verification ... ");
        ReportUtil.writeColHeaders(s_msgBundle.getMessage("8000", false), s_msgBundle.getMessage("8002", false));
        Hashtable t_crsHealth = crsHealthResultSet.getResultTable();
        e = t_crsHealth.keys();
        while(e.hasMoreElements()) 
        {
            String node = (String)e.nextElement();
            Result result = (Result)t_crsHealth.get(node);
            String crsOK;
            // The mapping matches getRunStatus: 1 gives YES, 3 gives NO, and anything else gives
            // UNKNOWN.
            if (result.getStatus() == 1) crsOK = ReportUtil.YES;
            else if (result.getStatus() == 3) crsOK = ReportUtil.NO;
            else crsOK = ReportUtil.UNKNOWN;
            
            ReportUtil.writeRecord(node, crsOK);
        }
        
        // Only an overall SUCCESSFUL health status prints the pass message; any other status
        // prints the failure message and lists the error nodes.
        if ( crsHealthResultSet.getStatus() == ResultSet.SUCCESSFUL )  {
            ReportUtil.printResult(s_msgBundle.getMessage("4035", false));
        }
        else {
            ReportUtil.printResult(s_msgBundle.getMessage("4036", false));
            ReportUtil.printErrorNodes(crsHealthResultSet);
        }
        Trace.out("\n>>>> TaskCRSIntegrity:: Upload crsHealthResultSet >>>>\n");
        // The health results are merged last, after the table is printed, so they are part of the
        // allSuccess test in performTask.
        m_resultSet.uploadResultSet(crsHealthResultSet);
    }
    
    /**
     * Turns a result status into a table cell: 1 gives YES, 3 gives NO, and any other value, such
     * as 0 or 2, gives UNKNOWN.
     */
    private String getRunStatus(int status) 
    {
        if (status == 1) return ReportUtil.YES;
        else if (status == 3) return ReportUtil.NO;
        return ReportUtil.UNKNOWN;
    }
    
    // overriding toString method
    public String toString() 
    {
        StringBuffer sb = new StringBuffer();
        // Only the node list is shown, since it is this task's only field.
        sb.append("    NodeList: " + VerificationUtil.strArr2List(m_nodeList));

        return sb.toString();
    }
}
