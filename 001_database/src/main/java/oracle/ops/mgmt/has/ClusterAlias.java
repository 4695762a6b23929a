package oracle.ops.mgmt.has;

/**
 * The platform's cluster alias facility, which gives a database an address of the cluster. This
 * platform has none: isSupported() is false and the other calls change nothing.
 */
public class ClusterAlias
{
    public ClusterAlias() throws ClusterAliasException
    {
    }

    public boolean isSupported()
    {
        return false;
    }

    public void create(String name, String ip, String netmask)
        throws ClusterAliasException, AlreadyExistsException
    {
        throw new ClusterAliasException("Cluster aliases are not supported on this platform.");
    }

    public void delete(String name) throws ClusterAliasException
    {
        throw new ClusterAliasException("Cluster aliases are not supported on this platform.");
    }

    public void destroy() throws ClusterAliasException
    {
    }
}
