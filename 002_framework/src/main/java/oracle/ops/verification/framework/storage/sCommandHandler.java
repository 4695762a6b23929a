/*
 * Builds commands that query one node's storage and turns their output into storage objects.
 * genInfoCmd maps a numeric type code to a builder: disk and NFS queries become a
 * VerificationCommand with -getstinfo flags, and the other two types become shell lines wrapped by
 * makeEnglishUnixCmd and run as a RemoteExecCommand. After the command has run, parseInfoResult
 * takes the same type code and calls the matching parser. The overload without a path collects
 * every entry into a Vector; the overload with a path returns one object or null. parseTypeResult
 * separately reads the REALPATH, PREFNAME and STTYPE keys from a type query into a StorageInfo.
 */
package oracle.ops.verification.framework.storage;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ops.mgmt.command.util.RemoteExecCommand;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.util.VerificationUtil;
import oracle.ops.verification.util.AccessDeniedException;
import oracle.ops.verification.util.ExecutableNotFoundException;
import oracle.ops.verification.util.GenericUtil;
import oracle.ops.verification.util.ParsingException;

class sCommandHandler extends CommandHandler
{
	/**
	 * Shared by all instances; used only to build the localized text for the two fatal disk-query
	 * exit codes.
	 */
	private static MessageBundle s_msgBundle =
	VerificationUtil.getMessageBundle("Prvf");

	/**
	 * Prepended directly to vxprint in every VX command builder, so it must keep its trailing
	 * slash.
	 */
	static final String VXDG_LOC   = "/usr/sbin/";
	static final String MOUNT_LOC  = "/usr/sbin/";

	static final String IOSTAT_LOC = "/usr/bin/";

	static final String EGREP_LOC   = "/usr/local/bin/";
	static final String GREP_LOC    = "/usr/local/bin/";

	/**
	 * Full grep path used in the pipeline built by genVXVLInfoCmd(node); the path overload of that
	 * method calls plain grep instead.
	 */
	static final String GREP      = "/bin/grep";

	static final String MTAB_LOC  = "/etc/mtab";

	/**
	 * The command runs inside a double-quoted sh -c script, itself wrapped in single quotes. The
	 * script first sets LC_ALL=C and LANG=en, so tool output keeps the English form the parsers
	 * expect. Example: "ls" becomes '/bin/sh -c "LC_ALL=C; export LC_ALL; LANG=en;export
	 * LANG;ls"'. Because cmd is placed as raw text, any quote, $, backtick or backslash in it is
	 * read by the shells, so user-supplied values must go through quoteCmdArg first.
	 */
	static String makeEnglishUnixCmd(String cmd)
	{
		String SHELL_CMD  = "/bin/sh -c ";
		String LANG_VARS = "LC_ALL=C; export LC_ALL; LANG=en;export LANG;";
		return "'" + SHELL_CMD + "\"" + LANG_VARS + cmd + "\"" + "'";
	}

