/*
 * Parses a command line into a dotted command key plus typed Argument objects and keeps the result
 * in one shared instance. The constructor builds the fixed-key table from general keys and the
 * keys that the platform's NativeCLOption adds. startProcessing then maps every argument index to
 * its text in a hashtable. determineKey joins leading arguments with dots until exactly one fixed
 * key matches, and parseForArguments picks up the flags allowed for that key, deleting each
 * consumed index from the table. Any index left over is a syntax error; callers then read the
 * stage/component flags, the key's last part and the collected arguments.
 */
package oracle.ops.verification.framework.param;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * The constructor is private, so instances come only from getInstance(int, String[]) or from main.
 */
public final class ParamManager
{
    /**
     * Bundle for the parser's own error texts, looked up by numeric message id.
     */
    private static MessageBundle s_msgBundle = VerificationUtil.getMessageBundle("Prvp");
    /**
     * Used only to add a header line to constructor errors when part of a key was already formed.
     */
    private static MessageBundle s_fmMsgBundle = VerificationUtil.getMessageBundle("Prvf");
    static final String LSEP = System.getProperty("line.separator");
    /**
     * Argument objects in the order the pickup methods accepted them; getArgument and hasArgument
     * search it from the front.
     */
    private Vector m_paramList = new Vector();
    /**
     * These key flags are only ever raised, by setFlagsForUniqueKey, while determineKey consumes
     * the leading words.
     */
    private boolean  b_stage     = false;
    private boolean  b_comp      = false;
    private boolean  b_profile   = false;
    private boolean  b_pre       = false;
    private boolean  b_post      = false;
    private boolean  b_help      = false;
    private boolean  b_verbose   = false;
    private boolean  b_ver10gR1  = false;
    private boolean  b_version   = false;
    private boolean  b_diag      = false;
    private boolean  b_CfsOh     = false;
    private boolean  b_sshonly   = false;
    /**
     * The raw arguments, kept unchanged; every index in m_hash and every start/max passed to the
     * pickup methods refers into this array.
     */
    private String[] m_cmdLineArgList    = null;
    /**
     * Maps Integer index to argument text for arguments not yet consumed; whatever remains after
     * parsing is rejected as junk.
     */
    private Hashtable m_hash     = null;
    /**
     * The leading arguments joined by dots, for example "x.y" after consuming "x" and "y"; starts
     * as an empty buffer in startProcessing.
     */
    private StringBuffer m_key       = null;
    //Help key denotes key used to return a help text. It is the
    //longest sub-key possible, which occurs before a stage or
    //a component, excluding the stage name or component that being handled.
    private String m_helpKey = null;
    /**
     * After determineKey, the index of the first argument that follows the key; parseForArguments
     * scans from here.
     */
    private int    m_argPointer      ;
    /**
     * The shared instance returned by both getInstance methods.
     */
    private static ParamManager _paramManager = null;


    /**
     * Both platform flags are overwritten in the constructor from NativeSystem.isUnixSystem before
     * any parsing reads them.
     */
    private boolean m_isGroupSupported = true;
    private boolean m_isWindows = true;

    /**
     * Platform-specific option handler; it supplies extra fixed keys and parses keys this class
     * does not handle itself.
     */
    private NativeCLOption m_nativeCLOption;
    /**
     * Static, so every construction appends to the same vector; the singleton normally limits this
     * to one fill.
     */
    private static Vector m_vGenFixedKeys = new Vector(32);
    private static Vector m_vNatFixedKeys = new Vector(4);
    /**
     * General keys followed by native keys; checkUniqueKey scans this array rather than the
     * vectors.
     */
    private String[] m_arrFixedKeys;

