package oracle.ops.verification.framework.engine.stage;

/**
 * Creates the stage of a command's stage token and its pre or post option.
 */
public class StageFactory
{
    private static final String[] PRE  = {null, null, "clusvc", null, "dbinst", "dbcfg"};
    private static final String[] POST = {null, "hwos", null, "clusvc", null, null};

    /** The stage, or null for a token that names none. */
    public static Stage getStage(String stageID, boolean pre) throws StageInitException
    {
        String[] ids = pre ? PRE : POST;
        for (int mode = 1; mode < ids.length; mode++)
            if (stageID.equals(ids[mode]))
                return new VerificationStage(mode);
        return null;
    }
}
