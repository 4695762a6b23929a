package oracle.ops.verification.framework.engine.task;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Holds node and port lists, but performTask does not use them; they appear only in toString.
 */
public class TaskPortAvail extends Task {
    private String[] m_nodeList;
    private String[] m_portList;

    /**
     * Check the availability of given set of ports on the specified nodes.
     */
    public TaskPortAvail(String[] nodeList)
    {
        // The shorter constructors pass a null handler and 1 as the completion action.
        this(nodeList, null, 1);
    }

    public TaskPortAvail(String[] nodeList, MultiTaskHandler multiTaskHandler)
    {
        this(nodeList, multiTaskHandler, 1);
    }

    public TaskPortAvail(String[] nodeList, MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
        m_nodeList = nodeList;
    }

    /**
     * Set portlist default scope
     *
     * @param portList
     */
    public void setPortList(String[] portList)
    {
        m_portList = portList;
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
     * Method to perform the port availability check.
     * Only the task header is reported; the task always succeeds.
     * @return true
     */
    public boolean performTask()
    {
        Trace.out("Performing Port Availability Verification Task... ");
        ReportUtil.println(VerificationConstants.LSEP +
                           s_msgBundle.getMessage("4650", false));

        return true;
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("    NodeList: "   + VerificationUtil.strArr2List(m_nodeList));
        sb.append("\n    PortList: "   + VerificationUtil.strArr2List(m_portList));

        return sb.toString();
    }
}
