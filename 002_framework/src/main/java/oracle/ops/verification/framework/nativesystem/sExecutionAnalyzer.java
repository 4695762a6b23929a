package oracle.ops.verification.framework.nativesystem;

import java.util.Vector;
import java.util.regex.Pattern;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.config.PackageConstraint;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Interprets exectask output for each native check and records the outcome in a Result. Every
 * check first confirms the exec result, then works on the trimmed verification value. In this
 * class, status 1 marks a pass and status 2 mostly an exec failure or unreadable output; status 3
 * marks the remaining failures.
 */
class sExecutionAnalyzer extends ExecutionAnalyzer
{

    public sExecutionAnalyzer()
    {
    }

    /**
     * Checks that available memory covers memReqd, which must be in bytes. The output reports
     * megabytes, and the value is scaled before comparing, so "Memory size: 60 Megabytes" gives 60
     * * 1048576 = 62914560 bytes.
     */
    public boolean verifyMemory(String etoutput, long memReqd, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyMemory...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("CheckMemory failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value and check for pattern */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

        // Pattern.matches must cover the whole string, so the value must read exactly like this
        // end to end. The ".*" only checks the shape and lets any text through as the number.
        boolean bMatched = Pattern.matches("Memory size: .* Megabytes", txtVal);
        if(bMatched)
        {
            /* extract the memory value from the text 
             * e.g., '60' from "Memory size: 60 Megabytes"
             */
            int start = txtVal.indexOf(": ") + 2;
            // The minus one drops the space before "Megabytes". In "Memory size: 60 Megabytes" the
            // ": " is at 11, so start is 13, and "Megabytes" is at 16, so end is 15, giving "60".
            int end = txtVal.indexOf("Megabytes") - 1;
            String val = txtVal.substring(start,end);
            long avlMem = 0;
            try
            {
                avlMem = Long.parseLong(val);
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
                result.addTraceInfo("*** Memory check failed. Unexpected value: " + val);
                result.addErrorInfo("CheckMemory failed");
                result.setStatus(2);
                return false;
            }
            /* available memory is reported in megabytes - convert to bytes */
            avlMem *= 1024 * 1024;

            // Equal amounts pass.
            if(avlMem >= memReqd)
            {
                result.addResultInfo(Long.toString(avlMem));
                result.setStatus(1);
                return true;
            }
            else
            {
                result.addTraceInfo("*** Memory check failed. Reqd: " + memReqd + ", avail: " + avlMem);
                result.addErrorInfo("CheckMemory failed");
                result.addResultInfo(Long.toString(avlMem));
                result.setStatus(3);
                return false;
            }
        }
        else
        {
            result.addTraceInfo("*** Memory check failed. Unexpected pattern");
            result.addErrorInfo("CheckMemory failed");
            result.setStatus(2);
            return false;
        }
    }

    /**
     * sExecutionAnalyzer::verifyArchitecture
     *
     * @param etoutput 
     *        exectask output
     * @params archVal
     *		  required architecture value
     * @return
     *        boolean value for architecture verification
     */
    public boolean verifyArchitecture(String etoutput, String archVal, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyArchitecture...");

	// archVal becomes a regex prefix, so the trimmed value must start with it and any regex
	// metacharacters in archVal keep their regex meaning. For example, a '.' matches any
	// character.
	String archEx = archVal + ".*";

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("CheckArchitecture failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value and check for pattern */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

        boolean bMatched = Pattern.matches(archEx,
                                          txtVal);
        if(bMatched)
        {
		result.addTraceInfo("Pattern matched with: " + txtVal);
		result.addTraceInfo("System architecture passed");
		result.addResultInfo(txtVal);
		result.setStatus(1);
		return true;
        }
        else
        {
		result.addTraceInfo("Pattern did not match: " + txtVal);
		result.addTraceInfo("*** Architecture check failed. Unexpected pattern");
		result.addErrorInfo("Architecture check failed");
		result.setStatus(2);
		return false; 
        }
    }

    /**
     * sExecutionAnalyzer::verifyPackage
     *
     * @param etoutput 
     *        exectask output
     * @params pkgname
     *		  name of the package to be verified
     * @return
     *        boolean value for package existence
     */
    public boolean verifyPackage(String etoutput, String pkgname, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyPackage...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("CheckPackage failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value and check for pattern */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

        // The leading ".* " needs at least one space before the package name, so a value that
        // starts with the name does not match. pkgname is read as a regex.
        boolean bMatched = Pattern.matches(".* " +
                                            pkgname + ".*", txtVal) &&
                                            !Pattern.matches("ERROR:.*", txtVal);
        if(bMatched)
        {
            result.addResultInfo(pkgname);
            result.setStatus(1);
            return true;
        }
        else
        {
            result.addTraceInfo("*** Package check failed. Unexpected pattern");
            result.addErrorInfo("CheckPackage failed for " + pkgname);
            result.setStatus(3);
            return false;
        }
    }

    /**
     * sExecutionAnalyzer::verifyPackage
     *
     * @param etoutput - exectask output
     * @param pkgCon - PackageConstraint instance
     * @return boolean value for package existence
     */
    public boolean verifyPackage(String etoutput, PackageConstraint pkgCon, Result result)
    {
        // The key data is used both as a regex fragment and in the error text.
        String pkgname = pkgCon.getKeyData();

	Trace.out("==== Inside verifyPackage with constraint...");

        result.addTraceInfo("*** Inside verifyPackage with constraint...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            Trace.out("==== verifyPackage: Exectask result failed");
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("CheckPackage failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value and check for pattern */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

        // Only output saying this package is "not installed" counts as absent. Any other output is
        // treated as the installed version string and handed to the qualifier checks.
        boolean bMatched = Pattern.matches(".*" +
		                                   pkgname +
                                           " not installed.*", 
                                           txtVal);
        if(!bMatched)
        {
            /* check for required qualifiers */
            if(pkgCon.getQualifier().equals("GTE"))
            {
		Trace.out("==== checking qualifiers: GTE ");

		Vector rdVec = pkgCon.getRefData();
		String[] rdArr = (String[])rdVec.toArray(new String[rdVec.size()]);
		// The reference data must hold at least one element, or this index throws. Only the first
		// element is used as the minimum version.
		String rfPkgNm = rdArr[0];
		// The whole trimmed output is compared against the reference, with "-" as the version
		// separator.
		if(VerificationUtil.compareVersions(txtVal, rfPkgNm, "-") >= 0)
		{
		    result.addResultInfo(txtVal);
		    result.setStatus(1);
		    Trace.out("==== VerifyPackage:GTE comparision passed ");
		    return true;
                }
		else
		{
		    result.addResultInfo(txtVal);
		    result.setStatus(3);
		    Trace.out("==== VerifyPackage:GTE comparision failed ");
		    return true;
                }
            }
	    else
            {
		/* case EXIST, COMPARE */
		Trace.out("==== checking qualifiers: EXIST, COMPARE ");
	    	result.addResultInfo(txtVal);
	    	result.setStatus(1);
		return true;
        
            }
        }

	Trace.out("==== Pattern did not match ");
        result.addTraceInfo("*** Package check failed. Unexpected pattern");
        result.addErrorInfo("CheckPackage failed for " + pkgname);
        result.setStatus(3);
        return false;
    }

    /**
     * sExecutionAnalyzer::verifyOSVersion
     *
     * @param etoutput 
     *        exectask output
     * @params osver
     *        the OS version to be verified
     * @return
     *        boolean value for OS version verification
     */
    public boolean verifyOSVersion(String etoutput, String osver, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyOSVersion...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("CheckOSVersion failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value and check for pattern */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

        boolean bMatched = Pattern.matches(osver +
                                            ".*", txtVal);

        if(bMatched)
        {
            result.addResultInfo(txtVal);
            result.setStatus(1);
            return true;
        }
        else
        {
            result.addResultInfo(txtVal);
            result.addTraceInfo("*** OS version check failed. Unexpected pattern");
            result.addErrorInfo("CheckOSVersion failed");
            result.setStatus(3);
            return false;
        }
    }

    /**
     * sExecutionAnalyzer::verifyUserExistence
     *
     * @param etoutput 
     *        exectask output
     * @params username
     *        name of the user
     * @return
     *        boolean value for user existence
     */
    public boolean verifyUserExistence(String etoutput, String username, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyUserExistence...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("Check for user existence failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value and check for pattern */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

        // Both patterns must match the whole trimmed value, so the output has to start with "uid="
        // and contain " gid=" further on.
        boolean bMatched = Pattern.matches("uid=.* gid=.*", txtVal) &&
                           !Pattern.matches("id: invalid user name.*", txtVal);

        if(bMatched)
        {
            result.addResultInfo(username);
            result.setStatus(1);
            return true;
        }
        else
        {
            result.addResultInfo(username);
            result.addTraceInfo("*** check for user existence failed. Unexpected pattern");
            result.addErrorInfo("User existence failed for " + username);
            result.setStatus(3);
            return false;
        }
    }

    /**
     * sExecutionAnalyzer::verifyGroupExistence
     *
     * @param etoutput 
     *        exectask output
     * @params groupname
     *        name of the group
     * @return
     *        boolean value for group existence
     */
    public boolean verifyGroupExistence(String etoutput, String groupname, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyGroupExistence...");

        String txtVal;

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("Error while checking group existence");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value of UNIX query and set boolean value for pattern */
        if(VerificationUtil.fetchVerificationResult(etoutput).equals("1"))
        {
            result.addResultInfo(groupname);
            result.addTraceInfo("*** check for group existence failed.");
            result.addErrorInfo("Group '" + groupname + "' does not exist");
            result.setStatus(3);
            return false;
        }

        result.addResultInfo(groupname);

        txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();
        // Takes the text between the first '(' and the first ')'. Both must be present with '('
        // first, otherwise substring throws. An output with neither gives substring(0, -1).
        String gid = txtVal.substring((txtVal.indexOf("(") + 1), txtVal.indexOf(")"));
        result.addResultInfo(gid);
        result.setStatus(1);
        return true;
    }

    /**
     * sExecutionAnalyzer::verifyUsrInGroup
     *
     * @param etoutput 
     *        exectask output
     * @params username
     *        name of the user
     * @params groupname
     *        name of the group
     * @params chkprim
     *        0: regular check, only looks for user belonging to the group
     *        1: prmary group check; user must belongto the group as a primary group
     *        2: secondary group check; user must belong to the group as a secondary group
     * @return
     *        boolean value for user belonging to a group
     */
    public boolean verifyUsrInGroup(String etoutput, String username, String groupname,
                                    int chkprim, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyUsrInGroup...");

        String txtVal;

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("Check for user in group failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value */
        txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

        boolean bMatched = Pattern.matches(".*No such user.*", txtVal);
        if(bMatched)
        {
            // Keeps the three-entry layout of user, group and primary flag even when the user is
            // unknown. The later paths also add exactly three entries.
            result.addResultInfo("");
            result.addResultInfo(groupname);
            result.addResultInfo("");

            result.addTraceInfo("*** check for user in group failed. Invalid user");

            result.setStatus(3);
            return false;
        }

        /* start output string formatting */
        result.addResultInfo(username);

        /* the first group listed is the primary group */
        String[] groups = VerificationUtil.getTokensAsArray(txtVal, " ");

        int index = -1;

        // Tokens are split on single spaces, and the first token is taken as the primary group.
        // Matching is exact and case-sensitive, and the first occurrence decides the index.
        if(groups != null && groups.length >= 1)
        {
            for(int i = 0; i < groups.length; i++)
            {
                if(groups[i].equals(groupname))
                {
                    index = i;
                    break;
                }
            }
        }

        if(index != -1)
        {
            // The third entry is "true" only when the group is the primary one, and empty
            // otherwise.
            result.addResultInfo(groupname);

            /* add if group is primary, result information */
            result.addResultInfo((index == 0) ? "true" : "");

            /* based on the check group do result analysis */
            boolean retval = true;
            // A chkprim outside 0 to 2 leaves retval true, so it behaves like the plain membership
            // check.
            if(chkprim == 0)
            {
                /* simply looking for match */
                retval = true;
            }
            else if(chkprim == 1)
            {
                /* looking for match as primary group */
                retval = (index == 0);
            }
            else if(chkprim == 2)
            {
                /* looking for match as secondary group */
                retval = (index != 0);
            }

            result.setStatus(retval ? 1 : 3);
            return retval;
        }
        else
        {
            result.addResultInfo("");
            result.addResultInfo("");
            result.addTraceInfo("Check for user in group failed.  User does not belong to this group.");
            result.setStatus(3);
            return false;
        }
    }

    /**
     * sExecutionAnalyzer::verifySwapSpace
     *
     * @params etoutput 
     *        exectask output
     * @params swReqd 
     *        swap required is in bytes ==> the param received in checkSwapSpace after
     *        conversion to bytes before putting it as default argument
     * @return
     *        boolean value for swap space verification
     */
    public boolean verifySwapSpace(String etoutput, long swReqd, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifySwapSpace...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("checkSwapSpace failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value and check for pattern */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

        long avlSwap = 0;
        try
        {
            // The whole trimmed value must be a plain long in the same unit as swReqd. Extra text
            // such as a unit suffix fails the parse.
            avlSwap = Long.parseLong(txtVal);
        }
        catch(NumberFormatException e)
        {
            result.addTraceInfo("Invalid number format for swap space.");
            result.addErrorInfo("checkSwapSpace failed");
            result.setStatus(2);
            return false;
        }

        /* this has to be put in circulation no matter what the status */
        result.addResultInfo(Long.toString(avlSwap));
        result.addResultInfo(Long.toString(swReqd));

        // Equal amounts pass.
        if(avlSwap >= swReqd)
        {
            result.setStatus(1);
            return true;
        }
        else
        {
            result.setStatus(3);
            return false;
        }
    }

    /**
     * sExecutionAnalyzer::verifyKerParam
     *
     * @params etoutput 
     *        exectask output
     * @params param 
     *        the param whose val is to be fetched and checked
     * @params reqval
     *         value of the param required
     * @return
     *        boolean value for kernel param verification
     */
    public boolean verifyKerParam(String etoutput, String param, long reqval, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyKerParam...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("Check for kernel parameter failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the val for kernel param */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

	// The empty case is caught here because the tab search below needs text to search.
	if(txtVal.length() <= 0)
	{
	    result.addTraceInfo("Exectask result failed");
	    result.addTraceInfo("Could not retrieved value for " + param);
	    result.addErrorInfo("Check for kernel parameter failed");
	    result.setStatus(2);
	    return false;
        }

	long lval = 0;
	// The numeric value is everything before the first tab, so "4096\tsomething" gives "4096". If
	// there is no tab, indexOf returns -1 and substring throws.
	String tval = txtVal.substring(0, txtVal.indexOf("\t"));

	try
	{
	    lval = Long.parseLong(tval);
	}
	catch(NumberFormatException e)
	{
		result.addResultInfo(param);
		result.addResultInfo(Long.toString(reqval));
		result.addTraceInfo("Invalid number format for kernel parameter "+param);
		result.addErrorInfo("Kernel parameter check failed for "+ param);
		result.setStatus(2);
		return false;
	}

	/* now check if the value is more than the required val */
	if(lval >= reqval)
	{
		result.addResultInfo(param);
		result.addResultInfo(tval);
		result.addTraceInfo("exectask val: " + txtVal);
		result.setStatus(1);
		return true;
	}
	else
	{
		result.addResultInfo(param);
		result.addResultInfo(tval);
		result.addTraceInfo("Insufficient value for kernel param "+param);
		result.addErrorInfo("Kernel param verificaiton failed for "+ param);
		result.setStatus(3);
		return false;
	}

    }

    /**
     * sExecutionAnalyzer::verifySysParam
     *
     * @param etoutput 
     *        exectask output
     * @param param 
     *        name of the system parameter
     * @return
     *        boolean value for parameter existence
     */
    public boolean verifySysParam(String etoutput, String param, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifySysParam...");

        String txtVal;

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("Error while checking system parameter");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value of UNIX query and set boolean value for pattern */
        if(VerificationUtil.fetchVerificationResult(etoutput).equals("1"))
        {
            result.addTraceInfo("*** param not defined.");
            result.addErrorInfo("Param '" + param + "' does not exist");
            result.setStatus(3);
            return false;
        }

        /* fetch the returned value of UNIX query and set output */
        txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

	result.addResultInfo(txtVal);

        result.setStatus(1);
        return true;
    }

    /**
     * sExecutionAnalyzer::verifyOSPatch
     *
     * @param etoutput 
     *        exectask output
     * @param patch 
     *        name of the OS patch to be checked
     *        for the time being, only first two levels of naming is used
     * @return
     *        boolean value for OS patch verification
     */
    public boolean verifyOSPatch(String etoutput, String patch, Result result)
    {
	Trace.out("==== Inside sExecutionAnalyzer::verifyOSPatch");

        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyOSPatch...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
	    result.addResultInfo(ReportUtil.UNKNOWN);
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("Error while checking OS patch");
            result.setStatus(2);
            return false;
        }

	String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

	// Lines are split on the line separator of the JVM running this code.
	String[] outlist = VerificationUtil.getTokensAsArray(txtVal, System.getProperty("line.separator"));

	/* no records returned for the patch */
	if(outlist.length <= 0)
	{
		Trace.out("==== VerifyOsPatch: No records received for os patch:"+patch);
		result.addResultInfo(ReportUtil.MISSING);
		result.addTraceInfo("No records retrieved for patch " + patch);
		result.addErrorInfo("Could not find the OS patch " + patch);
		result.setStatus(3);
		return false;
	}

	/*
	 * the output is searched for patches with the required major number
	 *
	 * Format: <major>-<minor>
	 */
	int iMajReqd = getMajorNumber(patch);
	// Both parts of the reference must parse as integers. The major number picks which lines to
	// consider, and the minor number is the minimum required.
	int iMinReqd = getMinorNumber(patch);
	if((-1 == iMajReqd) || (-1 == iMinReqd))
	{
                result.addResultInfo(ReportUtil.MISSING);
                result.addTraceInfo("Invalid reference for OS patch " + patch);
                result.addErrorInfo("Invalid reference for OS patch " + patch);
                result.setStatus(3);
                return false;
	}

	String sAppPatch = null;
	String sHgAppPatch = null;
	boolean bMajFound = false;

	int iMinor = 0, iHgMinor = -1;
	for(int i = 0; i < outlist.length; i++)
	{
	    /* Search the tokens for the required major num */
	    if(outlist[i].startsWith("Patch: " + iMajReqd + "-"))
	    {
		String[] tokenArr = VerificationUtil.getTokensAsArray(outlist[i], " ");
		// At least three tokens are needed, and the second one is the applied patch id. For
		// example, "Patch: 112233-05 ..." gives "112233-05", whose minor parses to 5.
		if(tokenArr.length > 2)
		{
		    /* get the minor patch version - get the first of the format <m-n> <patchlevel> <date> */
		    sAppPatch = tokenArr[1];

		    iMinor = getMinorNumber(sAppPatch);
		    if(-1 == iMinor)
		    {
			// Lines whose minor does not parse are skipped, and the other lines with the same
			// major are still examined.
			Trace.out("==== Unexpected minor number format for the applied patch "+sAppPatch);
			
			/* we tried. nothing to do */
			continue;
		    }

		    /* a patch with the required major number was found */
		    bMajFound = true;

		    /* save the higher minor value */
		    if(iMinor > iHgMinor)
		    {
			iHgMinor = iMinor; 
			sHgAppPatch = sAppPatch;
		    }
		}
	    }
	}

	if(!bMajFound)
	{
	    result.addResultInfo(ReportUtil.MISSING);
	    result.addTraceInfo("No records found for major number " + iMajReqd);
	    result.addTraceInfo("OS patch " + patch + " not applied");
	    result.setStatus(3);
	    return false;
	}
	else
	{
	    /* put out reporting data */
	    Trace.out("==== Highest applied patch is "+sHgAppPatch);
	    Trace.out("==== Highest minor:"+iHgMinor+", Reqd minor:"+iMinReqd);

	    // Minors are compared as integers, so "-05" equals 5 and "-10" ranks above "-9".
	    result.addResultInfo(sHgAppPatch);

	    /* we are not worried about the day part - just the numbers */
	    if(iHgMinor >= iMinReqd)
	    {
		result.setStatus(1);
		return true;
	    }
	    else
            {
		/* minor number not high enough */
		result.setStatus(3);
		return false;
	    }
	}
   }

    /**
     * sExecutionAnalyzer::getMajorNumber(String)
     *
     * @param patch
     *        OS patch name
     * @return int
     *        number that is expected as major patch number
     */
    private int getMajorNumber(String patch)
    {
	int iMajor = 0;
	// Returns the integer before the first '-', for example 112233 for "112233-05". It returns -1
	// when there is no dash or that part is not numeric, which includes an empty part as in "-5".
	int dashIndex = patch.indexOf('-');

	if(dashIndex == -1)
	{
	    /* there is no '-' - illegal format */
	    Trace.out("==== Missing '-'. Bad OS patch format" + patch);
	    return -1;
	}
	else
	{
	    try
	    {
		iMajor = Integer.parseInt(patch.substring(0,dashIndex));
	    }
	    catch(NumberFormatException nfe)
	    {
		Trace.out("==== Non-numeric value for major version. Bad format for OS patch "+patch);
		return -1;
	    }

	}

	return iMajor;
    }

    /**
     * sExecutionAnalyzer::getMinorNumber(String)
     *
     * @param patch
     *        OS patch name
     * @return int
     *        number that is expected as minor patch number
     */
    private int getMinorNumber(String patch)
    {
	int iMinor = 0;
	// Returns the integer after the first '-'. Any second dash makes the parse fail: "1-2-3"
	// leaves "2-3", which gives -1.
	int dashIndex = patch.indexOf('-');

	if(dashIndex == -1)
	{
	    /* there is no '-' - illegal format */
	    Trace.out("==== Missing '-'. Bad OS patch format" + patch);
	    return -1;
	}
	else
	{
	    try
	    {
		iMinor = Integer.parseInt(patch.substring(dashIndex + 1));
	    }
	    catch(NumberFormatException nfe)
	    {
		Trace.out("==== Non-numeric value for minor version. Bad format for OS patch "+patch);
		return -1;
	    }

	}

	return iMinor;
    }

    /**
     * sExecutionAnalyzer::verifyDaemonLiveliness
     *
     * @param etoutput 
     *        exectask output
     * @param dmnname 
     *        name of the daemon for which liveliness has to be checked
     * @return
     *        boolean value for daemon liveliness
     */
    public boolean verifyDaemonLiveliness(String etoutput, String dmnname, Result result)
    {
        result.addTraceInfo("*** Inside sExecutionAnalyzer.verifyDaemonLiveliness...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("CheckDaemonLiveliness failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value and check for pattern */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

	/* match the daemon name (ignoring case) against each process name in the list */
	String[] proclist = VerificationUtil.getTokensAsArray(txtVal, 
		    			System.getProperty("line.separator"));
	boolean bMatched = false;
	for(int i = 0; i < proclist.length; i++)
	{
	    // Each whole line must equal the daemon name, ignoring case. Lines are not trimmed, so a
	    // line with a path or extra spaces does not match.
	    if(proclist[i].equalsIgnoreCase(dmnname))
	    {
		bMatched = true;
		break;
	    }
        }

        if(bMatched)
        {
	    Trace.out("Daemon liveliness check passed for "+dmnname);
            result.addResultInfo(dmnname);
            result.setStatus(1);
            return true;
        }

	Trace.out("Daemon liveliness check failed for "+dmnname);
        result.addTraceInfo("*** Daemon liveliness check failed.");
        result.addErrorInfo("CheckDaemonLiveliness failed for " + dmnname);
        result.setStatus(3);
        return false;
    }

    public boolean pickRunExeOutput(String etoutput, Result result)
    {
	// The full raw output goes to the trace.
	Trace.out("==== Exectask output: "+etoutput);
        result.addTraceInfo("*** Inside sExecutionAnalyzer.pickRunExeOutput...");

        /* check for exectask result */
        if(!VerificationUtil.fetchExecResult(etoutput))
        {
            result.addTraceInfo("Exectask result failed");
            result.addErrorInfo("RunExeCommand failed");
            result.setStatus(2);
            return false;
        }

        /* fetch the returned value */
        String txtVal = VerificationUtil.fetchVerificationValue(etoutput);
        txtVal = txtVal.trim();

	String[] outlist = VerificationUtil.getTokensAsArray(txtVal, System.getProperty("line.separator"));

	// Every line is passed on as the result, and the status is 1 whenever the exec succeeded,
	// whatever the output says.
	result.addResultInfo(outlist);
	result.setStatus(1);
	return true;
    }

}
