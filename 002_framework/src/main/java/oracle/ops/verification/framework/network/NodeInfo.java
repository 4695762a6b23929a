/*
 * Keeps the interfaces of one node in a list, in the order they were added, and looks them up by
 * name with their aliases included.
 */
package oracle.ops.verification.framework.network;

import java.util.Collection;
import java.util.Vector;

/**
 * A node and its interfaces.
 */
public class NodeInfo
{
    private String m_name;
    private Vector m_interfaces = new Vector();

    public NodeInfo(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public void addInterface(InterfaceInfo inf)
    {
        m_interfaces.add(inf);
    }

    /**
     * Returns the node's own list, not a copy, so changes made by a caller show up in this node.
     */
    public Vector getInterfaceList()
    {
        return m_interfaces;
    }

    /** The interfaces of that name, its aliases ("eth1:1" for "eth1") included. */
    public Collection getInterfacesByName(String name)
    {
        Vector found = new Vector();
        for (int i = 0; i < m_interfaces.size(); i++)
        {
            InterfaceInfo inf = (InterfaceInfo)m_interfaces.elementAt(i);
            // Appending ":" to the prefix keeps "eth10" from matching a lookup for "eth1".
            if (inf.getName().equals(name) || inf.getName().startsWith(name + ":"))
                found.add(inf);
        }
        return found;
    }
}
