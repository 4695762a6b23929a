package oracle.ops.mgmt.nativesystem;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Facts about the operating system this program runs on.
 */
public class NativeSystem
{
    public boolean isUnixSystem()
    {
        return !System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * The name of the effective group of this process's user, as "id -gn" prints it.
     */
    public String getEffectiveGroup() throws NativeException
    {
        try
        {
            Process p = new ProcessBuilder(new String[] {"id", "-gn"}).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String group = r.readLine();
            if (p.waitFor() != 0 || group == null || group.trim().length() == 0)
                throw new NativeException("id -gn failed with status " + p.exitValue());
            return group.trim();
        }
        catch (Exception e)
        {
            if (e instanceof NativeException)
                throw (NativeException)e;
            throw new NativeException(e.toString());
        }
    }
}
