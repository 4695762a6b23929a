package oracle.ops.mgmt.command.util;

import oracle.ops.mgmt.operation.Operation;
import oracle.ops.mgmt.operation.OperationResult;
import oracle.ops.mgmt.trace.Trace;

/**
 * Runs a command line on a node through the remote shell, as
 * "<remote shell> -o BatchMode=yes <node> <command> <args>". The line passes once through the
 * local shell and once through the node's shell, so a command may carry one level of quoting.
 * The remote shell is the system property oracle.srvm.remoteshell, /usr/bin/ssh by default.
 */
public class RemoteExecCommand
{
    public static final String REMOTE_SHELL_PROPERTY = "oracle.srvm.remoteshell";
    public static final String DEFAULT_REMOTE_SHELL = "/usr/bin/ssh";

    protected String   m_cmd;
    protected String[] m_args;
    protected String   m_node;
    private CommandResult m_cmdResult = new CommandResult(null, -1);

    /**
     * env, user, dir and timeout are not used: the command runs as the current user with the
     * node's login environment, until it ends.
     */
    public RemoteExecCommand(String cmd, String[] args, String[] env, String node, String user,
                             String dir, String timeout)
    {
        m_cmd = cmd;
        m_args = args;
        m_node = node;
    }

    public String getNode()
    {
        return m_node;
    }

    public CommandResult getCommandResult()
    {
        return m_cmdResult;
    }

    /**
     * Runs the command and keeps its output. True when it ended with status 0.
     */
    public boolean execute()
    {
        StringBuffer line = new StringBuffer(m_cmd == null ? "" : m_cmd);
        for (int i = 0; m_args != null && i < m_args.length; i++)
            if (m_args[i] != null && m_args[i].length() > 0)
                line.append(' ').append(m_args[i]);
        String rsh = System.getProperty(REMOTE_SHELL_PROPERTY, DEFAULT_REMOTE_SHELL);
        final String shellLine = rsh + " -o BatchMode=yes " + m_node + " " + line.toString().trim();
        OperationResult result = new Operation() {
            protected String getCommandLine()
            {
                return shellLine;
            }
        }.run();
        if (result.getError().length() > 0)
            Trace.out("RemoteExecCommand stderr from " + m_node + ": " + result.getError());
        String[] out = result.getOutput();
        m_cmdResult = new CommandResult(out.length == 0 ? null : out, result.getStatus());
        return result.getStatus() == 0;
    }
}
