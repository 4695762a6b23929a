/*
 * Entry point of the verification tool. It builds the parameter manager from the arguments,
 * switches tracing on when diagnostics were asked for and checks the execution environment. It
 * then takes one of two paths: a stage, which is created, initialised and verified, or a
 * component, which verifies and then has its outcome printed here. Exceptions raised while a stage
 * or component is being set up are printed and leave the run counted as not passed.
 */
package oracle.ops.verification.framework;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.component.ComponentFactory;
import oracle.ops.verification.framework.engine.component.ComponentInitException;
import oracle.ops.verification.framework.engine.stage.Stage;
import oracle.ops.verification.framework.engine.stage.StageFactory;
import oracle.ops.verification.framework.engine.stage.StageInitException;
import oracle.ops.verification.framework.param.InvalidCommandlineException;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.util.InvalidEnvironmentException;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * The verification tool: parses the command line, then runs the stage or component it names.
 * Exits 0 when the verification passed, 1 when it did not, 2 on a command line error.
 */
public class VerificationDriver implements VerificationConstants
{
    public static void main(String[] args)
    {
        ParamManager pm;
        try
        {
            // A parse failure prints its message and exits with 2. The return after System.exit
            // tells the compiler that pm is always assigned when the code below runs.
            pm = ParamManager.getInstance(0, args);
        }
        catch (InvalidCommandlineException e)
        {
            System.out.println(e.getMessage());
            System.exit(2);
            return;
        }
        // The trace property is set before Trace.out is first called here, so the parameter dump
        // below follows the diagnostics flag.
        if (pm.checkArgDiag())
            System.setProperty(Trace.TRACE_PROPERTY, "true");
        Trace.out(pm.toString());

        try
        {
            // A failed environment check prints its message and exits with 1 before any stage or
            // component is touched.
            VerificationUtil.getExecutionEnvironment();
        }
        catch (InvalidEnvironmentException e)
        {
            System.out.println(e.getMessage());
            System.exit(1);
        }

        // The flag starts false so that a StageInitException or ComponentInitException ends in
        // exit code 1.
        boolean passed = false;
        try
        {
            if (pm.checkArgStage())
            {
                Stage stage = StageFactory.getStage(pm.getStageID(), pm.checkArgPre());
                // The stage is initialised before verify is called.
                stage.init();
                passed = stage.verify();
            }
            else
            {
                passed = ComponentFactory.getComponent(pm.getCompID()).verify();
                // Only the component path prints a summary line here; the stage path prints none
                // of its own.
                System.out.println(LSEP + "Verification of " + pm.getCompID()
                                   + (passed ? " was successful." : " was unsuccessful."));
            }
        }
        catch (StageInitException e)
        {
            System.out.println(e.getMessage());
        }
        catch (ComponentInitException e)
        {
            System.out.println(e.getMessage());
        }
        System.exit(passed ? 0 : 1);
    }
}
