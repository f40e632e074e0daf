// Stand-in for the host program's collector API, which can't be had here: it keeps the parameter
// values that the host hands in, and nothing more.
package com.ibm.jac;

import java.util.Hashtable;
import java.util.Vector;

public abstract class Collector
{
	private Hashtable parameterValues = new Hashtable();

	/**
	 * Host side: hands in the values given for one parameter.
	 */
	public void setParameterValues(String name, Vector values)
	{
		parameterValues.put(name, new Vector(values));
	}

	/**
	 * A new Vector of the values given for the parameter, empty when none were given.
	 */
	public Vector getParameterValues(String name)
	{
		Vector values = (Vector) parameterValues.get(name);
		return values == null ? new Vector() : new Vector(values);
	}
}