	/**
	 * Quotes a single argument for a command that is later passed through
	 * makeEnglishUnixCmd, so that it reaches the inner shell as one literal word.
	 */
	private static String quoteCmdArg(String value)
	{
		// Two layers are needed. The inner double quotes keep the value as one word for the inner
		// sh, and the second escape protects those quotes inside the outer double-quoted script.
		// Example: a$b becomes "a\$b" and then \"a\\\$b\"; the outer parse turns that back into
		// "a\$b", and the inner sh yields a$b.
		String quoted = "\"" + escapeDoubleQuoted(value) + "\"";
		String escaped = escapeDoubleQuoted(quoted);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < escaped.length(); i++)
		{
			char c = escaped.charAt(i);
			// A single quote cannot appear inside the outer single-quoted string, so it is written
			// as '\'': close the quote, emit an escaped quote, then reopen.
			if (c == '\'')
				sb.append("'\\''");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Puts a backslash before exactly the four characters that stay special inside double quotes
	 * ($, backtick, double quote, backslash) and copies everything else. Example: a"b becomes
	 * a\"b.
	 */
	private static String escapeDoubleQuoted(String value)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '$' || c == '`' || c == '"' || c == '\\')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
	
/** Parses a VerificationCommand for a result and transforms it into a StorageInfo
object.
		@param cmd The executed verification command
		@param path The path whose storage type was queried
		@return the StorageInfo for this command
		@throws StorageException  When the command didn't execute successfully
*/
         StorageInfo parseTypeResult(VerificationCommand cmd, String path)
         throws StorageException
         {
                        int exitCode = cmd.getVfyCode();

                        // Code 18 is tested before the general non-zero branch, because 18 is also
                        // non-zero and would otherwise get the generic 7009 error instead of its
                        // own exception type.
                        if (18 == exitCode)  /* If error is NFS */
                        {
                           Trace.out("_st_:exitcode wasn't zero:"
                         + String.valueOf(exitCode));
                           throw new NonSharedFileSystemException("7015");
                        }
						else if (0 != exitCode)
					    {
                                Trace.out("_st_:exitcode wasn't zero:"
                                 + String.valueOf(exitCode));
                            throw new StorageException(         
                                                 "7009");
                        }
                  // Any failure while reading the three keys, or while mapping STTYPE to a type
                  // code, is rethrown as StorageException, so callers see only that type.
                  try {
                  String storageStr = cmd.getOutput();
                  String realPath = GenericUtil.getValueByKey(storageStr,
                                                              "REALPATH");
                  String prefName = GenericUtil.getValueByKey(storageStr,
                                                              "PREFNAME");
                  String typeStr = GenericUtil.getValueByKey(storageStr,
                                                             "STTYPE");
                  int type = sStorageUtil.getTypeByStr(typeStr);
                  StorageInfo stInfo = new StorageInfo(prefName, cmd.getNode(),
                                                      realPath, type);
                  Trace.out("_st_:type is --> " + stInfo);

                  return stInfo;
                  } catch (Exception e)
                  {
                          Trace.out("_st_:parsing gettype failed");
                          throw new StorageException(e);
                  }
 
        }
        // Storage types: 1 disk, 2 NFS, 3 VxVM disk group, 4 VxVM volume,
        // 5 has no info command.
        RemoteExecCommand genInfoCmd(String node, int type)
                                     throws StorageException
        {
              // Type 5 returns null rather than a command, so callers must check for null before
              // running the result. Any code outside 1 to 4 is traced and then throws.
              switch (type)
                  {
              case 1:
                      return genDiskInfoCmd(node);

              case 2:
                      return genNFSInfoCmd(node);

              case 3:
                      return genVXDGInfoCmd(node);

              case 4:
                      return genVXVLInfoCmd(node);

              case 5:
                      return null;

              default:
                      Trace.out("_st_:genInfoCmd: Can't handle " +
                                sStorageUtil.getTypeStr(type));
                      throw new StorageException();
                  } //end switch
        }
          RemoteExecCommand genInfoCmd(String node, int type,
                                             String path)
                   throws StorageException
		 {
			 // Same mapping as the no-path overload. The path is passed on as the disk or NFS
			 // path, the disk group name, or the volume name, depending on the type.
			 switch (type)
				   {
			 case 1:
				 return genDiskInfoCmd(node,path);
				 
			 case 2:
				 return genNFSInfoCmd(node, path);
				 
			 case 3:
				 return genVXDGInfoCmd(node, path);
				 
			 case 4:
				 return genVXVLInfoCmd(node, path);
				 
			 case 5:
				 return null;
				 
			 default:
				 Trace.out("_st_:Don't know how to handle storage type " +
						   sStorageUtil.getTypeStr(type));
				 throw new StorageException();
					} //end switch
		 }
		 RemoteExecCommand genVXDGInfoCmd(String node)
		{
			// Without a group argument, vxprint lists every disk group. The whole command line is
			// carried in cmd, so args is a single empty string and the remaining constructor
			// parameters are null.
			String cmd = VXDG_LOC + "vxprint -tqG";
			cmd = makeEnglishUnixCmd(cmd);
			String [] args = { "" };
			return new RemoteExecCommand(cmd, args, null, node, null, null, null);
		}
		RemoteExecCommand genVXDGInfoCmd(String node, String diskgroup)
        {
        // The group name goes through quoteCmdArg so that spaces or shell characters stay one
        // argument. String.valueOf turns a null name into the text null.
        String cmd = new String(VXDG_LOC + "vxprint -qtG" + " " +
                                quoteCmdArg(String.valueOf(diskgroup)));
        cmd = makeEnglishUnixCmd(cmd);
        String [] args = { "" };
        return new RemoteExecCommand(cmd, args, null, node, null, null, null);
        }
		RemoteExecCommand genVXVLInfoCmd(String node)
        {
        // Keeps only vxprint lines that contain guid and start with vol. The Java literal \\\"
        // produces \", which the double-quoted sh -c script turns into a plain quote around ^vol.
        String cmd = new String(VXDG_LOC + "vxprint -a" + 
                                " | " + GREP + " guid | " + GREP + " \\\"^vol\\\" ");
        cmd = makeEnglishUnixCmd(cmd);
        String [] args = { "" };
        Trace.out("_st_:genVXVLInfoCmd called on " + node);
        return new RemoteExecCommand(cmd, args, null, node, null, null, null);
        }

