package oracle.ops.verification.util;

import java.util.Collection;

/**
 * The errors of an operation on several nodes, by node.
 */
public class MultiNodeException extends Exception
{
    private ClassifierTable m_errors = new ClassifierTable();

    public MultiNodeException(String msg)
    {
        super(msg);
    }

    public void addThrowable(String node, Throwable t)
    {
        m_errors.put(node, t);
    }

    /** The errors of the node, or null when it had none. */
    public Collection getThrowables(String node)
    {
        return m_errors.get(node);
    }

    public boolean hasErrors()
    {
        return m_errors.keys().size() > 0;
    }
}
