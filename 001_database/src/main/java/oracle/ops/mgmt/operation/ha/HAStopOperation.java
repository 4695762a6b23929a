package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.cluster.Version;

/**
 * Stops resources, an instance on its node with the stop options given.
 */
public class HAStopOperation extends HAOperation
{
    private String m_stopOptions;
    private String m_node;

    /** credentials are not used: the resource manager stops resources as it is. */
    public HAStopOperation(String resource, String stopOptions, Object credentials, Version v)
        throws HAOperationException
    {
        super(new String[] {resource}, v);
        m_stopOptions = stopOptions;
    }

    public HAStopOperation(String resource, Version v) throws HAOperationException
    {
        this(resource, null, null, v);
    }

    public HAStopOperation(String[] resources, Version v) throws HAOperationException
    {
        super(resources, v);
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
        return command("crs_stop", null, new String[] {m_node == null ? null : "-c", m_node,
            m_stopOptions == null ? null : "stop_mode=" + m_stopOptions});
    }
}
