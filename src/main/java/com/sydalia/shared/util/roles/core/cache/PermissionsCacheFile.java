package com.sydalia.shared.util.roles.core.cache;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.requestors.PermissionCheckRequest;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.Element;

/**
 This class represents a single cached response to a permission check.<br>
 It supports creating a cache file for a permission check result and loading
 a cached permission check result back from its cache file.<br>
 The user id and the signature in the cache file are encrypted using {@link I3Encrypt}.<br>
 <b>See also:</b> {@link PermissionsCacheManager}, {@link I3Encrypt}
 */
public class PermissionsCacheFile{

	/** XML tag name for actual result of the permission check */
	private static final String RESULT = "result";

	/** XML tag name for signature element */
	private static final String SIGNATURE = "signature";
	
	/** String to be used as delimiter in the signature */
	private static final String SIGNATURE_DELIMITER = ";";
	
	/** String to be used as delimiter in the cache file name (to separate the data) */
	private static final String FILE_NAME_DELIMITER = "_";
	
	/** The local roles settings file name */
	public static final String LOCAL_ROLES_SETTINGS = "infra/roles/settings.xml";
	
	/** Default cache file expiration time: 24 hours in milliseconds */
	private static final long DEFAULT_CACHE_FILE_EXPIRATION = 24 * 60 * 60 * 1000;

	/** The id of requesting user */
	private int m_userId;

	/** The permission resource type to check */
	private String m_resourceType;

	/** The specific resource id to check */
	private String m_resourceId;

	/** The permission type to check */
	private String m_permissionType;
	
	/** The permission operation to check*/
	private String m_permissionOperation;
	
	/** If true is set, the 'fail' (false) check result will throw an exception */
	private boolean m_mandatory;
	
	/** If true, the requested resource must match the resource in the permission */
	private boolean m_complete;
	
	/** The id of the proxy requesting the check */
	private Integer m_proxyId;

	/** The result of the check operation */
	private Boolean m_result;

	
	/**
	 Creates a cache file information container for the input permission check data.<br>
	 Note that the cache result should be set when saving the file.<br>
	 Use {@link #loadResult} to load a result from the cache.
	 
	 @param userId The user id to check
	 @param resourceType The resource type to check 
	 @param resourceId The resource it to check
	 @param permissionType The requested permission type (operation type)
	 @param permissionOperation the requested permission operation
	 @param mandatory If true is set, the permission check will throw an exception
	 If the check result is that the user is not allowed the requested permission
	 @param complete If true the requested resource must match the resource
	 defined in the permission. If false is set, a resource with higher level
	 is considered as a match, too.
	 @param proxyId If the request is being called by a proxy, the id of the proxy
	 @param result The result of the check operation (to be attached to the request information when saving the result)
	*/
	public PermissionsCacheFile(int userId, String resourceType,
		 String resourceId, String permissionType, String permissionOperation,
		 boolean mandatory, boolean complete, Boolean result, Integer proxyId){
		 
		m_userId = userId;
		m_resourceType = resourceType;
		m_resourceId = resourceId;
		m_permissionType = permissionType;
		m_permissionOperation = permissionOperation;
		m_mandatory = mandatory;
		m_complete = complete;
		m_result = result;
		m_proxyId = proxyId;
	}

	/**
	 Saves the current permission check data and result to a cache file.<br>
	 Note that the cache result should be set before saving the file.
	*/
	public void save() throws PssInternalException{
		// The user id is written encrypted and hex encoded, so the plain id never appears in the
		// file; validateData reverses this with decryptHex.
		Element requestData = PermissionCheckRequest.getRequestData(getUserEncryptedAsHex(), m_resourceType,
			m_resourceId, m_permissionType, m_permissionOperation, m_mandatory, m_complete, m_proxyId);

		// A null result is written as "false", the same value getResult puts into the signature,
		// so a file saved without a result still validates and reads as not permitted.
		Element result = new Element(RESULT).setText(getResult());
		
		// The root element name is the file id, so the id must stay a legal XML name as well as a
		// legal file name; the '?' and '*' replacement in getFileId serves both.
		Element fileElement = new Element(getFileId());
		fileElement.addContent(requestData);
		fileElement.addContent(result);
		// The signature is added last, but its position does not matter on load, because
		// validateData finds children by name.
		fileElement.addContent(getSignature());
		
		new XmlPrinter(fileElement).print(getFileName());
	}

	/**
	 Returns a signature to be used when validating a result from the cache.
	 This method requires that the cache result is set.
	*/
	private Element getSignature() throws PssInternalException{
		return new Element(SIGNATURE).setText(getEncryptedSignatureData());	
	}

