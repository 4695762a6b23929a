package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.cluster.Version;

/**
 * The status of resources: one block of NAME, TYPE, TARGET and STATE lines each, or with the
 * profile flag the profile's attributes.
 */
public class HAStatusOperation extends HAOperation
{
    private boolean m_pFlag;

    public HAStatusOperation(String resource, Version v) throws HAOperationException
    {
        this(resource, v, false);
    }

    public HAStatusOperation(String resource, Version v, boolean pFlag) throws HAOperationException
    {
        super(new String[] {resource}, v);
        m_pFlag = pFlag;
    }

    /** options are not used: the status command takes none but the profile flag. */
    public HAStatusOperation(String[] resources, String options, Version v)
        throws HAOperationException
    {
        super(resources, v);
    }

    /** The status of every registered resource. */
    public HAStatusOperation(Version v) throws HAOperationException
    {
        super(new String[0], v);
    }

    protected String getCommandLine()
    {
        return command("crs_stat", m_pFlag ? "-p" : null, null);
    }
}
