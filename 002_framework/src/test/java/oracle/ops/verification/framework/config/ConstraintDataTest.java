/*
 * Checks the constraint data reader at two points. VerificationDataManager.parseConstraint turns
 * one "Key=Value; Key=Value" line into a Hashtable or refuses it. ConstraintDataSegment turns
 * stored tables into constraint objects when a branch is fetched. add() accepts any parsed table,
 * and bad data is refused only by getBranch, so every invalid case is added first and then fetched
 * inside try. The shipped data is reached through VerificationDataManager.getInstance().
 */
package oracle.ops.verification.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * Reading the verification data and validating each constraint's data.
 */
public class ConstraintDataTest
{
    @Test
    public void aMalformedLineIsRefused()
    {
        // A line fails in three ways here: a key with no =, the key Type given twice, and an empty
        // value. The second argument of parseConstraint is the line number that the message
        // quotes.
        String[] bad = {"Type=SWAP; Qualifier", "Type=SWAP; Type=SPACE", "Type=; Qualifier=GTE"};
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                VerificationDataManager.parseConstraint(bad[i], 7);
                fail(bad[i]);
            }
            catch (Exception e)
            {
                assertTrue(e.getMessage(), e.getMessage().startsWith("line 7 is not valid"));
            }
        }
    }

    @Test
    public void theShippedBranchesBuildEveryType() throws Exception
    {
        ConstraintDataSegment cds = (ConstraintDataSegment)VerificationDataManager.getInstance()
            .getDataSegment("constraint_data");
        Vector crs = cds.getBranch("crs.10gR2");
        Vector types = new Vector();
        for (int i = 0; i < crs.size(); i++)
            if (!types.contains(crs.elementAt(i).getClass()))
                types.add(crs.elementAt(i).getClass());
        // Counts distinct classes, not entries, so the crs.10gR2 branch must hold at least one
        // constraint of each of twelve classes.
        assertEquals(12, types.size());
        Vector peer = cds.getBranch("peer.10gR2");
        for (int i = 0; i < peer.size(); i++)
            assertTrue(peer.elementAt(i) instanceof PeerCompatible);
        // A branch name that the data lacks gives null rather than an exception.
        assertEquals(null, cds.getBranch("crs.9i"));
    }

    private static Hashtable table(String line) throws Exception
    {
        return VerificationDataManager.parseConstraint(line, 1);
    }

    @Test
    public void eachConstraintRefusesAnEntryTooMany() throws Exception
    {
        // One valid line per constraint type. TOTALMEM appears twice, and its COMPARE form needs
        // no RefData.
        String[] valid = {
            "Type=ARCHITECTURE; Qualifier=EQUAL; FallbackAction=R; RefData=x86_64",
            "Type=ALIVE; Qualifier=ALIVE; FallbackAction=R; KeyData=sshd",
            "Type=GROUP; Qualifier=EXIST; FallbackAction=R; KeyData=dba",
            "Type=KRNVER; Qualifier=GTE; FallbackAction=R; RefData=2.6",
            "Type=OSPATCH; Qualifier=GTE; FallbackAction=R; KeyData=112233-01",
            "Type=OSVER; Qualifier=EQUAL; FallbackAction=R; RefData=debian",
            "Type=PACKAGE; Qualifier=EXIST; FallbackAction=R; KeyData=make",
            "Type=REGENTRY; Qualifier=EXIST; FallbackAction=R; KeyData=k",
            "Type=SPACE; Qualifier=GTE; FallbackAction=R; KeyData=/tmp; RefData=1",
            "Type=SWAP; Qualifier=GTE; FallbackAction=R; RefData=1",
            "Type=TOTALMEM; Qualifier=GTE; FallbackAction=R; RefData=1",
            "Type=TOTALMEM; Qualifier=COMPARE; FallbackAction=R",
        };
        ConstraintDataSegment cds = new ConstraintDataSegment();
        for (int i = 0; i < valid.length; i++)
        {
            cds.add("ok" + i, table(valid[i]));
            assertTrue(valid[i], ((Constraint)cds.getBranch("ok" + i).firstElement()).isValid());
            // Appending "; Extra=1" adds a key that no constraint accepts, so the same line turns
            // invalid. Naming the branches ok and bad plus the index keeps each branch to one
            // entry.
            Hashtable extra = table(valid[i] + "; Extra=1");
            cds.add("bad" + i, extra);
            try
            {
                cds.getBranch("bad" + i);
                fail(valid[i] + " with an extra entry");
            }
            catch (InvalidConstraintDataException e)
            {
                // refused, as it must be
            }
        }
    }

    @Test
    public void anInrangeDirectiveNeedsAnOperatorAndAValue() throws Exception
    {
        ConstraintDataSegment cds = new ConstraintDataSegment();
        // INRANGE RefData is a comma list of OPERATOR:value directives. ABOUT is no operator, and
        // the exception message quotes the whole directive.
        cds.add("ok", table("Type=PACKAGE; Qualifier=INRANGE; FallbackAction=R; KeyData=p; RefData=GTE:1.0, LT:2.0"));
        cds.getBranch("ok");
        cds.add("bad", table("Type=PACKAGE; Qualifier=INRANGE; FallbackAction=R; KeyData=p; RefData=ABOUT:1.0"));
        try
        {
            cds.getBranch("bad");
            fail("ABOUT is no operator");
        }
        catch (InvalidConstraintDataException e)
        {
            assertTrue(e.getMessage(), e.getMessage().indexOf("ABOUT:1.0") >= 0);
        }
    }
}
