package com.sydalia.javaperf.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;

import javax.crypto.SecretKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security command-line tool: encrypting and decrypting with a pass phrase (through the cipher
 * manager its factory hands out, with the default settings when no security.xml is found),
 * digests of pass phrases, and its error paths.
 */
public class SecurityToolTest {

	private static final String HOME = "indepth.j2ee.home";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String savedHome;
	private PrintStream savedOut;
	private PrintStream savedErr;
	private InputStream savedIn;
	private ByteArrayOutputStream out;
	private ByteArrayOutputStream err;

	@Before
	public void setUp() throws Exception {
		savedHome = System.getProperty(HOME);
		System.setProperty(HOME, folder.getRoot().getAbsolutePath());
		savedOut = System.out;
		savedErr = System.err;
		savedIn = System.in;
	}

	@After
	public void tearDown() {
		System.setOut(savedOut);
		System.setErr(savedErr);
		System.setIn(savedIn);
		if (savedHome == null) {
			System.clearProperty(HOME);
		} else {
			System.setProperty(HOME, savedHome);
		}
	}

	/** Runs the tool and returns what it printed on standard output, trimmed. */
	private String run(String... args) {
		out = new ByteArrayOutputStream();
		err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			SecurityTool.main(args);
		} finally {
			System.setOut(savedOut);
			System.setErr(savedErr);
		}
		return out.toString().trim();
	}

	@Test
	public void encryptThenDecryptWithPassPhraseRoundTrips() {
		String encrypted = run("-p", "s3cret phrase", "-e", "jdbc password");
		assertTrue("hex output expected: " + encrypted, encrypted.matches("[0-9a-f]+"));
		assertFalse(encrypted.contains(ByteTool.bytesToString("jdbc password".getBytes())));

		assertEquals("jdbc password", run("-p", "s3cret phrase", "-d", encrypted));

		// A random salt per encryption: the same text never encrypts the same way twice.
		assertFalse(encrypted.equals(run("-p", "s3cret phrase", "-e", "jdbc password")));
	}

	@Test
	public void passPhraseIsReadFromStandardInputWhenNotGiven() {
		System.setIn(new ByteArrayInputStream("from stdin\n".getBytes()));
		String[] lines = run("-e", "one", "-e", "two").split("\\s+");
		assertEquals(2, lines.length);
		assertTrue(err.toString().contains("Pass phrase:"));

		assertEquals("one", run("-p", "from stdin", "-d", lines[0]));
		assertEquals("two", run("-p", "from stdin", "-d", lines[1]));
	}

	@Test
	public void wrongPassPhraseOrDamagedDataIsNotDecrypted() {
		String encrypted = run("-p", "right", "-e", "top secret");

		assertFalse(run("-p", "wrong", "-d", encrypted).contains("top secret"));

		// Cut down to less than its parameters block.
		assertEquals("", run("-p", "right", "-d", encrypted.substring(0, 10)));
		assertTrue(err.toString(), err.toString().contains("too short"));

		// Flipping a byte of the cipher text breaks it.
		int last = encrypted.length() - 2;
		String flipped = encrypted.substring(0, last)
				+ (encrypted.charAt(last) == '0' ? '1' : '0') + encrypted.substring(last + 1);
		assertFalse(run("-p", "right", "-d", flipped).contains("top secret"));

		assertEquals("", run("-p", "right", "-d", encrypted.substring(1)));
		assertTrue(err.toString(), err.toString().contains("Odd number of hexadecimal digits"));

		assertEquals("", run("-p", "right", "-d", "zz" + encrypted.substring(2)));
		assertTrue(err.toString(), err.toString().contains("Not a hexadecimal string"));

		// No pass phrase at all (standard input at its end) is refused.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		assertEquals("", run("-e", "top secret"));
		assertTrue(err.toString(), err.toString().contains("A pass phrase is required"));
	}

	@Test
	public void messageDigestOfPassPhrase() {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				run("-m", "SHA-256", "abc"));
	}

	@Test
	public void keyFileIsGenerated() throws Exception {
		File keyFile = new File(folder.getRoot(), "aes.key");
		run("-p", "phrase", "-k", "AES", keyFile.getPath());
		assertTrue(err.toString(), err.toString().contains("Key generation successful."));
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(keyFile));
		SecretKey key = (SecretKey) in.readObject();
		in.close();
		assertEquals("AES", key.getAlgorithm());
		assertTrue(key.getEncoded().length >= 16);
	}

	@Test
	public void usageIsPrintedForBadCommandLines() {
		run("-p", "phrase", "-e");
		assertTrue(err.toString().contains("Syntax:"));
		run("-x", "y");
		assertTrue(err.toString().contains("Syntax:"));
		run();
		assertTrue(err.toString().contains("Syntax:"));

		System.clearProperty(HOME);
		assertEquals("", run("-m", "SHA-256", "abc"));
		assertTrue(err.toString().contains("-Dindepth.j2ee.home"));
	}
}