        RemoteExecCommand genVXVLInfoCmd(String node, String vxvolume)
        {
        // Reduces a path-like name to its last component. Trailing slashes are stripped while more
        // than one character remains, then the text after the last '/' is kept. Example:
        // dg/vol01// becomes dg/vol01 and then vol01, while "/" stays "/".
        String volName = String.valueOf(vxvolume);
        while (volName.length() > 1 && volName.endsWith("/"))
        {
            volName = volName.substring(0, volName.length() - 1);
        }
        if (volName.length() > 1)
        {
            volName = volName.substring(volName.lastIndexOf('/') + 1);
        }
        String cmd = new String(VXDG_LOC + "vxprint -a " +
                                quoteCmdArg(volName) +
								" | grep guid | grep \\\"^vol\\\" ");
        cmd = makeEnglishUnixCmd(cmd);
        String [] args = { "" };
        return new RemoteExecCommand(cmd, args, null, node, null, null, null);
        }

		RemoteExecCommand genNFSInfoCmd(String node)
        {
            // NFS and disk queries run as a VerificationCommand, not a shell line. The path
            // overloads add the path as a third argument so the query covers only that path.
            String [] args = { "-getstinfo", "-getnfsinfo"};
            return new VerificationCommand(node,args, null);
        }

        RemoteExecCommand genNFSInfoCmd(String node, String path)
        {
            String [] args = { "-getstinfo", "-getnfsinfo", path};
            return new VerificationCommand(node, args, null);
        }
		RemoteExecCommand genDiskInfoCmd(String node)
        {
			String [] args = { "-getstinfo" , "-getdiskinfo"};

            VerificationCommand vfyCmd = new VerificationCommand(node,args, null);
            return vfyCmd;

        }

		RemoteExecCommand genDiskInfoCmd(String node, String path)
        {
			String [] args = { "-getstinfo" , "-getdiskinfo", path };

            VerificationCommand vfyCmd = new VerificationCommand(node,args, null);
            return vfyCmd;

        }
		Vector parseInfoResult(RemoteExecCommand remCmd,int type)
         throws StorageException
		{
				// Returns null, not an empty Vector, when the command produced no result lines.
				// Type 5 has no parser here, so it falls into default and throws, like an unknown
				// code.
				Vector retVector = new Vector();
				String [] resultLines = remCmd.getCommandResult().getResultString();
				String node= remCmd.getNode();
				if (null == resultLines)
				{
					Trace.out("_st_:remoteExecCmd" + remCmd + " on node "
							  + node + " contained no resulting strings");
					return null;
				}
				switch (type)
				{
				case 1:
					parseDiskInfo(remCmd, node ,retVector);
					break;
				case 2:
					parseNFSInfo(remCmd,node,retVector);
					break;
				case 3:
					parseVXDGInfo(remCmd,node,retVector);
					break;
				case 4:
					parseVXVLInfo(remCmd,node,retVector);
					break;
                default:
                    Trace.out("_st_:parseInfoResult: Can't handle " +
                              sStorageUtil.getTypeStr(type));
                    throw new StorageException();

				}
				return retVector;
		}
		 StorageInfo parseInfoResult(RemoteExecCommand remCmd,
										 int type,  String path)
            throws StorageException
        {
			
			StorageInfo st;
			// Returns null in two cases: when there are no result lines, and when the parser found
			// nothing. In the second case every result line is traced to help diagnose the miss.
			String node = remCmd.getNode();
            String [] resultLines = remCmd.getCommandResult().getResultString();
            if (null == resultLines)
            {
                Trace.out("_st_:remExecCmd" + remCmd + " on " + node +
                          " had no result str");
                return null;
            }
            switch (type)
            {
            case 1:
               st = parseDiskByName(remCmd,node, path);
                break;
            case 2:
                st =  parseNFSInfo(remCmd,node,path);
                break;
            case 3:
                st = parseVXDGInfo(remCmd,node,path);
                break;
            case 4:
                st = parseVXVLInfo(remCmd,node,path);
                break;
            default:
                Trace.out("_st_:parseInfoResult: Can't handle " +
                          sStorageUtil.getTypeStr(type));
                throw new StorageException();
            }
			if (null == st)
			{
			  Trace.out("_st_:_st_:couldn't find " + path + " in lines: "  );
			  for (int i=0; i < resultLines.length; i++)
				  {
					  Trace.out("_st_:" + resultLines[i]);
				  }
				
			}
			return st;
			
        }
		/**
		 * Each line is split on whitespace into fixed positions: token 1 is skipped, token 2 is
		 * the group name, tokens 3 to 5 are skipped, and token 6 is the id. Example: "dg mydg
		 * enabled 1 2 abc.9.host" gives name mydg and id abc.9.host. A line with fewer than six
		 * tokens, including a blank line, throws a 7001 StorageException. Entries added before
		 * that line stay in retSet.
		 */
		private void parseVXDGInfo(RemoteExecCommand cmd, String node,Vector retSet )
                 throws StorageException
		
