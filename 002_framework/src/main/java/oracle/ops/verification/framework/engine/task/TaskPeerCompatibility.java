/*
 * Checks a set of nodes against the peer compatibility constraints held in the VDM's
 * "constraint_data" segment, optionally comparing them with a reference node. Callers set the node
 * list, and optionally a reference node, before calling performTask. performTask builds the
 * effective node list and fetches the constraint branch. It then runs each PeerCompatible
 * constraint into its own ResultSet, merges that into m_resultSet and prints its report. The task
 * passes only if m_resultSet.allSuccess() holds at the end.
 */
package oracle.ops.verification.framework.engine.task;

import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.config.ConstraintDataSegment;
import oracle.ops.verification.framework.config.InvalidConstraintDataException;
import oracle.ops.verification.framework.config.InvalidDataSegmentException;
import oracle.ops.verification.framework.config.PeerCompatible;
import oracle.ops.verification.framework.config.VDMUtil;
import oracle.ops.verification.framework.config.VerificationDataManager;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

public class TaskPeerCompatibility extends Task {
    private String[] m_nodeList;
    private String m_referenceNode;
    /**
     * Effective node list, rebuilt on each performTask call: the reference node at index 0
     * followed by m_nodeList, or the very same array as m_nodeList when no reference node is set.
     */
    private String[] m_PCNodeList;

    /**
     * Check the compatibility of the supplied set of nodes against the
     * peer compatibility constraints found in the VDM.
     */
    public TaskPeerCompatibility()
    {
        this(null, 1);
    }

    public TaskPeerCompatibility(MultiTaskHandler multiTaskHandler)
    {
        this(multiTaskHandler, 1);
    }

    public TaskPeerCompatibility(MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
    }


    /**
     * Set nodelist default scope
     *
     * @param nodeList
     */
    public void setNodeList(String[] nodeList)
    {
        m_nodeList = nodeList;
    }

    /**
     * Set reference node parameter
     *
     * @param referenceNode
     */
    public void setReferenceNode(String referenceNode)
    {
        m_referenceNode = referenceNode;
    }

    /**
     * Method to perform the peer compatibility check.
     * This task finds the VDM and runs all the checks specified there
     * for peer compatibilty.
     * @return true if all the checks passed
     */
    public boolean performTask()
    {
        Trace.out("Performing Peer Compatibility verification task... ");
        ReportUtil.sureprintln(VerificationConstants.LSEP +
                               s_msgBundle.getMessage("4600", false));

        VerificationDataManager vdm = VerificationDataManager.getInstance();

        if ( m_referenceNode != null && m_referenceNode.trim().length() > 0 )
        {
          // Add reference node to the node list
          if ( m_nodeList.length == 1 && m_referenceNode.equalsIgnoreCase(m_nodeList[0]) )
          {
              ReportUtil.printError(s_msgBundle.getMessage("4602", false) +
                                   " " + s_msgBundle.getMessage("0007", false));
              m_resultSet.addResult(m_nodeList, ResultSet.FAILED);

              return false;
          }

          // Example: nodes {n1, n2} with reference r give {r, n1, n2}, length 3.
          m_PCNodeList = new String[m_nodeList.length + 1];
          m_PCNodeList[0] = m_referenceNode;
          System.arraycopy(m_nodeList,0,m_PCNodeList,1,m_nodeList.length);

          Trace.out("==== Reference node added to the effective nodelist");
        }
        else
        {
          m_PCNodeList = m_nodeList;
        }

        try {

            ConstraintDataSegment cds =
                (ConstraintDataSegment)vdm.getDataSegment("constraint_data");

            String branchName = VDMUtil.getPeerBranchName();
            Vector constraints = cds.getBranch(branchName);

            // A missing branch fails only the nodes in m_nodeList, not the reference node, and
            // returns before any constraint runs.
            if (constraints == null) {
                Trace.out( "ERROR: No constraints found for '" +
                           branchName + "'");

                ReportUtil.sureprintln(s_msgBundle.getMessage("4601", false));

                m_resultSet.addResult(m_nodeList, ResultSet.FAILED);

                return false;
            }

            for (int i = 0; i < constraints.size(); i++) {
                // A fresh ResultSet per constraint keeps each report limited to that constraint,
                // while uploadResultSet still collects every outcome in m_resultSet for the final
                // verdict.
                ResultSet rsltSet = new ResultSet();
                PeerCompatible prcom = (PeerCompatible)constraints.elementAt(i);
                Trace.out("About to check compatibility for: " + prcom);
                rsltSet.traceResultSet("Target result set before checkCompatibility ===>");
                prcom.checkCompatibility(m_PCNodeList,m_referenceNode, rsltSet);
                rsltSet.traceResultSet("Target result set after checkCompatibility <===");

                m_resultSet.uploadResultSet(rsltSet);
                // Without a reference node, the report compares the nodes with one another. With
                // one, the reference node is recorded as successful and the report is made
                // relative to it.
                if ((m_referenceNode == null) || (m_referenceNode.trim().length() == 0))  {
                    prcom.reportCompatibility(rsltSet);
                } else {
                    m_resultSet.addResult(m_referenceNode, ResultSet.SUCCESSFUL);
                    prcom.reportCompatibility(m_referenceNode, rsltSet);
                } 
            }

        } catch (InvalidDataSegmentException e) {
          ReportUtil.sureprintln("ERROR: " + e);
          e.printStackTrace();
        } catch (InvalidConstraintDataException e) {
          ReportUtil.sureprintln("ERROR: " + e);
          e.printStackTrace();
        }

        ReportUtil.sureblankln();

        return m_resultSet.allSuccess();
    }


    /**
     * Shows the node list as set, not the effective list that includes the reference node.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("    NodeList: " + VerificationUtil.strArr2List(m_nodeList));
        sb.append("\n    ReferenceNode: " + m_referenceNode);

        return sb.toString();
    }
}
