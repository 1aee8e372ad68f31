package com.sydalia.infra.security;

public class SecurityConsts
{	

/** the path to the crypt folder in the client */
public static final String CRYPT_PATH= "./infra/listener/etc/crypt";
	
/** the names of the crypted rsa files of all type */
public static final String PAIR_IDENTIFIER = "crypt";
/**
 * All key file names derive from PAIR_IDENTIFIER, so renaming it renames every crypt file and the
 * setup element that ServerSecurity replaces.
 */
public static final String CRYPT_PUBLIC_RSA_FILE =  PAIR_IDENTIFIER + "_public.rsa";
public static final String CRYPT_PUBLIC_RSA_SIGNED_FILE =  PAIR_IDENTIFIER + "_public.rsa.sig";
public static final String CRYPT_PRIVATE_RSA_FILE =  PAIR_IDENTIFIER + "_private.rsa";

/** the names of the server files private folder */
public static final String SERVER_PUBLIC_RSA_FILE = "./infra/security/rsa/"+CRYPT_PUBLIC_RSA_FILE;
/**
 * Server copies live under the server's own security folder, apart from the client crypt folder in
 * CRYPT_PATH.
 */
public static final String SERVER_PRIVATE_RSA_FILE = "./infra/security/rsa/"+CRYPT_PRIVATE_RSA_FILE;
public static final String SERVER_PUBLIC_RSA_SIGNATURE_FILE = "./infra/security/rsa/"+CRYPT_PUBLIC_RSA_SIGNED_FILE;

/** the i3fp files names */
public static final String SERVERS_SECURITY_RSA_PATH = "./products/i3fp/security/rsa/servers/";
/**
 * Callers append a server alias to this prefix, so it must keep its trailing slash.
 */
public static final String SERVERS_SECURITY_PATH = "./products/i3fp/security/servers/";
	
/** the i3fp files names */
public static final String I3FP_PUBLIC_RSA_FILE = "./products/i3fp/security/"+CRYPT_PUBLIC_RSA_FILE;
public static final String I3FP_PRIVATE_RSA_FILE = "./products/i3fp/security/"+CRYPT_PRIVATE_RSA_FILE;

}
