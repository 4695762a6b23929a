package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.cluster.Version;

/**
 * Starts a resource on a node, with an open mode and a parameter file for an instance.
 */
public class HAStartOperation extends HAOperation
{
    private String m_openMode;
    private String m_pFile;
    private String m_node;

    /** credentials are not used: the resource manager starts resources as it is. */
    public HAStartOperation(String resource, String openMode, String pFile, Object credentials,
                            Version v) throws HAOperationException
    {
        super(new String[] {resource}, v);
        m_openMode = openMode;
        m_pFile = pFile;
    }

    public void setNode(String node)
    {
        m_node = node;
    }

    public String getNode()
    {
        return m_node;
    }

    protected String getCommandLine()
    {
        return command("crs_start", null, new String[] {m_node == null ? null : "-c", m_node,
            m_openMode == null ? null : "open_mode=" + m_openMode,
            m_pFile == null ? null : "pfile=" + m_pFile});
    }
}
