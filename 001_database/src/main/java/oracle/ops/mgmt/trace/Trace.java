package oracle.ops.mgmt.trace;

/**
 * Writes trace lines to the standard error stream. Tracing is off unless the system property
 * oracle.ops.mgmt.trace is set to true, so reports on the standard output stay clean.
 */
public class Trace
{
    public static final String TRACE_PROPERTY = "oracle.ops.mgmt.trace";

    public static void out(String text)
    {
        if (Boolean.getBoolean(TRACE_PROPERTY))
            System.err.println("[trace] " + text);
    }

    public static void out(Object obj)
    {
        out(String.valueOf(obj));
    }

    public static void out(Throwable t)
    {
        if (Boolean.getBoolean(TRACE_PROPERTY))
            t.printStackTrace();
    }
}
