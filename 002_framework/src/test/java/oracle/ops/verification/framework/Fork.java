package oracle.ops.verification.framework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

    /**
     * Runs the driver with a helper of its own: the shell lines run first (the stand-in helper is
     * $REAL there), then the request goes on to the stand-in helper.
     */
    public static Fork driverWithHelper(String name, String lines, String... args) throws Exception
    {
        File dir = new File(System.getProperty("java.io.tmpdir"), "cv_" + name);
        dir.mkdirs();
        File helper = new File(dir, "exectask");
        FileWriter w = new FileWriter(helper);
        w.write("#!/bin/sh\nREAL=" + System.getProperty("CV_HELPER") + "\n" + lines + "\nexec $REAL \"$@\"\n");
        w.close();
        helper.setExecutable(true);
        return run(new String[] {"CV_HELPER=" + helper, "CV_DESTLOC=" + dir + "/dest"},
                   VerificationDriver.class.getName(), args);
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
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // A job that never ends is ended, so its test fails instead of the build hanging.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() { public void run() { p.destroy(); } }, 300000);
        InputStream in = p.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        watchdog.cancel();
        return new Fork(p.waitFor(), buf.toString());
    }

    public String toString()
    {
        return "status " + status + ":\n" + out;
    }
}
