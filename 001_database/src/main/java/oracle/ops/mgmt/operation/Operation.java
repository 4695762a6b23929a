package oracle.ops.mgmt.operation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;

/**
 * An operation that runs a command line on this node. The line is built when the operation
 * runs, so setters called after construction take effect.
 */
public abstract class Operation
{
    /** The command line, for /bin/sh. */
    protected abstract String getCommandLine();

    /** The result of a run, built from its exit status and output. */
    protected OperationResult createResult(int status, String[] output, String error)
    {
        return new OperationResult(status, output, error);
    }

    public OperationResult run()
    {
        String line = getCommandLine();
        Trace.out("Operation: " + line);
        try
        {
            Process p = new ProcessBuilder(new String[] {"/bin/sh", "-c", line}).start();
            p.getOutputStream().close();
            final Process proc = p;
            final StringBuffer err = new StringBuffer();
            Thread errReader = new Thread() {
                public void run()
                {
                    err.append(readLines(proc.getErrorStream(), null));
                }
            };
            errReader.start();
            Vector out = new Vector();
            readLines(p.getInputStream(), out);
            int status = p.waitFor();
            errReader.join();
            return createResult(status, (String[])out.toArray(new String[out.size()]), err.toString());
        }
        catch (Exception e)
        {
            Trace.out(e);
            return createResult(-1, new String[0], e.toString());
        }
    }

    /** Quotes a word for /bin/sh. */
    protected static String quote(String word)
    {
        return "'" + word.replaceAll("'", "'\\\\''") + "'";
    }

    private static String readLines(java.io.InputStream in, Vector lines)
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
                sb.append(sb.length() == 0 ? "" : "\n").append(l);
            }
        }
        catch (java.io.IOException e)
        {
            Trace.out(e);
        }
        return sb.toString();
    }
}
