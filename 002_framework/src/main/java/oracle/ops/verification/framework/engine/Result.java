package oracle.ops.verification.framework.engine;

import java.util.Vector;

/**
 * The outcome of a check on one node: 0 not set, 1 passed, 2 could not be checked, 3 failed,
 * 4 unknown; with the values found and the trace and error texts.
 */
public class Result
{
    private int    m_status;
    private Vector m_resultInfo = new Vector();
    private Vector m_traceInfo  = new Vector();
    private Vector m_errorInfo  = new Vector();

    public Result(int status)
    {
        m_status = status;
    }

    public int getStatus()
    {
        return m_status;
    }

    public void setStatus(int status)
    {
        m_status = status;
    }

    /**
     * Merges a later status into this one: the worse wins and the unset status never does. A
     * failure (2 or 3) is kept; unknown (4) gives way to a failure only.
     */
    public void setStatusConditionally(int status)
    {
        if (status == 0 || m_status == 2 || m_status == 3)
            return;
        if (m_status == 4 && status == 1)
            return;
        m_status = status;
    }

    public void addResultInfo(Object info)
    {
        m_resultInfo.add(info);
    }

    public Vector getResultInfoSet()
    {
        return m_resultInfo;
    }

    public void addTraceInfo(String text)
    {
        m_traceInfo.add(text);
    }

    public void addErrorInfo(String text)
    {
        m_errorInfo.add(text);
    }

    public Vector getErrorInfo()
    {
        return m_errorInfo;
    }

    public static String resultStatusString(int status)
    {
        switch (status)
        {
        case 0: return "NOT SET";
        case 1: return "SUCCESSFUL";
        case 2: return "EXECUTION ERROR";
        case 3: return "VERIFICATION FAILED";
        case 4: return "UNKNOWN";
        }
        return "--ERROR--";
    }
}