	/**
	 Returns the encrypted signature data: the permission check data followed by the result.
	*/
	private String getEncryptedSignatureData() throws PssInternalException{
		// Example: type "read", operation "run", resource type "db", id "7" and result true give
		// "read;run;db;7;<hex user>;true" before encryption. The result must stay the last field,
		// because validateData splits on the last delimiter.
		return new I3Encrypt().encrypt(concatenateData(SIGNATURE_DELIMITER) + SIGNATURE_DELIMITER + getResult());
	}
	
	/**
	 Returns the cache result as string ("false" if no result is set).
	*/
	private String getResult(){
		if (m_result == null){
			return Boolean.toString(false);
		}
		return m_result.toString();
	}

	/**
	 Returns the user id encrypted and translated to hex format.<br>
	 The encryption method of {@link I3Encrypt} is used and then the encrypted
	 string is translated to hex format (using {@link EnhancedString#toHexString()}).
	*/
	private String getUserEncryptedAsHex() throws PssInternalException{
		String userIdEncrypted = new I3Encrypt().encrypt(Integer.toString(m_userId));
		return new EnhancedString(userIdEncrypted).toHexString();
	}
	
	/**
	 Generates an ID for the cache file creation.<br>
	 Using all of the information entered, the ID generated is builds the exact file name
	 for the corresponding cache file.<br>
	 The '?' and '*' characters, which cannot be part of a file ID, are replaced by 'ANY' and 'ALL'.
	*/
	private String getFileId() throws PssInternalException{
		// The proxy id, the mandatory flag and the complete flag are not part of the id, so checks
		// that differ only in these share one cache file, and the later save overwrites the
		// earlier one.
		String fileId = concatenateData(FILE_NAME_DELIMITER);
		
		if (fileId.contains("?")){
			fileId = new EnhancedString(fileId).replaceAll("?", "ANY");
		}
		
		if (fileId.contains("*")){
			fileId = new EnhancedString(fileId).replaceAll("*", "ALL");
		}
		
		return fileId;
	}

	/**
	 Concatenates the permission check information into a string separated using the
	 input delimiter character. The delimiter can be used for separation of the
	 data for a signature, a file name, etc...
	 @param delimiter The character to use as delimiter between the check information
	*/
	private String concatenateData(String delimiter) throws PssInternalException{
		// Field order here is shared by the file name and the signature; changing it breaks
		// loading of every file already saved.
		return m_permissionType + delimiter +
			m_permissionOperation + delimiter +
			m_resourceType + delimiter +
			m_resourceId + delimiter + getUserEncryptedAsHex();
	}
	
	/**
	 Returns the full file name including path for saving or loading a cached response.<br>
	 The path is "infra/roles/cache/" + file id, followed by the {@link #FILE_NAME_DELIMITER}
	 delimiter and 'cache.xml'.
	 
	 @see PermissionsCacheManager#PERMISSIONS_CACHE_DIRECTORY
	*/
	private String getFileName() throws PssInternalException{
		StringBuilder fileName = new StringBuilder();
		fileName.append(PermissionsCacheManager.PERMISSIONS_CACHE_DIRECTORY);
		fileName.append("/");
		fileName.append(getFileId());
		fileName.append(FILE_NAME_DELIMITER);
		fileName.append("cache.xml");
		return fileName.toString();
	}

	/**
	 *	Looks for a cached response for the defined permission check in the cache directory,
	 *	if it exists, and returns its result.<br>
	 *	A cache file older than the expiration limit is deleted and not used.
	 *	<br><br>
	 *	If no saved response is found in the cache, or the cached response has expired,
	 *	the original exception that was passed as a parameter for this invocation is thrown.
	 *	<br><br>
	 *	If a result is found in the cache but its signature does not match its data,
	 *	an exception is thrown, too.
	 *  <br><br>
	 *  <b>See also:</b> {@link #save()}, {@link PermissionsCacheManager#getResult}.
	 *  
	 * @param originalException This exception should be thrown in case that a cached
	 * response does not exist for the defined permission check.
	 * @return If a cached response is found and is valid, the pre-known result of the requested permission check.
	 */
	public boolean loadResult(PssInternalException originalException) throws PssInternalException{
		// The file name is built from the request data given to the constructor, not from the file
		// contents, so a file is only found for an identical type, operation, resource type,
		// resource id and user.
		File file = new File(getFileName());
		
		if (!file.exists()){
			// A missing file is not an error of its own; the caller's original failure is thrown
			// instead.
			throw originalException;
		}

		if (expired(file)){
			// The delete result is ignored; a file that cannot be deleted expires again on every
			// later lookup.
			file.delete();
			throw originalException;
		}
		
		Element permissionCheck = new XmlBuilder(file).getRoot();
		
		// The signature must pass before the result is read; a file whose result or data was
		// edited is rejected with an exception.
		validateData(permissionCheck);

		return getCachedResult(permissionCheck);
	}

