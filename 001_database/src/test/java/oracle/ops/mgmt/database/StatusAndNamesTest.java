/*
 * Feeds hand-written resource manager output to HAResourceStatus's parsers and checks the statuses
 * they build, then checks ParallelServerHA's name and policy validation. In the status output, a
 * block runs from one NAME= line to the next. An error line such as CRS-0210 adds no status, so
 * three names give two entries. A null input yields an empty Vector, and the -p style parser
 * returns null when it finds only an error line. Valid names are up to 15 characters:
 * "orcl12345678901" passes and the 16-character "orcl123456789012" fails. A leading digit, a
 * hyphen or an empty name also fails, and each rejection quotes the name. Policy checks ignore
 * case.
 */
package oracle.ops.mgmt.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import oracle.ops.mgmt.cluster.Version;

import org.junit.Test;

/**
 * Reading the resource manager's status and checking names.
 */
public class StatusAndNamesTest
{
    @Test
    public void statusBlocksAreRead()
    {
        Vector stats = HAResourceStatus.parseHAStatusOutput(new String[] {
            "NAME=ora.db.i1.inst", "TYPE=inst", "TARGET=OFFLINE", "STATE=ONLINE on n1", "",
            "CRS-0210: Could not find resource 'ora.db.i2.inst'.",
            "NAME=ora.db.i3.inst", "TARGET=ONLINE", "STATE=UNKNOWN on n2"});
        assertEquals(2, stats.size());
        HAResourceStatus stopping = (HAResourceStatus)stats.elementAt(0);
        assertTrue(stopping.isOnline() && !stopping.isTargetOnline());
        HAResourceStatus unknown = (HAResourceStatus)stats.elementAt(1);
        assertTrue(unknown.isUnknown() && !unknown.isOnline());
        assertEquals(0, HAResourceStatus.parseHAStatusOutput(null).size());
        assertEquals(90, HAResourceStatus.parseHAStatusWithPFlagOutput(new String[] {
            "NAME=ora.db.i1.inst", "STOP_TIMEOUT=90"}).getStopTimeOut());
        assertNull(HAResourceStatus.parseHAStatusWithPFlagOutput(new String[] {"CRS-0184: no daemon"}));
    }

    @Test
    public void namesAreValidated() throws Exception
    {
        ParallelServerHA db = new ParallelServerHA("db_1$", new Version());
        db.validateName("orcl12345678901", true);
        String[] bad = {"1db", "db-1", "", "orcl123456789012"};
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                db.validateName(bad[i], true);
                fail(bad[i]);
            }
            catch (ConfigurationException e)
            {
                assertTrue(e.getMessage(), e.getMessage().indexOf("\"" + bad[i] + "\"") >= 0);
            }
        }
        assertTrue(db.validatePolicy("manual"));
        assertFalse(db.validatePolicy("SOMETIMES"));
    }
}
