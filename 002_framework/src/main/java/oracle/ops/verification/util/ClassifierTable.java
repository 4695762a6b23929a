package oracle.ops.verification.util;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Values classified by key: each key holds the values put under it, in the order put, and the
 * keys keep the order in which they first came.
 */
public class ClassifierTable
{
    private Hashtable m_table = new Hashtable();
    private Vector    m_keys  = new Vector();

    public void put(Object key, Object value)
    {
        Vector values = (Vector)m_table.get(key);
        if (values == null)
        {
            values = new Vector();
            m_table.put(key, values);
            m_keys.add(key);
        }
        values.add(value);
    }

    /** The values under the key, or null when there are none. */
    public Collection get(Object key)
    {
        return (Collection)m_table.get(key);
    }

    public Vector keys()
    {
        return m_keys;
    }
}
