package oracle.ops.mgmt.database;

import java.util.Vector;

/**
 * The status of a resource as the resource manager reports it: blocks of NAME=, TARGET= and
 * STATE= lines ("ONLINE on <node>", "OFFLINE", "UNKNOWN on <node>"), separated by blank lines;
 * the profile form gives STOP_TIMEOUT= in seconds.
 */
public class HAResourceStatus
{
    private String m_name;
    private String m_target = "";
    private String m_state = "";
    private int    m_stopTimeOut = 0;

    private HAResourceStatus(String name)
    {
        m_name = name;
    }

    /** One status for each block of the output; none for null output. */
    public static Vector parseHAStatusOutput(String[] lines)
    {
        Vector stats = new Vector();
        HAResourceStatus stat = null;
        for (int i = 0; lines != null && i < lines.length; i++)
        {
            String line = lines[i].trim();
            if (line.startsWith("NAME="))
            {
                stat = new HAResourceStatus(line.substring(5));
                stats.add(stat);
            }
            else if (stat != null && line.startsWith("TARGET="))
                stat.m_target = line.substring(7);
            else if (stat != null && line.startsWith("STATE="))
                stat.m_state = line.substring(6);
            else if (stat != null && line.startsWith("STOP_TIMEOUT="))
            {
                try
                {
                    stat.m_stopTimeOut = Integer.parseInt(line.substring(13).trim());
                }
                catch (NumberFormatException e)
                {
                    stat.m_stopTimeOut = 0;
                }
            }
        }
        return stats;
    }

    /** The profile of one resource, or null when the output holds none. */
    public static HAResourceStatus parseHAStatusWithPFlagOutput(String[] lines)
    {
        Vector stats = parseHAStatusOutput(lines);
        return stats.size() == 1 ? (HAResourceStatus)stats.firstElement() : null;
    }

    public String getResourceName()
    {
        return m_name;
    }

    public boolean isOnline()
    {
        return m_state.startsWith("ONLINE");
    }

    public boolean isTargetOnline()
    {
        return m_target.startsWith("ONLINE");
    }

    public boolean isUnknown()
    {
        return m_state.startsWith("UNKNOWN");
    }

    /** The stop timeout of the profile, in seconds. */
    public int getStopTimeOut()
    {
        return m_stopTimeOut;
    }
}
