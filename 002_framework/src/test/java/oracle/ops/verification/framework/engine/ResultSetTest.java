/*
 * Checks how ResultSet merges the statuses that addResult gives one node, and how uploadResultSet
 * folds other sets in node by node. The cases fix a precedence: 2 beats 4, 4 beats 1, 3 beats 1,
 * and 0 gives way to anything.
 */
package oracle.ops.verification.framework.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The merge of several checks' statuses for a node: the worse wins, the unset status never.
 */
public class ResultSetTest
{
    private static int merged(int first, int second)
    {
        ResultSet rs = new ResultSet();
        rs.addResult("n1", first);
        rs.addResult("n1", second);
        return rs.getResult("n1").getStatus();
    }

    @Test
    public void aFailureIsNotHiddenByALaterSuccess()
    {
        assertEquals(3, merged(3, 1));
        assertEquals(2, merged(2, 1));
        assertEquals(2, merged(1, 2));
        assertEquals(2, merged(4, 2));
        assertEquals(4, merged(4, 1));
        assertEquals(1, merged(0, 1));
        assertEquals(1, merged(1, 0));
    }

    @Test
    public void uploadKeepsEachNodesWorstStatus()
    {
        ResultSet stage = new ResultSet();
        ResultSet crs = new ResultSet();
        crs.addResult("n1", 3);
        crs.addResult("n2", 1);
        ResultSet evm = new ResultSet();
        evm.addResult("n1", 1);
        evm.addResult("n2", 1);
        // n1 gets 3 from crs and 1 from evm and keeps 3. The whole stage therefore reads as
        // ResultSet.FAILED even though n2 has 1 in both sets.
        stage.uploadResultSet(crs);
        stage.uploadResultSet(evm);
        assertEquals(3, stage.getResult("n1").getStatus());
        assertEquals(ResultSet.FAILED, stage.getStatus());
    }
}
