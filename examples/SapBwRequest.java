import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sydalia.nuf.services.ServiceInvocationException;
import com.sydalia.nuf.services.communication.RemoteRequest;

import flex.messaging.io.ClassAliasRegistry;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.validators.ClassDeserializationValidator;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Calls an operation of the SAP BW screens' remoting service (sapuiService, AMF at /ux/messagebroker/amf) as
 * the screens' client does, signed in with the session that curl's sign-in kept in its cookie file, and prints
 * the answer (its data model's fields that are set) or the service's error:
 *   SapBwRequest <cookie file> <operation> [<request payload> <proxy id>]
 * e.g. sendSapBiInstanceRequest, or getProcessChainGroups with an sp-bi-request payload and proxy 0.
 */
public class SapBwRequest
{
	public static void main(String[] args) throws Exception
	{
		String session = null;
		for (String line : Files.readAllLines(Paths.get(args[0])))
			if (line.contains("JSESSIONID"))
				session = line.substring(line.lastIndexOf('\t') + 1);

		// the answer's classes: the service's data models
		ClassDeserializationValidator classes = new ClassDeserializationValidator();
		classes.addAllowClassPattern("nuf\\..*");
		classes.addAllowClassPattern("com\\.sydalia\\..*");
		SerializationContext.getSerializationContext().setDeserializationValidator(classes);
		// and its error, which has no constructor without arguments, read as a plain object
		ClassAliasRegistry.getRegistry().registerAlias(ServiceInvocationException.class.getName(), ASObject.class.getName());
		AMFConnection amf = new AMFConnection();
		amf.connect("http://localhost:19080/ux/messagebroker/amf");
		amf.addHttpRequestHeader("Cookie", "JSESSIONID=" + session);
		RemoteRequest request = new RemoteRequest();
		try
		{
			Object answer;
			if (args.length > 2)
			{
				request.setPayload(args[2]);
				answer = amf.call("sapuiService." + args[1], request, args[3]);
			}
			else
				answer = amf.call("sapuiService." + args[1], request);
			System.out.println(new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(answer));
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		finally
		{
			amf.close();
		}
	}
}