		{
				String [] resultLines = cmd.getCommandResult().getResultString();

				String currLine = null;
				String name = null;
				String dgid = null;
				sVXDGInfo dginfo = null;
				Trace.out("parseVXDGInfo " + node);
				try
				{
						for (int i = 0; i < resultLines.length; i ++)
						{
								currLine = resultLines[i];
                                StringTokenizer stLine = new StringTokenizer(currLine);
								stLine.nextToken(); //skip dg
								name = stLine.nextToken();
								stLine.nextToken();
								stLine.nextToken();
								stLine.nextToken();
								dgid = stLine.nextToken();
							   	dginfo = new sVXDGInfo(name, node,dgid);
								Trace.out("_st_:added " + dginfo);
								retSet.add(dginfo);

						}
				}
				catch (Exception e)
				{
						// name still holds the value from the previous line unless the failure
						// came after the second token, so the traced name may not belong to the
						// failing line.
						Trace.out("The last line caused an exception: " + name);
						throw new StorageException("7001",
												   e);
				}
		}

		/**
		 * name is used only in trace output. The result is the last entry parsed from the whole
		 * output, or null when there are none, so the command must already have been limited to
		 * the wanted group.
		 */
		private sVXDGInfo parseVXDGInfo( RemoteExecCommand cmd,   String node, String name)
                                throws StorageException
		{
			Vector retSet = new Vector();
			String [] resultLines = cmd.getCommandResult().getResultString();
            sVXDGInfo dginfo = null;
			Trace.out("parseVXDGInfo : node="+node + "name="+name);
			parseVXDGInfo(cmd,node,retSet);
			if(retSet.size() > 1)
				Trace.out("ERROR : More than 1 DG found with name = " + name);
			dginfo = retSet.isEmpty() ? null : (sVXDGInfo)retSet.lastElement();
			if(dginfo == null)
			{
				Trace.out("_st_:Could not find " + name + " in resultLines: ");
				for(int i = 0; i< resultLines.length; i++)
				{
					Trace.out("_st_:" + resultLines[i]);
				}
				
			}
			return dginfo;
		}
		
		/**
		 * Token 1 of each line is skipped and token 2 is the volume name. The id is read from the
		 * text after guid= found anywhere in the line, so its position among the tokens does not
		 * matter.
		 */
		private void parseVXVLInfo(RemoteExecCommand cmd,
								  String node,Vector retSet )
			 throws StorageException
		{
			String [] resultLines = cmd.getCommandResult().getResultString();

			String currLine = null;
			String name = null;
			String vlid = null;
			sVXVLInfo vlinfo = null;
			Trace.out("parseVXVLInfo " + node);
			try
			{
					for (int i = 0; i < resultLines.length; i ++)
					{
							currLine = resultLines[i];
                            StringTokenizer stLine = new StringTokenizer(currLine);
							stLine.nextToken(); //skip vol
							name = stLine.nextToken();
							vlid = GenericUtil.getNextStrNoCase(resultLines[i],
                                                            "guid=", null);
							vlinfo = new sVXVLInfo(name, node,vlid);
							Trace.out("_st_:added " + vlinfo);
							retSet.add(vlinfo);

					}
			}
			catch (Exception e)
			{
					Trace.out("The last line caused an exception: " + name);
					throw new StorageException("7001",
												   e);
			}
		}

