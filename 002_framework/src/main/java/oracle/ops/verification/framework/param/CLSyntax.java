/*
 * Holds the command-line tokens as string constants and builds help text from two tables of rows,
 * one for stages and one for components. getUsageText builds both tables again on every call,
 * because the group options and the cfs row depend on the ParamManager. It then matches the help
 * key in turn against a list key, a whole level, a single command, and falls back to the general
 * usage. appendList and appendSyntax both write into the buffer that getUsageText starts with a
 * line separator and return its full text.
 */
package oracle.ops.verification.framework.param;

/**
 * The tokens of the command line and the usage texts built from them. A command key is its
 * tokens joined with ".".
 */
public class CLSyntax
{
    public static final String STR_STAGE     = "stage";
    public static final String STR_COMPONENT = "comp";
    public static final String STR_PROFILE   = "profile";
    public static final String STR_PRE       = "-pre";
    public static final String STR_POST      = "-post";
    public static final String STR_HELP      = "-help";
    /**
     * Package-private, and used only inside the list keys and the general usage text.
     */
    static final String STR_LIST             = "-list";

    public static final String STR_CLUVFY_HELP = STR_HELP;
    /**
     * Example: STR_STAGE_HELP is "stage.-help" and STR_STAGE_LIST is "stage.-list";
     * STR_CLUVFY_HELP is plain "-help".
     */
    public static final String STR_STAGE_HELP  = STR_STAGE + "." + STR_HELP;
    public static final String STR_STAGE_LIST  = STR_STAGE + "." + STR_LIST;
    public static final String STR_COMP_HELP   = STR_COMPONENT + "." + STR_HELP;
    public static final String STR_COMP_LIST   = STR_COMPONENT + "." + STR_LIST;

    /**
     * These are "stage.-pre" and "stage.-post"; the stage keys below add a name after another dot,
     * as in "stage.-pre.clusvc".
     */
    public static final String STR_STAGE_PRE  = STR_STAGE + "." + STR_PRE;
    public static final String STR_STAGE_POST = STR_STAGE + "." + STR_POST;

    public static final String STR_STAGE_PRE_CLUSVC   = STR_STAGE_PRE + ".clusvc";
    public static final String STR_STAGE_PRE_DBINST   = STR_STAGE_PRE + ".dbinst";
    public static final String STR_STAGE_PRE_DBCFG    = STR_STAGE_PRE + ".dbcfg";
    public static final String STR_STAGE_PRE_NODEADD  = STR_STAGE_PRE + ".nodeadd";
    public static final String STR_STAGE_POST_HWOS    = STR_STAGE_POST + ".hwos";
    public static final String STR_STAGE_POST_CLUSVC  = STR_STAGE_POST + ".clusvc";
    public static final String STR_STAGE_POST_NODEADD = STR_STAGE_POST + ".nodeadd";
    public static final String STR_STAGE_POST_STORADD = STR_STAGE_POST + ".storadd";
    public static final String STR_STAGE_POST_NETMOD  = STR_STAGE_POST + ".netmod";

    /**
     * Component keys are "comp." plus the name, as in "comp.nodecon".
     */
    public static final String STR_COMP_NODECON   = STR_COMPONENT + ".nodecon";
    public static final String STR_COMP_NODEREACH = STR_COMPONENT + ".nodereach";
    public static final String STR_COMP_SSA       = STR_COMPONENT + ".ssa";
    public static final String STR_COMP_SPA       = STR_COMPONENT + ".spa";
    public static final String STR_COMP_SYS       = STR_COMPONENT + ".sys";
    public static final String STR_COMP_ADMPRV    = STR_COMPONENT + ".admprv";
    public static final String STR_COMP_CLUMGR    = STR_COMPONENT + ".clumgr";
    public static final String STR_COMP_CLU       = STR_COMPONENT + ".clu";
    public static final String STR_COMP_NODEAPP   = STR_COMPONENT + ".nodeapp";
    public static final String STR_COMP_OCR       = STR_COMPONENT + ".ocr";
    public static final String STR_COMP_CRS       = STR_COMPONENT + ".crs";
    public static final String STR_COMP_PEER      = STR_COMPONENT + ".peer";
    public static final String STR_COMP_CFS       = STR_COMPONENT + ".cfs";

