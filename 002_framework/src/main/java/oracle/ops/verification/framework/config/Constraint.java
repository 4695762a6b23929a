package oracle.ops.verification.framework.config;

import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.verification.framework.engine.ResultSet;

/**
 * A requirement on the nodes, of one Type. A constraint read from the verification data comes as
 * a table of Type, Qualifier, FallbackAction and, as the type needs, KeyData (text) and RefData
 * (a list of texts).
 */
public abstract class Constraint
{
    protected static MessageBundle s_msgBundle = MessageBundle.getMessageBundle("Prvc");

    protected String  m_qualifier;
    protected String  m_fbAction;
    private   String  m_type;
    private   String  m_keyData;
    private   Vector  m_refData;
    private   boolean m_valid = false;

    public Constraint(String type)
    {
        m_type = type;
    }

    public Constraint(String type, String quali, String fbaction)
    {
        m_type = type;
        m_qualifier = quali;
        m_fbAction = fbaction;
    }

    /**
     * Checks the entries that every constraint has and keeps its KeyData and RefData.
     */
    public void validate(Hashtable ht) throws InvalidConstraintDataException
    {
        String[] required = {"Type", "Qualifier", "FallbackAction"};
        for (int i = 0; i < required.length; i++)
            if (!(ht.get(required[i]) instanceof String))
                throw new InvalidConstraintDataException("Missing " + required[i] + " for "
                                                         + m_type);
        if (ht.containsKey("KeyData") && !(ht.get("KeyData") instanceof String))
            throw new InvalidConstraintDataException("KeyData must be a single value");
        if (ht.containsKey("RefData") && (!(ht.get("RefData") instanceof Vector)
                                          || ((Vector)ht.get("RefData")).isEmpty()))
            throw new InvalidConstraintDataException("RefData must be a list of values");
        m_keyData = (String)ht.get("KeyData");
        m_refData = (Vector)ht.get("RefData");
    }

    public abstract boolean applyConstraint(String[] nodeList, ResultSet rset)
        throws InvalidConstraintDataException;

    public abstract void report(ResultSet rset);

    public void setValid(boolean valid)
    {
        m_valid = valid;
    }

    public boolean isValid()
    {
        return m_valid;
    }

    public String getQualifier()
    {
        return m_qualifier;
    }

    public String getKeyData()
    {
        return m_keyData;
    }

    public Vector getRefData()
    {
        return m_refData;
    }

    protected String getFirstRefData()
    {
        return m_refData == null ? null : (String)m_refData.firstElement();
    }

    /**
     * A directive is "<operator>:<value>", the operator one of GT, GTE, LT, LTE, EQUAL.
     */
    protected void validateDirective(String directive) throws InvalidConstraintDataException
    {
        int colon = directive.indexOf(':');
        String op = colon < 0 ? "" : directive.substring(0, colon).trim();
        if (!(op.equals("GT") || op.equals("GTE") || op.equals("LT") || op.equals("LTE")
              || op.equals("EQUAL")) || directive.substring(colon + 1).trim().length() == 0)
            throw new InvalidConstraintDataException("Invalid directive '" + directive + "'");
    }
}
