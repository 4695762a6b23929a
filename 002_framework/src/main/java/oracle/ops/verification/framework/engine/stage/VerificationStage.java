/*
 * Builds the task list of one verification stage and prints its verdict. The mode given to the
 * Stage superclass selects which tasks setTaskList queues on the current task set. Each task runs
 * on the valid node list with action 1. The OSDBA and inventory group arguments are read once
 * before the switch and passed to the helper methods. generateReport then judges the stage's
 * result set and names the stage from NAMES.
 */
package oracle.ops.verification.framework.engine.stage;

import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.task.TaskAdminPrivileges;
import oracle.ops.verification.framework.engine.task.TaskCRSIntegrity;
import oracle.ops.verification.framework.engine.task.TaskCheckConstraints;
import oracle.ops.verification.framework.engine.task.TaskClusterIntegrity;
import oracle.ops.verification.framework.engine.task.TaskNodeAppCreation;
import oracle.ops.verification.framework.engine.task.TaskNodeConnectivity;
import oracle.ops.verification.framework.engine.task.TaskOCRIntegrity;
import oracle.ops.verification.framework.engine.task.TaskPortAvail;
import oracle.ops.verification.framework.engine.task.TaskSharedStorage;
import oracle.ops.verification.framework.param.Argument;
import oracle.ops.verification.framework.report.ReportUtil;

/**
 * The tasks of a stage, selected by verification mode: 1 post-check for hardware and operating
 * system, 2 pre-check for cluster services setup, 3 post-check for cluster services setup,
 * 4 pre-check for database installation, 5 pre-check for database configuration.
 */
public class VerificationStage extends Stage
{
    /**
     * Indexed by mode minus one. Modes 2 and 3 share a name and differ only by the Pre-check or
     * Post-check word that generateReport chooses.
     */
    static final String[] NAMES = {"hardware and operating system setup",
        "cluster services setup", "cluster services setup", "database installation",
        "database configuration"};

    /**
     * Package-private, so stages are created through StageFactory in this package.
     */
    VerificationStage(int verificationMode) throws StageInitException
    {
        super(verificationMode);
    }

    protected void setTaskList()
    {
        // A group argument that was not given stays null. The admin privileges check then uses the
        // default of the verification data, and the system requirements add no check for that
        // group.
        String[] nodes = getValidNodeList();
        String osdba = m_paramMgr.getSinglePartArgVal(Argument.ARG_GROUP_OSDBA);
        String orainv = m_paramMgr.getSinglePartArgVal(Argument.ARG_GROUP_ORAINV);
        switch (m_verificationMode)
        {
        // Post-check for hardware and operating system: node connectivity, then shared storage for
        // the storage id list argument. When that argument is null, the storage task discovers the
        // disks shared by all nodes instead.
        case 1:
            addToCurrentTaskSet(nodeConnectivity(nodes));
            addToCurrentTaskSet(new TaskSharedStorage(nodes,
                m_paramMgr.getMultiPartArgVal(Argument.ARG_STORAGEIDLIST), this, 1));
            break;
        case 2:
            // Installing cluster services checks only the inventory group, so OSDBA is passed as
            // null.
            addToCurrentTaskSet(adminPrivileges(nodes, "crs_inst", null, orainv));
            addToCurrentTaskSet(nodeConnectivity(nodes));
            addToCurrentTaskSet(new TaskPortAvail(nodes, this, 1));
            // Added through a helper because building the constraints can throw. A failure there
            // marks the nodes failed and does not stop the rest of the task list.
            addSystemRequirements(nodes, "crs", osdba, orainv);
            String ocr = m_paramMgr.getSinglePartArgVal(Argument.ARG_OCRLOCATION);
            String vote = m_paramMgr.getSinglePartArgVal(Argument.ARG_VOTINGDISK);
            // Shared storage is checked only for the OCR and voting disk locations that were
            // given. The array holds the non-null ones: only vote gives {vote}, and both give
            // {ocr, vote}.
            if (ocr != null || vote != null)
                addToCurrentTaskSet(new TaskSharedStorage(nodes, ocr == null ? new String[] {vote}
                    : vote == null ? new String[] {ocr} : new String[] {ocr, vote}, this, 1));
            break;
        case 3:
            // Post-check: cluster membership, CRS, OCR and node application creation are queued in
            // that order.
            addToCurrentTaskSet(new TaskClusterIntegrity(nodes, this, 1));
            addToCurrentTaskSet(new TaskCRSIntegrity(nodes, this, 1));
            addToCurrentTaskSet(new TaskOCRIntegrity(nodes, this, 1));
            addToCurrentTaskSet(new TaskNodeAppCreation(nodes, this, 1));
            break;
        case 4:
            // Database installation checks the OSDBA group and not the inventory group.
            addToCurrentTaskSet(adminPrivileges(nodes, "db_inst", osdba, null));
            addToCurrentTaskSet(nodeConnectivity(nodes));
            addSystemRequirements(nodes, "database", osdba, null);
            addToCurrentTaskSet(new TaskCRSIntegrity(nodes, this, 1));
            break;
        case 5:
            // The Oracle home is set on the task before it is queued, because the db_config
            // privilege check tests that directory on each node.
            TaskAdminPrivileges dbConfig = adminPrivileges(nodes, "db_config", null, null);
            dbConfig.setOracleHome(m_paramMgr.getSinglePartArgVal(Argument.ARG_ORACLEHOME));
            addToCurrentTaskSet(dbConfig);
            addToCurrentTaskSet(nodeConnectivity(nodes));
            addToCurrentTaskSet(new TaskCRSIntegrity(nodes, this, 1));
            break;
        }
    }

