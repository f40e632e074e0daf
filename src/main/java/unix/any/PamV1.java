/*
 * Collects PAM configuration into a single table, one row per rule, with the service, one-hot type
 * and control flags, the module path and its arguments. executeV2 builds the result message with a
 * column-name header row, then picks the file set by operating system: on Linux each configured
 * path is expanded through getFileNames into plain files, and elsewhere each path is read as one
 * file. Each file goes through parsePAMFile, which appends rows to the first message and recurses
 * into '@include' targets. The alreadyProcessed set is shared instance state and must be cleared
 * before each top-level file so that include-loop detection starts fresh.
 */
package unix.any;

import any.common.Logger;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

public class PamV1 extends CollectorV2
{
   private static final int RELEASE = 6;
   private static final java.lang.String[] TABLENAME = 
   {
   	"UNIX_PAM_V1"
   };
   private static final String DESCRIPTION = 
   		"Description: Collects attributes of several Pluggable Authentication Module (PAM) files.";
   private static final String[] PARAMETERS =	{ "FILES" };
   private static final String[] COMPATIBLE_OS =
   	{ "AIX", "HP-UX", "SUNOS", "LINUX" };
   private static final String DEFAULT_FILES = "/etc/pam.d";
   private static final String FILE_LOCATION = "/etc/pam.conf";
   /**
    * Short values are written because the flag columns are declared SMALLINT.
    */
   private static final short TRUE = 1;
   private static final short FALSE = 0;
   
   private HashSet alreadyProcessed = new HashSet();
   
