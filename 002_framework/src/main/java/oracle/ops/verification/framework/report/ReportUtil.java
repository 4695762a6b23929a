/*
 * Every line reaches standard output through sureprintln, sureprint or sureblankln, and each
 * plain-named method asks isVerbose first. Tables come from row and underline: each cell but the
 * last is padded to a fixed width, 24 for the ordinary forms and 36 for the equal-width forms. The
 * class keeps no state besides constants, so calls need no order, but verbose output stays silent
 * until ParamManager has been initialized.
 */
package oracle.ops.verification.framework.report;

import java.text.DecimalFormat;
import java.util.Vector;

import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;

/**
 * Writes the report to the standard output. The sure forms always print; the plain forms print
 * only under the verbose option. Results, errors and warnings always print.
 */
public class ReportUtil
{
    public static final String YES        = "yes";
    public static final String NO         = "no";
    public static final String UNKNOWN    = "unknown";
    public static final String PASSED     = "passed";
    public static final String FAILED     = "failed";
    public static final String MISSING    = "missing";
    public static final String NODENAME   = "Node Name";
    public static final String STATUS     = "Status";
    public static final String COMMENT    = "Comment";
    public static final String CONFIGURED = "Configured";
    public static final String REQUIRED   = "Required";
    public static final String REF_STATUS = "Ref. node status";
    public static final String AVAILABLE  = "Available";
    public static final String MATCHED    = "matched";
    public static final String MISMATCHED = "mismatched";
    public static final String EXIST      = "exists";
    public static final String NOTEXIST   = "does not exist";
    public static final String ALIVE      = "running";
    public static final String NOTALIVE   = "not running";
    public static final String APPLIED    = "Applied";
    public static final String IGNORED    = "ignored";
    public static final String OSVER      = "OS version";
    public static final String KRNVER     = "Kernel version";
    public static final String GROUP_ID   = "Group ID";
    public static final String GROUP_AND_GID = "Group(gid)";
    public static final String DAEMON     = "Daemon";

    /**
     * A value longer than the width is not cut, so it pushes the later columns of that line to the
     * right.
     */
    private static final int COL_WIDTH = 24;
    private static final int EQ_WIDTH = 36;

    /**
     * The verbose flag is read again on every call; before ParamManager is initialized, verbose
     * output counts as off and is dropped.
     */
    public static boolean isVerbose()
    {
        try
        {
            return ParamManager.getInstance().checkArgVerbose();
        }
        catch (UninitializedParamManagerException e)
        {
            return false;
        }
    }

    public static void sureprintln(String text)
    {
        System.out.println(text);
    }

    public static void sureprint(String text)
    {
        // Flushed because text without a line end could otherwise stay buffered, such as a prompt
        // or progress text on the same line.
        System.out.print(text);
        System.out.flush();
    }

    public static void sureblankln()
    {
        System.out.println();
    }

    public static void println(String text)
    {
        if (isVerbose())
            sureprintln(text);
    }

    public static void blankln()
    {
        if (isVerbose())
            sureblankln();
    }

    public static void printResult(String text)
    {
        sureprintln("Result: " + text);
    }

    public static void printError(String text)
    {
        sureprintln("ERROR: " + text);
    }

    public static void printWarning(String text)
    {
        sureprintln("WARNING: " + text);
    }

    /** Lists the nodes of the set whose check failed; prints nothing when there are none. */
    public static void printErrorNodes(ResultSet rs)
    {
        // An empty failure list prints nothing, not even the heading; the array is copied into a
        // Vector only because sureprintNodelist takes one.
        String[] nodes = rs.getFailureNodes();
        if (nodes.length == 0)
            return;
        Vector v = new Vector();
        for (int i = 0; i < nodes.length; i++)
            v.add(nodes[i]);
        sureprintln("Check failed on nodes: ");
        sureprintNodelist(v);
    }

    public static void sureprintNodelist(Vector nodes)
    {
        // The nodes come out tab-indented and comma-separated: {"n1","n2"} prints "\tn1,n2".
        StringBuffer sb = new StringBuffer("\t");
        for (int i = 0; i < nodes.size(); i++)
            sb.append(i == 0 ? "" : ",").append(nodes.elementAt(i));
        sureprintln(sb.toString());
    }

