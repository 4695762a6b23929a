/*
 * Runs the cluster checks in driver processes. Each test runs once with the cluster software as
 * set up, then again after breaking one thing, either with the cluster's own commands or by
 * editing its files. A finally block puts things back, so a failed assertion still leaves the next
 * test a working cluster. Commands in crs/bin are run with their output passed through and must
 * exit with 0.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * comp crs, ocr, nodeapp, clumgr and clu through the driver, with the stand-in cluster software
 * up and with a fault it shows; each test puts the stand-in back as it was.
 */
public class CrsJobsTest
{
    /**
     * The cluster commands sit in crs/bin, in the folder that holds the CV_HELPER file. Without
     * that property, new File(null) throws and the class cannot load.
     */
    private static final File CRS_BIN = new File(new File(System.getProperty("CV_HELPER")).getParentFile(),
                                                 "crs/bin");
    /**
     * The file edited in place with sed to change what comp ocr reports.
     */
    private static final File OCR = new File("/tmp/cv_crs/ocr");

    private static void crs(String... args) throws Exception
    {
        String[] cmd = args.clone();
        // Only the command name is resolved against CRS_BIN. Its arguments stay as given.
        cmd[0] = new File(CRS_BIN, args[0]).getPath();
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    private static void sed(String expr) throws Exception
    {
        assertEquals(0, new ProcessBuilder("sed", "-i", expr, OCR.getPath()).start().waitFor());
    }

    private static void assertOutcome(Fork f, boolean passed, String text)
    {
        assertEquals(f.toString(), passed ? 0 : 1, f.status);
        assertTrue(f.out, f.out.contains(text));
    }

    @Test
    public void crsChecksTheDaemonsAndHealth() throws Exception
    {
        assertOutcome(Fork.driver("comp", "crs", "-n", "all"), true, "CRS health check passed.");
        // Stops only evmd, so the verbose line for localhost shows the first two daemons up and
        // the third down.
        crs("crsctl", "stop", "crs", "evmd");
        try
        {
            Fork f = Fork.driver("comp", "crs", "-n", NetworkJobsTest.nodes(), "-verbose");
            assertOutcome(f, false, "Liveness check failed for \"EVM daemon\".");
            assertTrue(f.out, f.out.matches("(?s).*localhost +yes +yes +no.*"));
        }
        finally
        {
            crs("crsctl", "start", "crs");
        }
    }

    @Test
    public void ocrComparesTheRegistryOfTheNodes() throws Exception
    {
        assertOutcome(Fork.driver("comp", "ocr", "-n", NetworkJobsTest.nodes()), true,
                      "Correct OCR version \"2\" found on all the nodes.");
        // Sets the OCR version to 1, so the nodes no longer have the correct version 2. The
        // finally block restores it, together with local_only.
        sed("s/version=2/version=1/");
        try
        {
            Fork f = Fork.driver("comp", "ocr", "-n", "all", "-verbose");
            assertOutcome(f, false, "OCR version \"1\" found, which is not the correct version.");
            assertTrue(f.out, f.out.contains("The correct OCR version is \"2\"."));
            sed("s/local_only=false/local_only=true/");
            assertOutcome(Fork.driver("comp", "ocr", "-n", "all"), false,
                          "The OCR is configured local only on all the nodes.");
        }
        finally
        {
            sed("s/version=1/version=2/; s/local_only=true/local_only=false/");
        }
    }

    @Test
    public void nodeappFindsEachNodesApplications() throws Exception
    {
        String node = NetworkJobsTest.nodes().split(",")[1];
        Properties loc = new Properties();
        // The inventory file is found through inventory_loc in oraInst.loc. Its text is kept so
        // the finally block can write it back.
        loc.load(new FileInputStream("/var/opt/oracle/oraInst.loc"));
        File inventoryFile = new File(loc.getProperty("inventory_loc"), "ContentsXML/inventory.xml");
        String inventory = new String(Files.readAllBytes(inventoryFile.toPath()));
        assertOutcome(Fork.driver("comp", "nodeapp", "-n", "all"), true, "Node application check passed.");
        // Removes the VIP of the second node only, so VIP fails for that node and the output goes
        // on to ONS.
        crs("crs_unregister", "ora." + node + ".vip");
        try
        {
            Fork f = Fork.driver("comp", "nodeapp", "-n", NetworkJobsTest.nodes(), "-verbose");
            assertOutcome(f, false, "Node application check failed.");
            assertTrue(f.out, f.out.matches("(?s).*VIP.*" + node + " +yes +does not exist +failed.*ONS.*"));

            // crs_stat names the missing resource on a line of no known kind: it stays unknown
            f = Fork.driverWithHelper("crs0215", "case \"$1\" in -runexe)\n"
                    + "  $REAL \"$@\" | sed 's/^CRS-0210:/CRS-0215:/'; exit ;;\nesac",
                    "comp", "nodeapp", "-n", NetworkJobsTest.nodes(), "-verbose");
            assertOutcome(f, false, "Node application check failed.");
            assertTrue(f.out, f.out.matches("(?s).*VIP.*" + node + " +yes +unknown +failed.*ONS.*"));

            // a CRS home so long that not one resource name fits in the length of a command
            File home = new File(System.getProperty("java.io.tmpdir"), "cv_" + new String(new char[160]).replace('\0', 'h'));
            home.mkdirs();
            Files.deleteIfExists(new File(home, "crs").toPath());
            Files.createSymbolicLink(new File(home, "crs").toPath(), CRS_BIN.getParentFile().toPath());
            // Points the CRS home in the inventory at a link under a folder whose name is 163
            // characters long. The link leads to the real cluster folder, so the commands still
            // run, and the VIP must still read as missing.
            Files.write(inventoryFile.toPath(), inventory.replaceFirst("LOC=\"[^\"]*\" CRS", "LOC=\"" + home + "/crs\" CRS").getBytes());
            f = Fork.driver("comp", "nodeapp", "-n", NetworkJobsTest.nodes(), "-verbose");
            assertOutcome(f, false, "Node application check failed.");
            assertTrue(f.out, f.out.matches("(?s).*VIP.*" + node + " +yes +does not exist +failed.*ONS.*"));
        }
        finally
        {
            Files.write(inventoryFile.toPath(), inventory.getBytes());
            // The profile is created before the VIP is registered again.
            crs("crs_profile", "-create", "ora." + node + ".vip", "TYPE=application", "NODE=" + node);
            crs("crs_register", "ora." + node + ".vip");
        }
    }

    @Test
    public void clumgrAndCluNeedTheClusterManager() throws Exception
    {
        assertOutcome(Fork.driver("comp", "clumgr", "-n", "all"), true, "Liveness check passed for \"CSS daemon\".");
        assertOutcome(Fork.driver("comp", "clu"), true, "Cluster integrity check passed.");
        // With ocssd stopped, both the CSS liveness check and the cluster integrity check fail.
        crs("crsctl", "stop", "crs", "ocssd");
        try
        {
            assertOutcome(Fork.driver("comp", "clumgr"), false, "Liveness check failed for \"CSS daemon\".");
            assertOutcome(Fork.driver("comp", "clu", "-n", NetworkJobsTest.nodes()), false,
                          "Cluster integrity check failed.");
        }
        finally
        {
            crs("crsctl", "start", "crs");
        }
    }
}