    /**
     * Registers the general keys for determineKey to match against; it must run before
     * collectFixedKeys, which takes its snapshot of both vectors.
     */
    private void addGenFixedKeys() {
        m_vGenFixedKeys.add(CLSyntax.STR_CLUVFY_HELP);
        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_HELP);
        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_LIST);
        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_PRE);
        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_POST);
        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_PRE_CLUSVC);
        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_PRE_DBINST);
        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_PRE_DBCFG);

        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_POST_HWOS);
        m_vGenFixedKeys.add(CLSyntax.STR_STAGE_POST_CLUSVC);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_HELP);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_LIST);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_NODECON);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_NODEREACH);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_SSA);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_SPA);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_SYS);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_ADMPRV);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_CLUMGR);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_CLU);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_NODEAPP);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_OCR);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_CRS);
        m_vGenFixedKeys.add(CLSyntax.STR_COMP_PEER);
    }

    /**
     * Copies the general keys first and then the native ones into a new vector; if the native copy
     * throws NullPointerException, it is traced and the general keys alone are used.
     */
    private void collectFixedKeys() {
        Vector vector = new Vector(m_vGenFixedKeys.subList(0, m_vGenFixedKeys.size()));

        try {
        vector.addAll(m_vNatFixedKeys.subList(0, m_vNatFixedKeys.size()));
        }
        catch (NullPointerException npe) {
            Trace.out( "==== Native fixed keys is null." );
        }

        m_arrFixedKeys = new String[vector.size()];
        // toArray fills and returns the array because it was sized to the vector exactly.
        m_arrFixedKeys = (String[])vector.toArray(m_arrFixedKeys);
    }

    /**
     * Linear, case-sensitive search over the native fixed keys only; general keys never count as
     * valid here.
     */
    boolean isNativeKeyValid(String key){
        Iterator iterator = m_vNatFixedKeys.iterator();
        boolean result = false;
        while(iterator.hasNext()){
            if(key.equals((String)iterator.next())){
                debug_out("==== Valid native key " + key);
                result = true;
                break;
            }
        }
        return result;
    }

    NativeCLOption getNativeCLOption()
    {
        return m_nativeCLOption;
    }

    /**
     * The mode argument is not used. Order matters: group support must be known before parsing,
     * because the OSDBA and ORAINV pickups read it, and both key vectors must be filled before
     * collectFixedKeys builds the array that determineKey matches against.
     */
    private ParamManager(int mode, String[] args) throws InvalidCommandlineException
    {
        try {
            m_cmdLineArgList  = args;
            NativeSystem nativeSys = new SystemFactory().CreateSystem();
            setGroupSupport(nativeSys.isUnixSystem());
            setWindowsSystem(!nativeSys.isUnixSystem());
            // The native option must exist before addFixedKey so that its keys join the table
            // built two steps later.
            m_nativeCLOption  = NativeCLOptionFactory.getNativeCLOption();
            m_nativeCLOption.addFixedKey(m_vNatFixedKeys);

            addGenFixedKeys();
            collectFixedKeys();
            // May not return normally: help and list keys print usage and call System.exit(0)
            // inside it.
            startProcessing();
        }
        catch(InvalidCommandlineException e) {
            Trace.out( "Key is: " + m_key.toString() );
            Trace.out( "Help Key is: " + m_helpKey );
            String errMsg = e.getMessage();
            errMsg = "";
            // The header and original message are added only when at least one non-blank key word
            // was consumed.
            if ((m_key != null) && (m_key.toString().trim().length() > 0)) {
                errMsg = LSEP + s_fmMsgBundle.getMessage("8504", false) + LSEP +
                    e.getMessage();
            }
            throw new InvalidCommandlineException(errMsg + CLSyntax.getUsageText(this, m_helpKey));
        }
    }

    /**
     * Only the first call parses; later calls return the same object and ignore their arguments.
     * The synchronized modifier keeps two threads from both constructing it.
     */
    public static synchronized ParamManager getInstance(int mode, String[] args)
        throws InvalidCommandlineException
    {
        if(_paramManager == null)
        {
            _paramManager = new ParamManager(mode, args);
        }
        return _paramManager;
    }

    /**
     * For callers that run after the command line was parsed; it throws
     * UninitializedParamManagerException if getInstance(int, String[]) has not yet succeeded.
     */
    public static ParamManager getInstance() throws UninitializedParamManagerException
    {
        if(_paramManager == null)
        {
            throw new UninitializedParamManagerException(s_msgBundle.getMessage("1000", false));
        }
        return _paramManager;
    }

    /**
     * Drives the whole parse: index the arguments, fix the key, pick up the options, then reject
     * leftovers. Each step removes what it consumes from m_hash, so the final size check only sees
     * arguments that no step claimed.
     */
    private void startProcessing() throws InvalidCommandlineException
    {
        // The key must be set before the empty check below, because the constructor's handler
        // reads it when that check throws.
        m_key = new StringBuffer("");//Init the key. If it stays unfilled, no arguments were specified

        if (m_cmdLineArgList.length < 1)
        {
            Trace.out( "==== Empty argument list found." );
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1001", false) );
        }

        m_argPointer = 0;
        // Capacity length+1 with load factor 1 lets all length entries fit without a rehash.
        m_hash = new Hashtable(m_cmdLineArgList.length+1,1); //one argument per mapping, no rehash

        for (int i=0; i<m_cmdLineArgList.length; i++)
            m_hash.put(new Integer(i),  m_cmdLineArgList[i]);

        // determineKey leaves m_argPointer just after the key, so option scanning starts after the
        // command words.
        determineKey();
        parseForArguments(m_argPointer);

        // Leftover entries include unknown flags, repeated flags, and flags whose pickup was
        // skipped or never ran for this key.
        if ( m_hash.size() > 0)
        {
            debug_out( "*** ERROR: junk arguments found" );
            debug_out(m_hash.toString());
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1001", false) );
        }

        // For the five help and list keys, usage is printed for the key itself and the process
        // exits with status 0, so no instance is ever returned.
        if ( m_key.toString().equals(CLSyntax.STR_CLUVFY_HELP) ||
             m_key.toString().equals(CLSyntax.STR_STAGE_HELP) ||
             m_key.toString().equals(CLSyntax.STR_STAGE_LIST) ||
             m_key.toString().equals(CLSyntax.STR_COMP_HELP)  ||
             m_key.toString().equals(CLSyntax.STR_COMP_LIST)
           )
        {
           System.out.println(CLSyntax.getUsageText(this, m_key.toString()));
           System.exit(0);
        }
    }

    //---------------------------------------------------------------------------------
    //This function builds the command key from the leading arguments until it
    //uniquely matches a fixed key. The consumed arguments are removed from the hash.
    private void determineKey() throws InvalidCommandlineException
    {
        // Example with fixed keys "x.y" and "x.z" and arguments x y -n a: step 0 makes the key
        // "x", which matches both, so it goes on; step 1 saves "x" as help key and makes "x.y",
        // which is unique, so the help key becomes "x.y" and m_argPointer becomes 2. If a word
        // makes the key match nothing, checkUniqueKey throws and m_helpKey keeps the prefix from
        // before that word.
        m_argPointer = 0;

        while (m_argPointer < m_cmdLineArgList.length)
        {
            // The help key is saved before extending, so on failure usage is shown for the last
            // prefix that still matched.
            m_helpKey = m_key.toString();
            extendKey(m_argPointer, m_cmdLineArgList[m_argPointer]);

            // Each consumed word is compared against the stage/component/pre/post/profile/help
            // words, so those flags reflect the words inside the key.
            setFlagsForUniqueKey(m_cmdLineArgList[m_argPointer]);

            // Key words are removed so the leftover check in startProcessing does not count them
            // as junk.
            removeCLArgFromHash(m_argPointer);
            if ( checkUniqueKey() == true )
            {
                m_helpKey = m_key.toString();
                m_argPointer++;
                return;
            }

            m_argPointer++;
        }

        // Reached only when every argument was consumed and the key still matched more than one
        // fixed key.
        Trace.out( "==== Syntax error. Unique key does not exist" );
        throw new InvalidCommandlineException(s_msgBundle.getMessage("1001", false) );
    }

    /**
     * Returns true when exactly one fixed key equals the key or extends it at a dot boundary,
     * false when two or more do, and throws when none does.
     */
    private boolean checkUniqueKey() throws InvalidCommandlineException
    {
        boolean foundOnce = false;

        String key = m_key.toString();

        for (int i=0; i < m_arrFixedKeys.length; i++){
            String fxkey = m_arrFixedKeys[i];
            // test if 'key' partially matches with a fixedkey
            if (fxkey.startsWith(key)) {
                // test that the fixedkey completely matches with the 'key'
                if (fxkey.equals(key) ||
                    (key.length() == fxkey.indexOf(".", key.length()))) {
                    // A second match means the key is still ambiguous; determineKey then consumes
                    // another word.
                    if (foundOnce == true)
                    {
                        return false;
                    }
                    foundOnce = true;
                }
            }
        }
        // No match at all means the leading words are not a known command.
        if(! foundOnce)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1001", false) );
        }
        return true;
    }

    /**
     * No dot goes before index 0, and determineKey extends with consecutive indexes from 0, so the
     * key is always the leading arguments joined by single dots.
     */
    private void extendKey( int index, String subkey )
    {
        if (index > 0)
            m_key.append(".");

        m_key.append(subkey);
    }

    /**
     * Each word is tested against every flag word independently, and flags are never cleared, so a
     * key such as "x.y" raises the flags for all matching words in it.
     */
    private void setFlagsForUniqueKey(String arg)
    {
        boolean found = false;

        if ( arg.equals(CLSyntax.STR_STAGE) == true) { b_stage = true;  found = true; }
        if ( arg.equals(CLSyntax.STR_COMPONENT) == true) { b_comp  = true;  found = true; }

        if ( arg.equals(CLSyntax.STR_PROFILE) == true) { b_profile = true; found = true; }

        if ( arg.equals(CLSyntax.STR_PRE) == true) { b_pre     = true;  found = true; }
        if ( arg.equals(CLSyntax.STR_POST) == true) { b_post    = true;  found = true; }

        if ( arg.equals(CLSyntax.STR_HELP) == true) { b_help    = true;  found = true; }
    }

    private void removeCLArgFromHash(int index)
    {
        m_hash.remove(new Integer(index));
    }

    //-----------------------------------------------------------------------------

    private void parseForArguments(int start) throws InvalidCommandlineException
    {
        int maxlen = m_cmdLineArgList.length;

        //--- pick up the common flags

        pickupCLArgsForCommonFlags(start, maxlen);
        // Optional for every key; its false result is ignored.
        pickupCLArgsForCluvfyOH(start, maxlen);

        //--- pick up command specific flags

        if ( m_key.toString().equals(CLSyntax.STR_STAGE_POST_HWOS) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            // Here the storage ID list is optional, while the node-add and storage-add branches
            // below require it.
            pickupCLArgsForStorageIDlist(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_STAGE_PRE_CLUSVC) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            // The optional pickups each remove only their own flag and value, so the order among
            // them does not change the result.
            pickupCLArgsForRelease(start, maxlen);

            pickupCLArgsForOCRLocation(start, maxlen);
            pickupCLArgsForVotingDisk(start, maxlen);
            pickupCLArgsForOsdba(start, maxlen);
            pickupCLArgsForOrainv(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_STAGE_POST_CLUSVC) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_STAGE_PRE_DBINST) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            pickupCLArgsForRelease(start, maxlen);
            pickupCLArgsForOsdba(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_STAGE_PRE_DBCFG) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            if( pickupCLArgsForOracleHome(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1006", false) );
            }
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_STAGE_PRE_NODEADD) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            if( pickupCLArgsForStorageIDlist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1003", false) );
            }

            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_STAGE_POST_NODEADD) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            if( pickupCLArgsForStorageIDlist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1003", false) );
            }

            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_STAGE_POST_STORADD) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            if ( pickupCLArgsForStorageIDlist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1003", false) );
            }

            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_STAGE_POST_NETMOD) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_NODECON) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            // Both are picked up before the checks, so both pairs leave the table even when the
            // combination is rejected below.
            boolean iface = pickupCLArgsForInterfacelist(start, maxlen);
            boolean ipadr = pickupCLArgsForIPlist(start, maxlen);
            // getArgument cannot return null here because the node list was required above; an IP
            // list combined with the all-nodes value is rejected.
            if( ipadr ) {
               // Check for All Value
               Argument arg = getArgument(Argument.ARG_NODELIST);
               if ( arg.isAllSpecified() ) {
                  throw new InvalidCommandlineException(s_msgBundle.getMessage("1028", false) );
               }
            }
            // An interface list and an IP list are mutually exclusive.
            if( iface && ipadr ) {
               throw new InvalidCommandlineException(s_msgBundle.getMessage("1008", false) );
            }
            else if( ipadr ) {
               // Example: nodes "n1,n2" with a one-entry IP list fails with message 1009, because
               // the counts must be equal.
               String[] nodelist = getMultiPartArgVal( Argument.ARG_NODELIST);
               String[] iplist   = getMultiPartArgVal( Argument.ARG_IPLIST);
               if( nodelist.length != iplist.length ) {
                  throw new InvalidCommandlineException(s_msgBundle.getMessage("1009", false) );
               }
            }
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_NODEREACH) == true)
        {
            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            pickupCLArgsForSrcnode(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_SSA) == true)
        {
            // Both lists are optional for this component.
            pickupCLArgsForNodelist(start, maxlen);
            pickupCLArgsForStorageIDlist(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_SPA) == true)
        {
            // Node list optional here, but location and disk space are both required, checked in
            // that order.
            pickupCLArgsForNodelist(start, maxlen);

            if ( pickupCLArgsForStorageLocation(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1010", false) );
            }

            if ( pickupCLArgsForDiskSpace(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1011", false) );
            }

            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_SYS) == true)
        {
            pickupCLArgsForNodelist(start, maxlen);

            // Product must be present; pickupCLArgsForProduct itself throws for a multi-value or
            // unknown product.
            boolean prodRet = pickupCLArgsForProduct(start, maxlen);
            if ( prodRet == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1007", false) );
            }

            pickupCLArgsForRelease(start, maxlen);

            pickupCLArgsForOsdba(start, maxlen);

            pickupCLArgsForOrainv(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_ADMPRV) == true)
        {
            pickupCLArgsForNodelist(start, maxlen);

            if ( pickupCLArgsForOperation(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1012", false) );
            }

            // Non-null because pickupCLArgsForOperation returned true; the value is one of the
            // five names it accepts.
            String oper = getSinglePartArgVal(Argument.ARG_OPERATION);

            // Which extra option is read depends on the operation; the comparisons are
            // case-sensitive, like the checks that accepted the value.
            if (oper.equals("crs_inst") == true)
            {
                pickupCLArgsForOrainv(start, maxlen);
            }
            else if (oper.equals("db_inst") == true)
            {
                pickupCLArgsForOsdba(start, maxlen);
            }
            else if (oper.equals("db_config") == true)
            {
                if ( pickupCLArgsForOracleHome(start, maxlen) == false )
                {
                    throw new InvalidCommandlineException(s_msgBundle.getMessage("1006", false)
                    );
                }
            }
            else
            {
                // Since the operation is one of five accepted names, this branch covers user_equiv
                // and cfs_inst, the only ones that read the sshonly flag.
                pickupCLArgsForSshonlyFlag(start, maxlen);
            }

            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_CLUMGR) == true)
        {
            pickupCLArgsForNodelist(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_CLU) == true)
        {
            pickupCLArgsForNodelist(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_NODEAPP) == true)
        {
            pickupCLArgsForNodelist(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_OCR) == true)
        {
            pickupCLArgsForNodelist(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_CRS) == true)
        {
            pickupCLArgsForNodelist(start, maxlen);
            return;
        }
        else if ( m_key.toString().equals(CLSyntax.STR_COMP_PEER) == true)
        {
            // The reference node is picked before the node list, and both are removed from the
            // table before the cross-check below.
            boolean hasRefnode = pickupCLArgsForRefnode(start, maxlen);

            if( pickupCLArgsForNodelist(start, maxlen) == false )
            {
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1002", false) );
            }

            String[] nodelist = getMultiPartArgVal( Argument.ARG_NODELIST);

            // The reference node may not also appear in the node list; an exact string match
            // raises message 2051.
            if (hasRefnode)
            {
                Trace.out("==== Validating refnode ");
                String refNd = getSinglePartArgVal(Argument.ARG_REFNODE);
                for (int k=0; k<nodelist.length; k++) {
                    if (refNd.equals(nodelist[k])) {
                        throw new InvalidCommandlineException(s_msgBundle.getMessage("2051", false) );
                    }
                }
            }

            pickupCLArgsForRelease(start, maxlen);
            pickupCLArgsForOsdba(start, maxlen);
            pickupCLArgsForOrainv(start, maxlen);

            return;
        }
        else
        {
            // Any key not listed above, including valid native keys, is parsed by the platform
            // handler over the same argument range.
            m_nativeCLOption.parseNativeArguments(this, m_key.toString(), start, maxlen);
        }
    }


    //-----------------------------------------------------------------------------
    boolean pickupCLArgsForNodelist(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---picking up args for nodelist" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_N) == true)
                    break;
            }
        }

        // Also covers an empty range: when start is at or past max-1, the loop does not run and i
        // already fails this test.
        if( i >= max-1 )
        {
           return false;
        }

        // We got a nodelist specifier here.
        Argument argObj = new Argument(Argument.ARG_NODELIST);
        removeCLArgFromHash(i);

        // The all-nodes word sets the all flag instead of storing a list.
        if ( m_cmdLineArgList[i+1].equals(CLSyntax.STR_ALL) == true)
            argObj.setAll(true);
        else
        {
            argObj.setArgList(m_cmdLineArgList[i+1]);
        }

        // node names must not be IP addresses
        String[] nodes = argObj.getArgList();
        for (int j=0; j<nodes.length; j++)
        {
            if ( assertNonIPString(nodes[j]) == false)
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1030", false) );
        }

        // The value is removed only after validation; on a throw, parsing is abandoned anyway.
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);

        return true;
    }

    //        ---------------------------------------------------------------------------------
    boolean pickupCLArgsForInterfacelist(int start, int max)
    {
        int i;
        debug_out( "---Picking up args for interfacelist" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_I) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_INTERFACELIST);
        removeCLArgFromHash(i);
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    //        ---------------------------------------------------------------------------------
    boolean pickupCLArgsForIPlist(int start, int max)
    {
        int i;
        debug_out( "---Picking up args for IPlist" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_A) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_IPLIST);
        removeCLArgFromHash(i);
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    //        ---------------------------------------------------------------------------------
    boolean pickupCLArgsForStorageIDlist(int start, int max)
    {
        int i;
        debug_out( "---Picking up args for storage ID list" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_S) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_STORAGEIDLIST);
        removeCLArgFromHash(i);
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    //        ---------------------------------------------------------------------------------
    boolean pickupCLArgsForProduct(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for product" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_P) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_PRODUCT);
        removeCLArgFromHash(i);

        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1031", false) );
        }

        String prodName = m_cmdLineArgList[i+1];
        if (prodName.equalsIgnoreCase("crs") == false
                 && prodName.equalsIgnoreCase("database") == false)
        {
             throw new InvalidCommandlineException(s_msgBundle.getMessage("1027", false) );
        }

        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    //        ---------------------------------------------------------------------------------
    boolean pickupCLArgsForRelease(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for Release" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_R) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_RELEASE);
        removeCLArgFromHash(i);

        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1001", false) );
        }

        String relName = m_cmdLineArgList[i+1];
        if (relName.equalsIgnoreCase("10gR1") == false
                 && relName.equalsIgnoreCase("10gR2") == false)
        {
             throw new InvalidCommandlineException(s_msgBundle.getMessage("1001", false) );
        }

        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    //        ---------------------------------------------------------------------------------
    boolean pickupCLArgsForArchitecture(int start, int max)
    {
        int i;
        debug_out( "---Picking up args for Architecture" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_P) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_ARCHITECTURE);
        removeCLArgFromHash(i);
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    // ---------------------- ADD ARGS ----------------------------------------

    boolean pickupCLArgsForRefnode(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---picking up args for refnode" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_REFNODE ) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_REFNODE);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1013", false) );
        }

        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * The storage location must be a single value; a list raises message 1014.
     */
    boolean pickupCLArgsForStorageLocation(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for storage location" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_L) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_STORAGELOCATION);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1014", false) );
        }
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * On systems without group support it returns false before scanning, so the OSDBA flag and its
     * value stay in the table and startProcessing rejects them as junk.
     */
    boolean pickupCLArgsForOsdba(int start, int max) throws InvalidCommandlineException
    {
        debug_out( "---picking up args for OSDBA group" );
        if ( isGroupSupported() == false) {
            Trace.out("==== Returning false since groups are not supported");
            return false;
        }

        int i;
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_OSDBA) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_GROUP_OSDBA);
        removeCLArgFromHash(i);

        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1015", false) );
        }

        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * Same rules as pickupCLArgsForOsdba: with groups unsupported nothing is consumed and the flag
     * becomes junk; a list value raises message 1016.
     */
    boolean pickupCLArgsForOrainv(int start, int max) throws InvalidCommandlineException
    {
        debug_out( "---picking up args for ORAINV group" );
        if ( isGroupSupported() == false) {
            Trace.out("==== Returning false since groups are not supported");
            return false;
        }

        int i;
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_ORAINV) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_GROUP_ORAINV);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1016", false) );
        }

        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * The source node must be a single value; a list raises message 1017.
     */
    boolean pickupCLArgsForSrcnode(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---picking up args for srcnode" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_SRCNODE) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_SRCNODE);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1017", false) );
        }
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * Accepts only the five operation names checked below, case-sensitively; a list raises message
     * 1018 and any other name raises message 1019.
     */
    boolean pickupCLArgsForOperation(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for Operation" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_O) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_OPERATION);
        removeCLArgFromHash(i);

        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1018", false) );
        }

        boolean opset = false;
        if ( m_cmdLineArgList[i+1].equals("user_equiv") == true)
            opset = true;
        else if ( m_cmdLineArgList[i+1].equals("cfs_inst") == true)
            opset = true;
        else if ( m_cmdLineArgList[i+1].equals("db_inst") == true)
            opset = true;
        else if ( m_cmdLineArgList[i+1].equals("crs_inst") == true)
            opset = true;
        else if ( m_cmdLineArgList[i+1].equals("db_config") == true)
            opset = true;

        if ( opset == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1019", false) );
        }
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * The file system must be a single value; a list raises message 1020.
     */
    boolean pickupCLArgsForFilesystem(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for Filesystem" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_F) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_FILESYSTEM);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1020", false) );
        }
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * The OCR location must be a single value; a list raises message 1021.
     */
    boolean pickupCLArgsForOCRLocation(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for OCR location" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_C) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_OCRLOCATION);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1021", false) );
        }
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * Looks for the same flag word as pickupCLArgsForRelease, so when both run on one command
     * line, the one that runs first consumes it.
     */
    boolean pickupCLArgsForCrsHome(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for CRS home" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_R) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_CRSHOME);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1023", false) );
        }
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * Each delimiter-separated token must parse as an int from 0 to 65535; for example "70000" or
     * a non-numeric token raises message 1024. The original text, not the parsed numbers, is
     * stored.
     */
    boolean pickupCLArgsForCRSPorts(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for CRS ports" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_T) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_CRSPORTS);
        removeCLArgFromHash(i);

        //check for validation of ports
        boolean valid = true;
        Vector v = VerificationUtil.getTokens(m_cmdLineArgList[i+1], CLSyntax.DELIMETER);
        int portnum = 0;
        for (int n=0; n<v.size(); n++) {
            try {
                portnum = Integer.parseInt((String)v.elementAt(n));
                if ((portnum < 0) || (portnum > 65535)) {
                    valid = false;
                }
            }
            catch (NumberFormatException e) {
                valid = false;
            }
            // Throws on the first bad token, so later tokens are not examined.
            if (valid == false)
                throw new InvalidCommandlineException(s_msgBundle.getMessage("1024", false) );
        }

        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * The voting disk must be a single value; a list raises message 1022.
     */
    boolean pickupCLArgsForVotingDisk(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for Voting Disk" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_Q) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_VOTINGDISK);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1022", false) );
        }
        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * The Oracle home must be a single value; a list raises message 1025.
     */
    boolean pickupCLArgsForOracleHome(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for Oracle home" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_D) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_ORACLEHOME);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1025", false) );
        }

        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * Read for every key in parseForArguments; it shares message 1025 with
     * pickupCLArgsForOracleHome when given a list.
     */
    boolean pickupCLArgsForCluvfyOH(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for Cluvfy's Oracle home" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_CLUVFY_OH) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }

        Argument argObj = new Argument(Argument.ARG_CLUVFY_OH);
        removeCLArgFromHash(i);
        if (assertSingleValue(m_cmdLineArgList[i+1]) == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1025", false) );
        }

        argObj.setArgList(m_cmdLineArgList[i+1]);
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    /**
     * The value is a positive number followed by a unit suffix, stored as a byte count. A bad
     * number, a non-positive size and an unknown suffix all end in the same message 1026; a
     * product too large for a long raises message 1029.
     */
    boolean pickupCLArgsForDiskSpace(int start, int max) throws InvalidCommandlineException
    {
        int i;
        debug_out( "---Picking up args for Disk space" );
        for (i=start; i < (max-1); i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_Z) == true)
                    break;
            }
        }

        if( i >= max-1 )
        {
           return false;
        }


        Argument argObj = new Argument(Argument.ARG_DISKSPACE);
        removeCLArgFromHash(i);

        String token = m_cmdLineArgList[i+1];
        boolean valid = true;
        // The final character is taken as the unit, and everything before it must parse as a long.
        String dskSpaceTxt = token.substring(0, token.length()-1);
        long size = -1;
        try
        {
            size = Long.parseLong(dskSpaceTxt);
            // A size of zero or less is marked invalid but the unit is still checked, so the
            // single throw below covers both problems.
            valid = size <= 0? false: valid;
        }
        catch (NumberFormatException nfe)
        {
            Trace.out( "====Invalid int value '" + dskSpaceTxt + "' for space check: " );
            valid = false;
        }

        long unit = -1;
        // The suffixes map to 1, 1024, 1024*1024 and 1024*1024*1024 bytes; if none matches, unit
        // stays -1 and the value is rejected.
        if (token.endsWith(CLSyntax.STR_SIZE_BYTE) == true)
        {
            unit = 1;
        }
        else if (token.endsWith(CLSyntax.STR_SIZE_KILO) == true)
        {
            unit = 1024;
        }
        else if (token.endsWith(CLSyntax.STR_SIZE_MEGA) == true)
        {
            unit = 1024*1024;
        }
        else if (token.endsWith(CLSyntax.STR_SIZE_GIGA) == true)
        {
            unit = 1024*1024*1024;
        }

        valid = unit > 0? valid: false;

        if (valid == false)
        {
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1026", false) );
        }

        Trace.out( "==== Disk space: size:" + size + ", unit in bytes:" + unit);

        // guard against overflow of size * unit
        if (size >= Long.MAX_VALUE / unit)
        {
            Trace.out( "==== Exceeded max disk space size of " + Long.MAX_VALUE / unit);
            throw new InvalidCommandlineException(s_msgBundle.getMessage("1029", false) );
        }

        // Stored as a decimal byte count; for example size 5 with the mega suffix becomes
        // "5242880".
        argObj.setArgList(new String("") + (size * unit));
        removeCLArgFromHash(i+1);

        m_paramList.add(argObj);
        return true;
    }

    //------------ helper methods --------------

    private void pickupCLArgsForCommonFlags(int start, int max)
    {
        debug_out( "---Picking up args for common options" );

        int i;
        for (i=start; i < max; i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_VERBOSE) == true)
                {
                    b_verbose = true;
                    removeCLArgFromHash(i);
                }
                else if(m_cmdLineArgList[i].equals(CLSyntax.STR_DIAG) == true)
                {
                    b_diag    = true;
                    removeCLArgFromHash(i);
                }
            }
        }
    }


    /**
     * Called only for admin-privilege operations user_equiv and cfs_inst; elsewhere the flag stays
     * in the table and is rejected as junk.
     */
    private void pickupCLArgsForSshonlyFlag(int start, int max)
    {
        debug_out( "---Picking up args for sshonly flag ");

        int i;
        for (i=start; i < max; i++)
        {
            if ( m_hash.containsKey(new Integer(i)) == true)
            {
                if(m_cmdLineArgList[i].equals(CLSyntax.STR_SSH_ONLY) == true)
                {
                    b_sshonly = true;
                    removeCLArgFromHash(i);
                }
            }
        }
    }
    //---------------------------------------------



    //-----------------------------------------------------------------------------

    public int getMode()
    {
        // Always 0; the mode passed to getInstance is not stored.
        return 0;
    }

    public Argument[] getArgList()
    {
        // A new array each call, holding the same Argument objects in pickup order.
        Argument[] arglist = new Argument[m_paramList.size()];
        m_paramList.copyInto(arglist);

        return arglist;
    }

    public boolean checkArgStage()
    {
        return b_stage;
    }
    /**
     * Returns the same value as getCompID: the key's last dotted part.
     */
    public String getStageID()
    {
        return getStageCompID();
    }

    public boolean checkArgPre()    { return b_pre;    }
    public boolean checkArgPost()   { return b_post;   }

    public boolean checkArgComp()
    {
        return b_comp;
    }

    public String getCompID ()
    {
        return getStageCompID();
    }

    private String getStageCompID()
    {
        String key = m_key.toString();
        // Example: key "x.y.z" gives "z"; a key without a dot gives lastIndexOf -1, so the
        // substring starts at 0 and the whole key is returned.
        String id  = key.substring(key.lastIndexOf(".")+".".length());
        return id;
    }

    public boolean checkArgProfile()
    {
        return b_profile;
    }

    public boolean checkArgHelp()
    {
        return b_help;
    }

    public boolean checkArgVerbose()
    {
        return b_verbose;
    }


    public boolean checkArgVer10gR1()
    {
        return b_ver10gR1;
    }

    public boolean checkArgSshonly()
    {
        return b_sshonly;
    }

    public boolean checkArgVersion()
    {
        return b_version;
    }

    public boolean checkArgDiag()
    {
        return b_diag;
    }

    public boolean checkArgCfsOh()
    {
        return b_CfsOh;
    }

    public String getLogFileName()
    {
        return "cvu.log";
    }

    /**
     * True if any collected argument has this type.
     */
    public boolean hasArgument(int argType)
    {
        for (int i=0; i<m_paramList.size(); i++)
        {
            if (argType == ((Argument)m_paramList.elementAt(i)).getArgType())
                return true;
        }

        return false;
    }

    /**
     * Returns the first argument of this type in pickup order, or null if none was collected.
     */
    public Argument getArgument(int argType)
    {
        for (int i=0; i<m_paramList.size(); i++)
        {
            if (argType == ((Argument)m_paramList.elementAt(i)).getArgType())
                return (Argument)m_paramList.elementAt(i);
        }

        return null;
    }

    /**
     * Returns null rather than an empty array when the argument is absent.
     */
    public String[] getMultiPartArgVal(int argType)
    {
        Argument arg;
        if ( null != (arg = getArgument(argType)))
                return arg.getArgList();
        else
            return null;
    }

    /**
     * The first value of the argument, or null when it is absent or has no values.
     */
    public String getSinglePartArgVal(int argType)
    {
        String[] args = getMultiPartArgVal(argType);
        if (args == null || args.length == 0)
            return null;
        else
	    return args[0];
    }

    public boolean isGroupSupported() {
        return m_isGroupSupported;
    }

    /**
     * Set from the platform check in the constructor; it controls whether the OSDBA and ORAINV
     * options are picked up.
     */
    public void setGroupSupport(boolean support) {
        m_isGroupSupported = support;
        Trace.out("==== Is group options supported? " + support);
    }

    public boolean isWindowsSystem() {
        return m_isWindows;
    }

    public void setWindowsSystem(boolean win) {
        m_isWindows = win;
        Trace.out("==== Is Windows system? " + win);
    }

    //-----------------------------------------------------------------------
    public String toString()
    {
        // Debug dump: the raw arguments, the flag getters, then each collected Argument in order.
        StringBuffer sb = new StringBuffer();

        sb.append("Command line arguments: " +LSEP);

        for (int i=0; i < m_cmdLineArgList.length; i++)
            sb.append( m_cmdLineArgList[i] + " ");

        sb.append(LSEP+"ParamManager object contains:"+LSEP);

        sb.append(LSEP+"\tcheckArgStage returns: "+ checkArgStage());
        sb.append(LSEP+"\tcheckArgComp returns: "+ checkArgComp());
        sb.append(LSEP+"\tcheckArgPre returns: "+ checkArgPre());
        sb.append(LSEP+"\tcheckArgPost returns: "+ checkArgPost());
        sb.append(LSEP+"\tcheckArgProfile returns: "+ checkArgProfile());
        sb.append(LSEP+"\tcheckArgHelp returns: "+ checkArgHelp());
        sb.append(LSEP+"\tcheckArgVerbose returns: "+ checkArgVerbose());
        sb.append(LSEP+"\tcheckArgVer10gR1 returns: "+ checkArgVer10gR1());
        sb.append(LSEP+"\tcheckArgVersion returns: "+ checkArgVersion());
        sb.append(LSEP+"\tcheckArgDiag returns: "+ checkArgDiag());
        sb.append(LSEP+"\tcheckArgSshonly returns: "+ checkArgSshonly());

        Argument[] arglist = getArgList();
        for (int i=0; i < arglist.length; i++)
        {
            sb.append(LSEP+"\tArgument[" + i + "] contains:");
            sb.append(arglist[i]);
        }

        return sb.toString();
    }

    boolean isOCFSSupported()
    {
        // Depends only on the native fixed keys; a general key would never make this true.
        return isNativeKeyValid(CLSyntax.STR_COMP_CFS);
    }
    //-----------------------------------------------------------------------

    private boolean assertSingleValue(String arg)
    {
        // True when the value contains no CLSyntax.DELIMETER, that is, when it cannot be a list.
        return (-1 == arg.indexOf(CLSyntax.DELIMETER));
    }

    // true if at least one dot-separated token of the name is not numeric
    private static boolean assertNonIPString(String nodename)
    {
        boolean valid = false;
        String[] tokens = VerificationUtil.getTokensAsArray(nodename,".");
        for ( int i=0; i<tokens.length; i++ )
        {
            try
            {
                Long.parseLong( tokens[i] );
            }
            catch (NumberFormatException nfe)
            {
                valid = true;
                break;
            }
        }
        return valid;
    }

    private static void debug_out( String text )
    {
        // Every debug line goes to the Trace facility.
        Trace.out(text);
    }

    public static void main(String[] args)
    {
        try{
            // Calls the constructor directly, so the shared instance is not set; help or list keys
            // still exit inside the constructor.
            ParamManager pm  = new ParamManager(0, args);

            // Prints each node of a parsed node list, as a quick check of the parse.
            if (pm.hasArgument(Argument.ARG_NODELIST) == true)
            {
                String[] nodelist = pm.getMultiPartArgVal(Argument.ARG_NODELIST);
                for (int i=0; i<nodelist.length; i++)
                debug_out( "*** Node[" + i + "] " + nodelist[i]);
            }

        } catch (InvalidCommandlineException e) {
            debug_out( "Syntax error??" + e.getMessage() );
            e.printStackTrace();
        }
    }

}
