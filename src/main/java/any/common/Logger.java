/*
 * Logs on behalf of one collector through a java.util.logging logger named after the collector's
 * runtime class. Every line passes through the private log method, which also copies it to
 * standard output once setAppendToStdout(true) has been called. The entry line lists each
 * parameter with its values, the result lines give each message's row count, and warn prefixes the
 * class name to the text.
 */
package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Vector;
import java.util.logging.Level;

/**
 * The collectors' logging helper: lines go through java.util.logging under the collector's class
 * name and, once asked for, to standard output as well.
 */
public class Logger
{
	private CollectorV2 collector;
	private java.util.logging.Logger logger;
	/**
	 * False by default, so lines go only to java.util.logging until setAppendToStdout(true) is
	 * called.
	 */
	private boolean appendToStdout = false;

	public Logger(CollectorV2 collector)
	{
		this.collector = collector;
		this.logger = java.util.logging.Logger.getLogger(collector.getClass().getName());
	}

	public void setAppendToStdout(boolean appendToStdout)
	{
		this.appendToStdout = appendToStdout;
	}

	/**
	 * One line with the collector, its release and each parameter with the values it was given.
	 */
	public void logCollectorEntryInformation()
	{
		StringBuffer text = new StringBuffer(collector.getClass().getName())
			.append(" release ").append(collector.getReleaseNumber()).append(" started with");
		Vector parameters = collector.getParameters();
		for(int x = 0; x < parameters.size(); x++)
		{
			String name = (String) parameters.elementAt(x);
			// The Vector of values is appended through its toString, so two FILES values read as
			// FILES=[a, b], and a parameter with no values reads as [].
			text.append(" ").append(name).append("=").append(collector.getParameterValues(name));
		}
		log(Level.INFO, text.toString());
	}

	/**
	 * For each message, its name and how many rows it holds, the column name row included.
	 */
	public void logResultMessages(Message[] messages)
	{
		for(int x = 0; x < messages.length; x++)
		{
			log(Level.INFO, collector.getClass().getName() + " returns " + messages[x].getName() +
				" with " + messages[x].getDataVector().size() + " rows");
		}
	}

	public void warn(String text)
	{
		log(Level.WARNING, collector.getClass().getName() + ": " + text);
	}

	private void log(Level level, String text)
	{
		logger.log(level, text);
		if(appendToStdout)
		{
			// The echo does not depend on the logger's level filter, so a line the logger drops is
			// still printed here, prefixed with the level name, as in "WARNING: text".
			System.out.println(level + ": " + text);
		}
	}
}
