/*
 * Builds a crs_profile command line for one resource from its type, Oracle home, node and policy,
 * each passed as NAME=value and left out when null. The line is built only when the operation
 * runs, so setManagementPolicy and setProfileOption must be called before then. The shorter
 * constructors pass null for type and node.
 */
package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.cluster.Version;

/**
 * Creates the profile of a resource: its type, Oracle home, hosting node and management
 * policy. A profile option such as "-update" or "-update -l" rewrites an existing profile.
 */
public class HAProfileOperation extends HAOperation
{
    private String m_oracleHome;
    private String m_type;
    private String m_node;
    private String m_policy;
    /**
     * Creates a new profile unless setProfileOption replaces it; the option goes in unquoted, so
     * "-update -l" stays two words.
     */
    private String m_option = "-create";

    public HAProfileOperation(String resource, String oracleHome, Version v)
        throws HAOperationException
    {
        this(resource, oracleHome, null, null, v);
    }

    public HAProfileOperation(String resource, String oracleHome, String type, Version v)
        throws HAOperationException
    {
        this(resource, oracleHome, type, null, v);
    }

    public HAProfileOperation(String resource, String oracleHome, String type, String node,
                              Version v) throws HAOperationException
    {
        super(new String[] {resource}, v);
        m_oracleHome = oracleHome;
        m_type = type;
        m_node = node;
    }

    public void setManagementPolicy(String policy)
    {
        m_policy = policy;
    }

    public void setProfileOption(String option)
    {
        m_option = option;
    }

    protected String getCommandLine()
    {
        // With type "application", home "/u01/db" and nothing else, this gives
        // '<crs>/bin/crs_profile' -create '<res>' 'TYPE=application' 'ORACLE_HOME=/u01/db'.
        return command("crs_profile", m_option, new String[] {
            m_type == null ? null : "TYPE=" + m_type,
            m_oracleHome == null ? null : "ORACLE_HOME=" + m_oracleHome,
            m_node == null ? null : "NODE=" + m_node,
            m_policy == null ? null : "POLICY=" + m_policy});
    }
}
