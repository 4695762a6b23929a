package oracle.ops.mgmt.has;

import java.io.File;
import java.nio.file.Files;

/**
 * Checks of the operating system user.
 */
public class Util
{
    public Util()
    {
    }

    /**
     * The current user may manage the Oracle home: it exists and the user owns it, unless the
     * user is root. A home that is not given is not checked.
     */
    public void checkOracleUser(String oracleHome) throws UtilException
    {
        if (oracleHome == null)
            return;
        File home = new File(oracleHome);
        String user = System.getProperty("user.name");
        if (!home.isDirectory())
            throw new UtilException("The Oracle home " + oracleHome + " does not exist.");
        try
        {
            String owner = Files.getOwner(home.toPath()).getName();
            if (!user.equals("root") && !user.equals(owner))
                throw new UtilException("User " + user + " does not own the Oracle home "
                                        + oracleHome + "; its owner is " + owner + ".");
        }
        catch (java.io.IOException e)
        {
            throw new UtilException("The owner of the Oracle home " + oracleHome
                                    + " could not be read: " + e.getMessage());
        }
    }
}
