package oracle.ops.mgmt.cluster;

import oracle.ops.mgmt.command.LocalCommand;
import oracle.ops.mgmt.operation.Operation;
import oracle.ops.mgmt.operation.OperationResult;
import oracle.ops.mgmt.operation.ha.HAOperation;

/**
 * The members of the cluster's groups, as the cluster manager lists them
 * ("crsctl query group <group>" in the CRS home that the setting CRS_HOME names).
 */
public class GetActiveNodes
{
    private String m_crsHome;

    private GetActiveNodes(String crsHome)
    {
        m_crsHome = crsHome;
    }

    public static GetActiveNodes create() throws ClusterException
    {
        String home = System.getProperty(HAOperation.CRS_HOME, System.getenv(HAOperation.CRS_HOME));
        if (home == null)
            throw new ClusterException("The CRS home is not set (CRS_HOME).");
        return new GetActiveNodes(home);
    }

    /** Whether the instance is a member of the group. */
    public boolean checkInstance(final String group, String instance) throws ClusterException
    {
        LocalCommand lc = new LocalCommand(new Operation() {
            protected String getCommandLine()
            {
                return quote(m_crsHome + "/bin/crsctl") + " query group " + quote(group);
            }
        });
        lc.execute();
        OperationResult result = lc.getOperationResult();
        if (result.getStatus() != 0)
            throw new ClusterException("The members of group " + group + " could not be read: "
                                       + result.getError());
        String[] members = result.getOutput();
        for (int i = 0; i < members.length; i++)
            if (members[i].trim().equalsIgnoreCase(instance))
                return true;
        return false;
    }
}
