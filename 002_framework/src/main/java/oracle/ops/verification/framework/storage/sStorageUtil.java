package oracle.ops.verification.framework.storage;

/**
 * The names of the storage types as the helper writes them.
 */
class sStorageUtil
{
    private static final String[] TYPES = {"DISK", "NFS", "VXDG", "VXVOL", "OTHER"};

    /** The type code of the name; an unknown name is type 5. */
    static int getTypeByStr(String name)
    {
        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i].equalsIgnoreCase(name.trim()))
                return i + 1;
        return 5;
    }

    static String getTypeStr(int type)
    {
        return (type >= 1 && type <= TYPES.length) ? TYPES[type - 1] : "type " + type;
    }
}
