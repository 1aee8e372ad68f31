/*
 * Wraps one Jackson ObjectMapper to write JSON objects to streams or strings, read objects back,
 * and look up child nodes and text attributes, turning Jackson failures into InfraException.
 * Callers' streams are left open in both directions: output because auto-close is disabled on the
 * mapper, input because readNode wraps it in NoClosingInputStream. The string and element readers
 * all funnel into readNode(InputStream, boolean), and readNodeAsElement wraps its result in a
 * ThinDataElement.
 */
package com.sydalia.shared.util.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.thin.core.data.ThinDataElement;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.NoClosingInputStream;
import com.sydalia.shared.util.streams.TracedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class JacksonUtil
{
    private ObjectMapper m_mapper;

    public JacksonUtil()
    {
        m_mapper = new ObjectMapper();
        // Without this, writeValue(out, node) would close the caller's stream after writing, so
        // nothing more could be written to it.
        m_mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

    }

    public ObjectNode createNode()
    {
        return m_mapper.createObjectNode();
    }

    public void print(ObjectNode node, OutputStream out)
            throws PssInternalException
    {
        try
        {
            m_mapper.writeValue(out, node);
        }
        catch (Exception e)
        {
            throw new InfraException(e, "error printing");
        }
    }

    public String print(ObjectNode node) throws PssInternalException
    {
        try
        {
            return  m_mapper.writeValueAsString(node);
        }
        catch (Exception e)
        {
            throw new InfraException(e, "error printing");
        }
    }

    public ObjectNode readNode(String data) throws PssInternalException
    {
        InputStream in = new EnhancedString(data)
                .getInputStream();
        // Tracing is off here, so a failure message never includes the string's contents.
        return readNode(in, false);
    }

    public InterfaceThinDataElement readNodeAsElement(String data) throws PssInternalException
    {
        InputStream in = new EnhancedString(data)
                .getInputStream();
        return readNodeAsElement(in, false);
        }

    public InterfaceThinDataElement readNodeAsElement(InputStream input,boolean enableTrace) throws PssInternalException
    {
        ObjectNode node = readNode(input, enableTrace);
        // The element gets its own new JacksonUtil, not this instance.
        return new ThinDataElement(node, new JacksonUtil());
    }

    /**
     * Reads a JSON object from the stream without closing it; when enableTrace is set,
     * the data read is added to the error message on failure.
     */
    public ObjectNode readNode(InputStream input, boolean enableTrace)
            throws PssInternalException
    {
        TracedInputStream tracedStream = null;
        // The tracing wrapper sits beneath the non-closing one, so every byte Jackson consumes is
        // recorded and can be shown if parsing fails.
        if(enableTrace)
        {
            tracedStream = new TracedInputStream(input);
            input = tracedStream;
        }
        NoClosingInputStream noClose = new NoClosingInputStream(input);
        try
        {
            // Input whose top level is a JSON array or scalar rather than an object fails here and
            // is reported as an InfraException.
            ObjectNode node = m_mapper.readValue(noClose,
                    ObjectNode.class);
            return node;
        }
        catch (Exception e)
        {
            String message= "error reading jackson";
            if (tracedStream != null)
            {
                message += "data read is:\n" + tracedStream.getReadData() + "\n";
            }
            throw new InfraException(e, message);
        }
    }

    public JsonNode getChild(JsonNode root, String name, boolean mandatory) throws PssInternalException

    {
        // get returns null only for a missing field; an explicit JSON null comes back as a
        // NullNode, so it counts as present.
        JsonNode child = root.get(name);
        if (child == null)
        {
            if  (!mandatory)
            {
                return null;
            }
            throw new InfraException(null, "missing element " + name);
        }
        return child;
    }

    public Parameters getAttributes(JsonNode node)
        throws PssInternalException
    {
        Parameters parameters = new Parameters();
        // Each field's text becomes a parameter: {"a":1,"b":true} gives a="1" and b="true", while
        // nested objects or arrays give an empty string.
        Iterator<Map.Entry<String, JsonNode>> i = node.fields();
        while  (i.hasNext())
        {
            Map.Entry<String, JsonNode> e = i.next();
            String name = e.getKey();
            JsonNode value = e.getValue();
            parameters.setParameter(name, value.asText());
        }
        return parameters;
    }

    public String getAttribute(JsonNode node, String name, boolean mandatory)
    throws PssInternalException
    {
        JsonNode child = getChild(node, name, mandatory);
        // Null here means the child was absent and optional; a missing mandatory child has already
        // thrown in getChild.
        if  (child == null)
        {
            return null;
        }
        return child.asText();
    }
}
