/*
 * Drives one database key through the shared registry file. It mixes cases across calls to show
 * that any spelling reaches the same lower-case key, while values such as "I1" keep their own
 * spelling.
 */
package oracle.ops.mgmt.rawdevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The registry's keys: names without case, instances below their database.
 */
public class OCRTreeTest
{
    @Test
    public void databaseKeysHoldTheirInstances() throws Exception
    {
        OCRTree tree = new OCRTree();
        OCRTreeDefinition def = tree.getTreeDefinition();
        // The registry file outlives test runs, so leftovers are deleted first.
        tree.deleteKey(def.getDBKey("KeysDb"));
        tree.setKeyValue(def.getDBKey("KeysDb"), "KeysDb");
        tree.setKeyValue(def.getDBInstanceNameKey("keysdb", "I1"), "I1");
        tree.setInstanceEnableDisable("KEYSDB", "i1", Boolean.FALSE);
        assertEquals("false", tree.getKeyValue(def.getInstanceEnabledKey("keysdb", "i1")));
        assertArrayEquals(new String[] {"I1"}, tree.getSubKeyValues(def.getDBKey("keysdb"), "instance"));
        tree.moveInstance("keysdb", "i1", "n2");
        assertEquals("n2", tree.getKeyValue(def.getInstanceNodeKey("keysdb", "I1")));
        // Removing the instance deletes its enabled and node keys too, but leaves the database
        // key.
        tree.removeInstance("keysdb", "i1");
        assertNull(tree.getKeyValue(def.getInstanceEnabledKey("keysdb", "i1")));
        assertEquals("KeysDb", tree.getKeyValue(def.getDBKey("keysdb")));
        try
        {
            // Refused because requireKey no longer finds the instance's key.
            tree.removeInstance("keysdb", "i1");
            fail("the instance is gone");
        }
        catch (OCRException e)
        {
            // refused, as it must be
        }
        tree.deleteKey(def.getDBKey("keysdb"));
        assertFalse(tree.keyExists(def.getDBKey("keysdb")));
    }
}
