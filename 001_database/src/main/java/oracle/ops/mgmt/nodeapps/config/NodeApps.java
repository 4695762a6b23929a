package oracle.ops.mgmt.nodeapps.config;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.LocalCommand;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.operation.ha.HAOperationException;
import oracle.ops.mgmt.operation.ha.HAOperationResult;
import oracle.ops.mgmt.operation.ha.HAStatusOperation;

/**
 * What the cluster's resources record of the node applications and databases.
 */
public class NodeApps
{
    private Version m_version;

    /** node is not used: the resource profiles are the cluster's. */
    public NodeApps(String node, Version v)
    {
        m_version = v;
    }

    /** The Oracle home recorded in the profile of the resource. */
    public String getOracleHome(String resource) throws NodeException
    {
        try
        {
            LocalCommand lc = new LocalCommand(new HAStatusOperation(resource, m_version, true));
            lc.execute();
            HAOperationResult result = (HAOperationResult)lc.getOperationResult();
            String[] lines = result.getOutput();
            for (int i = 0; result.getStatus() == 0 && i < lines.length; i++)
                if (lines[i].startsWith("ORACLE_HOME="))
                    return lines[i].substring("ORACLE_HOME=".length());
            throw new NodeException("No Oracle home is recorded for " + resource + ": "
                                    + result.getOutputAll());
        }
        catch (HAOperationException e)
        {
            throw new NodeException(e.getMessage());
        }
    }
}