		/**
		 * Like the disk group lookup, this returns the last parsed entry without comparing it to
		 * name. More than one entry is only traced, not treated as an error.
		 */
		private sVXVLInfo parseVXVLInfo(RemoteExecCommand cmd,String node,
									String name)
			throws StorageException
		{
			Vector retSet = new Vector();
			String [] resultLines = cmd.getCommandResult().getResultString();
            sVXVLInfo vlinfo = null;
			Trace.out("parseVXVLInfo by name: node="+node + ", name=" + name);
			parseVXVLInfo(cmd,node,retSet);
			if(retSet.size() > 1)
			{
				Trace.out("ERROR : Found more than one entry for " + name);
			}
			vlinfo = retSet.isEmpty() ? null : (sVXVLInfo)retSet.lastElement();
			if(vlinfo == null)
			{
				Trace.out("_st:could not find " + name + " in lines : ");
				for(int i=0; i < resultLines.length; i++)
				{
					Trace.out("_st:" + resultLines[i]);
				}
				
			}
			return vlinfo;
		}
		private void parseNFSInfo( RemoteExecCommand cmd, String node,
										 Vector retSet)
            throws StorageException
        {
				// The cast requires the VerificationCommand that genNFSInfoCmd builds. A non-zero
				// code leaves retSet unchanged and raises no error.
				VerificationCommand vfyCmd = (VerificationCommand) cmd;

                int vfyCode = vfyCmd.getVfyCode();
				if (0 == vfyCode)
                {
                    String output = vfyCmd.getOutput();
                    // No path was given, so every mount entry in the
                    // output is parsed.
                Vector nfsStrings;
                    try {
                    nfsStrings = GenericUtil.getAllStrByTags(output, "mount");
                    } catch (ParsingException pe)
                    {
                            Trace.out("Problem parsing the string " + output);
                            Trace.out(pe);
                            throw new StorageException();
                    }
                    Iterator nfsIter = nfsStrings.iterator();
                    while(nfsIter.hasNext())
                    {
                            String nfsStr = (String)nfsIter.next();
                            // Passing a null path makes each entry record the mount directory from
                            // its own output section.
                            NFSInfo nfsInfo = parseNFSInfo(nfsStr,node,null);
                            retSet.add(nfsInfo);
                    }
                }
                Trace.out("_st_:Found " + retSet.size() + " NFS mount points on "
                          + node);
		}
		private NFSInfo parseNFSInfo(RemoteExecCommand cmd, String node,
										 String path)
            throws StorageException
        {
				// Returns null after tracing the code when the query failed. Otherwise the whole
				// output is parsed as one mount entry.
				NFSInfo nfsInfo = null;
				VerificationCommand vfyCmd = (VerificationCommand) cmd;

				int vfyCode = vfyCmd.getVfyCode();
				if (0 == vfyCode)
                {

                    String output = vfyCmd.getOutput();

                    nfsInfo = parseNFSInfo(output,node,path);
                }
				else
				{
					Trace.out("VfyCode is " + vfyCode);
					
				}
				return nfsInfo;
        }
		
