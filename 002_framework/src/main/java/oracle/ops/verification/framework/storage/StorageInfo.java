package oracle.ops.verification.framework.storage;

/**
 * A storage entity as one node sees it. Types: 1 disk, 2 NFS, 3 disk group, 4 volume, 5 other.
 */
public class StorageInfo
{
    private String m_name;
    private String m_node;
    private String m_path;
    private int    m_type;

    public StorageInfo(String name, String node, String path, int type)
    {
        m_name = name;
        m_node = node;
        m_path = path;
        m_type = type;
    }

    public String getName()
    {
        return m_name;
    }

    public String getNode()
    {
        return m_node;
    }

    public String getPath()
    {
        return m_path;
    }

    public int getType()
    {
        return m_type;
    }

    public String getTypeName()
    {
        return sStorageUtil.getTypeStr(m_type);
    }

    /** What makes the entity the same one on every node that sees it. */
    public String getIdentity()
    {
        return m_path;
    }

    public String toString()
    {
        return getTypeName() + " " + m_name + " on " + m_node + " ["
            + getIdentity() + "]";
    }
}