    /**
     * Option flags, used as the option markers in the syntax rows.
     */
    public static final String STR_N = "-n";
    public static final String STR_I = "-i";
    public static final String STR_A = "-a";
    public static final String STR_S = "-s";
    public static final String STR_P = "-p";
    public static final String STR_R = "-r";
    public static final String STR_L = "-l";
    public static final String STR_Z = "-z";
    public static final String STR_O = "-o";
    public static final String STR_D = "-d";
    public static final String STR_C = "-c";
    public static final String STR_Q = "-q";
    public static final String STR_F = "-f";
    public static final String STR_T = "-t";
    public static final String STR_REFNODE   = "-refnode";
    public static final String STR_SRCNODE   = "-srcnode";
    public static final String STR_OSDBA     = "-osdba";
    public static final String STR_ORAINV    = "-orainv";
    public static final String STR_SSH_ONLY  = "-sshonly";
    public static final String STR_VERBOSE   = "-verbose";
    public static final String STR_DIAG      = "-diag";
    public static final String STR_CLUVFY_OH = "-cvuhome";
    public static final String STR_ALL       = "all";
    /**
     * The separator on which Argument.setArgList splits a value list.
     */
    public static final String DELIMETER     = ",";

    /**
     * Size suffixes, which appear in the spa syntax as <disk_space>{B|K|M|G}.
     */
    public static final String STR_SIZE_BYTE = "B";
    public static final String STR_SIZE_KILO = "K";
    public static final String STR_SIZE_MEGA = "M";
    public static final String STR_SIZE_GIGA = "G";

    private static final String LSEP = ParamManager.LSEP;
    private static final String NODES = STR_N + " <node_list>";
    private static final String OPT_NODES = "[" + NODES + "]";
    /**
     * Renders as "[-r {10gR1|10gR2}]".
     */
    private static final String RELEASE = "[" + STR_R + " {10gR1|10gR2}]";

    /**
     * The usage for the help key: the syntax of one command, of a level of commands, or the
     * general usage for any other key (null included). The text begins with a line separator.
     */
    public static String getUsageText(ParamManager pm, String helpKey)
    {
        // Both tables are built again here, so a change in group or OCFS support shows up on the
        // next call.
        String[][] stages = stageSyntax(pm);
        String[][] comps = compSyntax(pm);
        StringBuffer sb = new StringBuffer(LSEP);

        if (STR_STAGE_LIST.equals(helpKey))
            return appendList(sb, "Valid stage options and stage names are:", stages);
        if (STR_COMP_LIST.equals(helpKey))
            return appendList(sb, "Valid components are:", comps);
        // A key ending in "." makes appendSyntax match by prefix: "stage." selects every stage
        // row, so "stage" and "stage.-help" print the whole stage syntax.
        if (STR_STAGE.equals(helpKey) || STR_STAGE_HELP.equals(helpKey))
            return appendSyntax(sb, stages, STR_STAGE + ".");
        // The prefix "stage.-pre." selects only the pre stages and "stage.-post." only the post
        // stages.
        if (STR_STAGE_PRE.equals(helpKey) || STR_STAGE_POST.equals(helpKey))
            return appendSyntax(sb, stages, helpKey + ".");
        if (STR_COMPONENT.equals(helpKey) || STR_COMP_HELP.equals(helpKey))
            return appendSyntax(sb, comps, STR_COMPONENT + ".");
        // A full command key has no trailing dot, so appendSyntax matches it exactly; a null key
        // skips both loops and gets the general usage.
        for (int i = 0; helpKey != null && i < stages.length; i++)
            if (stages[i][0].equals(helpKey))
                return appendSyntax(sb, stages, helpKey);
        // For "comp.admprv" every one of its rows is printed, one per -o operation, because
        // appendSyntax scans the whole table.
        for (int i = 0; helpKey != null && i < comps.length; i++)
            if (comps[i][0].equals(helpKey))
                return appendSyntax(sb, comps, helpKey);

        // Reached for null and for any key not matched above, "-help" itself included.
        sb.append("USAGE:" + LSEP);
        sb.append(STR_HELP + LSEP);
        sb.append(STR_STAGE + " {" + STR_LIST + "|" + STR_HELP + "}" + LSEP);
        sb.append(STR_STAGE + " {" + STR_PRE + "|" + STR_POST + "} <stage-name> <stage-specific options>  ["
                  + STR_VERBOSE + "]" + LSEP);
        sb.append(STR_COMPONENT + " {" + STR_LIST + "|" + STR_HELP + "}" + LSEP);
        sb.append(STR_COMPONENT + " <component-name> <component-specific options>  ["
                  + STR_VERBOSE + "]" + LSEP);
        return sb.toString();
    }

