/*
 * Describes an HA operation over one or more resource names whose command line is built from
 * crs_unregister; the single-name constructor wraps its name in a one-element array.
 */
package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.cluster.Version;

/**
 * Unregisters resources.
 */
public class HAUnregisterOperation extends HAOperation
{
    public HAUnregisterOperation(String resource, Version v) throws HAOperationException
    {
        super(new String[] {resource}, v);
    }

    public HAUnregisterOperation(String[] resources, Version v) throws HAOperationException
    {
        super(resources, v);
    }

    protected String getCommandLine()
    {
        return command("crs_unregister", null, null);
    }
}
