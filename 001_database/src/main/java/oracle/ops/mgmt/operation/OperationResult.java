package oracle.ops.mgmt.operation;

/**
 * The outcome of an operation: its exit status and what it printed.
 */
public class OperationResult
{
    private int      m_status;
    private String[] m_output;
    private String   m_error;

    public OperationResult(int status, String[] output, String error)
    {
        m_status = status;
        m_output = output;
        m_error = error;
    }

    public int getStatus()
    {
        return m_status;
    }

    /** The lines of the standard output. */
    public String[] getOutput()
    {
        return m_output;
    }

    /** The standard error stream's text. */
    public String getError()
    {
        return m_error;
    }
}
