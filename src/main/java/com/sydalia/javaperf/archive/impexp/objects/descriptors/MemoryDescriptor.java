/*
 * Describes to the Castor XML framework how a Memory object maps to an XML element named "Memory",
 * in which nine numeric fields each become an attribute. The constructor builds one field
 * descriptor per field, in a fixed sequence of blocks. Each block pairs a handler with a range
 * validator: the handler moves values between Castor's boxed objects and Memory's primitive
 * getters, setters, has-checks and delete methods, and the validator bounds the value. The
 * remaining methods report class-level metadata that Castor reads when marshaling, unmarshaling or
 * validating a Memory.
 */
package com.sydalia.javaperf.archive.impexp.objects.descriptors;

import com.sydalia.javaperf.archive.impexp.objects.Memory;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.IntValidator;
import org.exolab.castor.xml.validators.LongValidator;

/**
 * Class MemoryDescriptor.
 */
public class MemoryDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private boolean _elementDefinition;

	/**
	 * Field _nsPrefix.
	 */
	private String _nsPrefix;

	/**
	 * Field _nsURI.
	 */
	private String _nsURI;

	/**
	 * Field _xmlName.
	 */
	private String _xmlName;

	/**
	 * Field _identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor _identity;

	// ----------------/
	// - Constructors -
	// ----------------/

	public MemoryDescriptor()
	{
		// Starts with an empty descriptor, which the addFieldDescriptor calls below fill in.
		super();
		// getXMLName reports this element name; with _elementDefinition set to true, it marks
		// Memory as a named element rather than a type used only inside others.
		_xmlName = "Memory";
		_elementDefinition = true;

		// desc, handler and fieldValidator are reused by every block below, so each block must
		// finish configuring its own desc before the next block reassigns these locals.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(long.class, "_totalMemory", "totalMemory",
				org.exolab.castor.xml.NodeType.Attribute);
		// Handler for the totalMemory attribute. It converts between the boxed Long that Castor
		// passes and Memory's primitive long accessors.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				// When the field was never set, null is returned instead of the primitive's
				// default, so an unset field yields no value rather than 0.
				if (!target.hasTotalMemory())
				{
					return null;
				}
				// Boxes the primitive because the handler contract works with Object values.
				return new Long(target.getTotalMemory());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						// A primitive field cannot hold null, so a null value clears the field
						// through the delete method instead of being stored.
						target.deleteTotalMemory();
						return;
					}
					// The value must be a Long; any other type throws ClassCastException, which is
					// handled just below.
					target.setTotalMemory(((Long) value).longValue());

				} catch (final Exception ex)
				{
					// Any failure, whether a bad cast or an exception thrown by the setter, is
					// rethrown as IllegalStateException carrying only the original's toString
					// text, without the original as its cause.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				// The attribute holds a primitive, not a nested object, so there is nothing for
				// Castor to create.
				return null;
			}
		};
		// Records the XML Schema type of this attribute as long, matching the long.class given to
		// the descriptor.
		desc.setSchemaType("long");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		// Registers the descriptor. desc keeps pointing at the same object, so setting its
		// validator after this call still applies.
		addFieldDescriptor(desc);

		// -- validation code for: _totalMemory
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The bounds -9223372036854775808 and 9223372036854775807 are exactly Long.MIN_VALUE and
		// Long.MAX_VALUE. For example, a totalMemory of -1 or 0 passes, because any value a long
		// can hold is in range.
		final LongValidator totalMemoryValidator = new LongValidator();
		fieldValidator.setValidator(totalMemoryValidator);
		totalMemoryValidator.setMinInclusive(-9223372036854775808L);
		totalMemoryValidator.setMaxInclusive(9223372036854775807L);
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(long.class, "_freeMemory", "freeMemory",
				org.exolab.castor.xml.NodeType.Attribute);
		// Same pattern for freeMemory: it uses a null-when-unset getter, delete on null and a Long
		// cast on set.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				if (!target.hasFreeMemory())
				{
					return null;
				}
				return new Long(target.getFreeMemory());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteFreeMemory();
						return;
					}
					target.setFreeMemory(((Long) value).longValue());

				} catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				return null;
			}
		};
		desc.setSchemaType("long");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _freeMemory
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		final LongValidator freeMemoryValidator = new LongValidator();
		fieldValidator.setValidator(freeMemoryValidator);
		// This is the full long range again, so the validator accepts every long.
		freeMemoryValidator.setMinInclusive(-9223372036854775808L);
		freeMemoryValidator.setMaxInclusive(9223372036854775807L);
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(long.class, "_freeMemoryMinimum",
				"freeMemoryMinimum", org.exolab.castor.xml.NodeType.Attribute);
		// Handler for freeMemoryMinimum; like the other long fields, it expects a Long in
		// setValue.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				if (!target.hasFreeMemoryMinimum())
				{
					return null;
				}
				return new Long(target.getFreeMemoryMinimum());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteFreeMemoryMinimum();
						return;
					}
					target.setFreeMemoryMinimum(((Long) value).longValue());

				} catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				return null;
			}
		};
		desc.setSchemaType("long");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _freeMemoryMinimum
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		final LongValidator freeMemoryMinimumValidator = new LongValidator();
		fieldValidator.setValidator(freeMemoryMinimumValidator);
		freeMemoryMinimumValidator.setMinInclusive(-9223372036854775808L);
		freeMemoryMinimumValidator.setMaxInclusive(9223372036854775807L);
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(long.class, "_freeMemoryMaximum",
				"freeMemoryMaximum", org.exolab.castor.xml.NodeType.Attribute);
		// Handler for freeMemoryMaximum. No check here ties it to freeMemoryMinimum; each
		// attribute is validated only against its own range.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				if (!target.hasFreeMemoryMaximum())
				{
					return null;
				}
				return new Long(target.getFreeMemoryMaximum());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteFreeMemoryMaximum();
						return;
					}
					target.setFreeMemoryMaximum(((Long) value).longValue());

				} catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				return null;
			}
		};
		desc.setSchemaType("long");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _freeMemoryMaximum
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		final LongValidator freeMemoryMaximumValidator = new LongValidator();
		fieldValidator.setValidator(freeMemoryMaximumValidator);
		freeMemoryMaximumValidator.setMinInclusive(-9223372036854775808L);
		freeMemoryMaximumValidator.setMaxInclusive(9223372036854775807L);
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_majorGcCount", "majorGcCount",
				org.exolab.castor.xml.NodeType.Attribute);
		// Handler for majorGcCount, an int field. getValue boxes an Integer, and setValue casts to
		// Integer, so passing a Long here ends in the IllegalStateException below.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				if (!target.hasMajorGcCount())
				{
					return null;
				}
				return new Integer(target.getMajorGcCount());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteMajorGcCount();
						return;
					}
					target.setMajorGcCount(((Integer) value).intValue());

				} catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				return null;
			}
		};
		// The schema type int matches the int.class given to this descriptor; the Integer casts in
		// the handler depend on that match.
		desc.setSchemaType("int");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _majorGcCount
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// IntValidator is used here, not LongValidator, because the field is an int.
		final IntValidator majorGcCountValidator = new IntValidator();
		fieldValidator.setValidator(majorGcCountValidator);
		// The bounds -2147483648 and 2147483647 are Integer.MIN_VALUE and Integer.MAX_VALUE, so
		// every int value passes.
		majorGcCountValidator.setMinInclusive(-2147483648);
		majorGcCountValidator.setMaxInclusive(2147483647);
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_majorGcTime", "majorGcTime",
				org.exolab.castor.xml.NodeType.Attribute);
		// Handler for majorGcTime, the only double field. It boxes to Double and expects a Double
		// in setValue.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				if (!target.hasMajorGcTime())
				{
					return null;
				}
				return new Double(target.getMajorGcTime());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteMajorGcTime();
						return;
					}
					target.setMajorGcTime(((Double) value).doubleValue());

				} catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				return null;
			}
		};
		desc.setSchemaType("double");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _majorGcTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		final DoubleValidator majorGcTimeValidator = new DoubleValidator();
		fieldValidator.setValidator(majorGcTimeValidator);
		// The bounds are minus and plus Double.MAX_VALUE, the largest finite double magnitude. A
		// value such as 12.5 passes.
		majorGcTimeValidator.setMinInclusive(-1.7976931348623157E308D);
		majorGcTimeValidator.setMaxInclusive(1.7976931348623157E308D);
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(long.class, "_majorGcMem", "majorGcMem",
				org.exolab.castor.xml.NodeType.Attribute);
		// Handler for majorGcMem, a long field that follows the same get, set and delete pattern
		// as totalMemory.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				if (!target.hasMajorGcMem())
				{
					return null;
				}
				return new Long(target.getMajorGcMem());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteMajorGcMem();
						return;
					}
					target.setMajorGcMem(((Long) value).longValue());

				} catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				return null;
			}
		};
		desc.setSchemaType("long");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _majorGcMem
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		final LongValidator majorGcMemValidator = new LongValidator();
		fieldValidator.setValidator(majorGcMemValidator);
		majorGcMemValidator.setMinInclusive(-9223372036854775808L);
		majorGcMemValidator.setMaxInclusive(9223372036854775807L);
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_totalGcCount", "totalGcCount",
				org.exolab.castor.xml.NodeType.Attribute);
		// Handler for totalGcCount, an int field like majorGcCount, so its values are Integers,
		// not Longs.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				if (!target.hasTotalGcCount())
				{
					return null;
				}
				return new Integer(target.getTotalGcCount());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteTotalGcCount();
						return;
					}
					target.setTotalGcCount(((Integer) value).intValue());

				} catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				return null;
			}
		};
		desc.setSchemaType("int");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _totalGcCount
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		final IntValidator totalGcCountValidator = new IntValidator();
		fieldValidator.setValidator(totalGcCountValidator);
		totalGcCountValidator.setMinInclusive(-2147483648);
		totalGcCountValidator.setMaxInclusive(2147483647);
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(long.class, "_totalGcMem", "totalGcMem",
				org.exolab.castor.xml.NodeType.Attribute);
		// Handler for totalGcMem, the last of the nine fields registered in this constructor.
		handler = new org.exolab.castor.xml.XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final Memory target = (Memory) object;
				if (!target.hasTotalGcMem())
				{
					return null;
				}
				return new Long(target.getTotalGcMem());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException,
					IllegalArgumentException
			{
				try
				{
					final Memory target = (Memory) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteTotalGcMem();
						return;
					}
					target.setTotalGcMem(((Long) value).longValue());

				} catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				return null;
			}
		};
		desc.setSchemaType("long");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _totalGcMem
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		final LongValidator totalGcMemValidator = new LongValidator();
		fieldValidator.setValidator(totalGcMemValidator);
		totalGcMemValidator.setMinInclusive(-9223372036854775808L);
		totalGcMemValidator.setMaxInclusive(9223372036854775807L);
		// The last validator is attached. No element descriptors are added, so Memory maps to
		// attributes only.
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// Returns null, so no access mode is set for this class.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// _identity is never assigned in this class, so this returns null, meaning Memory has no
		// identity field.
		return _identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public Class getJavaClass()
	{
		// Ties this descriptor to the Memory class, whose accessors the handlers above call.
		return com.sydalia.javaperf.archive.impexp.objects.Memory.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public String getNameSpacePrefix()
	{
		// _nsPrefix is never assigned, so no namespace prefix is reported.
		return _nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public String getNameSpaceURI()
	{
		// _nsURI is never assigned either, so Memory elements are reported with no namespace URI.
		return _nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this ClassDescriptor.
	 */
	@Override
	public TypeValidator getValidator()
	{
		// The descriptor acts as its own type validator, so validation of a Memory runs through
		// the field validators set up in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public String getXMLName()
	{
		// Returns "Memory", as set in the constructor.
		return _xmlName;
	}

	/**
	 * Method isElementDefinition.
	 * 
	 * @return true if XML schema definition of this Class is that of a global
	 *         element or element with anonymous type definition.
	 */
	public boolean isElementDefinition()
	{
		// Always true for this class, since the constructor sets it and nothing else changes it.
		return _elementDefinition;
	}

}