	/**
	 Extracts and returns the cached result from the loaded cache file.
	 @param permissionCheck The checked permission element
	 @return The result of the original permission check
	*/
	private boolean getCachedResult(Element permissionCheck){
		return Boolean.parseBoolean(permissionCheck.getChildText(RESULT));
	}
	
	/**
	 Validates the correctness of the data loaded in the given permission check element.<br>
	 The request data of the element is loaded into this object, and the signature data
	 and the signature result are compared with the actual data and result from the cache.<br>
	 If the signature element and the actual data and result do not match, an exception
	 is thrown.
	 
	 @param permissionCheck The element checked by the permission
	 @throws PssInternalException If validation fails because of a decryption error
	 or a mismatch between the signature element and the actual check data or result's
	 values.
	*/
	private void validateData(Element permissionCheck) throws PssInternalException{
		Element requestData = permissionCheck.getChild(PermissionCheckRequest.REQUEST_DATA);
		
		String userIdEncryptedHex = requestData.getChildText("user-id");	
		// The fields are overwritten with the file's own values, so the signature below is
		// compared with what the file claims, not with what was requested; the file name already
		// tied the file to the request.
		m_userId = Integer.parseInt(decryptHex(userIdEncryptedHex));

		m_permissionType = requestData.getChildText("permission-type");
		m_permissionOperation = requestData.getChildText("permission-operation");
		
		m_resourceType = requestData.getChildText("resource-type");
		m_resourceId = requestData.getChildText("resource-id");
		
		m_mandatory = Boolean.parseBoolean(requestData.getChildText("mandatory"));
		m_complete = Boolean.parseBoolean(requestData.getChildText("complete"));
		
		String signatureConcatenateData = concatenateData(SIGNATURE_DELIMITER);
		String cachedSignatureData = new I3Encrypt().decrypt(permissionCheck.getChildText(SIGNATURE));

		// If the decrypted text has no ';', lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException, not an InfraException.
		String cachedSignatureDataNoResult = cachedSignatureData.substring(0, cachedSignatureData.lastIndexOf(SIGNATURE_DELIMITER));
		// Any text other than "true" (case ignored) after the last delimiter parses as false.
		boolean cachedSingedResult = Boolean.parseBoolean(cachedSignatureData.substring(cachedSignatureData.lastIndexOf(SIGNATURE_DELIMITER) + 1, cachedSignatureData.length()));

		if (signatureConcatenateData.equals(cachedSignatureDataNoResult) &&
			(cachedSingedResult == getCachedResult(permissionCheck))){
			return;
		}

		throw new InfraException(null, "invalid cache file signature");
	}

	/**
	 Decrypts a user id which was translated to hexadecimal string.<br>
	 Please note that the string is first translated back using
	 {@link EnhancedString#fromHexString(String)} and then decrypted
	 using {@link I3Encrypt}'s decrypt method.
	*/
	private String decryptHex(String encryptedHexData) throws PssInternalException{
		String encryptedData = EnhancedString.fromHexString(encryptedHexData);
		return new I3Encrypt().decrypt(encryptedData);
	}
	
	/**
	 Returns true only if more than {@link #getExpirationLimit()} milliseconds
	 have elapsed since the input file's latest modification time.
	 @param file The file to be checked
	*/
	private boolean expired(File file) throws PssInternalException{
		long expirationLimit = getExpirationLimit();
		// A file with a modification time in the future gives a negative age and never expires; if
		// lastModified returns 0 the file is always expired.
		return (System.currentTimeMillis() - file.lastModified() > expirationLimit);
	}

	/**
	 Returns the expiration time of a cached response.<br>
	 In case that a cache expiration time is defined in the local roles settings file,
	 that time is used; otherwise (or if it cannot be read) the default expiration limit is used.
	 <br><br>
	 The local roles settings file is pointed by {@link #LOCAL_ROLES_SETTINGS}
	 @see #DEFAULT_CACHE_FILE_EXPIRATION
	*/
	private long getExpirationLimit() throws PssInternalException{
		try {
			// The settings file is read on every expiry check, so a changed limit takes effect at
			// once without a restart.
			Element settings = new XmlBuilder(LOCAL_ROLES_SETTINGS).getRoot();

			String expirationLimit = settings.getChildText("permissions-cache-expiration");
			return Long.parseLong(expirationLimit);
		} catch (Exception e) {
			return DEFAULT_CACHE_FILE_EXPIRATION;
		}	
	}
}
