/*
 * Runs each of the five stage checks through the driver, once with options that pass and once with
 * a condition that one of its tasks reports. stage() builds the command line around the shared
 * node list. assertVerdict() ties status 0 to "was successful." and status 1 to "was
 * unsuccessful.". postClusvc stops part of the cluster stack with crsctl between its two runs and
 * starts it again in a finally block.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The five stages through the driver on the test cluster, each once passing and once with a
 * fault that one of its tasks reports.
 */
public class StagesTest
{
    /**
     * Needs at least two arguments, the phase and the stage name; the rest follow the node list.
     * For stage("-pre", "clusvc", "-orainv", "nogroup") the array has 4 + 3 = 7 slots: stage,
     * -pre, clusvc, -n, the nodes, -orainv, nogroup.
     */
    private static Fork stage(String... args) throws Exception
    {
        String[] all = new String[args.length + 3];
        all[0] = "stage";
        all[1] = args[0];
        all[2] = args[1];
        all[3] = "-n";
        all[4] = NetworkJobsTest.nodes();
        System.arraycopy(args, 2, all, 5, args.length - 2);
        return Fork.driver(all);
    }

    private static void assertVerdict(Fork f, boolean passed, String stage)
    {
        assertEquals(f.toString(), passed ? 0 : 1, f.status);
        assertTrue(f.out, f.out.contains(stage + (passed ? " was successful." : " was unsuccessful.")));
    }

    @Test
    public void postHwos() throws Exception
    {
        Fork f = stage("-post", "hwos", "-s", "/dev/cvdisk1");
        assertVerdict(f, true, "Post-check for hardware and operating system setup");
        assertTrue(f.out, f.out.contains("Node connectivity check passed."));
        // /dev/cvdisk2 is the disk that SharedStorageTest lists under localhost alone, so the
        // hardware post-check fails here.
        f = stage("-post", "hwos", "-s", "/dev/cvdisk2", "-verbose");
        assertVerdict(f, false, "Post-check for hardware and operating system setup");
    }

    @Test
    public void preClusvc() throws Exception
    {
        Fork f = stage("-pre", "clusvc", "-r", "10gR2", "-c", "/mnt/cvshared/ocr", "-orainv", "oinstall");
        assertVerdict(f, true, "Pre-check for cluster services setup");
        assertTrue(f.out, f.out.contains("Storage \"/mnt/cvshared/ocr\" is shared by all the nodes."));
        f = stage("-pre", "clusvc", "-orainv", "nogroup");
        assertVerdict(f, false, "Pre-check for cluster services setup");
        assertTrue(f.out, f.out.contains("in group nogroup"));
    }

    @Test
    public void postClusvc() throws Exception
    {
        assertVerdict(stage("-post", "clusvc"), true, "Post-check for cluster services setup");
        // crsctl is looked up at crs/bin/crsctl, beside the directory that holds the CV_HELPER
        // program. waitFor makes the stop finish before the stage runs.
        File crsctl = new File(new File(System.getProperty("CV_HELPER")).getParentFile(), "crs/bin/crsctl");
        new ProcessBuilder(crsctl.getPath(), "stop", "crs", "evmd").start().waitFor();
        try
        {
            Fork f = stage("-post", "clusvc");
            assertVerdict(f, false, "Post-check for cluster services setup");
            assertTrue(f.out, f.out.contains("CRS integrity check failed."));
        }
        finally
        {
            // Restarting in finally keeps the stack up for later tests even when an assertion
            // above fails.
            new ProcessBuilder(crsctl.getPath(), "start", "crs").start().waitFor();
        }
    }

    @Test
    public void preDbinst() throws Exception
    {
        assertVerdict(stage("-pre", "dbinst", "-osdba", "dba"), true, "Pre-check for database installation");
        Fork f = stage("-pre", "dbinst", "-r", "10gR1");
        assertVerdict(f, false, "Pre-check for database installation");
        assertTrue(f.out, f.out.contains("Package existence check failed for \"libaio1\"."));
    }

    @Test
    public void preDbcfg() throws Exception
    {
        assertVerdict(stage("-pre", "dbcfg", "-d", "/tmp"), true, "Pre-check for database configuration");
        // Built by hand because stage() puts only nodes() after -n, and this run needs noequiv in
        // the same list.
        Fork f = Fork.driver("stage", "-pre", "dbcfg", "-n", NetworkJobsTest.nodes() + ",noequiv", "-d", "/tmp");
        assertVerdict(f, false, "Pre-check for database configuration");
        assertTrue(f.out, f.out.contains("User equivalence is not available on these nodes:"));
    }
}
