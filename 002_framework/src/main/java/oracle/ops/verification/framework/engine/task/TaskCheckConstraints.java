/*
 * Runs a product's system requirement constraints against the nodes as one task.
 * getSystemConstraints loads the product's branch from the constraint data segment and appends an
 * existence check for each group that was given. performTask applies the constraints in order,
 * each into a fresh result set, reports it, and merges that set into the task's results. The task
 * passes only when the merged status is successful.
 */
package oracle.ops.verification.framework.engine.task;

import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.config.Constraint;
import oracle.ops.verification.framework.config.ConstraintDataSegment;
import oracle.ops.verification.framework.config.GroupConstraint;
import oracle.ops.verification.framework.config.InvalidConstraintDataException;
import oracle.ops.verification.framework.config.InvalidDataSegmentException;
import oracle.ops.verification.framework.config.VDMUtil;
import oracle.ops.verification.framework.config.VerificationDataManager;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Applies a list of constraints to the nodes, each reported on its own.
 */
public class TaskCheckConstraints extends Task
{
    private String[] m_nodeList;
    /**
     * Holds Constraint objects; performTask casts each element to Constraint.
     */
    private Vector   m_constraints;
    private String   m_title;

    public TaskCheckConstraints(String[] nodeList, Vector constraints, String title,
                                MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
        m_nodeList = nodeList;
        m_constraints = constraints;
        m_title = title;
    }

    /**
     * The system requirements of the product for the requested release, with the groups given
     * on the command line, which must exist.
     */
    public static Vector getSystemConstraints(String product, String osdba, String orainv)
        throws InvalidDataSegmentException, InvalidConstraintDataException
    {
        // Fetched from the data manager singleton; the cast expects the segment named
        // constraint_data to be a ConstraintDataSegment.
        ConstraintDataSegment cds = (ConstraintDataSegment)VerificationDataManager.getInstance()
            .getDataSegment("constraint_data");
        // The branch name is derived from the product, which the stage passes as "crs" or
        // "database".
        String branch = VDMUtil.getSysBranchName(product);
        Vector constraints = cds.getBranch(branch);
        // A product without a branch raises an exception instead of returning an empty list, so
        // callers must handle it.
        if (constraints == null)
            throw new InvalidConstraintDataException("No system requirements found for '"
                                                     + branch + "'");
        // OSDBA first, then inventory. Null entries are skipped, so an EXIST check is added only
        // for the groups given.
        String[] groups = {osdba, orainv};
        for (int i = 0; i < groups.length; i++)
        {
            if (groups[i] == null)
                continue;
            GroupConstraint group = new GroupConstraint("EXIST", "REPORT", groups[i]);
            group.setValid(true);
            constraints.add(group);
        }
        return constraints;
    }

    public boolean performTask()
    {
        Trace.out("Performing constraint verification task: " + m_title);
        ReportUtil.sureprintln(VerificationConstants.LSEP + m_title);
        for (int i = 0; i < m_constraints.size(); i++)
        {
            Constraint constraint = (Constraint)m_constraints.elementAt(i);
            // Fresh for each constraint, so each report shows only that constraint's outcome.
            ResultSet rs = new ResultSet();
            try
            {
                constraint.applyConstraint(m_nodeList, rs);
                constraint.report(rs);
            }
            catch (InvalidConstraintDataException e)
            {
                // Bad constraint data fails every node for this constraint only; the loop goes on
                // with the next constraint.
                ReportUtil.printError(e.getMessage());
                rs.addResult(m_nodeList, ResultSet.FAILED);
            }
            // Merged whether the constraint passed or failed, so the task's status reflects every
            // constraint.
            m_resultSet.uploadResultSet(rs);
        }
        ReportUtil.sureblankln();
        // Only a successful merged status passes; a warning does not.
        return m_resultSet.getStatus() == ResultSet.SUCCESSFUL;
    }

    public String toString()
    {
        return "    NodeList: " + VerificationUtil.strArr2List(m_nodeList) + "\n    Constraints: "
            + m_constraints;
    }
}
