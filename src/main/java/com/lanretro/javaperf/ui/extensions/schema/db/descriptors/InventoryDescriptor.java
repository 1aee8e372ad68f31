/*
 * Describes to Castor how an Inventory maps to an inventory XML element holding an fp child
 * followed by a jvm child. Both fields are single-valued. Each gets an anonymous handler that
 * reads through getFp or getJvm when writing XML, and creates an empty child and stores it through
 * setFp or setJvm when reading. Each also gets a FieldValidator with no limits set here. Identity,
 * namespace and access mode are left null, and the descriptor serves as its own type validator.
 */
package com.lanretro.javaperf.ui.extensions.schema.db.descriptors;

import com.lanretro.javaperf.ui.extensions.schema.db.Fp;
import com.lanretro.javaperf.ui.extensions.schema.db.Inventory;
import com.lanretro.javaperf.ui.extensions.schema.db.Jvm;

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

public class InventoryDescriptor extends XMLClassDescriptorImpl {
	private String _nsPrefix;
	private String _nsURI;
	private String _xmlName;
	private XMLFieldDescriptor _identity;
	private boolean _elementDefinition;

	public InventoryDescriptor() {
		super();
		_xmlName = "inventory";
		_elementDefinition = true;
		// Children must appear in the order they are added below, fp before jvm.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _fp
		desc = new XMLFieldDescriptorImpl(Fp.class, "_fp", "fp",
				NodeType.Element);
		handler = (new XMLFieldHandler() {
			@Override
			public Object getValue(final Object object) throws IllegalStateException {
				final Inventory target = (Inventory) object;
				return target.getFp();
			}
			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final Inventory target = (Inventory) object;
					// The cast throws ClassCastException for a non-Fp value. The catch turns that,
					// or any setter failure, into IllegalStateException with only the original's
					// toString text.
					target.setFp((Fp) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				// An empty object that Castor fills from the fp element before handing it to
				// setValue.
				return new Fp();
			}
		});
		desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.db.Fp");
		desc.setHandler(handler);
		// Single-valued, so setValue replaces the field rather than appending, as the
		// extension-entry handler does.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		// -- validation code for: _fp
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);

		// -- _jvm
		desc = new XMLFieldDescriptorImpl(Jvm.class, "_jvm", "jvm",
				NodeType.Element);
		handler = (new XMLFieldHandler() {
			@Override
			public Object getValue(final Object object) throws IllegalStateException {
				final Inventory target = (Inventory) object;
				return target.getJvm();
			}
			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final Inventory target = (Inventory) object;
					// Goes through setJvm, so any listener registered on the target receives a jvm
					// change event.
					target.setJvm((Jvm) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public Object newInstance(final Object parent) {
				return new Jvm();
			}
		});
		desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.db.Jvm");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		// -- validation code for: _jvm
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);

	}
	@Override
	public AccessMode getAccessMode() {
		return null;
	}
	@Override
	public FieldDescriptor getIdentity() {
		return _identity;
	}
	@Override
	public Class getJavaClass() {
		// Ties this descriptor to Inventory, the class whose objects it maps.
		return Inventory.class;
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
