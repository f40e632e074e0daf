// Stand-in for the host program's result message, which can't be had here: a name and its rows.
package com.ibm.jac;

import java.util.Vector;

public class Message
{
	private String name;
	private Vector dataVector = new Vector();

	public Message(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Vector getDataVector()
	{
		return dataVector;
	}
}
