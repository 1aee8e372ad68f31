/*
 * Describes to Castor how an ExtensionsList maps to an extensions-list XML element: a cleanup-list
 * child followed by extension-entry children, in that order. The constructor registers one field
 * descriptor per child. Each has an anonymous handler that Castor calls to read the value when
 * writing XML and to create and store values when reading, plus a FieldValidator that validation
 * consults. Namespace, identity and access mode are left null.
 */
package com.lanretro.javaperf.ui.extensions.schema.db.descriptors;

import com.lanretro.javaperf.ui.extensions.schema.db.CleanupList;
import com.lanretro.javaperf.ui.extensions.schema.db.ExtensionEntry;
import com.lanretro.javaperf.ui.extensions.schema.db.ExtensionsList;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ExtensionsListDescriptor extends XMLClassDescriptorImpl {
	private String _nsPrefix;
	private String _nsURI;
	private String _xmlName;
	private XMLFieldDescriptor _identity;
	private boolean _elementDefinition;

	public ExtensionsListDescriptor() {
		super();
		_xmlName = "extensions-list";
		_elementDefinition = true;
		// With a sequence compositor, children must appear in the order they are added with
		// addSequenceElement below, cleanup-list first.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _cleanupList
		desc = new XMLFieldDescriptorImpl(CleanupList.class,
				"_cleanupList", "cleanup-list", NodeType.Element);
		handler = (new XMLFieldHandler() {
			@Override
			public Object getValue(final Object object) throws IllegalStateException {
				final ExtensionsList target = (ExtensionsList) object;
				return target.getCleanupList();
			}
			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final ExtensionsList target = (ExtensionsList) object;
					target.setCleanupList((CleanupList) value);
				} catch (final Exception ex) {
					// Any failure, such as a ClassCastException from a value of the wrong type, is
					// rethrown as IllegalStateException carrying only the original's toString
					// text.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				// Castor fills this empty instance from the child element and then passes it to
				// setValue.
				return new CleanupList();
			}
		});
		desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.db.CleanupList");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		// -- validation code for: _cleanupList
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _extensionEntryList
		desc = new XMLFieldDescriptorImpl(ExtensionEntry.class,
				"_extensionEntryList", "extension-entry", NodeType.Element);
		handler = (new XMLFieldHandler() {
			@Override
			public Object getValue(final Object object) throws IllegalStateException {
				final ExtensionsList target = (ExtensionsList) object;
				// Returns a typed array of all entries, which Castor walks to write one
				// extension-entry element per item.
				return target.getExtensionEntry();
			}
			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final ExtensionsList target = (ExtensionsList) object;
					// Called once per extension-entry element while reading, so each call appends
					// and document order is kept.
					target.addExtensionEntry((ExtensionEntry) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public void resetValue(final Object object)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final ExtensionsList target = (ExtensionsList) object;
					// Clears all entries when Castor resets this multivalued field, and fires a
					// single list event.
					target.removeAllExtensionEntry();
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				return new ExtensionEntry();
			}
		});
		desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.db.ExtensionEntry");
		desc.setHandler(handler);
		// Multivalued lets several extension-entry elements map onto the one list field.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		// -- validation code for: _extensionEntryList
		fieldValidator = new FieldValidator();
		// A min occurs of 0 lets a list with no entries pass validation.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);

	}
	@Override
	public AccessMode getAccessMode() {
		// Returns a null access mode. getIdentity and the namespace getters also return null,
		// because _identity, _nsPrefix and _nsURI are never assigned.
		return null;
	}
	@Override
	public FieldDescriptor getIdentity() {
		return _identity;
	}
	@Override
	public Class getJavaClass() {
		return ExtensionsList.class;
	}
	@Override
	public String getNameSpacePrefix() {
		return _nsPrefix;
	}
	@Override
	public String getNameSpaceURI() {
		return _nsURI;
	}
	@Override
	public TypeValidator getValidator() {
		// The descriptor itself acts as the type validator for ExtensionsList.
		return this;
	}
	@Override
	public String getXMLName() {
		return _xmlName;
	}
	@Override
	public boolean isElementDefinition() {
		return _elementDefinition;
	}
}
