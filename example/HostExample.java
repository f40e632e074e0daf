// Plays the host program's part: registers the PAM collector, hands it the FILES values from the
// command line and prints what it returns.
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Vector;

import unix.any.PamV1;

public class HostExample
{
	/**
	 * Every command-line argument is handed to the collector unchanged as one FILES value, after
	 * its description, release, OS list, parameters and table layouts are printed.
	 */
	public static void main(String[] args)
	{
		PamV1 collector = new PamV1();
		System.out.println(collector.getDescription());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
		System.out.println("Parameters: " + collector.getParameters());
		CollectorV2.CollectorTable[] tables = collector.getTables();
		for(int x = 0; x < tables.length; x++)
		{
			Vector columns = tables[x].getColumns();
			// Prints each table as its name followed by its column names, in the order getColumns
			// returns them.
			StringBuffer names = new StringBuffer("Table " + tables[x].getName() + ":");
			for(int z = 0; z < columns.size(); z++)
			{
				names.append(" ").append(((CollectorV2.CollectorTable.Column) columns.elementAt(z)).getName());
			}
			System.out.println(names);
		}

		collector.setParameterValues("FILES", new Vector(Arrays.asList(args)));
		Message[] messages = collector.executeV2();
		for(int x = 0; x < messages.length; x++)
		{
			System.out.println("Message " + messages[x].getName() + ":");
			Vector rows = messages[x].getDataVector();
			for(int z = 0; z < rows.size(); z++)
			{
				Object row = rows.elementAt(z);
				// Object[] rows are wrapped in Arrays.asList so their elements print instead of
				// the array's identity; other rows, such as a message's text, print as they are.
				System.out.println(row instanceof Object[] ? Arrays.asList((Object[]) row) : row);
			}
		}
	}
}
