package oracle.ops.mgmt.command.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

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
        String shellLine = rsh + " -o BatchMode=yes " + m_node + " " + line.toString().trim();
        Trace.out("RemoteExecCommand: " + shellLine);
        try
        {
            ProcessBuilder pb = new ProcessBuilder(new String[] {"/bin/sh", "-c", shellLine});
            pb.redirectError(ProcessBuilder.Redirect.PIPE);
            Process p = pb.start();
            p.getOutputStream().close();
            final Process proc = p;
            final StringBuffer err = new StringBuffer();
            Thread errReader = new Thread() {
                public void run()
                {
                    err.append(readAll(proc.getErrorStream(), null));
                }
            };
            errReader.start();
            Vector lines = new Vector();
            readAll(p.getInputStream(), lines);
            int status = p.waitFor();
            errReader.join();
            if (err.length() > 0)
                Trace.out("RemoteExecCommand stderr from " + m_node + ": " + err);
            String[] out = lines.size() == 0 ? null : (String[])lines.toArray(new String[lines.size()]);
            m_cmdResult = new CommandResult(out, status);
            return status == 0;
        }
        catch (Exception e)
        {
            Trace.out(e);
            m_cmdResult = new CommandResult(null, -1);
            return false;
        }
    }

    private static String readAll(java.io.InputStream in, Vector lines)
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            String l;
            while ((l = r.readLine()) != null)
            {
                if (lines != null)
                    lines.add(l);
                sb.append(l).append('\n');
            }
        }
        catch (java.io.IOException e)
        {
            Trace.out(e);
        }
        return sb.toString();
    }
}
