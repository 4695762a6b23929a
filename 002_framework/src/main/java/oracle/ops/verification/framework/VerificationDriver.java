package oracle.ops.verification.framework;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.component.Component;
import oracle.ops.verification.framework.engine.component.ComponentFactory;
import oracle.ops.verification.framework.engine.component.ComponentInitException;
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
            pm = ParamManager.getInstance(0, args);
        }
        catch (InvalidCommandlineException e)
        {
            System.out.println(e.getMessage());
            System.exit(2);
            return;
        }
        if (pm.checkArgDiag())
            System.setProperty(Trace.TRACE_PROPERTY, "true");
        Trace.out(pm.toString());

        try
        {
            VerificationUtil.getExecutionEnvironment();
        }
        catch (InvalidEnvironmentException e)
        {
            System.out.println(e.getMessage());
            System.exit(1);
        }

        boolean passed = false;
        try
        {
            Component comp = pm.checkArgComp() ? ComponentFactory.getComponent(pm.getCompID())
                : null;
            if (comp == null)
                System.out.println("The verification '" + (pm.checkArgStage() ? pm.getStageID()
                                   : pm.getCompID()) + "' is not available in this build.");
            else
                passed = comp.verify();
        }
        catch (ComponentInitException e)
        {
            System.out.println(e.getMessage());
        }
        System.out.println(LSEP + "Verification of " + pm.getCompID()
                           + (passed ? " was successful." : " was unsuccessful."));
        System.exit(passed ? 0 : 1);
    }
}
