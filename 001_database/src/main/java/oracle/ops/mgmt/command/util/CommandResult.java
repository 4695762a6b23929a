package oracle.ops.mgmt.command.util;

/**
 * What a command printed on its standard output, a line an element, and its exit status.
 */
public class CommandResult
{
    private String[] m_lines;
    private int m_exitStatus;

    public CommandResult(String[] lines, int exitStatus)
    {
        m_lines = lines;
        m_exitStatus = exitStatus;
    }

    /** The output lines, or null when the command printed nothing. */
    public String[] getResultString()
    {
        return m_lines;
    }

    public int getExitStatus()
    {
        return m_exitStatus;
    }
}
