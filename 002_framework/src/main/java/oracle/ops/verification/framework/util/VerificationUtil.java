package oracle.ops.verification.framework.util;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.ops.mgmt.command.util.RemoteExecCommand;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.param.Argument;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility methods of the verification: settings, node lists, the helper's envelope and text
 * lists.
 */
public class VerificationUtil extends sVerificationUtil
{
    /** The settings that name the helper program and its work folder on the nodes. */
    public static final String CV_HELPER  = "CV_HELPER";
    public static final String CV_DESTLOC = "CV_DESTLOC";
    static final String HELPER_NAME = "exectask";

    static final String TAG_EXEC  = "exec_ok";
    static final String TAG_CODE  = "vfy_code";
    static final String TAG_VALUE = "vfy_value";

    private static String s_currentGroup = null;

    public VerificationUtil()
    {
        super();
    }

    /**
     * Only hands on to MessageBundle: sVerificationUtil's static initializer calls this before
     * this class's own statics are set.
     */
    public static MessageBundle getMessageBundle(String name)
    {
        return MessageBundle.getMessageBundle(name);
    }

    /**
     * The value of a setting: the system property of that name, else, with env, the environment
     * variable of that name. Null when neither is set.
     */
    public static String getConfiguredValue(String name, boolean env)
    {
        String value = System.getProperty(name);
        if ((value == null || value.trim().length() == 0) && env)
            value = System.getenv(name);
        return value;
    }

    /** The folder on each node that holds the helper, a setting, by default under /tmp. */
    public static String getDestLoc()
    {
        String loc = getConfiguredValue(CV_DESTLOC, true);
        return (loc == null || loc.trim().length() == 0)
            ? "/tmp/cvu_" + System.getProperty("user.name") : loc.trim();
    }

    /** The path of the helper on the nodes. */
    public static String getHelperPath()
    {
        return getDestLoc() + "/" + HELPER_NAME;
    }

    /** The release given with -r, or null when none was given. */
    public static String getRequestedRelease()
    {
        try
        {
            return ParamManager.getInstance().getSinglePartArgVal(Argument.ARG_RELEASE);
        }
        catch (UninitializedParamManagerException e)
        {
            return null;
        }
    }

    public static void setCurrentGroup(String group)
    {
        s_currentGroup = group;
    }

    public static String getCurrentGroup()
    {
        return s_currentGroup;
    }

    /** The local host's name without its domain, as nodes are named on the command line. */
    public static String getLocalHost() throws UnknownHostException
    {
        String host = InetAddress.getLocalHost().getHostName();
        int dot = host.indexOf('.');
        return (dot > 0 && !Character.isDigit(host.charAt(0))) ? host.substring(0, dot) : host;
    }

    public static Vector getTokens(String s, String delims)
    {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(s, delims);
        while (st.hasMoreTokens())
            v.add(st.nextToken());
        return v;
    }

    public static String[] getTokensAsArray(String s, String delims)
    {
        Vector v = getTokens(s, delims);
        return (String[])v.toArray(new String[v.size()]);
    }

    public static String strArr2List(String[] arr)
    {
        return strArr2List(arr, ",");
    }