    public static void printNodelist(Vector nodes)
    {
        if (isVerbose())
            sureprintNodelist(nodes);
    }

    public static void surewriteColHeaders(String... cols)
    {
        // The header row is followed by a dash row built with the same width, so the dashes sit
        // under the header cells.
        sureprintln(row(cols, COL_WIDTH));
        sureprintln(underline(cols, COL_WIDTH));
    }

    public static void surewriteRecord(String... cols)
    {
        sureprintln(row(cols, COL_WIDTH));
    }

    public static void writeColHeaders(String... cols)
    {
        if (isVerbose())
            surewriteColHeaders(cols);
    }

    public static void writeRecord(String... cols)
    {
        if (isVerbose())
            surewriteRecord(cols);
    }

    /** Headers whose first two columns are equally wide, as for node[address] pairs. */
    public static void writeColHeaders_2eq(String col1, String col2, String col3)
    {
        if (isVerbose())
            surewriteEqualColHeaders(new String[] {col1, col2, col3});
    }

    public static void writeRecord_2eq(String col1, String col2, String col3)
    {
        if (isVerbose())
            surewriteEqualRecord(new String[] {col1, col2, col3});
    }

    public static void surewriteEqualColHeaders(String... cols)
    {
        sureprintln(row(cols, EQ_WIDTH));
        sureprintln(underline(cols, EQ_WIDTH));
    }

    public static void surewriteEqualRecord(String... cols)
    {
        sureprintln(row(cols, EQ_WIDTH));
    }

    /**
     * A byte count as a readable size, such as "1.5GB (1572864KB)". Text that is not a number is
     * returned as it is.
     */
    public static String unitizeByte(String bytes)
    {
        long b;
        try
        {
            // A null argument throws inside trim and lands in the catch as well, so null comes
            // back as null.
            b = Long.parseLong(bytes.trim());
        }
        catch (Exception e)
        {
            return bytes;
        }
        String[] units = {"bytes", "KB", "MB", "GB", "TB"};
        double v = b;
        int u = 0;
        // Each step divides by 1024 and moves up one unit, stopping at TB. For example, 2048 gives
        // 2 and "KB", and 500 stays "500bytes".
        while (v >= 1024 && u < units.length - 1)
        {
            v = v / 1024;
            u++;
        }
        String text = new DecimalFormat("0.##").format(v) + units[u];
        // A KB figure is added only from MB up: 1610612736 divides down to 1.5 with u=3, and
        // 1610612736/1024 = 1572864 gives "1.5GB (1572864KB)".
        return u <= 1 ? text : text + " (" + (b / 1024) + "KB)";
    }

    private static String row(String[] cols, int width)
    {
        // Every row starts with a two-space indent, and every cell, the last one too, is followed
        // by one space.
        StringBuffer sb = new StringBuffer("  ");
        for (int i = 0; i < cols.length; i++)
        {
            // A null cell prints as empty but is still padded, so the later columns keep their
            // place.
            String c = cols[i] == null ? "" : cols[i];
            sb.append(c);
            // Only the last cell is left unpadded. For example, {"Node Name","Status"} at width 24
            // gives "  Node Name" plus 15 spaces, a space, then "Status ".
            if (i < cols.length - 1)
                for (int j = c.length(); j < width; j++)
                    sb.append(' ');
            sb.append(' ');
        }
        return sb.toString();
    }

    private static String underline(String[] cols, int width)
    {
        String[] dashes = new String[cols.length];
        for (int i = 0; i < cols.length; i++)
        {
            // Inner columns get dashes across the full width; the last column gets as many dashes
            // as its header has characters, but at least 12, so "Status" gets 12.
            int n = (i < cols.length - 1) ? width : Math.max(cols[i].length(), 12);
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < n; j++)
                sb.append('-');
            dashes[i] = sb.toString();
        }
        // The dashes are laid out by row with the same width, so the indent and spacing match the
        // header line above.
        return row(dashes, width);
    }
}