    private static String appendList(StringBuffer sb, String title, String[][] rows)
    {
        sb.append(title + LSEP + LSEP);
        for (int i = 0; i < rows.length; i++)
        {
            String key = rows[i][0];
            // Drops the first token and turns the remaining dots into spaces: "stage.-pre.clusvc"
            // becomes "-pre clusvc" and "comp.nodecon" becomes "nodecon".
            String name = key.substring(key.indexOf('.') + 1).replace('.', ' ');
            // Skips a row whose key equals the row before it, so the admprv rows are listed once;
            // this depends on rows with equal keys being adjacent.
            if (i == 0 || !rows[i - 1][0].equals(key))
                sb.append("      " + pad(name, 20) + ": " + rows[i][2] + LSEP);
        }
        return sb.toString();
    }

    private static String appendSyntax(StringBuffer sb, String[][] rows, String keyPrefix)
    {
        sb.append("USAGE:" + LSEP);
        for (int i = 0; i < rows.length; i++)
        {
            // Prefix matching when keyPrefix ends with ".", exact matching otherwise; the value is
            // the same for every row.
            boolean level = keyPrefix.endsWith(".");
            if (level ? !rows[i][0].startsWith(keyPrefix) : !rows[i][0].equals(keyPrefix))
                continue;
            // Example line: "comp nodecon -n <node_list> [-i <interface_list>]  [-verbose]".
            sb.append(rows[i][0].replace('.', ' ') + " " + rows[i][1] + "  [" + STR_VERBOSE + "]"
                      + LSEP);
        }
        return sb.toString();
    }

    private static String pad(String s, int width)
    {
        StringBuffer sb = new StringBuffer(s);
        // Pads with spaces to at least the width and never cuts a longer string: "-pre clusvc" (11
        // characters) gets 9 spaces to reach 20.
        while (sb.length() < width)
            sb.append(' ');
        return sb.toString();
    }

    private static String group(ParamManager pm, String marker, String value)
    {
        // Returns an empty string when groups are not supported, so the option disappears from the
        // syntax entirely; otherwise it returns, for example, " [-osdba <osdba_group>]", whose
        // leading space lets it be appended directly.
        return pm.isGroupSupported() ? " [" + marker + " " + value + "]" : "";
    }