		private NFSInfo parseNFSInfo(String mntStr, String node,
										String path)
			 throws StorageException
			{
				StringBuffer mntDevBuf = new StringBuffer();
				StringBuffer mntDirBuf = new StringBuffer();
				StringBuffer mntOptsBuf = new StringBuffer();
				StringBuffer fsTypeBuf = new StringBuffer();

				String mntOpts;
				String server;
				String pathOnServer;
				boolean isReadOnly;
				boolean isNoac;

				// Any missing tag has already been turned into a StorageException inside
				// parseMount, so the buffers hold real values here.
				parseMount(mntStr,mntDevBuf,mntDirBuf,mntOptsBuf,fsTypeBuf);

				// The mount device has the form server:pathOnServer
				StringTokenizer stColon = new StringTokenizer(mntDevBuf.toString(),
                                                          ":");
				try
				{
						server = stColon.nextToken();
						pathOnServer = stColon.nextToken();
				}
				catch (NoSuchElementException e)
				{
						Trace.out("mntStr is" + mntStr);
						Trace.out("mntDev is " + mntDevBuf);
						Trace.out(e);
						throw new StorageException(e);
				}
				mntOpts = mntOptsBuf.toString();


				isNoac = isMountNoac(mntOpts);
				isReadOnly = isMountReadOnly(mntOpts);
				isMountForceDirectio(mntOpts);
				
				NFSInfo nfsInfo;
				// When the caller asked about a specific path, that path is recorded instead of
				// the mount directory, so the result matches the caller's own path.
				if (null != path)
				{
					nfsInfo = new NFSInfo(node,path,server,pathOnServer,
										  isReadOnly,isNoac);
				}
				else
				{
						nfsInfo = new NFSInfo(node,mntDirBuf.toString(),
											  server,pathOnServer,
											  isReadOnly,isNoac);
				}
				Trace.out("Found " + nfsInfo);
				return nfsInfo;
		}

		// Extracts the mnt_dev, mnt_dir, mnt_opts and mnt_fstype tagged
		// values of one mount entry into the given buffers.
		private void parseMount(String mntStr, StringBuffer mntDevBuf,
								StringBuffer mntDirBuf,
								StringBuffer mntOptsBuf,
								StringBuffer fsTypeBuf)
			throws StorageException
		{
				// All four tags must be present, or a ParsingException becomes a StorageException.
				// Results are appended to the buffers, so callers must pass empty buffers.
				String mntDev = null;
				String mntDir = null;
				String mntOpts = null;
				String fsType = null;


				try {
						mntDev = GenericUtil.getMidStrNoCase(mntStr,
                                                         "mnt_dev");
						mntDir = GenericUtil.getMidStrNoCase(mntStr,
                                                         "mnt_dir");
						mntOpts = GenericUtil.getMidStrNoCase(mntStr,
                                                          "mnt_opts");
						fsType = GenericUtil.getMidStrNoCase(mntStr,
                                                         "mnt_fstype");
				} catch (ParsingException pe)
				{
						Trace.out("Problem parsing the string " + mntStr);
						Trace.out(pe);
						throw new StorageException();
				}

				mntDevBuf.append(mntDev);
				mntDirBuf.append(mntDir);
				mntOptsBuf.append(mntOpts);
				fsTypeBuf.append(fsType);
				return;
		}
	private boolean isMountNoac(String mntOpts)
            throws StorageException
	{

	// noac counts only as a whole option of the comma separated list.
	boolean isNoac = (-1 != ("," + mntOpts + ",").indexOf(",noac,"));
	// Example: rw,noac,hard wrapped as ,rw,noac,hard, matches, but noacl does not.
	return isNoac;
	}

	private boolean isMountForceDirectio(String mntOpts)
            throws StorageException
	{
	// Plain substring test over the whole option string, not split on commas.
	boolean isForceDirectio =
    (-1 != mntOpts.indexOf("forcedirectio"));
	return isForceDirectio;
	}

	private boolean isMountReadOnly(String mntOpts)
            throws StorageException
	{
	boolean isReadOnly = false;
	boolean found = false;
            // The first ro or rw option, compared without case, decides the result, and later ones
            // are ignored. If neither appears the result is false. Example: rw,bg,ro gives false.
            StringTokenizer stComma = new StringTokenizer(mntOpts, ",");
	while (stComma.hasMoreTokens() && !found) {
			String currOpt = stComma.nextToken();
			if (currOpt.equalsIgnoreCase("ro"))
			{
					isReadOnly = true;
					found = true;
			}
			else if (currOpt.equalsIgnoreCase("rw"))
			{
					isReadOnly = false;
					found = true;
			}

	} // end of while stComma.hasNext
	return isReadOnly;
	}

