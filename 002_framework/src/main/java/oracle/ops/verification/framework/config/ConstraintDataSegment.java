/*
 * Holds the constraint data by branch name, filled line by line while the verification data loads.
 * Each branch keeps the raw key/value tables in file order. Constraint objects are built from them
 * only when getBranch is asked for that branch.
 */
package oracle.ops.verification.framework.config;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The constraint_data segment of the verification data: branches of constraints by name.
 */
public class ConstraintDataSegment
{
    /**
     * Maps a branch name to a Vector of Hashtables, one per constraint line, kept in the order
     * they were added.
     */
    private Hashtable m_branches = new Hashtable();

    /**
     * Called during loading; the first entry for a branch creates its list.
     */
    void add(String branch, Hashtable constraintData)
    {
        Vector entries = (Vector)m_branches.get(branch);
        if (entries == null)
        {
            entries = new Vector();
            m_branches.put(branch, entries);
        }
        entries.add(constraintData);
    }

    boolean hasBranch(String branch)
    {
        return m_branches.containsKey(branch);
    }

    /**
     * The constraints of the branch, in the order of the data, or null when there is no such
     * branch.
     */
    public Vector getBranch(String branch) throws InvalidConstraintDataException
    {
        Vector entries = (Vector)m_branches.get(branch);
        if (entries == null)
            return null;
        // Each call builds new constraint objects from the stored tables, so two callers never
        // share instances. The first entry that fails to build aborts the whole branch.
        Vector constraints = new Vector();
        for (int i = 0; i < entries.size(); i++)
            constraints.add(build((Hashtable)entries.elementAt(i)));
        return constraints;
    }

    private static Constraint build(Hashtable ht) throws InvalidConstraintDataException
    {
        // String.valueOf turns a missing Type into the text "null". That matches none of the types
        // below, so it ends in the unknown-type exception.
        String type = String.valueOf(ht.get("Type"));
        try
        {
            if (type.equals("ARCHITECTURE")) return new ArchitectureConstraint(ht);
            if (type.equals("ALIVE"))        return new DaemonAliveConstraint(ht);
            if (type.equals("GROUP"))        return new GroupConstraint(ht);
            if (type.equals("KRNPARAM"))     return new KernelParamConstraint(ht);
            if (type.equals("KRNVER"))       return new KernelVersionConstraint(ht);
            if (type.equals("OSPATCH"))      return new OsPatchConstraint(ht);
            if (type.equals("OSVER"))        return new OsVerConstraint(ht);
            if (type.equals("PACKAGE"))      return new PackageConstraint(ht);
            if (type.equals("REGENTRY"))     return new RegKeyConstraint(ht);
            if (type.equals("SPACE"))        return new SpaceConstraint(ht);
            if (type.equals("SWAP"))         return new SwapConstraint(ht);
            if (type.equals("TOTALMEM"))     return new TotalMemConstraint(ht);
        }
        catch (RuntimeException e)
        {
            // A RuntimeException from a constructor, such as a number that cannot be parsed, is
            // turned into the checked exception, with the type named in the message.
            throw new InvalidConstraintDataException("Invalid data for " + type + ": " + e);
        }
        throw new InvalidConstraintDataException("Unknown constraint type " + type);
    }
}
