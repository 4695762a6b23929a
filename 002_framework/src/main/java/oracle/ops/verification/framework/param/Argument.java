/*
 * Holds one parsed command-line option: a type code taken from the ARG_ constants, its values and
 * whether "all" was given. The values start as an empty array, so getArgList does not return null
 * before setArgList is called.
 */
package oracle.ops.verification.framework.param;

import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * One parsed option: its type and its values.
 */
public class Argument
{
    /**
     * The type codes run from 1 to 21 without gaps; the constructor does not check that a code is
     * one of them.
     */
    public static final int ARG_NODELIST         = 1;
    public static final int ARG_INTERFACELIST    = 2;
    public static final int ARG_IPLIST           = 3;
    public static final int ARG_STORAGEIDLIST    = 4;
    public static final int ARG_PRODUCT          = 5;
    public static final int ARG_RELEASE          = 6;
    public static final int ARG_ARCHITECTURE     = 7;
    public static final int ARG_REFNODE          = 8;
    public static final int ARG_STORAGELOCATION  = 9;
    public static final int ARG_GROUP_OSDBA      = 10;
    public static final int ARG_GROUP_ORAINV     = 11;
    public static final int ARG_SRCNODE          = 12;
    public static final int ARG_OPERATION        = 13;
    public static final int ARG_FILESYSTEM       = 14;
    public static final int ARG_OCRLOCATION      = 15;
    public static final int ARG_CRSHOME          = 16;
    public static final int ARG_CRSPORTS         = 17;
    public static final int ARG_VOTINGDISK       = 18;
    public static final int ARG_ORACLEHOME       = 19;
    public static final int ARG_CLUVFY_OH        = 20;
    public static final int ARG_DISKSPACE        = 21;

    private int      m_argType;
    private boolean  m_all     = false;
    private String[] m_argList = new String[0];

    public Argument(int argType)
    {
        m_argType = argType;
    }

    public int getArgType()
    {
        return m_argType;
    }

    /**
     * Splits the text on the list delimiter; empty values are dropped.
     */
    public void setArgList(String list)
    {
        // Replaces the earlier values instead of adding to them; the delimiter is
        // CLSyntax.DELIMETER, a comma.
        m_argList = VerificationUtil.getTokensAsArray(list, CLSyntax.DELIMETER);
    }

    public String[] getArgList()
    {
        return m_argList;
    }

    public void setAll(boolean all)
    {
        // The "all" flag is kept apart from the value list, so both can be set on one argument.
        m_all = all;
    }

    public boolean isAllSpecified()
    {
        return m_all;
    }

    public String toString()
    {
        // Begins with a space, for example " type=1 all=false values=" followed by the values
        // joined by strArr2List.
        return " type=" + m_argType + " all=" + m_all + " values="
            + VerificationUtil.strArr2List(m_argList);
    }
}