    /** Rows of key, options, description. */
    private static String[][] stageSyntax(ParamManager pm)
    {
        String osdba = group(pm, STR_OSDBA, "<osdba_group>");
        String orainv = group(pm, STR_ORAINV, "<orainventory_group>");
        // Each row is key, options, description, and the row order is the order in which they are
        // printed.
        return new String[][] {
            {STR_STAGE_POST_HWOS, NODES + " [" + STR_S + " <storageID_list>]",
             "post-check for hardware and operating system"},
            {STR_STAGE_PRE_CLUSVC, NODES + " " + RELEASE + " [" + STR_C + " <ocr_location>] ["
             + STR_Q + " <voting_disk>]" + osdba + orainv,
             "pre-check for cluster services setup"},
            {STR_STAGE_POST_CLUSVC, NODES, "post-check for cluster services setup"},
            {STR_STAGE_PRE_DBINST, NODES + " " + RELEASE + osdba,
             "pre-check for database installation"},
            {STR_STAGE_PRE_DBCFG, NODES + " " + STR_D + " <oracle_home>",
             "pre-check for database configuration"},
        };
    }

    private static String[][] compSyntax(ParamManager pm)
    {
        String osdba = group(pm, STR_OSDBA, "<osdba_group>");
        String orainv = group(pm, STR_ORAINV, "<orainventory_group>");
        String admprv = "administrative privileges";
        // The five admprv rows share one key, one row per -o operation, and must stay next to each
        // other for appendList to print that key once.
        String[][] rows = new String[][] {
            {STR_COMP_NODEREACH, NODES + " [" + STR_SRCNODE + " <node>]",
             "reachability between nodes"},
            {STR_COMP_NODECON, NODES + " [" + STR_I + " <interface_list>]", "node connectivity"},
            {STR_COMP_CFS, STR_F + " <file_system> " + OPT_NODES, "CFS integrity"},
            {STR_COMP_SSA, OPT_NODES + " [" + STR_S + " <storageID_list>]",
             "shared storage accessibility"},
            {STR_COMP_SPA, OPT_NODES + " " + STR_L + " <storage_location> " + STR_Z
             + " <disk_space>{" + STR_SIZE_BYTE + "|" + STR_SIZE_KILO + "|" + STR_SIZE_MEGA + "|"
             + STR_SIZE_GIGA + "}", "space availability"},
            {STR_COMP_SYS, OPT_NODES + " " + STR_P + " {crs|database} " + RELEASE + osdba + orainv,
             "minimum system requirements"},
            {STR_COMP_CLU, OPT_NODES, "cluster integrity"},
            {STR_COMP_CLUMGR, OPT_NODES, "cluster manager integrity"},
            {STR_COMP_OCR, OPT_NODES, "OCR integrity"},
            {STR_COMP_CRS, OPT_NODES, "CRS integrity"},
            {STR_COMP_NODEAPP, OPT_NODES, "node applications existence"},
            {STR_COMP_ADMPRV, OPT_NODES + " " + STR_O + " user_equiv [" + STR_SSH_ONLY + "]", admprv},
            {STR_COMP_ADMPRV, OPT_NODES + " " + STR_O + " crs_inst" + orainv, admprv},
            {STR_COMP_ADMPRV, OPT_NODES + " " + STR_O + " db_inst" + osdba, admprv},
            {STR_COMP_ADMPRV, OPT_NODES + " " + STR_O + " db_config " + STR_D + " <oracle_home>",
             admprv},
            {STR_COMP_ADMPRV, OPT_NODES + " " + STR_O + " cfs_inst [" + STR_SSH_ONLY + "]", admprv},
            {STR_COMP_PEER, "[" + STR_REFNODE + " <node>] " + NODES + " " + RELEASE + orainv + osdba,
             "properties of peers"},
        };
        // With OCFS supported, the table is returned as built, cfs row included.
        if (pm.isOCFSSupported())
            return rows;
        // The copy is exactly one shorter because the table holds a single cfs row; the !=
        // comparison matches that row because it holds the STR_COMP_CFS constant itself.
        String[][] noCfs = new String[rows.length - 1][];
        for (int i = 0, j = 0; i < rows.length; i++)
            if (rows[i][0] != STR_COMP_CFS)
                noCfs[j++] = rows[i];
        return noCfs;
    }
}
