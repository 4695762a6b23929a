package oracle.ops.verification.framework.engine.task;

import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * One verification task. actionOnCompletion tells its handler what to do once it has run:
 * 1 go on, 2 stop when it failed, 3 ask actionOnTaskError when it failed, 4 ask
 * actionOnTaskCompletion.
 */
public abstract class Task
{
    protected static MessageBundle s_msgBundle = VerificationUtil.getMessageBundle("Prvf");

    protected ResultSet m_resultSet = new ResultSet();
    private MultiTaskHandler m_multiTaskHandler;
    private int m_actionOnCompletion;

    public Task(MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        m_multiTaskHandler = multiTaskHandler;
        m_actionOnCompletion = actionOnCompletion;
    }

    public abstract boolean performTask();

    /**
     * Performs the task, then takes it out of its handler's set, whether it passed or not.
     */
    public boolean perform()
    {
        boolean result = performTask();
        if (m_multiTaskHandler != null)
            m_multiTaskHandler.removeFromCurrentTaskSet(this);
        return result;
    }

    public ResultSet getResultSet()
    {
        return m_resultSet;
    }

    public int getActionOnCompletion()
    {
        return m_actionOnCompletion;
    }
}
