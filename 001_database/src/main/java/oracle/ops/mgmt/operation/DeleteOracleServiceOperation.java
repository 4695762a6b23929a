package oracle.ops.mgmt.operation;

import oracle.ops.mgmt.cluster.Version;

/**
 * Deletes the operating system service of an instance on a node.
 */
public class DeleteOracleServiceOperation extends OracleServiceOperation
{
    /** The version is not used: the tool is the same for every version. */
    public DeleteOracleServiceOperation(String oracleHome, String sid, String node, Version v)
    {
        super("delete", oracleHome, sid, node);
    }
}