    /** The elements joined with sep; "" for null. */
    public static String strArr2List(String[] arr, String sep)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; arr != null && i < arr.length; i++)
            sb.append(i == 0 ? "" : sep).append(arr[i]);
        return sb.toString();
    }

    public static String strVect2List(Vector v)
    {
        return strArr2List(v == null ? null : (String[])v.toArray(new String[v.size()]));
    }

    /** True when the helper's envelope says the request ran. */
    public static boolean fetchExecResult(String output)
    {
        return "1".equals(fetchTag(output, TAG_EXEC, false));
    }

    /** The verification code of the envelope, trimmed, or null when it has none. */
    public static String fetchVerificationResult(String output)
    {
        String code = fetchTag(output, TAG_CODE, false);
        return code == null ? null : code.trim();
    }

    /**
     * The value of the envelope with its line breaks, or null when it has none. It runs from the
     * first opening tag to the last closing tag, so it may hold tags of its own.
     */
    public static String fetchVerificationValue(String output)
    {
        String value = fetchTag(output, TAG_VALUE, true);
        if (value != null && value.startsWith("\n"))
            value = value.substring(1);
        if (value != null && value.endsWith("\n"))
            value = value.substring(0, value.length() - 1);
        return value;
    }

    private static String fetchTag(String output, String tag, boolean lastClose)
    {
        if (output == null)
            return null;
        String open = "<" + tag + ">";
        String close = "</" + tag + ">";
        int start = output.indexOf(open);
        int end = lastClose ? output.lastIndexOf(close) : output.indexOf(close, start + 1);
        if (start < 0 || end < start + open.length())
            return null;
        return output.substring(start + open.length(), end);
    }

    /**
     * The nodes to verify: those given with -n, the cluster's nodes for "all", else the local
     * node.
     */
    public static String[] getNodelist() throws NodelistNotFoundException
    {
        Argument nodes;
        try
        {
            nodes = ParamManager.getInstance().getArgument(Argument.ARG_NODELIST);
        }
        catch (UninitializedParamManagerException e)
        {
            throw new NodelistNotFoundException(e.getMessage());
        }
        if (nodes != null && nodes.isAllSpecified())
            return getStaticNodelist();
        if (nodes != null)
            return nodes.getArgList();
        try
        {
            return new String[] {getLocalHost()};
        }
        catch (UnknownHostException e)
        {
            throw new NodelistNotFoundException("The local node is not known: " + e.getMessage());
        }
    }

    /**
     * The nodes of the cluster, as the inventory lists them for the CRS home.
     */
    public static String[] getStaticNodelist() throws NodelistNotFoundException
    {
        try
        {
            Element home = getCRSHomeEntry();
            NodeList nodes = home.getElementsByTagName("NODE");
            String[] names = new String[nodes.getLength()];
            for (int i = 0; i < names.length; i++)
                names[i] = ((Element)nodes.item(i)).getAttribute("NAME");
            if (names.length == 0)
                throw new NodelistNotFoundException("The inventory lists no nodes for the CRS home.");
            return names;
        }
        catch (InvalidOUIInventoryDataException e)
        {
            throw new NodelistNotFoundException("The cluster node list could not be read: "
                                                + e.getMessage());
        }
    }

    /**
     * The CRS home that the inventory names, or "" when it names none.
     */
    public static String getCRSHome()
    {
        try
        {
            return getCRSHomeEntry().getAttribute("LOC");
        }
        catch (InvalidOUIInventoryDataException e)
        {
            Trace.out(e.getMessage());
            return "";
        }
    }

    /** The HOME entry of the inventory marked CRS="true". */
    private static Element getCRSHomeEntry() throws InvalidOUIInventoryDataException
    {
        String inventory = new VerificationUtil().getInventoryFileLocation();
        try
        {
            NodeList homes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(inventory)).getElementsByTagName("HOME");
            for (int i = 0; i < homes.getLength(); i++)
                if ("true".equalsIgnoreCase(((Element)homes.item(i)).getAttribute("CRS")))
                    return (Element)homes.item(i);
        }
        catch (Exception e)
        {
            throw new InvalidOUIInventoryDataException("The inventory " + inventory
                                                       + " could not be read: " + e.getMessage());
        }
        throw new InvalidOUIInventoryDataException("The inventory " + inventory
                                                   + " names no CRS home.");
    }

    /** Whether the node answers a ping from this node. */
    public static boolean isNodeReachable(String node)
    {
        return runLocal(new String[] {"ping", "-c", "1", "-W", "2", node}) == 0;
    }

    /**
     * Whether a command runs on the node through the remote shell without a password; with
     * report, a node where it does not is reported.
     */
    public static boolean isUserEquivalenceOnNode(String node, boolean report)
    {
        boolean equiv = new RemoteExecCommand("true", null, null, node, null, null, null).execute();
        if (!equiv && report)
            ReportUtil.printError("User equivalence is not available on node " + node + ".");
        return equiv;
    }

    /**
     * The nodes that answer a ping, each recorded in rs; the others are reported. Null when no
     * node answers.
     */
    public static String[] getReachableNodes(String[] nodes, ResultSet rs)
    {
        Vector reached = new Vector();
        for (int i = 0; i < nodes.length; i++)
        {
            boolean ok = isNodeReachable(nodes[i]);
            rs.addResult(nodes[i], ok ? 1 : 2);
            if (ok)
                reached.add(nodes[i]);
            else
                ReportUtil.printError("Node " + nodes[i] + " is not reachable.");
        }
        return reached.size() == 0 ? null : (String[])reached.toArray(new String[reached.size()]);
    }

    /** The nodes with user equivalence; never null. */
    public static String[] getUserEquivalentNodes(String[] nodes)
    {
        Vector equiv = new Vector();
        for (int i = 0; i < nodes.length; i++)
            if (isUserEquivalenceOnNode(nodes[i], false))
                equiv.add(nodes[i]);
        return (String[])equiv.toArray(new String[equiv.size()]);
    }

    /**
     * Copies the helper into its folder on each node with the remote copy program and checks
     * that it runs there. Each node's outcome goes into rs and into succ or fail; with report,
     * the failures are reported. True when every node passed.
     */
    public static boolean checkDestLoc(String[] nodes, ResultSet rs, Vector succ, Vector fail,
                                       boolean report)
    {
        String helper = getConfiguredValue(CV_HELPER, true);
        String rcp = System.getProperty(SRVM_PROPERTY_REMOTECOPY, "/usr/bin/scp");
        for (int i = 0; i < nodes.length; i++)
        {
            boolean ok = helper != null && new File(helper).isFile()
                && new RemoteExecCommand("mkdir -p " + getDestLoc(), null, null, nodes[i], null,
                                         null, null).execute()
                && runLocal(new String[] {rcp, "-q", "-o", "BatchMode=yes", helper,
                                          nodes[i] + ":" + getHelperPath()}) == 0;
            if (ok)
            {
                VerificationCommand cmd =
                    new VerificationCommand(nodes[i], new String[] {"-runexe", "true"}, null);
                ok = cmd.execute() && cmd.getVfyCode() == 0;
            }
            rs.addResult(nodes[i], ok ? 1 : 2);
            (ok ? succ : fail).add(nodes[i]);
            if (!ok && report)
                ReportUtil.printError("The helper " + helper + " could not be placed in "
                                      + getDestLoc() + " on node " + nodes[i] + " and run there.");
        }
        return fail.size() == 0;
    }

    /** Runs a program on this node, its output unread, and returns its exit status. */
    static int runLocal(String[] cmd)
    {
        try
        {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("/dev/null")));
            return pb.start().waitFor();
        }
        catch (Exception e)
        {
            Trace.out(e);
            return -1;
        }
    }

    /**
     * The nodes where CRS is installed: its control program is in the CRS home there. The
     * others are recorded in rs as failed and reported. Null when there are none.
     */
    public static String[] getNodesWithCRSInstall(String[] nodes, ResultSet rs)
    {
        Vector installed = new Vector();
        for (int i = 0; i < nodes.length; i++)
        {
            VerificationCommand cmd = new VerificationCommand(nodes[i],
                new String[] {"-runexe", "test -x " + getCRSHome() + "/bin/crsctl"}, null);
            if (cmd.execute() && cmd.getVfyCode() == 0)
                installed.add(nodes[i]);
            else
            {
                rs.addResult(nodes[i], ResultSet.FAILED);
                ReportUtil.printError("CRS is not installed on node " + nodes[i] + ".");
            }
        }
        return installed.size() == 0 ? null
            : (String[])installed.toArray(new String[installed.size()]);
    }

    private static final String[][] DAEMONS = {
        {"crsd", "CRS daemon", "crsd"},
        {"ocssd", "CSS daemon", "ocssd"},
        {"evmd", "EVM daemon", "evmd"},
    };

    /** The name of the daemon with that tag for the reader, or null for an unknown tag. */
    public static String getDaemonDisplayName(String tag)
    {
        for (int i = 0; i < DAEMONS.length; i++)
            if (DAEMONS[i][0].equals(tag))
                return DAEMONS[i][1];
        return null;
    }

    /** The process name of the daemon with that tag, or null for an unknown tag. */
    public static String getDaemonInternalName(String tag)
    {
        for (int i = 0; i < DAEMONS.length; i++)
            if (DAEMONS[i][0].equals(tag))
                return DAEMONS[i][2];
        return null;
    }

    /** Adds the node to the nodes that the map holds under the value. */
    public static void updateResultMap(Hashtable map, String value, String node)
    {
        Vector nodes = (Vector)map.get(value);
        if (nodes == null)
        {
            nodes = new Vector();
            map.put(value, nodes);
        }
        nodes.add(node);
    }

    /**
     * Compares two versions piece by piece, the pieces split at sep; a piece compares its
     * dotted numbers as numbers and the rest as text, and a missing piece is the lower.
     * Negative, zero or positive as v1 is lower, equal or higher.
     */
    public static int compareVersions(String v1, String v2, String sep)
    {
        String[] a = v1.split(java.util.regex.Pattern.quote(sep));
        String[] b = v2.split(java.util.regex.Pattern.quote(sep));
        for (int i = 0; i < Math.max(a.length, b.length); i++)
        {
            if (i >= a.length || i >= b.length)
                return i >= a.length ? -1 : 1;
            String[] pa = a[i].split("\\.");
            String[] pb = b[i].split("\\.");
            for (int j = 0; j < Math.max(pa.length, pb.length); j++)
            {
                if (j >= pa.length || j >= pb.length)
                    return j >= pa.length ? -1 : 1;
                int c = comparePart(pa[j], pb[j]);
                if (c != 0)
                    return c;
            }
        }
        return 0;
    }

    /** Compares the leading digits as a number, then the rest as text. */
    private static int comparePart(String a, String b)
    {
        int da = 0, db = 0;
        while (da < a.length() && Character.isDigit(a.charAt(da)))
            da++;
        while (db < b.length() && Character.isDigit(b.charAt(db)))
            db++;
        if (da > 0 && db > 0)
        {
            int c = new java.math.BigInteger(a.substring(0, da))
                .compareTo(new java.math.BigInteger(b.substring(0, db)));
            if (c != 0)
                return c;
        }
        else if (da > 0 || db > 0)
            return da > 0 ? 1 : -1;
        return a.substring(da).compareTo(b.substring(db));
    }
}
