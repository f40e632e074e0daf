/*
 * Runs PamV1 end to end: each test writes PAM files into a JUnit temporary folder, passes their
 * paths as FILES values and compares the first message's rows, where element 0 is the column-name
 * row, with rows built by row(). Warnings are captured by a handler on the logger named after
 * PamV1, which is the logger both Logger.warn and CollectorV2.logMessage write to. os.name is set
 * to Linux before each test and restored afterwards; the AIX test switches it so that the first
 * column of a single file names the service.
 */
package unix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PamV1Test
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Keeping the named logger in a static field holds a strong reference to it, so the handler
	 * added in setUp stays attached to the same instance the collector gets from getLogger.
	 */
	private static final Logger LOG = Logger.getLogger(PamV1.class.getName());
	private final List<String> warnings = new ArrayList<String>();
	private final Handler handler = new Handler()
	{
		// Only WARNING records are kept, as their message text; the INFO lines for entry and
		// results are ignored, so the lists asserted below hold warnings alone.
		public void publish(LogRecord r) { if(r.getLevel() == Level.WARNING) warnings.add(r.getMessage()); }
		public void flush() {}
		public void close() {}
	};
	/**
	 * Read when the test instance is created, so tearDown can restore the JVM's value after setUp
	 * has overwritten it.
	 */
	private final String osName = System.getProperty("os.name");

	@Before
	public void setUp()
	{
		System.setProperty("os.name", "Linux");
		LOG.addHandler(handler);
	}

	@After
	public void tearDown()
	{
		System.setProperty("os.name", osName);
		LOG.removeHandler(handler);
	}

	private File write(String name, String text) throws IOException
	{
		File f = new File(tmp.getRoot(), name);
		// Creates parent folders such as pam.d, so names that include a folder can be written.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	private Message[] run(String... files)
	{
		// A new collector for every run, so no parameter values carry over from one run to the
		// next.
		PamV1 collector = new PamV1();
		collector.setParameterValues("FILES", new Vector(Arrays.asList(files)));
		return collector.executeV2();
	}

	/**
	 * Index 0 is the service, 1 to 4 are the type flags (auth, account, session, password), 5 to 8
	 * are the control flags (required, requisite, sufficient, optional), 9 is the module and 10
	 * the arguments. type is used as the index directly and control is offset by 4, so row(s, 2,
	 * 2, ...) sets IS_ACCOUNT at 2 and IS_REQUISITE at 6.
	 */
	private static Object[] row(String service, int type, int control, String module, String arguments)
	{
		Object[] r = { service, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, module, arguments };
		r[type] = (short) 1;
		r[4 + control] = (short) 1;
		return r;
	}

	@Test
	public void linuxFolderGivesOneRowPerRule() throws IOException
	{
		String login = write("pam.d/login", "# comment\n\nauth required pam_unix.so nullok   try_first_pass\n"
			+ "account requisite pam_a.so\nsession sufficient pam_b.so \\\n  debug\npassword optional pam_c.so\n").getPath();
		// The empty FILES values give no rows and no warnings. Comment and blank lines are
		// skipped, runs of spaces in the arguments collapse to one, and the backslash joins
		// "debug" onto the session rule; the service is the file's path.
		Vector rows = run("", "", new File(tmp.getRoot(), "pam.d").getPath(), "")[0].getDataVector();
		assertArrayEquals(new String[] { "SERVICE", "IS_AUTH", "IS_ACCOUNT", "IS_SESSION", "IS_PASSWORD", "IS_REQUIRED",
			"IS_REQUISITE", "IS_SUFFICIENT", "IS_OPTIONAL", "MODULE_PATH", "MODULE_ARGUMENTS" }, (Object[]) rows.get(0));
		assertArrayEquals(row(login, 1, 1, "pam_unix.so", "nullok try_first_pass"), (Object[]) rows.get(1));
		assertArrayEquals(row(login, 2, 2, "pam_a.so", null), (Object[]) rows.get(2));
		assertArrayEquals(row(login, 3, 3, "pam_b.so", "debug"), (Object[]) rows.get(3));
		assertArrayEquals(row(login, 4, 4, "pam_c.so", null), (Object[]) rows.get(4));
		assertEquals(5, rows.size());
		assertEquals(new ArrayList<String>(), warnings);
	}

	@Test
	public void includeGivesRowsUnderTheIncludingServiceAndCutsALoop() throws IOException
	{
		String a = write("a", "auth required pam_a.so\n@include b\n").getPath();
		String b = write("b", "account optional pam_b.so\n@include a\n").getPath();
		// The rows are traced as follows. From a come pam_a, then pam_b through "@include b"; b's
		// "@include a" would reopen a, so it is warned and cut. From b come pam_b, then pam_a
		// through "@include a", and its "@include b" is cut. The warnings name the file as written
		// in the directive.
		Vector rows = run(a, b)[0].getDataVector();
		assertArrayEquals(row(a, 1, 1, "pam_a.so", null), (Object[]) rows.get(1));
		assertArrayEquals(row(a, 2, 4, "pam_b.so", null), (Object[]) rows.get(2));
		assertArrayEquals(row(b, 2, 4, "pam_b.so", null), (Object[]) rows.get(3));
		assertArrayEquals(row(b, 1, 1, "pam_a.so", null), (Object[]) rows.get(4));
		assertEquals(5, rows.size());
		assertEquals(Arrays.asList("unix.any.PamV1: Looping '@include' chain found: a",
			"unix.any.PamV1: Looping '@include' chain found: b"), warnings);
	}

	@Test
	public void singleFileTakesTheServiceFromTheFirstColumnAndSkipsAMissingPath() throws IOException
	{
		System.setProperty("os.name", "AIX");
		String conf = write("pam.conf", "login auth required /usr/lib/pam_unix.so\nsshd session optional pam_x.so a b\n").getPath();
		File missing = new File(tmp.getRoot(), "missing");
		// The missing path is warned with its absolute path and skipped, and the next file is
		// still read.
		Vector rows = run(missing.getPath(), conf)[0].getDataVector();
		assertArrayEquals(row("login", 1, 1, "/usr/lib/pam_unix.so", null), (Object[]) rows.get(1));
		assertArrayEquals(row("sshd", 3, 4, "pam_x.so", "a b"), (Object[]) rows.get(2));
		assertEquals(3, rows.size());
		assertEquals(Arrays.asList("File " + missing.getAbsolutePath() + " does not exist."), warnings);
	}

	@Test
	public void badTypeOrControlIsWarnedAndSkipped() throws IOException
	{
		String f = write("pam.d/x", "bogus required pam_a.so\nauth maybe pam_b.so\nauth required pam_c.so\n").getPath();
		String empty = write("pam.d/y", "# only a comment\n").getPath();
		// Line numbers in the warnings count from 1. The rule with an unknown type and the rule
		// with an unknown control are each warned and dropped, which leaves only pam_c.
		Vector rows = run(f)[0].getDataVector();
		assertArrayEquals(row(f, 1, 1, "pam_c.so", null), (Object[]) rows.get(1));
		assertEquals(2, rows.size());
		// Only the warning from this run is checked; the file holds just a comment, so it yields
		// HCVUA0182W.
		run(empty);
		assertEquals(Arrays.asList(
			"HCVUA0180W An incorrect value for the PAM type was specified at line 1 in file " + f
				+ ". Valid values are: auth, account, session, or password.",
			"HCVUA0181W An incorrect value for the PAM control was specified at line 2 in file " + f
				+ ". Valid values are: required, sufficient, or optional.",
			"HCVUA0182W The file " + empty + " did not contain any valid PAM configuration."), warnings);
	}

	@Test
	public void ruleWithoutModuleIsSkippedAndTheOtherRowsKept() throws IOException
	{
		String f = write("pam.d/x", "auth required pam_a.so\nauth required\naccount optional pam_b.so\n").getPath();
		// The rule that has a type and a control but no module is dropped, while the rules before
		// and after it are kept; this test does not check what is logged.
		Vector rows = run(new File(tmp.getRoot(), "pam.d").getPath())[0].getDataVector();
		assertArrayEquals(row(f, 1, 1, "pam_a.so", null), (Object[]) rows.get(1));
		assertArrayEquals(row(f, 2, 4, "pam_b.so", null), (Object[]) rows.get(2));
		assertEquals(3, rows.size());
	}
}
