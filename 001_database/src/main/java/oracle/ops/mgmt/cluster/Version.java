package oracle.ops.mgmt.cluster;

/**
 * A release of the cluster database software; the no-argument form is the current one.
 */
public class Version
{
    private static final String CURRENT = "10.2";
    private String m_version;

    public Version()
    {
        this(CURRENT);
    }

    public Version(String version)
    {
        m_version = version;
    }

    public static Version get101Version()
    {
        return new Version("10.1");
    }

    public boolean equals(Object other)
    {
        return other instanceof Version && m_version.equals(((Version)other).m_version);
    }

    public int hashCode()
    {
        return m_version.hashCode();
    }

    public String toString()
    {
        return m_version;
    }
}
