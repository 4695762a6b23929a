package oracle.ops.mgmt.operation;

/**
 * Creates or deletes the operating system service of an instance on a node, where instances run
 * as services, with the service tool of the Oracle home: "<home>/bin/instsvc -<action> <sid>
 * <node>".
 */
abstract class OracleServiceOperation extends Operation
{
    private String m_action;
    private String m_oracleHome;
    private String m_sid;
    private String m_node;

    OracleServiceOperation(String action, String oracleHome, String sid, String node)
    {
        m_action = action;
        m_oracleHome = oracleHome;
        m_sid = sid;
        m_node = node;
    }

    protected String getCommandLine()
    {
        return quote(m_oracleHome + "/bin/instsvc") + " -" + m_action + " " + quote(m_sid) + " "
            + quote(m_node);
    }
}
