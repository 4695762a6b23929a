package oracle.ops.mgmt.cluster;

/**
 * Constants of cluster management.
 */
public interface Constants
{
}
