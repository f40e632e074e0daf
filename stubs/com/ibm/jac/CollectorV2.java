// Stand-in for the host program's collector base class, which can't be had here: the members that
// a collector implements, and its tracing and messages through java.util.logging.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CollectorV2 extends Collector
{
	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	protected void entry(Object collector, String method)
	{
		Logger.getLogger(collector.getClass().getName()).entering(collector.getClass().getName(), method);
	}

	protected void exit(Object collector, String method)
	{
		Logger.getLogger(collector.getClass().getName()).exiting(collector.getClass().getName(), method);
	}

	protected void stackTrace(Throwable t, Object collector, String method)
	{
		Logger.getLogger(collector.getClass().getName()).throwing(collector.getClass().getName(), method, t);
	}

	/**
	 * Logs the text of id in the bundle as a warning, or defaultText where the bundle or key is missing.
	 */
	protected void logMessage(String id, String bundleName, String defaultText, Object[] args)
	{
		Logger.getLogger(getClass().getName()).log(Level.WARNING, text(id, bundleName, defaultText, args));
	}

	/**
	 * A message named id whose one row is the resolved text, for the host to report.
	 */
	protected Message errorMessage(String id, String bundleName, String defaultText, Object[] args)
	{
		Message message = new Message(id);
		message.getDataVector().addElement(text(id, bundleName, defaultText, args));
		return message;
	}

	private static String text(String id, String bundleName, String defaultText, Object[] args)
	{
		String pattern = defaultText;
		try
		{
			pattern = ResourceBundle.getBundle(bundleName).getString(id);
		}
		catch(MissingResourceException e)
		{}
		return MessageFormat.format(pattern, args);
	}

	public static class CollectorTable
	{
		private String name;
		private Vector columns = new Vector();

		public CollectorTable(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void addColumn(Column column)
		{
			columns.addElement(column);
		}

		/**
		 * The columns in the order added.
		 */
		public Vector getColumns()
		{
			return columns;
		}

		public static class Column
		{
			private String name;

			public Column(String name, int sqlType, int size)
			{
				this.name = name;
			}

			public String getName()
			{
				return name;
			}
		}
	}
}
