package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.cluster.Version;

/**
 * Changes the Oracle home and the management policy of a registered resource: its profile is
 * updated and the resource registered again.
 */
public class HAPolicyOperation extends HAOperation
{
    private String m_type;
    private String m_oracleHome;
    private String m_policy;

    public HAPolicyOperation(String resource, String type, Version v) throws HAOperationException
    {
        super(new String[] {resource}, v);
        m_type = type;
    }

    public void setOracleHome(String oracleHome)
    {
        m_oracleHome = oracleHome;
    }

    public void setManagementPolicy(String policy)
    {
        m_policy = policy;
    }

    public String getManagementPolicy()
    {
        return m_policy;
    }

    protected String getCommandLine()
    {
        return command("crs_profile", "-update", new String[] {"TYPE=" + m_type,
            m_oracleHome == null ? null : "ORACLE_HOME=" + m_oracleHome,
            m_policy == null ? null : "POLICY=" + m_policy})
            + " && " + command("crs_register", null, new String[] {"-u"});
    }
}