   /**
    * Column order here is the index order of the 11-element row arrays built in parsePAMFile: 0
    * service, 1-4 type flags, 5-8 control flags, 9 module path, 10 arguments.
    */
   private static final CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] = 
   {									
   	{
   		new CollectorV2.CollectorTable.Column 
			  ("SERVICE", Types.VARCHAR, 256),
   		new CollectorV2.CollectorTable.Column 
			  ("IS_AUTH", Types.SMALLINT, 0),
   		new CollectorV2.CollectorTable.Column 
			  ("IS_ACCOUNT", Types.SMALLINT, 0),
   		new CollectorV2.CollectorTable.Column 
			  ("IS_SESSION", Types.SMALLINT, 0),
   		new CollectorV2.CollectorTable.Column 
			  ("IS_PASSWORD", Types.SMALLINT, 0),
   		new CollectorV2.CollectorTable.Column 
			  ("IS_REQUIRED", Types.SMALLINT, 0),
   		new CollectorV2.CollectorTable.Column 
			  ("IS_REQUISITE", Types.SMALLINT, 0),
   		new CollectorV2.CollectorTable.Column 
			  ("IS_SUFFICIENT", Types.SMALLINT, 0),
   		new CollectorV2.CollectorTable.Column 
			  ("IS_OPTIONAL", Types.SMALLINT, 0),
   		new CollectorV2.CollectorTable.Column 
			  ("MODULE_PATH", Types.VARCHAR, 256),
   		new CollectorV2.CollectorTable.Column 
			  ("MODULE_ARGUMENTS", Types.VARCHAR, 256)							 
   	}							
   };	

	private Logger log = new Logger(this); 

	public String[] getCompatibleOS()
   {
      return COMPATIBLE_OS;
   }

   public int getReleaseNumber()
   {
      return RELEASE;
   }

   public String getDescription()
   {
      return DESCRIPTION;
   }

   public Vector getParameters()
   {
      // A fresh Vector is returned each call, so a caller changing it does not touch PARAMETERS.
      Vector tempVec = new Vector();
      tempVec.addAll(Arrays.asList(PARAMETERS));
      return tempVec;
   }

   public CollectorTable[] getTables()
   {
   	CollectorTable[] tables = new CollectorTable[TABLENAME.length];
   	for(int x = 0; x < TABLENAME.length; x++)
	   {
	   	tables[x] = new CollectorTable(TABLENAME[x]);
		   for(int z = 0; z < TABLE_DEFINITION[x].length; z++)
		  	{
			   tables[x].addColumn(TABLE_DEFINITION[x][z]);
		  	}
	   }
 	   return tables;
   }

   public Message[] executeV2()
   {
   	Message[]  finalMessages = null;
     	Vector[]    tableColumns = null;
     	Vector		v_files 	 = null;     	
   	
   	entry(this, "executeV2");
		log.setAppendToStdout(true);
		log.logCollectorEntryInformation();
     	
		Vector files = this.getParameterValues(PARAMETERS[0]);
		// Removing an element shifts the rest left, so e is stepped back to recheck the same
		// index; for ["", "/etc/pam.d"] the blank is removed, e goes to -1 and then 0, and
		// "/etc/pam.d" is checked.
		for(int e = 0; e < files.size(); e++)
		{
			if(files.elementAt(e) == null || files.elementAt(e).equals(""))
			{
				files.remove(e);
				e = e - 1;
			}
		}
     	
     	//Retrieve the array of CollectorTable objects built in the
   	//getTables( ) method.  We'll use the same index to match up the vector of
   	//columns with the table to which they apply.
   	CollectorV2.CollectorTable tables[] = getTables();
   	tableColumns = new Vector[TABLENAME.length];

		//Construct the messages for the returned results
		finalMessages = new Message[TABLENAME.length];
		for(int count = 0; count < TABLENAME.length; count++)
		{
			// Row 0 of each message is the column-name header; data rows from parsePAMFile follow
			// it.
			finalMessages[count] = new Message(TABLENAME[count]);
			tableColumns[count] = tables[count].getColumns();
			String[] columnNames = new String[tableColumns[count].size()];
			for(int z = 0; z < tableColumns[count].size(); z++)
			{
				columnNames[z] = ((CollectorTable.Column)tableColumns[count].elementAt(z)).getName();
			}
			finalMessages[count].getDataVector().addElement(columnNames);
		}
		
		//put the code inside a try-catch block in case something unexpected happens
    	try
    	{
    		//Linux keeps one file per service in a directory, other systems use a single file
    		if(System.getProperty("os.name").equalsIgnoreCase("LINUX"))
    		{
    			// if SOC did not pass us any parameter values, then use the 
    			// default value 
   			if(files.size()==0)
   			{
   				files.add(DEFAULT_FILES);
   			}
    			v_files = getFileNames((String[])files.toArray(new String[0]));	
    			Enumeration e = v_files.elements();
    			while(e.hasMoreElements())
    			{
					// Cleared per top-level file, so the same include name can be parsed again
					// under another service file.
					alreadyProcessed.clear();
    				parsePAMFile((File) e.nextElement(), finalMessages, true);
    			}	
    		}
    		else
    		{
				// if SOC did not pass us any parameter values, then use the 
    			// default value 
				if(files.size()==0)
				{
					files.add(FILE_LOCATION);
				}
    			Enumeration e = files.elements();
    			while(e.hasMoreElements())
    			{
    				// Parameters are not expanded as directories here; each one is opened directly
    				// as a single file.
    				File tmpFile = new File((String) e.nextElement());
    				if(!tmpFile.exists())
    				{    					
    					logMessage("HCVHC0011W",
									"com.ibm.jac.msg.CollectorMessages",
									"File {0} does not exist.",
									new Object[] { tmpFile.getAbsolutePath() });
    					continue;
    				}
					alreadyProcessed.clear();
    				parsePAMFile(tmpFile, finalMessages, false);
    			}
    		}    		
    	}
    	catch(Exception e)
    	{ 
    		// Any unexpected exception discards the rows gathered so far and returns only this
    		// error message.
    		stackTrace(e, this, "executeV2");
		  	exit(this, "executeV2");
		  	return new Message[] 
			  {
				  errorMessage("HCVHC0000E",
						       "com.ibm.jac.msg.CollectorMessages",
						       "The {0} collector encountered an exception in the {1} method." +
						       "The exception that was not handled: {2}.",
				             new Object[] { PamV1.class.getName(),
		      	       	   		           "executeV2",
		   	                    		  e.getClass().getName() })	
			  };
    	}
	
		log.logResultMessages(finalMessages);
	  	exit(this, "executeV2");
   	return finalMessages;
	}
	
	private void parsePAMFile(File fileToParse,
			            	      Message[] messageHolder,
				        	  boolean linux)
	{
		// Passing null makes the service come from the file path (Linux) or the first token (other
		// systems).
		parsePAMFile(fileToParse,messageHolder,linux,null);	
			        	  	
	}
	private void parsePAMFile(File fileToParse,
			            	      Message[] messageHolder,
				        	  boolean linux,
				        	  String serviceNameToUse)
	{			
		// Recorded before reading, so an include chain that reaches this name again stops instead
		// of recursing without end.
		alreadyProcessed.add(fileToParse.getName());
		BufferedReader reader = null;
		StringTokenizer tokenz = null;		
		String tmpString = null;
		String line = "";
		int x = 0;
		StringBuffer tmpBuffer = null;
		Object[] tempPAMValues = null;
		boolean verifyUseful = false;
		
		entry(this, "parsePAMFile");
		try
		{
			reader = new BufferedReader(new FileReader(fileToParse));
		}
		catch(Exception e)
		{
			logMessage("HCVHC0022W",
					    "com.ibm.jac.msg.CollectorMessages",
					    "An error occurred opening the file {0}.",
					    new Object[] { fileToParse.getAbsolutePath() });
			exit(this, "parsePAMFile");
			try
			{
				if(reader != null) reader.close();
			}
			catch(Exception ex)
			{}
			return;
		}
		
		try
		{
			// x counts physical lines, so warnings report the line where a joined rule ends.
			while((tmpString = reader.readLine()) != null)
			{
				x++;
				tmpString = tmpString.trim();
				if(line.length() > 0)
				{
					// A pending continuation is joined with no added separator; "auth required \"
					// then "pam_unix.so" gives "auth required pam_unix.so" because the space
					// before the backslash is kept.
					tmpString = line + tmpString;
					line = "";
				}
				// Comment lines are tested before the backslash check, so a comment ending in a
				// backslash is not joined to the next line.
				if(!(tmpString.length() == 0 || tmpString.startsWith("#")))
				{
					if(tmpString.endsWith("\\"))
					{
						line = tmpString.substring(0, tmpString.lastIndexOf("\\"));
						continue;
					}
					
					tokenz = new StringTokenizer(tmpString);
	
					// Linux rules carry no service field (it comes from the file), so two tokens
					// (type, control) are the minimum; other systems need service, type, control
					// and module.
					if(linux && (tokenz.countTokens() < 2))
					{
						continue;
					}
					if(!linux && (tokenz.countTokens() < 4))
					{
						continue;
					}
					tempPAMValues = new Object[11];
	
					if(serviceNameToUse != null)
					{
						tempPAMValues[0] = serviceNameToUse;
						// An included non-Linux file's own service token is discarded so its rows
						// keep the including service.
						if(!linux){tokenz.nextToken();}
					}
					else
					{
						if(linux) //set the service = to the file name on Linux
						{
							tempPAMValues[0] = fileToParse.getAbsolutePath();
						}
						else	//get the service from the first token
						{
							tempPAMValues[0] = tokenz.nextToken().trim();
						}
					}
					// Every flag starts FALSE so exactly one type flag and one control flag end up
					// TRUE in a stored row.
					for(int l = 1; l <= 8; l++)
					{
						tempPAMValues[l] = new Short(FALSE);
					}
	
					tmpString = tokenz.nextToken().trim();
					if(tmpString.equalsIgnoreCase("auth"))
					{
						tempPAMValues[1] = new Short(TRUE);
					}
					else if(tmpString.equalsIgnoreCase("account"))
					{
						tempPAMValues[2] = new Short(TRUE);
					}
					else if(tmpString.equalsIgnoreCase("session"))
					{
						tempPAMValues[3] = new Short(TRUE);
					}
					else if(tmpString.equalsIgnoreCase("password"))
					{
						tempPAMValues[4] = new Short(TRUE);
					}
					else if (tmpString.equalsIgnoreCase("@include")) {						
						// The include target is resolved against the including file's directory,
						// and the '@include' line itself never becomes a row.
						String includedFileName = tokenz.nextToken().trim();
						if (alreadyProcessed.contains(includedFileName)) {
							log.warn("Looping '@include' chain found: "+ includedFileName);
							continue;
						}
						parsePAMFile(new File(fileToParse.getParentFile(), includedFileName), messageHolder, linux,(String) tempPAMValues[0]);						
						continue;
					}
					else
					{
						logMessage("HCVUA0180W",
									"unix.any.PamV1Messages",
									"An incorrect value for the PAM type was specified at line {0} in file {1}. Valid values are: auth, account, session, or password.",
									new Object[] { new Integer(x),fileToParse.getAbsolutePath()});
						continue;
					}
	
					tmpString = tokenz.nextToken().trim();
					if(tmpString.equalsIgnoreCase("required"))
					{
						tempPAMValues[5] = new Short(TRUE);
					}
					else if(tmpString.equalsIgnoreCase("requisite"))
					{
						tempPAMValues[6] = new Short(TRUE);
					}
					else if(tmpString.equalsIgnoreCase("sufficient"))
					{
						tempPAMValues[7] = new Short(TRUE);
					}
					else if(tmpString.equalsIgnoreCase("optional"))
					{
						tempPAMValues[8] = new Short(TRUE);
					}
					else
					{
						logMessage("HCVUA0181W",
									"unix.any.PamV1Messages",
									"An incorrect value for the PAM control was specified at line {0} in file {1}. Valid values are: required, sufficient, or optional.",
									new Object[] { new Integer(x),fileToParse.getAbsolutePath()});
						continue;
					}
	
					// A Linux rule can pass the two-token check with no module; skip it like any
					// other short line.
					if(!tokenz.hasMoreTokens())
					{
						continue;
					}
					// Index 9 is the module path; everything after it is joined into index 10.
					tempPAMValues[9] = tokenz.nextToken().trim();
	
					tmpBuffer = null;
					if(tokenz.hasMoreTokens())
					{
						// Arguments are rejoined with single spaces, collapsing any original runs
						// of whitespace; with no arguments index 10 stays null.
						tmpBuffer = new StringBuffer(tokenz.nextToken().trim());
					}
					while(tokenz.hasMoreTokens())
					{
						tmpBuffer.append(" ").append(tokenz.nextToken().trim());
					}
					if(tmpBuffer != null) tempPAMValues[10] =
						tmpBuffer.toString().trim();
	
					// Set only by rows stored from this file, so a file holding only '@include'
					// lines still gets the no-valid-configuration warning.
					verifyUseful = true;
					// Every row goes to message 0, the only table.
					messageHolder[0].getDataVector().addElement(tempPAMValues);
				}
			}
		}
		catch(IOException e)
		{
			logMessage("HCVHC0023W",
					    "com.ibm.jac.msg.CollectorMessages",
					    "An error occurred reading the file {0}.",
					    new Object[] { fileToParse.getAbsolutePath() });
			// The finally block still runs exit and closes the reader; returning here skips the
			// no-valid-configuration warning.
			return;
		}
		finally
		{
			exit(this, "parsePAMFile");
			try{if(reader != null) reader.close();}catch(Exception ex){}
		}
		if(!verifyUseful)
		{
			logMessage("HCVUA0182W",
						"unix.any.PamV1Messages",
						"The file {0} did not contain any valid PAM configuration.",
						new Object[] {fileToParse.getAbsolutePath()});					
		}
	}
	
	/**
	 * Expands each path: plain files are kept, directories are walked recursively through the
	 * File[] overload, and missing paths or empty directories are logged and skipped.
	 */
	private Vector getFileNames(String[] files)
	{
		Vector returnValue = new Vector();
		File tmpFile = null;

		for(int x = 0; x < files.length; x++)
		{
			tmpFile = new File(files[x]);
			if(tmpFile.exists())
			{
				if(tmpFile.isDirectory())
				{
					if(tmpFile.listFiles().length != 0)
						returnValue.addAll(getFileNames(tmpFile.listFiles()));
					else
					{
						logMessage("HCVHC0031W",
									"com.ibm.jac.msg.CollectorMessages",
									"The directory {0} exists but does not contain any files.",
									new Object[] { tmpFile.getAbsolutePath() });
					}
				}
				else
				{
					returnValue.add(tmpFile);
				}
			}
			else
			{
				logMessage("HCVHC0011W",
								"com.ibm.jac.msg.CollectorMessages",
								"File {0} does not exist.",
								new Object[] { tmpFile.getAbsolutePath() });
			}
		}
		return returnValue;
	}

	/**
	 * Same expansion for entries already listed from a directory, except a missing entry is
	 * skipped without a warning.
	 */
	private Vector getFileNames(File[] files)
	{
		Vector returnValue = new Vector();
		File tmpFile = null;

		for(int x = 0; x < files.length; x++)
		{
			tmpFile = files[x];
			if(tmpFile.exists())
			{
				if(tmpFile.isDirectory())
				{
					if(tmpFile.listFiles().length != 0)
						returnValue.addAll(getFileNames(tmpFile.listFiles()));
					else
					{
						logMessage("HCVHC0031W",
									"com.ibm.jac.msg.CollectorMessages",
									"The directory {0} exists but does not contain any files.",
									new Object[] { tmpFile.getAbsolutePath() });
					}
				}
				else
				{
					returnValue.add(tmpFile);
				}
			}
		}
		return returnValue;
	}  	  
}
