package oracle.ops.verification.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;

import oracle.ops.mgmt.nativesystem.NativeException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.config.AdminDataSegment;
import oracle.ops.verification.framework.config.InvalidDataSegmentException;
import oracle.ops.verification.framework.config.VDMUtil;
import oracle.ops.verification.framework.config.VerificationDataManager;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;
import oracle.ops.verification.framework.report.ReportUtil;

/* Package Private for Utility Methods */ 
class sVerificationUtil
{
    
    static final String INVENTORY_LOC_PROPERTY            = "inventory_loc";
    static final String INVENTORY_XML_PATH_EXTENSION      = VerificationConstants.FILE_SEPARATOR +
                                                                "ContentsXML" + 
                                                            VerificationConstants.FILE_SEPARATOR + 
                                                                "inventory.xml";
    
    /**
     * These names are looked up through getConfiguredValue. Accepted values are copied into the
     * srvm system properties below.
     */
    static final String ORACLE_SRVM_REMOTESHELL = "ORACLE_SRVM_REMOTESHELL";
    static final String ORACLE_SRVM_REMOTECOPY = "ORACLE_SRVM_REMOTECOPY";
    
    static final String SRVM_PROPERTY_REMOTESHELL = "oracle.srvm.remoteshell";
    static final String SRVM_PROPERTY_REMOTECOPY = "oracle.srvm.remotecp";
    
    static final String DEFAULT_SSH_LOC = "CV_DEFAULT_SSH_LOC";
    static final String DEFAULT_SCP_LOC = "CV_DEFAULT_SCP_LOC";
        
    /**
     * Messages 9035, 0041 and 0042 come from this bundle. The name errors 1042 and 1043 come from
     * the Prkc bundle.
     */
    private static MessageBundle s_msgBundle = VerificationUtil.getMessageBundle("Prvf");  
    
    protected sVerificationUtil()
    {
        super();
    }

    /**
    * Reads the inventory config file and returns the location of inventory.xml.
    */
    protected String getInventoryFileLocation() throws InvalidOUIInventoryDataException
    {
        // The config file path is fixed. A missing file fails before any read.
        String invCfgFilePtr = this.getInventoryConfigFilePointer(); 
        
        Trace.out("Inventory Config File's name is:'"+invCfgFilePtr+"'");
        
        File configFile = new File(invCfgFilePtr) ;
        
        if(!configFile.exists())
        {
            Trace.out("Inventory Config File '"+invCfgFilePtr+"'"
                            + "   doesn't exist" );
            throw new InvalidOUIInventoryDataException(
                        "Inventory Config File '"+invCfgFilePtr+"'"
                        + "   doesn't exist");
        }
        
        FileInputStream fis = null;
        String invFileLocation = null;
        
        try
        {          
           fis = new FileInputStream(configFile.getAbsolutePath());
           
           Properties props = new Properties();
           
           props.load(fis);
           
           Enumeration e = props.propertyNames();
           String propName = null;
           String propValue = null;
           boolean isTrimmedPropNameEqual = false;
           boolean exists = false;

           while(e.hasMoreElements()) {
               propName = (String)e.nextElement();
               propValue = props.getProperty(propName);

				    // Names are matched after trimming and without regard to case, so "
				    // INVENTORY_LOC" also counts. If several keys match, the first one reached in
				    // the enumeration wins, and Properties does not define that order.
				    isTrimmedPropNameEqual = propName.trim().equalsIgnoreCase(INVENTORY_LOC_PROPERTY);

           		if (isTrimmedPropNameEqual) 
				    {
					 exists = true;
					 break;
				    }
			}
    
			if (exists) {
               Trace.out(propName + "=" + propValue);
			   // The value is used as is. For inventory_loc=/u01/app/oraInventory on a system with
			   // a '/' separator, this yields /u01/app/oraInventory/ContentsXML/inventory.xml.
			   invFileLocation = propValue + INVENTORY_XML_PATH_EXTENSION;
			   Trace.out("Inventory File Location is-->"
												   + invFileLocation);
			}
				
			else 
				throw new InvalidOUIInventoryDataException(
										 "Property 'inventory_loc'"
										 +" wasn't found in inventory config file '"
										  + invCfgFilePtr+"'");
		}
        catch (IOException e)
        {
            Trace.out(e);
            
            // Any read error is reported as the inventory exception, with the cause only in the
            // trace.
            throw new InvalidOUIInventoryDataException(
                "IO Exception while reading inventory config file");
        }
        finally
        {
            if (fis != null)
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    // A close failure is only traced. It does not replace the result or an
                    // exception already thrown.
                    Trace.out((Throwable) (e));                                    
                }            
        }
        
