package oracle.ops.mgmt.operation;

import oracle.ops.mgmt.cluster.Version;

/**
 * Creates the operating system service of an instance on a node.
 */
public class CreateOracleServiceOperation extends OracleServiceOperation
{
    /** The version is not used: the tool is the same for every version. */
    public CreateOracleServiceOperation(String oracleHome, String sid, String node, Version v)
    {
        super("create", oracleHome, sid, node);
    }
}
