package oracle.ops.verification.framework.network;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import oracle.ops.verification.util.ClassifierTable;

/**
 * A group of interfaces, of one or more nodes, whose connectivity is checked together.
 */
public class Subnet
{
    private String  m_subnet;
    private Vector  m_interfaces = new Vector();
    private boolean m_byInterface;

    private Subnet(String subnet, boolean byInterface)
    {
        m_subnet = subnet;
        m_byInterface = byInterface;
    }

    /** The interfaces of all the nodes, grouped by subnet. */
    public static Collection classifyToSubnets(Collection nodeInfos)
    {
        Vector interfaces = new Vector();
        for (Iterator it = nodeInfos.iterator(); it.hasNext();)
            interfaces.addAll(((NodeInfo)it.next()).getInterfaceList());
        return group(interfaces, true, false);
    }

    /**
     * The interfaces grouped by subnet, or, without bySubnet, all in one group; such a group is
     * checked and reported by interface name.
     */
    public static Collection classifyToSubnets(Collection interfaceInfos, boolean bySubnet)
    {
        return group(interfaceInfos, bySubnet, !bySubnet);
    }

    private static Collection group(Collection interfaces, boolean bySubnet, boolean byInterface)
    {
        ClassifierTable table = new ClassifierTable();
        for (Iterator it = interfaces.iterator(); it.hasNext();)
        {
            InterfaceInfo inf = (InterfaceInfo)it.next();
            table.put(bySubnet ? inf.getSubnet() : "", inf);
        }
        Vector subnets = new Vector();
        for (Iterator it = table.keys().iterator(); it.hasNext();)
        {
            Subnet subnet = new Subnet((String)it.next(), byInterface);
            subnet.m_interfaces.addAll(table.get(subnet.m_subnet));
            if (!bySubnet)
            {
                Vector names = new Vector();
                for (int i = 0; i < subnet.m_interfaces.size(); i++)
                {
                    String s = ((InterfaceInfo)subnet.m_interfaces.elementAt(i)).getSubnet();
                    if (!names.contains(s))
                        names.add(s);
                }
                subnet.m_subnet = names.size() == 1 ? (String)names.firstElement()
                    : names.toString();
            }
            subnets.add(subnet);
        }
        return subnets;
    }

    public String getSubnet()
    {
        return m_subnet;
    }

    public Vector getInterfaces()
    {
        return m_interfaces;
    }

    /** True when the group is reported by interface name. */
    public boolean isByInterface()
    {
        return m_byInterface;
    }

    /** The names of the nodes with an interface here, each once. */
    public Collection getNodes()
    {
        Vector nodes = new Vector();
        for (int i = 0; i < m_interfaces.size(); i++)
        {
            String node = ((InterfaceInfo)m_interfaces.elementAt(i)).getNode();
            if (!nodes.contains(node))
                nodes.add(node);
        }
        return nodes;
    }

    public int getNumNodes()
    {
        return getNodes().size();
    }

    public Collection getInterfacesByNode(String node)
    {
        Vector found = new Vector();
        for (int i = 0; i < m_interfaces.size(); i++)
            if (((InterfaceInfo)m_interfaces.elementAt(i)).getNode().equals(node))
                found.add(m_interfaces.elementAt(i));
        return found;
    }

    /** This subnet, when it reaches all the good nodes: its addresses can serve as VIPs. */
    public Collection getVIPOkSubnets(int numOkNodes)
    {
        Vector ok = new Vector();
        if (getNumNodes() == numOkNodes)
            ok.add(this);
        return ok;
    }

    /**
     * The private-address parts of this subnet that reach all the good nodes, for the private
     * interconnect. With sameName, only parts in which all the nodes use one interface name.
     */
    public Collection getPrivateOkSubnets(int numOkNodes, boolean sameName)
    {
        Vector ok = new Vector();
        ClassifierTable parts = new ClassifierTable();
        for (int i = 0; i < m_interfaces.size(); i++)
        {
            InterfaceInfo inf = (InterfaceInfo)m_interfaces.elementAt(i);
            if (inf.isPrivate())
                parts.put(sameName ? inf.getName() : "", inf);
        }
        for (Iterator it = parts.keys().iterator(); it.hasNext();)
        {
            Subnet part = new Subnet(m_subnet, m_byInterface);
            part.m_interfaces.addAll(parts.get(it.next()));
            if (part.getNumNodes() == numOkNodes)
                ok.add(part);
        }
        return ok;
    }
}
