package oracle.ops.verification.framework.engine.component;

import java.util.Vector;

import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.task.TaskAdminPrivileges;
import oracle.ops.verification.framework.engine.task.TaskNodeConnectivity;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.NodelistNotFoundException;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Base for a verification component. A subclass's constructor calls init(); the driver then
 * calls verify(), which runs the setup checks and the component's tasks.
 */
public abstract class Component implements VerificationConstants
{
    protected static MessageBundle s_msgBundle = VerificationUtil.getMessageBundle("Prvf");

    protected int          m_verificationType;
    protected ParamManager m_paramMgr;
    protected String[]     m_nodeList;
    protected ResultSet    m_resultSet = new ResultSet();
    private   String[]     m_validNodeList;

    Component(int verificationType) throws ComponentInitException
    {
        m_verificationType = verificationType;
    }

    public void init() throws ComponentInitException
    {
        init(true);
    }

    /**
     * Takes the parameter manager and, with initNodeList, the node list of the command line.
     */
    public void init(boolean initNodeList) throws ComponentInitException
    {
        try
        {
            m_paramMgr = ParamManager.getInstance();
            if (initNodeList)
                m_nodeList = VerificationUtil.getNodelist();
        }
        catch (UninitializedParamManagerException e)
        {
            throw new ComponentInitException(e.getMessage());
        }
        catch (NodelistNotFoundException e)
        {
            throw new ComponentInitException(e.getMessage());
        }
    }

    public abstract boolean verify();

    public ResultSet getResultSet()
    {
        return m_resultSet;
    }

    protected String[] getNodeList()
    {
        return m_nodeList;
    }

    protected String[] getValidNodeList()
    {
        return m_validNodeList;
    }

    protected void setValidNodeList(String[] validNodeList)
    {
        m_validNodeList = validNodeList;
    }

    /**
     * The setup checks of a stage: reachability, user equivalence and the helper's folder. The
     * nodes that pass all three become the valid node list. True when every node passed.
     */
    protected boolean checkSetup()
    {
        Trace.out(" Performing checkSetup for component...");
        Vector succNodes = new Vector();
        Vector failNodes = new Vector();

        TaskNodeConnectivity taskNodeReach = new TaskNodeConnectivity(getNodeList());
        taskNodeReach.setTaskType(1);
        taskNodeReach.perform();
        m_resultSet.uploadResultSet(taskNodeReach.getResultSet());
        String[] succNodeArr = passedNodes(taskNodeReach.getResultSet(), "4095", "4096");
        if (succNodeArr == null)
            return false;

        TaskAdminPrivileges taskUserEquiv = new TaskAdminPrivileges(succNodeArr, "user_equiv");
        taskUserEquiv.setCheckNodeReach(false);
        taskUserEquiv.perform();
        m_resultSet.uploadResultSet(taskUserEquiv.getResultSet());
        succNodeArr = passedNodes(taskUserEquiv.getResultSet(), "4008", "4009");
        if (succNodeArr == null)
            return false;

        VerificationUtil.checkDestLoc(succNodeArr, m_resultSet, succNodes, failNodes, true);
        if (succNodes.size() > 0)
            setValidNodeList((String[])succNodes.toArray(new String[succNodes.size()]));
        return succNodes.size() == getNodeList().length;
    }

    /**
     * The nodes of a setup check that passed, reported with the error when none did or the
     * warning when some did not. Null when none passed.
     */
    private String[] passedNodes(ResultSet rs, String noneMsg, String someMsg)
    {
        Vector succNodes = new Vector();
        Vector failNodes = new Vector();
        rs.getSuccNodes(succNodes, failNodes);
        if (succNodes.size() == 0)
        {
            ReportUtil.printError(s_msgBundle.getMessage(noneMsg, false) + LSEP +
                                  s_msgBundle.getMessage("0007", false) + LSEP);
            return null;
        }
        if (failNodes.size() > 0)
        {
            ReportUtil.printWarning(s_msgBundle.getMessage(someMsg, false));
            ReportUtil.sureprintNodelist(failNodes);
            ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
            ReportUtil.sureprintNodelist(succNodes);
        }
        return (String[])succNodes.toArray(new String[succNodes.size()]);
    }
}
