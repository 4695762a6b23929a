package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.operation.Operation;
import oracle.ops.mgmt.operation.OperationResult;

/**
 * A command of the cluster's resource manager on named resources. The commands are in the bin
 * folder of the CRS home, which the setting CRS_HOME (a system property or an environment
 * variable) names.
 */
public abstract class HAOperation extends Operation implements HALiterals
{
    public static final String CRS_HOME = "CRS_HOME";

    protected String[] m_resources;
    protected Version  m_version;
    private   String   m_crsHome;

    protected HAOperation(String[] resources, Version v) throws HAOperationException
    {
        m_crsHome = System.getProperty(CRS_HOME, System.getenv(CRS_HOME));
        if (m_crsHome == null || m_crsHome.trim().length() == 0)
            throw new HAOperationException("The CRS home is not set (" + CRS_HOME + ").");
        for (int i = 0; resources != null && i < resources.length; i++)
            if (resources[i] == null || resources[i].trim().length() == 0)
                throw new HAOperationException("A resource name is missing.");
        m_resources = resources;
        m_version = v;
    }

    public String getResourceName()
    {
        return m_resources == null || m_resources.length == 0 ? null : m_resources[0];
    }

    /**
     * The command of the CRS home with the options (as they are), the resource names and the
     * given words.
     */
    protected String command(String name, String options, String[] words)
    {
        StringBuffer sb = new StringBuffer(quote(m_crsHome + "/bin/" + name));
        if (options != null)
            sb.append(' ').append(options);
        for (int i = 0; m_resources != null && i < m_resources.length; i++)
            sb.append(' ').append(quote(m_resources[i]));
        for (int i = 0; words != null && i < words.length; i++)
            if (words[i] != null)
                sb.append(' ').append(quote(words[i]));
        return sb.toString();
    }

    protected OperationResult createResult(int status, String[] output, String error)
    {
        return new HAOperationResult(status, output, error);
    }
}
