package oracle.ops.mgmt.operation;

import oracle.ops.mgmt.cluster.Version;

/**
 * Creates the operating system service of an instance on a node, where instances run as services,
 * with the service tool of the Oracle home: "<home>/bin/instsvc -create <sid> <node>".
 */
public class CreateOracleServiceOperation extends Operation
{
    private String m_oracleHome;
    private String m_sid;
    private String m_node;

    /** The version is not used: the tool is the same for every version. */
    public CreateOracleServiceOperation(String oracleHome, String sid, String node, Version v)
    {
        m_oracleHome = oracleHome;
        m_sid = sid;
        m_node = node;
    }

    protected String getCommandLine()
    {
        return quote(m_oracleHome + "/bin/instsvc") + " -create " + quote(m_sid) + " " + quote(m_node);
    }
}
