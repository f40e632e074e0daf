/*
 * Resource bundle holding the texts of the warning ids that PamV1 logs under the bundle name
 * "unix.any.PamV1Messages", plus the collector description; each text starts with its own id and
 * fills {0} and {1} from the arguments passed with logMessage.
 */
package unix.any;

import java.util.ListResourceBundle;

public class PamV1Messages extends ListResourceBundle
{
	private static final java.lang.String
		COPYRIGHT =
			"Acme Confidential OCO Source Materials " +
			"5724-F82 (C) Copyright Acme Ltd. 2003, 2004 "+
			"The source code for this program is not published "+
			"or otherwise divested of its trade secrets, "+
			"irrespective of what has been deposited with the "+
			"U.S. Copyright Office.";

	/**
	 * Equals the bundle name string that PamV1 passes when logging these ids.
	 */
	public static final java.lang.String CLASS_NAME =
		"unix.any.PamV1Messages";

	public static final java.lang.String	description =
		"description";

	public static final java.lang.String	HCVUA0180W =
		"HCVUA0180W";
	public static final java.lang.String	HCVUA0181W =
		"HCVUA0181W";
	public static final java.lang.String	HCVUA0182W =
		"HCVUA0182W";

	public Object[][] getContents()
	{
		return contents_;
	}

	/**
	 * Each pair maps a key to its text; the HCVUA keys are the ids PamV1 logs for a bad type, a
	 * bad control and a file with no usable rule.
	 */
	private static final Object[][] contents_ = {
		{
			description,
			"Description: Collects attributes of several " +
			"Pluggable Authentication Module (PAM) files."
		},
		{
		    HCVUA0180W,
			   HCVUA0180W+" An incorrect value for the PAM type was specified at line {0} in file {1}. Valid values " +
			   "are: auth, account, session, or password."
		},
		{
		    HCVUA0181W,
			   HCVUA0181W+" An incorrect value for the PAM control was specified at line {0} in file {1}. Valid values " +
			   "are: required, sufficient, or optional."
		},
		{
		    HCVUA0182W,
			   HCVUA0182W+" The file {0} did not contain any valid PAM configuration."
		},
	};
}
