/*
 * Runs the single verification task chosen by the component type on the nodes that passed setup.
 * The constructor calls init, which reads the parameter manager and the node list. verify runs the
 * setup checks from the base class, builds the task on the surviving nodes and merges the task's
 * results into the component's result set. The outcome is false when any node failed setup or the
 * task failed.
 */
package oracle.ops.verification.framework.engine.component;

import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.config.InvalidConstraintDataException;
import oracle.ops.verification.framework.config.InvalidDataSegmentException;
import oracle.ops.verification.framework.config.SpaceConstraint;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.task.Task;
import oracle.ops.verification.framework.engine.task.TaskAdminPrivileges;
import oracle.ops.verification.framework.engine.task.TaskCRSIntegrity;
import oracle.ops.verification.framework.engine.task.TaskCheckConstraints;
import oracle.ops.verification.framework.engine.task.TaskDaemonLiveliness;
import oracle.ops.verification.framework.engine.task.TaskNodeAppCreation;
import oracle.ops.verification.framework.engine.task.TaskOCRIntegrity;
import oracle.ops.verification.framework.engine.task.TaskSharedStorage;
import oracle.ops.verification.framework.param.Argument;
import oracle.ops.verification.framework.report.ReportUtil;

/**
 * Runs one task on the nodes that pass the setup checks, selected by verification type:
 * 13 CRS integrity, 14 OCR integrity, 15 node applications, 16 cluster manager, 17 admin
 * privileges, 18 system requirements, 19 space availability, 20 shared storage accessibility.
 */
public class TaskComponent extends Component
{
    TaskComponent(int verificationType) throws ComponentInitException
    {
        super(verificationType);
        // Initialisation happens at construction, so a ComponentInitException reaches the
        // factory's caller before verify can run.
        init();
    }

    public boolean verify()
    {
        // A setup failure on some nodes makes the result false, but the task still runs on the
        // nodes that passed.
        boolean retval = checkSetup();
        String[] nodes = getValidNodeList();
        // The valid node list is null when no node got through all three setup checks.
        if (nodes == null)
            return false;

        Task task;
        try
        {
            // Catching Exception covers the declared data exceptions and runtime ones, such as a
            // non-numeric disk space or an unhandled type. Every valid node is then recorded as
            // failed.
            task = createTask(nodes);
        }
        catch (Exception e)
        {
            Trace.out(e);
            ReportUtil.printError(e.getMessage());
            m_resultSet.addResult(nodes, ResultSet.FAILED);
            return false;
        }
        // &= is not short-circuiting, so perform always runs, even when setup already failed.
        retval &= task.perform();
        m_resultSet.uploadResultSet(task.getResultSet());
        return retval;
    }

    private Task createTask(String[] nodes)
        throws InvalidDataSegmentException, InvalidConstraintDataException
    {
        switch (m_verificationType)
        {
        case 13:
            return new TaskCRSIntegrity(nodes);
        case 14:
            return new TaskOCRIntegrity(nodes);
        case 15:
            return new TaskNodeAppCreation(nodes);
        case 16:
            // The cluster manager check is a liveness check of the ocssd daemon.
            TaskDaemonLiveliness clumgr = new TaskDaemonLiveliness(nodes);
            clumgr.setDaemonName("ocssd");
            return clumgr;
        case 17:
            TaskAdminPrivileges admprv = new TaskAdminPrivileges(nodes,
                m_paramMgr.getSinglePartArgVal(Argument.ARG_OPERATION));
            admprv.setOSDBA(m_paramMgr.getSinglePartArgVal(Argument.ARG_GROUP_OSDBA));
            admprv.setOraInv(m_paramMgr.getSinglePartArgVal(Argument.ARG_GROUP_ORAINV));
            admprv.setOracleHome(m_paramMgr.getSinglePartArgVal(Argument.ARG_ORACLEHOME));
            return admprv;
        case 18:
            String product = m_paramMgr.getSinglePartArgVal(Argument.ARG_PRODUCT);
            // The constraints come from the product, OSDBA and OraInv group arguments. The product
            // name is lower-cased only for the progress message.
            return new TaskCheckConstraints(nodes, TaskCheckConstraints.getSystemConstraints(product,
                m_paramMgr.getSinglePartArgVal(Argument.ARG_GROUP_OSDBA),
                m_paramMgr.getSinglePartArgVal(Argument.ARG_GROUP_ORAINV)),
                "Checking system requirements for '" + product.toLowerCase() + "'...", null, 1);
        case 19:
            // The space check is a single GTE constraint with action REPORT. For example, a disk
            // space argument of "500" requires at least 500 at the storage location; a value that
            // is not a number throws and is reported by verify's catch.
            SpaceConstraint space = new SpaceConstraint("GTE", "REPORT",
                m_paramMgr.getSinglePartArgVal(Argument.ARG_STORAGELOCATION),
                Long.parseLong(m_paramMgr.getSinglePartArgVal(Argument.ARG_DISKSPACE)));
            // This constraint is built directly rather than read from the verification data, so it
            // is marked valid here.
            space.setValid(true);
            Vector constraints = new Vector();
            constraints.add(space);
            return new TaskCheckConstraints(nodes, constraints, "Checking space availability...",
                                            null, 1);
        case 20:
            // Shared storage takes the multi-part list of storage IDs, unlike the single-value
            // arguments above.
            return new TaskSharedStorage(nodes,
                m_paramMgr.getMultiPartArgVal(Argument.ARG_STORAGEIDLIST));
        }
        // Types outside 13 to 20 end here, and verify's catch turns this into a failure on all
        // valid nodes.
        throw new IllegalArgumentException("Invalid Verification Type " + m_verificationType);
    }
}
