package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.cluster.Version;

/**
 * Registers a resource from its profile; with update, registers a registered one again from its
 * changed profile.
 */
public class HARegisterOperation extends HAOperation
{
    private boolean m_update;

    public HARegisterOperation(String resource, Version v) throws HAOperationException
    {
        this(resource, false, v);
    }

    public HARegisterOperation(String resource, boolean update, Version v)
        throws HAOperationException
    {
        super(new String[] {resource}, v);
        m_update = update;
    }

    protected String getCommandLine()
    {
        return command("crs_register", null, new String[] {m_update ? "-u" : null});
    }
}
