package oracle.ops.verification.framework.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.verification.framework.param.Argument;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;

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
}
