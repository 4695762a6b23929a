package oracle.ops.verification.framework.engine.task;

import java.util.Hashtable;

import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.config.VDMUtil;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;

/**
 * The admin privileges that an operation needs on each node, checked and reported: user
 * equivalence for user_equiv and cfs_inst; membership in the inventory group for crs_inst and
 * in the OSDBA group for db_inst; the Oracle home and membership in the OSDBA group for
 * db_config. Each node gets 1 when it passed, 3 when a privilege is missing, 2 when it could not
 * be checked.
 */
class sAdminPriv
{
    private String[] m_nodes;
    private String m_operation;
    private ResultSet m_resultSet;
    private TaskAdminPrivileges m_task;
    private GlobalExecution m_global = new GlobalExecution();
    private String m_user = System.getProperty("user.name");
    private Hashtable m_missing = new Hashtable();

    sAdminPriv(String[] nodes, String operation, ResultSet rs, TaskAdminPrivileges task)
    {
        m_nodes = nodes;
        m_operation = operation;
        m_resultSet = rs;
        m_task = task;
    }

    boolean checkAdminPriv()
    {
        ReportUtil.sureprintln(VerificationConstants.LSEP + "Checking administrative privileges for "
                               + "operation " + m_operation + "...");
        if (m_operation.equals("crs_inst"))
            checkGroup(m_task.getOraInv(), "ORAINV_GROUP", "oinstall");
        else if (m_operation.equals("db_inst"))
            checkGroup(m_task.getOSDBA(), "OSDBA_GROUP", "dba");
        else if (m_operation.equals("db_config"))
        {
            checkHome(m_task.getOracleHome());
            checkGroup(m_task.getOSDBA(), "OSDBA_GROUP", "dba");
        }
        else
        {
            ResultSet rs = new ResultSet();
            m_global.checkUserEquiv(m_nodes, rs);
            record(rs, "user equivalence for " + m_user);
        }
        boolean passed = true;
        ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.STATUS, ReportUtil.COMMENT);
        for (int i = 0; i < m_nodes.length; i++)
        {
            int status = m_resultSet.getResult(m_nodes[i]).getStatus();
            passed &= status == 1;
            StringBuffer missing = (StringBuffer)m_missing.get(m_nodes[i]);
            ReportUtil.surewriteRecord(m_nodes[i], status == 1 ? ReportUtil.PASSED
                : status == 3 ? ReportUtil.FAILED : ReportUtil.UNKNOWN,
                missing == null ? "" : "missing: " + missing);
        }
        if (passed)
            ReportUtil.printResult("Administrative privileges check passed for operation "
                                   + m_operation + ".");
        else
        {
            ReportUtil.printResult("Administrative privileges check failed for operation "
                                   + m_operation + ".");
            ReportUtil.printErrorNodes(m_resultSet);
        }
        return passed;
    }

    /** The group (given, else the default of the verification data) exists and has the user. */
    private void checkGroup(String group, String dataKey, String dflt)
    {
        if (group == null)
            group = VDMUtil.getAdminValue(dataKey, dflt);
        ResultSet rs = new ResultSet();
        m_global.checkGroup(m_nodes, group, rs);
        record(rs, "group " + group + " exists");
        rs = new ResultSet();
        m_global.checkUserInGroup(m_nodes, m_user, group, 0, rs);
        record(rs, "user " + m_user + " in group " + group);
    }

    private void checkHome(String home)
    {
        ResultSet rs = new ResultSet();
        m_global.checkDirectory(m_nodes, home, rs);
        record(rs, "Oracle home " + home + " exists");
    }

    /** Merges the check's results, noting for each node the privilege it lacks. */
    private void record(ResultSet rs, String privilege)
    {
        for (int i = 0; i < m_nodes.length; i++)
        {
            Result r = rs.getResult(m_nodes[i]);
            int status = r == null ? 2 : r.getStatus();
            m_resultSet.addResult(m_nodes[i], status);
            if (status == 1)
                continue;
            StringBuffer missing = (StringBuffer)m_missing.get(m_nodes[i]);
            if (missing == null)
                m_missing.put(m_nodes[i], new StringBuffer(privilege));
            else
                missing.append(", ").append(privilege);
        }
    }
}
