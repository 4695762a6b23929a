package oracle.ops.mgmt.rawdevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The cluster registry: keys and values in a plain key file, named by the setting OCR_FILE (a
 * system property or an environment variable; by default registry.properties in the folder
 * $CRS_STATE_DIR, or /tmp/cv_crs). Every read and write takes a lock on the file, so processes
 * can share it.
 */
public class OCRTree
{
    public static final String OCR_FILE = "OCR_FILE";

    private File m_file;
    private OCRTreeDefinition m_treeDef = new OCRTreeDefinition();

    public OCRTree()
    {
        String file = System.getProperty(OCR_FILE, System.getenv(OCR_FILE));
        if (file == null)
        {
            String dir = System.getenv("CRS_STATE_DIR");
            file = (dir == null ? "/tmp/cv_crs" : dir) + "/registry.properties";
        }
        m_file = new File(file);
    }

    public OCRTreeDefinition getTreeDefinition()
    {
        return m_treeDef;
    }

    /** The value of the key, or null when the key is absent. */
    public String getKeyValue(String key) throws OCRException
    {
        return update(null, null, false).getProperty(key);
    }

    public boolean keyExists(String key) throws OCRException
    {
        return getKeyValue(key) != null;
    }

    public void setKeyValue(String key, String value) throws OCRException
    {
        update(key, value, false);
    }

    /** Deletes the key and every key below it. */
    public void deleteKey(String key) throws OCRException
    {
        update(key, null, true);
    }

    /** The values of the keys directly below the key with the given name, such as "instance". */
    public String[] getSubKeyValues(String key, String name) throws OCRException
    {
        Vector values = childValues(key + "." + name + ".");
        return (String[])values.toArray(new String[values.size()]);
    }

    /** The names of the databases, or null when there are none. */
    public String[] listDatabases() throws OCRException
    {
        Vector dbs = childValues("database.");
        return dbs.size() == 0 ? null : (String[])dbs.toArray(new String[dbs.size()]);
    }

    /** The values of the keys that are the prefix followed by one name, sorted. */
    private Vector childValues(String prefix) throws OCRException
    {
        Properties props = update(null, null, false);
        TreeSet found = new TreeSet();
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
        {
            String k = (String)e.nextElement();
            if (k.startsWith(prefix) && k.indexOf('.', prefix.length()) < 0)
                found.add(props.getProperty(k));
        }
        return new Vector(found);
    }

    public void removeInstance(String db, String inst) throws OCRException
    {
        requireKey(m_treeDef.getDBInstanceNameKey(db, inst));
        deleteKey(m_treeDef.getDBInstanceNameKey(db, inst));
    }

    public void moveInstance(String db, String inst, String node) throws OCRException
    {
        requireKey(m_treeDef.getDBInstanceNameKey(db, inst));
        setKeyValue(m_treeDef.getInstanceNodeKey(db, inst), node);
    }

    public void setDBEnableDisable(String db, Boolean enabled) throws OCRException
    {
        requireKey(m_treeDef.getDBKey(db));
        setKeyValue(m_treeDef.getDBEnabledKey(db), enabled.toString());
    }

    public void setDBEnableDisable(String db, Boolean enabled, String policy, String priorPolicy)
        throws OCRException
    {
        setDBEnableDisable(db, enabled);
        setKeyValue(m_treeDef.getDBPolicyKey(db), policy);
        setKeyValue(m_treeDef.getDBPriorPolicyKey(db), priorPolicy);
    }

    public void setInstanceEnableDisable(String db, String inst, Boolean enabled)
        throws OCRException
    {
        requireKey(m_treeDef.getDBInstanceNameKey(db, inst));
        setKeyValue(m_treeDef.getInstanceEnabledKey(db, inst), enabled.toString());
    }

    private void requireKey(String key) throws OCRException
    {
        if (!keyExists(key))
            throw new OCRException("The registry has no key " + key + ".");
    }

    /**
     * Under the lock: reads the keys and, with a key given, sets its value or deletes it (with
     * those below it) and writes the keys back. Returns the keys as they then are.
     */
    private synchronized Properties update(String key, String value, boolean delete)
        throws OCRException
    {
        try
        {
            m_file.getParentFile().mkdirs();
            RandomAccessFile lockFile = new RandomAccessFile(m_file.getPath() + ".lock", "rw");
            FileLock lock = lockFile.getChannel().lock();
            try
            {
                Properties props = new Properties();
                if (m_file.exists())
                {
                    FileInputStream in = new FileInputStream(m_file);
                    props.load(in);
                    in.close();
                }
                if (key == null)
                    return props;
                if (delete)
                {
                    for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
                    {
                        String k = (String)e.nextElement();
                        if (k.equals(key) || k.startsWith(key + "."))
                            props.remove(k);
                    }
                }
                else if (value == null)
                    props.remove(key);
                else
                    props.setProperty(key, value);
                FileOutputStream out = new FileOutputStream(m_file);
                props.store(out, "cluster registry");
                out.close();
                return props;
            }
            finally
            {
                lock.release();
                lockFile.close();
            }
        }
        catch (IOException e)
        {
            throw new OCRException("The registry " + m_file + " could not be used: " + e.getMessage());
        }
    }
}
