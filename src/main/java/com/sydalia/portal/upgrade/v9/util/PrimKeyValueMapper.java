/*
 * Rewrites the primary key of an old resource record, choosing the rule by the record's scope
 * after mapping that scope through the scope mapper. Group-scope keys go through the group id
 * mapper, individual-scope keys through a class-PK container's mapper or the layout plid mapper,
 * and other keys come back unchanged. The helper mappers and generators are fetched from
 * AvailableMappersUtil when each instance is built, and this mapper stores nothing itself, so its
 * storage methods are empty.
 */
package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.model.v22.ResourceModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * PrimKey in v9 ResourceCode model may refer to classPK via ClassPkContainers
 * or refer to layouts, or failing that, is kept as it is. Here, we simply
 * return the right value for any of these cases.
 */
public class PrimKeyValueMapper implements ValueMapper {
	@Override
	public void appendException(Object exception) {
		// NA
	}

	@Override
	public Object getNewValue(Object oldValue) throws Exception {
		// Only ResourceModel inputs are accepted; anything else, including null, raises a plain
		// Exception.
		if (!(oldValue instanceof ResourceModel))
			throw new Exception(
					"Ilegal old value given. It is not an instance of ResourceModel.");

		ResourceModel oldResourceModel = (ResourceModel) oldValue;

		String primKey = oldResourceModel.getPrimKey();

		// The cast needs the scope mapper to return an Integer for this record's scope value.
		Integer scope = (Integer) this._scopeIdMapper
				.getNewValue(oldResourceModel.getScope());

		// company scope
		if (scope.intValue() == 1)
			return primKey;

		// group scope
		if (scope.intValue() == 2)
			return String.valueOf(this._groupIdMapper.getNewValue(primKey,
					this._generatorGroupId));

		// individual scope
		if (scope.intValue() == 4) {
			String name = oldResourceModel.getName();

			// Names under com.liferay. are treated as class-PK keys; other names are rewritten as
			// layouts only if the key starts with PUB. or PRI. and contains _LAYOUT_ after its
			// first character.
			if (name.startsWith("com.liferay.")) {
				primKey = this.getClassPKPrimKey(name, primKey);
			} else if (primKey.indexOf("_LAYOUT_") > 0
					&& (primKey.startsWith("PUB.") || primKey
							.startsWith("PRI.")))
				primKey = this.getLayoutPrimKey(primKey);

			return primKey;
		}

		// Scope 3 and any other value fall through here, so the key is kept as it is.
		return primKey;
	}

	/**
	 * The supplied generator is ignored; the generators held in this object's fields are used
	 * instead.
	 */
	@Override
	public Object getNewValue(Object oldValue, ValueGenerator generator)
			throws Exception {
		return this.getNewValue(oldValue);
	}

	/**
	 * No mappings are held here, so iteration gives null and size reports zero.
	 */
	@Override
	public Iterator<Object> iterator() throws Exception {
		return null;
	}

	@Override
	public void mapValue(Object oldValue, Object newValue) throws Exception {
		// NA
	}

	@Override
	public int size() throws Exception {
		return 0;
	}

	/**
	 * Resolves the class name to its id, finds the class-PK container for that id and remaps the
	 * key through the container's mapper. If there is no container, or it has no mapper, an error
	 * is logged and the key is returned unchanged.
	 */
	protected String getClassPKPrimKey(String name, String primKey)
			throws Exception {
		Long classNameId = (Long) this._classNameIdMapper.getNewValue(name);

		ClassPKContainer classPKContainer = this._classPKContainersMapper
				.getClassPKContainer(classNameId);

		if (classPKContainer != null) {

			ValueMapper valueMapper = classPKContainer.getValueMapper();

			if (valueMapper == null) {
				PrimKeyValueMapper.m_logger.error("Name " + name
						+ " does not have a value mapper");
			} else if (classPKContainer.isLong()) {
				// Attempt to get a value from classPKContainer's mapper

				if (classPKContainer.getValueGenerator() == null) {
					// Long-keyed containers need the key parsed as a number; a non-numeric key
					// makes parseLong throw NumberFormatException.
					primKey = String.valueOf(valueMapper.getNewValue(new Long(
							Long.parseLong(primKey))));

				} else {
					primKey = String.valueOf(valueMapper.getNewValue(new Long(
							Long.parseLong(primKey)),
							classPKContainer.getValueGenerator()));
				}
			} else {
				// String-keyed containers get the key as it is; the generator is passed only when
				// the container has one.
				if (classPKContainer.getValueGenerator() == null) {
					primKey = String.valueOf(valueMapper.getNewValue(primKey));
				} else {
					primKey = String.valueOf(valueMapper.getNewValue(primKey,
							classPKContainer.getValueGenerator()));
				}
			}
		} else {
			PrimKeyValueMapper.m_logger.error("Name " + name + " is invalid");
		}

		return primKey;
	}

	/**
	 * Example: "PUB.1003.1_LAYOUT_56" gives x = 8 and y = 10, so the owner is "PUB.1003", the
	 * layout id is "1" and the lookup key is "{layoutId=1, ownerId=PUB.1003}". The key must have a
	 * dot after index 4 and before _LAYOUT_, otherwise substring throws.
	 */
	protected String getLayoutPrimKey(String oldPrimKey) throws Exception {
		int x = oldPrimKey.indexOf(".", 4);

		int y = oldPrimKey.indexOf("_LAYOUT_");

		String oldOwnerId = oldPrimKey.substring(0, x);

		String layoutId = oldPrimKey.substring(x + 1, y);

		String oldPlidValue = "{layoutId=" + layoutId + ", ownerId="
				+ oldOwnerId + "}";

		Object newPlid = this._layoutPlidMapper.getNewValue(oldPlidValue,
				this._generatorLayoutPlid);

		// The new plid replaces the owner and layout parts, and the "_LAYOUT_..." suffix is kept,
		// giving e.g. plid + "_LAYOUT_56".
		String newPrimKey = newPlid + oldPrimKey.substring(y);

		return newPrimKey;
	}

	private static Logger m_logger = Logger.getLogger(PrimKeyValueMapper.class
			.getName());

	private ValueMapper _scopeIdMapper = AvailableMappersUtil.getScopeMapper();

	private ValueMapper _groupIdMapper = AvailableMappersUtil.getGroupIdMapper();
	private ValueGenerator _generatorGroupId = new CounterKeyGenerator();

	private ValueMapper _classNameIdMapper = AvailableMappersUtil
			.getClassNameIdMapper();
	private ClassPKContainerMapper _classPKContainersMapper = AvailableMappersUtil
			.getClassPKContainerMapper();

	private ValueMapper _layoutPlidMapper = AvailableMappersUtil
			.getLayoutPlidMapper();
	private ValueGenerator _generatorLayoutPlid = new CounterKeyGenerator();
}
