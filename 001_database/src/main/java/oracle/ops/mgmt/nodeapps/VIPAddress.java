/*
 * Holds a virtual IP address's name, address and netmask exactly as given; nothing is checked, and
 * the getters return the stored values, the netmask as text.
 */
package oracle.ops.mgmt.nodeapps;

import java.net.InetAddress;

/**
 * A virtual IP address: its name, address and netmask.
 */
public class VIPAddress
{
    private String      m_name;
    private InetAddress m_address;
    private String      m_netmask;

    public VIPAddress(String name, InetAddress address, String netmask)
    {
        m_name = name;
        m_address = address;
        m_netmask = netmask;
    }

    public String getVIPName()
    {
        return m_name;
    }

    public InetAddress getIPAddress()
    {
        return m_address;
    }

    public String getNetmask()
    {
        return m_netmask;
    }
}
