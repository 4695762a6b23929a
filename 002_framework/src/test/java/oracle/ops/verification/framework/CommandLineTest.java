/*
 * Checks the usage text that -help and -list show at each level, and the syntax errors, each in
 * its own driver process. Help and list exit with 0. A syntax error exits with 2 and shows its
 * PRVP message id and the usage of the command level whose arguments were wrong.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The help and list commands and the syntax errors, through the driver.
 */
public class CommandLineTest
{
    private static void assertUsage(Fork f, String expected)
    {
        assertEquals(f.toString(), 0, f.status);
        assertTrue(f.toString(), f.out.contains(expected));
    }

    private static void assertSyntaxError(Fork f, String id, String usage)
    {
        assertEquals(f.toString(), 2, f.status);
        assertTrue(f.toString(), f.out.contains("Command line syntax error"));
        assertTrue(f.toString(), f.out.contains("PRVP-" + id + ":"));
        // The usage starts on the line after "USAGE:", joined by the platform line separator, so
        // the expected text is the start of the usage of the failing command.
        assertTrue(f.toString(), f.out.contains("USAGE:" + System.lineSeparator() + usage));
    }

    @Test
    public void helpShowsTheGeneralUsage() throws Exception
    {
        assertUsage(Fork.driver("-help"), "stage {-pre|-post} <stage-name>");
    }

    @Test
    public void stageHelpShowsEveryStage() throws Exception
    {
        Fork f = Fork.driver("stage", "-help");
        assertUsage(f, "stage -post hwos -n <node_list>");
        assertUsage(f, "stage -pre dbcfg -n <node_list> -d <oracle_home>");
    }

    @Test
    public void stageListNamesTheStages() throws Exception
    {
        assertUsage(Fork.driver("stage", "-list"), "-pre dbinst         : pre-check for database installation");
    }

    @Test
    public void compHelpShowsEveryComponent() throws Exception
    {
        Fork f = Fork.driver("comp", "-help");
        assertUsage(f, "comp spa [-n <node_list>] -l <storage_location> -z <disk_space>{B|K|M|G}");
        // The component help has to leave out cfs.
        assertTrue(f.out, !f.out.contains("comp cfs"));
    }

    @Test
    public void compListNamesTheComponents() throws Exception
    {
        assertUsage(Fork.driver("comp", "-list"), "nodereach           : reachability between nodes");
    }

    @Test
    public void noArgumentsShowsOnlyTheUsage() throws Exception
    {
        Fork f = Fork.driver();
        assertEquals(f.toString(), 2, f.status);
        // With no arguments only the usage is printed. The output opens with an empty line and has
        // no error header, but the status is 2, as for a syntax error.
        assertTrue(f.out, f.out.startsWith(System.lineSeparator() + "USAGE:"));
    }

    @Test
    public void unknownKeyShowsTheUsageOfItsLevel() throws Exception
    {
        assertSyntaxError(Fork.driver("comp", "nosuch"), "1001", "comp nodereach");
        // An unknown key at the component level shows the comp usage. An unknown top-level command
        // shows the top-level usage, which lists -help.
        assertSyntaxError(Fork.driver("verify"), "1001", "-help");
    }

    @Test
    public void nodeconWithoutNodes() throws Exception
    {
        assertSyntaxError(Fork.driver("comp", "nodecon"), "1002", "comp nodecon -n <node_list>");
    }

    @Test
    public void spaWithoutSize() throws Exception
    {
        assertSyntaxError(Fork.driver("comp", "spa", "-l", "/tmp"), "1011", "comp spa ");
    }

    @Test
    public void spaWithZeroSize() throws Exception
    {
        // A zero size has its own id, 1026, apart from a missing size, which is 1011.
        assertSyntaxError(Fork.driver("comp", "spa", "-l", "/tmp", "-z", "0M"), "1026", "comp spa ");
    }

    @Test
    public void sysWithUnknownProduct() throws Exception
    {
        assertSyntaxError(Fork.driver("comp", "sys", "-p", "foo"), "1027", "comp sys ");
    }

    @Test
    public void nodeconWithAnAddressListOfOtherLength() throws Exception
    {
        // Two nodes but one address: the two lists must be of equal length.
        assertSyntaxError(Fork.driver("comp", "nodecon", "-n", "a,b", "-a", "127.0.0.1"), "1009", "comp nodecon ");
    }

    @Test
    public void nodeNamedByAddress() throws Exception
    {
        // An IP address given as a node name is rejected.
        assertSyntaxError(Fork.driver("comp", "nodecon", "-n", "10.0.0.1"), "1030", "comp nodecon ");
    }

    @Test
    public void peerWithRefnodeAmongTheNodes() throws Exception
    {
        // The reference node may not be among the nodes compared with it.
        assertSyntaxError(Fork.driver("comp", "peer", "-refnode", "a", "-n", "a,b"), "2051", "comp peer ");
    }

    @Test
    public void admprvWithUnknownOperation() throws Exception
    {
        assertSyntaxError(Fork.driver("comp", "admprv", "-o", "foo"), "1019", "comp admprv ");
    }
}
