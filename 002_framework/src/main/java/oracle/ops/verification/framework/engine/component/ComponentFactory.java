package oracle.ops.verification.framework.engine.component;

/**
 * Creates the component of a command's component token.
 */
public class ComponentFactory
{
    private static final String[] IDS = {"clu", "nodecon", "peer", "nodereach", "crs", "ocr",
                                         "nodeapp", "clumgr", "admprv", "sys", "spa", "ssa"};
    private static final int[] TYPES = {7, 10, 12, 11, 13, 14, 15, 16, 17, 18, 19, 20};

    /** The component, or null for a token that names none. */
    public static Component getComponent(String compID) throws ComponentInitException
    {
        for (int i = 0; i < IDS.length; i++)
        {
            if (!IDS[i].equals(compID))
                continue;
            if (TYPES[i] == 11)
                return new NodeReachComponent(TYPES[i]);
            if (TYPES[i] <= 12)
                return new ClusterComponent(TYPES[i]);
            return new TaskComponent(TYPES[i]);
        }
        return null;
    }
}
