/*
 * Verifies cluster membership. It runs the node listing command of the CRS home on every node and
 * compares each node's sorted output with the sorted list of nodes checked. A node gets 1 when the
 * lists match, 3 when they differ, and 2 when the command did not run or did not exit with 0. One
 * table row is written per node, and the task passes only when the merged status is successful.
 */
package oracle.ops.verification.framework.engine.task;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Checks that every node sees the same cluster: the members that the node list command of the
 * CRS home prints on a node must be the nodes checked. 1 same, 3 different, 2 not readable.
 */
public class TaskClusterIntegrity extends Task
{
    private String[] m_nodeList;

    public TaskClusterIntegrity(String[] nodeList)
    {
        // With no handler, the task is not removed from any task set after it runs.
        this(nodeList, null, 1);
    }

    public TaskClusterIntegrity(String[] nodeList, MultiTaskHandler multiTaskHandler)
    {
        this(nodeList, multiTaskHandler, 1);
    }

    public TaskClusterIntegrity(String[] nodeList, MultiTaskHandler multiTaskHandler,
                                int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
        m_nodeList = nodeList;
    }

    public boolean performTask()
    {
        Trace.out("Performing Cluster Integrity verification task... ");
        ReportUtil.sureprintln(VerificationConstants.LSEP + "Checking cluster integrity...");
        String[] cmds = new String[m_nodeList.length];
        // One identical command per node, because runExeWithOutput pairs cmds[i] with nodes[i].
        Arrays.fill(cmds, VerificationUtil.getCRSHome() + "/bin/olsnodes");
        // The run's own result set is discarded. A node whose run failed maps to an empty output,
        // and its status is decided below from that output.
        Hashtable outputs = new GlobalExecution().runExeWithOutput(m_nodeList, cmds, new ResultSet());
        Vector checked = new Vector(Arrays.asList(m_nodeList));
        // Sorted so the comparison ignores order: checking nodes b and a, while seeing members a
        // and b, compares equal.
        Collections.sort(checked);

        ReportUtil.writeColHeaders(ReportUtil.NODENAME, "Cluster members seen", ReportUtil.COMMENT);
        for (int i = 0; i < m_nodeList.length; i++)
        {
            String out = (String)outputs.get(m_nodeList[i]);
            String seen = ReportUtil.UNKNOWN;
            // Stays 2 unless the helper ran and the command returned 0.
            int status = 2;
            if (VerificationUtil.fetchExecResult(out)
                && "0".equals(VerificationUtil.fetchVerificationResult(out)))
            {
                // Members are split on spaces, tabs and newlines, then sorted like the checked
                // list. Equal vectors give 1; any extra or missing member gives 3.
                Vector members = VerificationUtil.getTokens(VerificationUtil.fetchVerificationValue(out),
                                                            " \t\n");
                Collections.sort(members);
                seen = VerificationUtil.strVect2List(members);
                status = members.equals(checked) ? 1 : 3;
            }
            m_resultSet.addResult(m_nodeList[i], status);
            ReportUtil.writeRecord(m_nodeList[i], seen, status == 1 ? ReportUtil.PASSED
                                   : ReportUtil.FAILED);
        }

        if (m_resultSet.getStatus() == ResultSet.SUCCESSFUL)
        {
            ReportUtil.printResult("Cluster integrity check passed.");
            return true;
        }
        // The failure message lists the nodes checked, so they can be compared with the members
        // shown for each node.
        ReportUtil.printResult("Cluster integrity check failed. The nodes checked are "
                               + VerificationUtil.strVect2List(checked) + ".");
        ReportUtil.printErrorNodes(m_resultSet);
        return false;
    }
}