        return invFileLocation;
    }
    
    /**
    * Returns the pointer to the inventory config file for the catalog
    * on this machine.
    */
    private String getInventoryConfigFilePointer()
    {
        return "/var/opt/oracle/oraInst.loc";
    }
    
    /**
     * Returns the OS version, with the update level appended for
     * Solaris 5.8 and 5.9 when the required kernel patch is present.
     */
    public static String getUniqueDistributionID()
    {
        Trace.out("Inside getUniqueDistributionID() ");

        //  get the OS Version
        String distId = System.getProperty("os.version");
        
        //  updates are only checked for Solaris 8 and 9
        Trace.out("==== OS Version=" + distId);
        
        // Solaris 5.10 is returned as is, before any release check or uname call.
        if(distId.equals("5.10") )
        {
            Trace.out("==== UniqueDistributionID=" + distId);

            return distId;
        }
        // A null requested release is treated like 10gR2, so the update check still runs. Any
        // other release returns the plain OS version.
        String reqRel = VerificationUtil.getRequestedRelease();
        if (reqRel != null && 
            !reqRel.equalsIgnoreCase("10gR2"))
        {
            Trace.out("==== UniqueDistributionID=" + distId);

            return distId;
        }

        String localHost = null;
        String reoutput = null;
        // get the localhost
        try
        {                        
            localHost = VerificationUtil.getLocalHost();                        
        }
        catch(UnknownHostException uhe)
        {
            //  localhost could not be determined
            Trace.out("Exception while determining localhost: " + uhe.getMessage());
            ReportUtil.printError (" Exception while determining localhost: " +  uhe.getMessage() );                                     
            // Every failure path from here on returns the plain os.version value with no update
            // suffix.
            return distId;
        }                    
        // output will be something like Generic_108528-17, so we match for
        // ^Gen.* for a successful match
        String[] args = new String[1];
        args[0] = "-runexe /usr/bin/uname -v";
        VerificationCommand vfyCmd = new VerificationCommand(localHost, args, null);

        boolean bResult = vfyCmd.execute();        
        reoutput = vfyCmd.getOutput();
        reoutput = reoutput.trim();

        // The update level is reported as undetermined only when the command both fails and
        // returns a nonzero code. Otherwise its output is parsed.
        if( !bResult && 0 != vfyCmd.getVfyCode() )
        {
            // uname had some problem
            Trace.out ("getUniqueDistributionID() failed while determining OS update ");                    
            ReportUtil.printError (" OS Update level could not be determined ");            
        }
        else
        {
            Trace.out ("exectask output to be processed is " + reoutput);
            // parse the above output to figure out the solaris
            //  version.
            // ensure that the reoutput is of the form
            // Generic_<updt#>-<version>

            //  create an instance of the Data Manager
            VerificationDataManager vdm= VerificationDataManager.getInstance();

            String solaris8Updt7 = null;
            String solaris9Updt6 = null;
            try
            {                    
                // Both values come from the admin_data segment, and each is passed to
                // verifyOSUpdate as the list of required patches.
                AdminDataSegment ads = (AdminDataSegment)vdm.getDataSegment("admin_data");
                solaris8Updt7 = ads.getProperty("SOLARIS8_UPDT7");
                solaris9Updt6 = ads.getProperty("SOLARIS9_UPDT6");                        
            }
            catch(InvalidDataSegmentException e)
            {
                //  the admin data segment could not be read
                Trace.out(e.getClass().getName() + ": " + e.getMessage());
                ReportUtil.printError (" " + e.getMessage());
                return distId;
            }
            Trace.out("==== SOLARIS8_UPDT7 = " + solaris8Updt7 );
            Trace.out("==== SOLARIS9_UPDT6 = " + solaris9Updt6 );

            //  if this is solaris8
            if( distId.equals( "5.8" )  )
            {                            
                //  check if the kernel patch of update 7 is present
                if(verifyOSUpdate(reoutput,solaris8Updt7 ))
                {
                    // 5.8-u7
                    // append UPDT7 to distId
                    distId = distId + "-u7"; 
                }
            }
            // After a 5.8 match distId becomes "5.8-u7", so this test cannot also match. The
            // result carries at most one suffix, such as "5.9-u6".
            if( distId.equals( "5.9" )  )
            {
                if(verifyOSUpdate(reoutput, solaris9Updt6 ))
                {
                    // 5.9-u6
                    distId = distId + "-u6"; 
                }
            }
        }
            
        Trace.out("==== UniqueDistributionID=" + distId);
            
        return distId;
    } 


    /**
     * Records the effective group and validates the user-configured remote shell and copy
     * commands. With the sshonly argument, it also fills in default ssh and scp locations. Results
     * go to system properties, not to a return value.
     */
    public static void getExecutionEnvironment() throws InvalidEnvironmentException 
    {
        String remoteShellFileName = null;
        String remoteCopyFileName = null;

        NativeSystem nativeSys = (new SystemFactory()).CreateSystem();
        
        //get current group
        String curGrp;

        try
        {
            curGrp = nativeSys.getEffectiveGroup();
        }            
        catch(NativeException ne)
        {
            Trace.out("getEffectiveGroup failed!");
            Trace.out(ne);
            throw new InvalidEnvironmentException(s_msgBundle.getMessage("9035", false));
        }

        // The group is stored before the remote command checks, so it is set even when a later
        // check throws.
        VerificationUtil.setCurrentGroup(curGrp);

        Trace.out("CurrentGroup is -->" + curGrp);
        
        
        // Check for ORACLE_SRVM_REMOTESHELL
        String val = VerificationUtil.getConfiguredValue(ORACLE_SRVM_REMOTESHELL,true); 

        if ( val != null && val.trim().length()!=0  )
        {
            String[] fileArg = {val} ;
            File userFile = new File(val);
            String fileName = userFile.getName();
        
            Trace.out("User specified remote shell command="+val);
            
            // Only the base name is checked, and the check is case-sensitive: "/usr/bin/ssh"
            // passes and "SSH" does not. The full path must then exist as a regular file.
            if ( !(fileName.equals("ssh") || fileName.equals("rsh"))  )
            {
		MessageBundle msgBundle = MessageBundle.getMessageBundle("Prkc");	   
                throw new InvalidEnvironmentException(msgBundle.getMessage("1042",false, fileArg));
            }
            else
            {
                if ( !userFile.exists() )
                    throw  new InvalidEnvironmentException(s_msgBundle.getMessage("0041", false, fileArg));
            
                else if ( !userFile.isFile() )
                    throw  new InvalidEnvironmentException(s_msgBundle.getMessage("0041", false, fileArg));
             
                // The base name is kept so the sshonly step can tell whether the user picked ssh
                // or rsh.
                remoteShellFileName = fileName;    // this will be used to verify the remote copy utility..
                System.setProperty(SRVM_PROPERTY_REMOTESHELL, val);
            }
            
        }
     
        val = VerificationUtil.getConfiguredValue(ORACLE_SRVM_REMOTECOPY,true); 

        if ( val != null && val.trim().length()!=0  )
        {
            String[] fileArg = {val} ;
            File userFile = new File(val);
            String fileName = userFile.getName();
        
            Trace.out("User specified remote copy command="+val);
            
            // The same rules as for the shell apply: base name scp or rcp, case-sensitive, and an
            // existing regular file.
            if ( !(fileName.equals("scp") || fileName.equals("rcp"))  )
            {
		MessageBundle msgBundle = MessageBundle.getMessageBundle("Prkc");	   
                throw new InvalidEnvironmentException(msgBundle.getMessage("1043",false, fileArg));
            }
            else
            {
                if ( !userFile.exists() )
                    throw  new InvalidEnvironmentException(s_msgBundle.getMessage("0042", false, fileArg));
            
                else if ( !userFile.isFile() )
                    throw  new InvalidEnvironmentException(s_msgBundle.getMessage("0042", false, fileArg));
             
                remoteCopyFileName = fileName;
                System.setProperty(SRVM_PROPERTY_REMOTECOPY, val);
            }
            
        }
         
	//----------------------------------------
	// check for sshonly
	//----------------------------------------
       
        boolean bSshonly = false;
        try
        {
            ParamManager pm = ParamManager.getInstance();
            bSshonly = pm.checkArgSshonly();
        }
        catch (UninitializedParamManagerException e)
        {
            // An uninitialized parameter manager leaves sshonly false, so no defaults are applied.
            Trace.out(e);
        }

        if ( bSshonly )
        {
            // only SSH/SCP Path has to be set if oracle.srvm.remoteshell is null 
            // or it is ssh (if the ORACLE_SRVM_REMOTESHELL property was set).
            // Path for remote copy navigates in sync with the remote shell utility
            
            if ( (remoteShellFileName != null)  && !(remoteShellFileName != null && remoteShellFileName.equalsIgnoreCase("ssh")))
            {
                Trace.out("==== Ignored sshonly flag since the specified remote shell was not SSH");
                return; 
            }

            if (remoteShellFileName == null) // remote shell not configured. Set the default SSH location
            {
                String sshLoc =  VDMUtil.getDefaultSsh();
                System.setProperty(SRVM_PROPERTY_REMOTESHELL, sshLoc);
                Trace.out("==== SSH Location set as :" + sshLoc );
            }
            // A configured rcp is replaced here by the default scp. Only a configured scp is kept.
            if (remoteCopyFileName == null || !remoteCopyFileName.equalsIgnoreCase("scp")) // remote copy not configured, or not scp
            {
                // No need to set scp location if the user had configured scp 
                String scpLoc =   VDMUtil.getDefaultScp();
                System.setProperty(SRVM_PROPERTY_REMOTECOPY, scpLoc);
                Trace.out("==== SCP Location set as :" + scpLoc );
            }
       
        }
    
    }   
    
    /**
    * 
    * @param txtVal the exec task output present in the system, for example Generic_108528-17
    * @param osUpdate the required update patches
    * @return true if the kernel patch present meets the requirement
    */
    private static boolean verifyOSUpdate(String txtVal, String osUpdate )
    {
        Trace.out("==== Inside sVerificationUtil::verifyOSUpdate");
        
        // remove white spaces from the string
        txtVal = txtVal.trim();
        // check for pattern matches
        if( txtVal != null )
        {
            // The uname output must start with "Generic_" and carry at least nine more characters:
            // six digits, a dash and two digits. The offsets below are fixed to that width. For
            // "Generic_108528-17" the start is 8, the end is 17, the patch read is "108528-17" and
            // the major is "108528".
            if ( Pattern.matches("Generic_.*",txtVal) )
            {
                // the txt val is of the form Generic_108528-17
                // strip the dis version and release number
                int startKernPatch = txtVal.indexOf("Generic_") + "Generic_".length();
                // Nine is the length of a patch such as "108528-17". A longer release number after
                // the dash is cut to two characters.
                int endKernPatch   = startKernPatch + "xxxxxx-yy".length();

                // get the kernel patch present in the system
                String kernPatchVal = txtVal.substring(startKernPatch, endKernPatch);
                //  get the kernel patch major number
                String kernPatchMajor = txtVal.substring(startKernPatch, startKernPatch + "xxxxxx".length());
                
                // Both numbers are only checked against -1 here. The major value itself is not
                // compared; it is matched as text against osUpdate below.
                int iMajPresent, iMinPresent;
                iMajPresent = getMajorNumber(kernPatchVal);
                iMinPresent = getMinorNumber(kernPatchVal);

                Trace.out("Kernel patch present in the system " + kernPatchVal);
                //  if the kernel patch is of the right form
                if (-1 != iMajPresent && -1!= iMinPresent)
                {
                    //  look for this patch major in osUpdate.
                    //  get the patch that has to be equal/greater than
                    //  present in the system
                    // .
                    int iPatchMatchIndex = osUpdate.indexOf(kernPatchMajor);
                    //  the patch that should equal or greater than the 
                    //  one present in the system
                    if( iPatchMatchIndex >= 0)
                    {   
                        // get the required kernel update
                        String kernUpdateReq = osUpdate.substring(iPatchMatchIndex,iPatchMatchIndex+"xxxxxx-yy".length());
                        // The six-digit major is searched for as text in osUpdate, and the nine
                        // characters found there are taken as the required patch. With "108528-17"
                        // present and "108528-13" listed, 17 >= 13 and the update counts as
                        // present. A present major that is not listed fails.
                        int iMinorReq; 
                        iMinorReq = getMinorNumber(kernUpdateReq);                    
                        
                        if(-1!= iMinorReq)
                        {
                            //  look if the minor number of the patch present
                            //  in the system is greater than osUpdate
                            Trace.out("iMinPresent = "+iMinPresent+ " iMinorReq = "+iMinorReq);
                            // Only the minor numbers are compared, because the majors already
                            // matched as text.
                            if(iMinPresent >= iMinorReq)
                            {
                                //  the kernel level is greater or equal to the
                                //  kernel patch that we are looking for
                                Trace.out("Kernel patch "+ kernPatchVal + " matches OS Update level requirement");
                                return true;
                            }
                            else
                            {
                                Trace.out("Kernel patch "+ kernPatchVal + " is not greater than one of the following " + osUpdate);
                                ReportUtil.printError("Kernel patch "+ kernPatchVal + " is not greater than one of the following " + osUpdate);
                                return false;
                            }
                        }
                        else
                        {
                            Trace.out("==== Unexpected minor number format for the constraint " + kernUpdateReq);
                            return false;
                        }
                            
                    }
                    else
                    {
                        //  the patch present in system is not one of the 
                        //  osUpdate
                        Trace.out("Kernel patch "+ kernPatchVal + " is not one of the following " + osUpdate);
                        ReportUtil.printError("Kernel patch "+ kernPatchVal + " is not one of the following " + osUpdate);
                        return false;
                    }
                    
                }
                else
                {
                    //  it is not major and minor..then throw an error
                    Trace.out("Invalid  Kernel patch "+ kernPatchVal);
                    ReportUtil.printError("Invalid  Kernel patch "+ kernPatchVal);
                    return false;
                }                            
            }
        }
        Trace.out ("Invalid  exectask output ");
        return false;    
    }

    /**
    *   632501-04 will be sent as input
    */        
    private static int getMajorNumber(String patch)
    {
        //  get the patch major
        //  -1 implies error in format ..
        
        int iMajor=0;
        // Input such as "632501-04" gives 632501. A missing dash or a non-numeric part gives -1,
        // so callers must treat -1 as a format error and not as a value.
        int dashIndex = patch.indexOf('-');
        if(dashIndex == -1)
        {
            //  we did not get '-'
            // error in patch format
                Trace.out("==== Missing '-'. Bad OS patch format" + patch);
                return -1;
        }
        
        try
        {
            //  you have got the dash.
            //  so get the string before the dash
            
            String patchMajor = patch.substring(0,dashIndex);
            
            iMajor = Integer.parseInt (patchMajor);
        }
        catch(NumberFormatException nfe)
        {
            //  couldn't get major number
            Trace.out("==== Non-numeric value for major version. Bad format for OS patch " + patch);
            return -1;
        }
        return iMajor;
    }
    private static int getMinorNumber(String patch)
    {
        //  get the patch minor
        //  -1 implies error in format ..
        
        int iMinor=0;
        // For "632501-04" the text after the dash is "04", which parses as 4. A non-numeric tail
        // returns -1.
        int dashIndex = patch.indexOf('-');
        if(dashIndex == -1)
        {
            //  we did not get '-'
            // error in patch format
                Trace.out("==== Missing '-'. Bad OS patch format" + patch);
                return -1;
        }
        
        try
        {
            //  you have got the dash.
            //  so get the string after the dash
            
            String patchMinor = patch.substring(dashIndex+1);
            
            iMinor = Integer.parseInt (patchMinor);
        }
        catch(NumberFormatException nfe)
        {
            //  couldn't get minor number
            Trace.out("==== Non-numeric value for minor version. Bad format for OS patch " + patch);
            return -1;
        }
        return iMinor;
    }
}
