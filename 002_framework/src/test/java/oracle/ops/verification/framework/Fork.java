package oracle.ops.verification.framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class in a new JVM on the test class path and keeps its exit status and output.
 * ParamManager keeps its keys in static fields and help ends the process, so each command line
 * gets its own JVM.
 */
public class Fork
{
    public final int status;
    public final String out;

    private Fork(int status, String out)
    {
        this.status = status;
        this.out = out;
    }

    public static Fork driver(String... args) throws Exception
    {
        return run(VerificationDriver.class.getName(), args);
    }

    public static Fork run(String mainClass, String... args) throws Exception
    {
        return run(new String[0], mainClass, args);
    }

    /** Runs with the settings "NAME=value" in front of the test's own. */
    public static Fork run(String[] settings, String mainClass, String... args) throws Exception
    {
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        for (int i = 0; i < settings.length; i++)
            cmd.add("-D" + settings[i]);
        String[] props = {"CV_HELPER", "CV_DESTLOC"};
        String given = Arrays.asList(settings).toString();
        for (int i = 0; i < props.length; i++)
            if (System.getProperty(props[i]) != null && given.indexOf(props[i] + "=") < 0)
                cmd.add("-D" + props[i] + "=" + System.getProperty(props[i]));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        return new Fork(p.waitFor(), buf.toString());
    }

    public String toString()
    {
        return "status " + status + ":\n" + out;
    }
}
