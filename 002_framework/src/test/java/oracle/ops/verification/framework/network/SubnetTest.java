package oracle.ops.verification.framework.network;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import org.junit.Test;

/**
 * Grouping interfaces into subnets and choosing the VIP and private interconnect candidates.
 */
public class SubnetTest
{
    private static NodeInfo node(String name, String[][] infs)
    {
        NodeInfo n = new NodeInfo(name);
        for (int i = 0; i < infs.length; i++)
            n.addInterface(new InterfaceInfo(name, infs[i][0], infs[i][1], infs[i][2]));
        return n;
    }

    private static final NodeInfo N1 = node("n1", new String[][] {
        {"eth0", "192.0.2.11", "255.255.255.0"}, {"eth1", "10.1.1.1", "255.255.0.0"}});
    private static final NodeInfo N2 = node("n2", new String[][] {
        {"eth0", "192.0.2.12", "255.255.255.0"}, {"eth2", "10.1.7.2", "255.255.0.0"}});

    @Test
    public void interfacesAreGroupedBySubnet()
    {
        Vector subnets = new Vector(Subnet.classifyToSubnets(Arrays.asList(new NodeInfo[] {N1, N2})));
        assertEquals(2, subnets.size());
        Subnet pub = (Subnet)subnets.elementAt(0);
        assertEquals("192.0.2.0", pub.getSubnet());
        assertEquals(Arrays.asList(new String[] {"n1", "n2"}), pub.getNodes());
        assertEquals("10.1.0.0", ((Subnet)subnets.elementAt(1)).getSubnet());
    }

    @Test
    public void oneInterfaceNameMakesOneGroup()
    {
        Vector infs = new Vector(N1.getInterfacesByName("eth0"));
        infs.add(new InterfaceInfo("n2", "eth0:1", "198.51.100.7", "255.255.255.0"));
        Collection groups = Subnet.classifyToSubnets(infs, false);
        assertEquals(1, groups.size());
        assertEquals(2, ((Subnet)groups.iterator().next()).getNumNodes());
    }

    @Test
    public void candidatesMustReachAllNodes()
    {
        Vector subnets = new Vector(Subnet.classifyToSubnets(Arrays.asList(new NodeInfo[] {N1, N2})));
        Subnet pub = (Subnet)subnets.elementAt(0);
        Subnet priv = (Subnet)subnets.elementAt(1);
        // The int is the number of nodes a subnet must reach: pub spans 2, so it passes for 2 and
        // fails for 3. As a private candidate, pub fails, and priv passes only with the flag
        // false.
        assertEquals(1, pub.getVIPOkSubnets(2).size());
        assertEquals(0, pub.getVIPOkSubnets(3).size());
        assertEquals(0, pub.getPrivateOkSubnets(2, false).size());
        assertEquals(0, priv.getPrivateOkSubnets(2, true).size());
        assertEquals(1, priv.getPrivateOkSubnets(2, false).size());
    }
}
