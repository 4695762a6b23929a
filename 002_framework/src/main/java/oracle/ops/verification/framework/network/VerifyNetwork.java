package oracle.ops.verification.framework.network;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.util.VerificationUtil;
import oracle.ops.verification.util.MultiNodeException;

/**
 * Finds the interfaces of the nodes and checks which addresses answer from which nodes, through
 * the helper on the nodes.
 */
public class VerifyNetwork
{
    public VerifyNetwork()
    {
    }

    /**
     * Adds a NodeInfo to nodeInfos for each node whose interfaces could be read; the loopback
     * interface is left out. The nodes that could not be read are thrown together at the end.
     */
    public void getInterfaceInfo(String[] nodes, Vector nodeInfos)
        throws NetworkException, MultiNodeException
    {
        if (nodes == null)
            throw new NetworkException("No nodes to get interface information from.");
        MultiNodeException mne = new MultiNodeException("Interface information is missing");
        for (int i = 0; i < nodes.length; i++)
        {
            VerificationCommand cmd =
                new VerificationCommand(nodes[i], new String[] {"-getifinfo"}, null);
            if (!cmd.execute() || cmd.getVfyCode() != 0)
            {
                mne.addThrowable(nodes[i], new NetworkException(
                    "Could not get the interface information of node " + nodes[i]));
                continue;
            }
            NodeInfo nodeInfo = new NodeInfo(nodes[i]);
            String[] lines = VerificationUtil.getTokensAsArray(cmd.getOutput(), "\n");
            for (int j = 0; j < lines.length; j++)
            {
                String[] f = VerificationUtil.getTokensAsArray(lines[j], " \t");
                if (f.length == 3 && !f[1].startsWith("127."))
                    nodeInfo.addInterface(new InterfaceInfo(nodes[i], f[0], f[1], f[2]));
            }
            nodeInfos.add(nodeInfo);
        }
        if (mne.hasErrors())
            throw mne;
    }

    /**
     * Adds to matrices one connectivity matrix for each subnet, in the same order: every address
     * of the subnet is pinged from every node of it.
     */
    public void checkSubnetCon(Vector subnets, Vector matrices) throws NetworkException
    {
        if (subnets == null)
            throw new NetworkException("No subnets to check.");
        for (Iterator it = subnets.iterator(); it.hasNext();)
        {
            Subnet subnet = (Subnet)it.next();
            ConMatrix matrix = new ConMatrix(subnet);
            String[] nodes = matrix.getNodeList();
            String[] ips = matrix.getIPList();
            Iterator from = subnet.getNodes().iterator();
            while (from.hasNext())
            {
                String node = (String)from.next();
                boolean[] reached = new boolean[ips.length];
                pingFrom(node, ips, reached);
                for (int i = 0; i < nodes.length; i++)
                    if (nodes[i].equals(node))
                        for (int j = 0; j < ips.length; j++)
                            matrix.set(i, j, reached[j]);
            }
            matrices.add(matrix);
        }
    }

    /** Pings the nodes from the source node; true when all of them answer. */
    public boolean checkReachFromSrcNode(String[] nodes, boolean[] reached, String srcNode)
    {
        return pingFrom(srcNode, nodes, reached);
    }

    /** Pings the nodes from this node; true when all of them answer. */
    public boolean checkReachFromLocalNode(String[] nodes, boolean[] reached)
        throws NetworkException
    {
        if (nodes == null)
            throw new NetworkException("No nodes to check.");
        boolean all = true;
        for (int i = 0; i < nodes.length; i++)
        {
            reached[i] = VerificationUtil.isNodeReachable(nodes[i]);
            all &= reached[i];
        }
        return all;
    }

    /**
     * Pings each target once from the node through the helper, which answers a line
     * "<target> yes|no" for each. True when every target answered.
     */
    private boolean pingFrom(String node, String[] targets, boolean[] reached)
    {
        String[] args = new String[targets.length + 1];
        args[0] = "-ping";
        System.arraycopy(targets, 0, args, 1, targets.length);
        VerificationCommand cmd = new VerificationCommand(node, args, null);
        if (!cmd.execute() || cmd.getVfyCode() != 0)
            Trace.out("Ping from " + node + " could not run: " + cmd.getOutput());
        Collection answered = VerificationUtil.getTokens(cmd.getOutput(), "\n");
        boolean all = true;
        for (int i = 0; i < targets.length; i++)
        {
            reached[i] = answered.contains(targets[i] + " yes");
            all &= reached[i];
        }
        return all;
    }
}
