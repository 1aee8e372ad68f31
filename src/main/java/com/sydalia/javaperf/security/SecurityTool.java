/*
 * Command-line utility that reads its arguments left to right as options. -m digests a pass
 * phrase, -k generates a secret key and serializes it to a file, -e and -d encrypt and decrypt a
 * string through a CipherManager, and -p sets that manager's pass phrase. The manager is built on
 * first need, from a pass phrase read on standard input unless -p came earlier, and is then
 * reused. A bad or missing argument surfaces as ArrayIndexOutOfBoundsException, which prints the
 * usage text.
 */
package com.sydalia.javaperf.security;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SecurityTool {

    public static void main(String[] args) {
	try {
	    CipherManager mgr = null;
	    // A missing indepth.j2ee.home property takes the same path as bad syntax, so the usage
	    // text, which names that property, is shown.
	    if (null == BootstrapProperties.getInstance().getProperty(
		    "indepth.j2ee.home")) { //$NON-NLS-1$
		throw new ArrayIndexOutOfBoundsException();
	    }
	    if (args.length == 0) {
		throw new ArrayIndexOutOfBoundsException();
	    }
	    // Each branch advances i to consume its operands. Reading past args ends up in the usage
	    // handler; for example, "-e" alone makes args[1] out of range.
	    for (int i = 0; i < args.length; i++) {
		if ("-e".equals(args[i])) { //$NON-NLS-1$
		    if (null == mgr) {
			mgr = getCipherManager(null);
		    }
		    i++;
		    String originalData = args[i];
		    byte[] encryptedData = mgr.encrypt(originalData
			    .getBytes());
		    // Ciphertext is printed in the string form produced by ByteTool, which is the form the
		    // -d branch parses back.
		    System.out.println(ByteTool.bytesToString(encryptedData));
		} else if ("-d".equals(args[i])) { //$NON-NLS-1$
		    if (null == mgr) {
			mgr = getCipherManager(null);
		    }
		    i++;
		    String originalData = args[i];
		    byte[] decryptedData = mgr
			    .decrypt(ByteTool.stringToBytes(originalData));
		    // new String uses the platform default charset, matching getBytes in the -e branch.
		    System.out.println(new String(decryptedData));
		} else if ("-k".equals(args[i])) { //$NON-NLS-1$
		    if (null == mgr) {
			mgr = getCipherManager(null);
		    }
		    i++;
		    String transformation = args[i];
		    i++;
		    String fileName = args[i];
		    System.err.println("Generating key..."); //$NON-NLS-1$
		    // An unknown algorithm name makes KeyGenerator throw, which the generic handler
		    // reports as a stack trace.
		    SecretKey key = KeyGenerator.getInstance(transformation)
			    .generateKey();
		    System.err.println("Storing key in " + fileName + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		    FileOutputStream fos = new FileOutputStream(fileName);
		    ObjectOutputStream oos = new ObjectOutputStream(fos);
		    // The key is stored with Java serialization, so it must be read back with an
		    // ObjectInputStream.
		    oos.writeObject(key);
		    oos.close();
		    System.err.println("Key generation successful."); //$NON-NLS-1$
		} else if ("-m".equals(args[i])) { //$NON-NLS-1$
		    i++;
		    String algorithm = args[i];
		    i++;
		    String passPhrase = args[i];
		    MessageDigest md = MessageDigest.getInstance(algorithm);
		    byte[] digestedPassPhrase = md
			    .digest(passPhrase.getBytes());
		    System.out.println(ByteTool
			    .bytesToString(digestedPassPhrase));
		} else if ("-p".equals(args[i])) { //$NON-NLS-1$
		    i++;
		    String passPhrase = args[i];
		    // -p always replaces any existing manager, so it applies only to the options after it.
		    // Placed first, it suppresses the prompt.
		    mgr = getCipherManager(passPhrase);
		} else {
		    // An unrecognised option is reported through the usage handler.
		    throw new ArrayIndexOutOfBoundsException();
		}
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    System.err.println();
	    System.err.println("Syntax: "); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("\tjava " + SecurityTool.class.getName()  //$NON-NLS-1$
		    + " option(s)"); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("where the following options are supported:"); //$NON-NLS-1$
	    System.err.println();
	    System.err
		    .println("To generate a message digest of a pass phrase:"); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("\t-m algorithm passPhrase "); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("To generate a key file:"); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("\t[-p passPhrase] -k algorithm file "); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("To encrypt the specified string:"); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("\t[-p passPhrase] -e data"); //$NON-NLS-1$
	    System.err.println();
	    System.err
		    .println("To decrypt the specified encrypted string:"); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("\t[-p passPhrase] -d encryptedData"); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("The Precise for J2EE home must "); //$NON-NLS-1$
	    System.err.println("be set using the"); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("\t-Dindepth.j2ee.home=..."); //$NON-NLS-1$
	    System.err.println();
	    System.err.println("Java Virtual Machine property."); //$NON-NLS-1$
	    System.err.println();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    } /* end of main method */

    /**
     * The prompt goes to stderr, so stdout carries only results. One line is read when no pass
     * phrase is supplied; at end of input, readLine's null is passed on to the factory.
     */
    private static CipherManager getCipherManager(String suppliedPassPhrase) throws Exception {
	String passPhrase = suppliedPassPhrase;
	if (null == passPhrase) {
	    System.err.print("Pass phrase: "); //$NON-NLS-1$
	    System.err.flush();
	    BufferedReader in = new BufferedReader(new InputStreamReader(
		    System.in));
	    passPhrase = in.readLine();
	}
	return CipherManagerFactory.getCipherManagerFactory().getCipherManager(
		passPhrase);
    } /* end of getCipherManager method */
} /* end of SecurityTool class */