    /**
     * Connectivity task of type NODECON, used by modes 1, 2, 4 and 5.
     */
    private TaskNodeConnectivity nodeConnectivity(String[] nodes)
    {
        TaskNodeConnectivity task = new TaskNodeConnectivity(nodes, this, 1);
        task.setTaskType(TaskNodeConnectivity.NODECON);
        return task;
    }

    /**
     * Privilege task for the operation. A null group is stored as given and resolved later by the
     * check itself.
     */
    private TaskAdminPrivileges adminPrivileges(String[] nodes, String operation, String osdba,
                                                String orainv)
    {
        TaskAdminPrivileges task = new TaskAdminPrivileges(nodes, operation, this, 1);
        task.setOSDBA(osdba);
        task.setOraInv(orainv);
        return task;
    }

    private void addSystemRequirements(String[] nodes, String product, String osdba, String orainv)
    {
        try
        {
            // getSystemConstraints throws when the constraint data lacks the product's branch. The
            // product name is also put into the printed title.
            addToCurrentTaskSet(new TaskCheckConstraints(nodes,
                TaskCheckConstraints.getSystemConstraints(product, osdba, orainv),
                "Checking system requirements for '" + product + "'...", this, 1));
        }
        catch (Exception e)
        {
            // Prints the error and records every node as FAILED in this stage's result set; no
            // constraint task is queued.
            ReportUtil.printError(e.getMessage());
            m_resultSet.addResult(nodes, ResultSet.FAILED);
        }
    }

    public void generateReport()
    {
        // A warning counts as a pass, so only other statuses lead to printing the failing nodes.
        boolean passed = m_resultSet.getStatus() == ResultSet.SUCCESSFUL
                         || m_resultSet.getStatus() == ResultSet.WARNING;
        // Modes 1 and 3 are post-checks and the others pre-checks. For example, mode 4 with a
        // passing status prints "Pre-check for database installation was successful."
        ReportUtil.sureprintln(LSEP + (m_verificationMode == 1 || m_verificationMode == 3
                               ? "Post-check" : "Pre-check") + " for " + NAMES[m_verificationMode - 1]
                               + (passed ? " was successful." : " was unsuccessful."));
        if (!passed)
            ReportUtil.printErrorNodes(m_resultSet);
    }
}
