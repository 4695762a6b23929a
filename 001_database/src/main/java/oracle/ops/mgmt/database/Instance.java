package oracle.ops.mgmt.database;

/**
 * An instance of a database and the node that hosts it.
 */
public class Instance
{
    private String m_name;
    private String m_node;

    Instance(String name, String node)
    {
        m_name = name;
        m_node = node;
    }

    public String getName()
    {
        return m_name;
    }

    String getNode()
    {
        return m_node;
    }
}
