package oracle.ops.verification.framework.network;

/**
 * An IPv4 interface of a node: its name, address and subnet.
 */
public class InterfaceInfo
{
    private String m_node;
    private String m_name;
    private String m_ip;
    private String m_subnet;

    public InterfaceInfo(String node, String name, String ip, String netmask)
    {
        m_node = node;
        m_name = name;
        m_ip = ip;
        long mask = toLong(netmask);
        m_subnet = toDotted(toLong(ip) & mask);
    }

    public String getNode()
    {
        return m_node;
    }

    public String getName()
    {
        return m_name;
    }

    public String getIP()
    {
        return m_ip;
    }

    public String getSubnet()
    {
        return m_subnet;
    }

    /** True for the private address ranges 10/8, 172.16/12 and 192.168/16. */
    public boolean isPrivate()
    {
        long ip = toLong(m_ip);
        return (ip >>> 24) == 10 || (ip >>> 20) == ((172L << 4) | 1) || (ip >>> 16) == ((192L << 8) | 168);
    }

    static long toLong(String dotted)
    {
        // Needs at least four dot-separated numbers: fewer throws ArrayIndexOutOfBoundsException,
        // a non-number throws NumberFormatException, extra parts are ignored, and each part keeps
        // only its low 8 bits, so 256 becomes 0.
        String[] parts = dotted.split("\\.");
        long value = 0;
        for (int i = 0; i < 4; i++)
            value = (value << 8) | (Long.parseLong(parts[i]) & 0xff);
        return value;
    }

    private static String toDotted(long value)
    {
        return ((value >>> 24) & 0xff) + "." + ((value >>> 16) & 0xff) + "." + ((value >>> 8) & 0xff)
            + "." + (value & 0xff);
    }
}
