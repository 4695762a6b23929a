package oracle.ops.verification.framework.network;

import java.util.Vector;

/**
 * The connectivity of a subnet: entry [i][j] tells whether the address of row j answers from
 * the node of row i.
 */
public class ConMatrix
{
    private String      m_key;
    private String[]    m_nodes;
    private String[]    m_ips;
    private String[]    m_interfaces;
    private boolean[][] m_table;

    ConMatrix(Subnet subnet)
    {
        Vector infs = subnet.getInterfaces();
        int n = infs.size();
        m_key = subnet.getSubnet();
        m_nodes = new String[n];
        m_ips = new String[n];
        m_interfaces = subnet.isByInterface() ? new String[n] : null;
        m_table = new boolean[n][n];
        for (int i = 0; i < n; i++)
        {
            InterfaceInfo inf = (InterfaceInfo)infs.elementAt(i);
            m_nodes[i] = inf.getNode();
            m_ips[i] = inf.getIP();
            if (m_interfaces != null)
                m_interfaces[i] = inf.getName();
        }
    }

    void set(int from, int to, boolean reached)
    {
        m_table[from][to] = reached;
    }

    /** 1 when every address answers from every node, else 3. */
    public int getStatus()
    {
        for (int i = 0; i < m_table.length; i++)
            for (int j = 0; j < m_table.length; j++)
                if (!m_table[i][j])
                    return 3;
        return 1;
    }

    public String getKey()
    {
        return m_key;
    }

    public String[] getIPList()
    {
        return m_ips;
    }

    public String[] getNodeList()
    {
        return m_nodes;
    }

    /** The interface names by row, or null when the matrix is reported by address. */
    public String[] getInterfaceList()
    {
        return m_interfaces;
    }

    public boolean[][] getMatrixForOutput()
    {
        return m_table;
    }

    public String[] getUniqueNodeList()
    {
        Vector nodes = new Vector();
        for (int i = 0; i < m_nodes.length; i++)
            if (!nodes.contains(m_nodes[i]))
                nodes.add(m_nodes[i]);
        return (String[])nodes.toArray(new String[nodes.size()]);
    }
}
