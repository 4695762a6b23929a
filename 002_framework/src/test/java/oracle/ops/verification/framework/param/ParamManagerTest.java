/*
 * Checks ParamManager's parsing rules by running each command line through Probe in a separate JVM
 * with Fork.run and comparing the one line Probe prints. parse() puts the option type first so
 * Probe can ask for that option's values. Probe prints the command id, the pre and verbose flags
 * and the values, or the PRVP message code when parsing throws InvalidCommandlineException. A
 * fresh JVM per line keeps whatever ParamManager.getInstance holds from one parse out of the next.
 */
package oracle.ops.verification.framework.param;

import static org.junit.Assert.assertEquals;

import oracle.ops.verification.framework.Fork;

import org.junit.Test;

/**
 * The parser's rules, each command line parsed in its own JVM by Probe.
 */
public class ParamManagerTest
{
    /** Parses its arguments and prints the key and the values of the given option type. */
    public static class Probe
    {
        public static void main(String[] args) throws Exception
        {
            int type = Integer.parseInt(args[0]);
            String[] cl = new String[args.length - 1];
            System.arraycopy(args, 1, cl, 0, cl.length);
            try
            {
                ParamManager pm = ParamManager.getInstance(0, cl);
                String[] v = pm.getMultiPartArgVal(type);
                // Prints values=none when no values of that type were given, as with a bare "comp
                // clu".
                System.out.println("id=" + (pm.checkArgStage() ? "stage:" : "comp:") + pm.getCompID()
                    + " pre=" + pm.checkArgPre() + " verbose=" + pm.checkArgVerbose()
                    + " values=" + (v == null ? "none" : String.join("|", v)));
            }
            catch (InvalidCommandlineException e)
            {
                String m = e.getMessage();
                int at = m.indexOf("PRVP-");
                // Keeps the nine characters starting at PRVP-, a code such as PRVP-1001.
                // error=none means the message carries no code.
                System.out.println("error=" + (at < 0 ? "none" : m.substring(at, at + 9)));
            }
        }
    }

    private static String parse(int type, String... args) throws Exception
    {
        String[] all = new String[args.length + 1];
        all[0] = String.valueOf(type);
        System.arraycopy(args, 0, all, 1, args.length);
        Fork f = Fork.run(Probe.class.getName(), all);
        return f.out.trim();
    }

    @Test
    public void keysMatchWholeTokensOnly() throws Exception
    {
        assertEquals("id=comp:clu pre=false verbose=false values=none", parse(Argument.ARG_NODELIST, "comp", "clu"));
        assertEquals("id=comp:clumgr pre=false verbose=true values=a|b",
                     parse(Argument.ARG_NODELIST, "comp", "clumgr", "-verbose", "-n", "a,b"));
        assertEquals("id=stage:clusvc pre=true verbose=false values=n1",
                     parse(Argument.ARG_NODELIST, "stage", "-pre", "clusvc", "-n", "n1"));
        // A prefix of a key (cl), a key in capitals (COMP) and a repeated -n all fail with
        // PRVP-1001.
        assertEquals("error=PRVP-1001", parse(Argument.ARG_NODELIST, "comp", "cl"));
        assertEquals("error=PRVP-1001", parse(Argument.ARG_NODELIST, "COMP", "clu"));
        assertEquals("error=PRVP-1001", parse(Argument.ARG_NODELIST, "comp", "clu", "-n", "a", "-n", "b"));
    }

    @Test
    public void diskSpaceIsStoredInBytesWithinItsLimits() throws Exception
    {
        // 5G is 5 × 1,073,741,824 = 5,368,709,120 bytes, and 512B stays 512. A lowercase unit or a
        // negative size gives PRVP-1026.
        assertEquals("id=comp:spa pre=false verbose=false values=5368709120",
                     parse(Argument.ARG_DISKSPACE, "comp", "spa", "-l", "/tmp", "-z", "5G"));
        assertEquals("id=comp:spa pre=false verbose=false values=512",
                     parse(Argument.ARG_DISKSPACE, "comp", "spa", "-l", "/tmp", "-z", "512B"));
        assertEquals("error=PRVP-1026", parse(Argument.ARG_DISKSPACE, "comp", "spa", "-l", "/tmp", "-z", "5g"));
        assertEquals("error=PRVP-1026", parse(Argument.ARG_DISKSPACE, "comp", "spa", "-l", "/tmp", "-z", "-1K"));
        // 9,000,000,000 × 1,073,741,824 is about 9.66 × 10^18. That is beyond the 9.22 × 10^18 a
        // Java long can hold, and the parser refuses it with its own code, PRVP-1029.
        assertEquals("error=PRVP-1029",
                     parse(Argument.ARG_DISKSPACE, "comp", "spa", "-l", "/tmp", "-z", "9000000000G"));
    }

    @Test
    public void valuesAreChecked() throws Exception
    {
        // The product value keeps its case as typed, while two products in one -p give PRVP-1031.
        assertEquals("id=comp:sys pre=false verbose=false values=DataBase",
                     parse(Argument.ARG_PRODUCT, "comp", "sys", "-p", "DataBase"));
        assertEquals("error=PRVP-1031", parse(Argument.ARG_PRODUCT, "comp", "sys", "-p", "crs,database"));
        assertEquals("error=PRVP-1001", parse(Argument.ARG_RELEASE, "comp", "sys", "-p", "crs", "-r", "9i"));
        assertEquals("id=comp:nodecon pre=false verbose=false values=node1.example.com|10.host",
                     parse(Argument.ARG_NODELIST, "comp", "nodecon", "-n", "node1.example.com,10.host"));
        assertEquals("error=PRVP-1006", parse(Argument.ARG_ORACLEHOME, "comp", "admprv", "-o", "db_config"));
        assertEquals("error=PRVP-1001",
                     parse(Argument.ARG_OPERATION, "comp", "admprv", "-o", "crs_inst", "-sshonly"));
        assertEquals("error=PRVP-1013", parse(Argument.ARG_REFNODE, "comp", "peer", "-n", "a", "-refnode", "b,c"));
    }
}