	sDisk parseDiskByName( RemoteExecCommand cmd,
								 String node, String name)
		throws StorageException
		{
				// name is not consulted; the whole output is parsed as one disk. Code 10011 and
				// any other non-zero code not listed here return null. Codes 10010 and 10013 throw
				// StorageException wrapping a localized message that starts with LSEP.
				sDisk disk = null;
				VerificationCommand vfyCmd = (VerificationCommand) cmd;

                int vfyCode = vfyCmd.getVfyCode();
				String output = vfyCmd.getOutput();

				if (0 == vfyCode)
				{
					
					disk = parseDisk(output,node);
				}
				 else if (10011 == vfyCode)  /* disks not found */
				{
						Trace.out("No disks found");
				}
                else if(10010 == vfyCode)  /* executable not found */
                {
                    String msg = VerificationConstants.LSEP + s_msgBundle.getMessage("7017", false);
                    ExecutableNotFoundException e = 
                      new ExecutableNotFoundException(msg);
                    throw new StorageException("7017", node, null, e);
                }
                else if(10013 == vfyCode)  /* executable not runnable */
                {
                    String msg = VerificationConstants.LSEP + s_msgBundle.getMessage("7021", false);
                    AccessDeniedException e = new AccessDeniedException(msg);
                    throw new StorageException("7021", node, null,e);
                }

				return disk;
		}

	// Parses every disk entry of the command output into retSet.
	private void parseDiskInfo(RemoteExecCommand cmd,
								   String node,Vector retSet)
			throws StorageException
		{
				VerificationCommand vfyCmd = (VerificationCommand) cmd;

                int vfyCode = vfyCmd.getVfyCode();
				// The two fatal codes are checked first, so they surface as exceptions even though
				// every other non-zero code only logs and returns with retSet unchanged.
				if (10010 == vfyCode)  /* executable not found */
				{
                    String msg = VerificationConstants.LSEP + s_msgBundle.getMessage("7017", false);
                    ExecutableNotFoundException e =
                          new ExecutableNotFoundException(msg);
                    StorageException se = new StorageException("7017", node, null,e);
                    throw se;
				}
				else if(10013 == vfyCode)  /* executable not runnable */
				{
                    String msg = VerificationConstants.LSEP + s_msgBundle.getMessage("7021", false);
                    AccessDeniedException e = new AccessDeniedException(msg);
                    throw new StorageException("7021", node, null,e);
				}
				if (0 != vfyCode)
                {
                        Trace.out("Warning: vfyCode =  " +
                                  String.valueOf(vfyCode));
                    return;
                }
				String output = vfyCmd.getOutput();
				try {
				// Each disk-tagged section is parsed separately. parseDisk converts its own
				// parsing errors, so this catch handles only failures from getAllStrByTags.
				Vector diskStrings = GenericUtil.getAllStrByTags(output,
                                                             "disk");
				Trace.out("found " + diskStrings.size() + " disks " +
                          "on node " + node);
				Iterator diskIter = diskStrings.iterator();
				while(diskIter.hasNext())
				{
						String diskStr = (String)diskIter.next();
						sDisk diskInfo  = parseDisk(diskStr,node);
						retSet.add(diskInfo);
					}
				} catch (ParsingException pe)
                {
                    Trace.out("Problem parsing the string " + output);
					Trace.out(pe);
					throw new StorageException();
				}
		}

		private sDisk parseDisk(String output,String node)
                throws StorageException
		{
			// The fields come back in tag order, so the array index of each tag fixes where its
			// value is read below.
			String diskTags[] = new String[4];
			diskTags[0] = "disk_name";
			diskTags[1] = "disk_signature";
			diskTags[2] = "NUMPARTS";
			diskTags[3] = "disk_state";

			try {
				String[] diskFields = GenericUtil.getFieldsByTags(output,
                                                              diskTags);
				// The disk is built from the name (index 0) and the signature (index 1).
				sDisk diskInfo = new sDisk(diskFields[0],node,diskFields[1]);
				Trace.out("" +  diskInfo + " state:"+diskFields[3] +
                      "|as int"+ Integer.parseInt(diskFields[3]));
				// A state of 1 marks the signature as bad; other values leave the status as sDisk
				// set it. A non-numeric state throws NumberFormatException, which is not the
				// caught ParsingException and therefore propagates unchanged.
				if(1 == Integer.parseInt(diskFields[3]))
				{
					Trace.out("" + diskInfo + " on node " + diskInfo.getNode()
                              + " has a bad signature:" +
                              diskInfo.getSignature());
					diskInfo.setSignatureStatus(false);
				}
				return diskInfo;
				} catch (ParsingException pe)
                {
                    Trace.out("Problem parsing the string " + output);
					Trace.out(pe);
					throw new StorageException();
				}
		}

}
