/*
 * Models one permission operation, built from a name or from an XML element whose dependencies and
 * association children list operation and permission-type names, which are kept in two sets.
 * isAssociatedWith filters by permission type, getDependencies and isDependant resolve or test the
 * dependency names, and contains decides coverage. The FULL_CONTROL constant from
 * PermissionOperations is treated as depending on and containing every operation. loadToDb and
 * getDbPermissionOperation tie the operation to its database row by name.
 */
package com.sydalia.shared.util.roles.core.permissions.operations;

import com.sydalia.infra.db.DbPermissionOperation;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionAbstractComponent;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class PermissionOperation extends PermissionAbstractComponent
{
	/**
	 * Permission type names this operation applies to; an empty set means every type.
	 */
	protected HashSet<String> m_associatedPermissionTypes;
	protected HashSet<String> m_operationDependencies;

	public PermissionOperation(final String operation)
	{
		super(operation);

		init();
	}

	public PermissionOperation(final String operation, final String permissionOperationUiResourceIdSuffix)
	{
		super(operation, permissionOperationUiResourceIdSuffix);
		init();
	}


	public PermissionOperation(final Element operationDefintion, final String filePath)
	{
		super(operationDefintion, filePath);
		init(operationDefintion);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private void init()
	{
		// Passing null leaves both sets empty, so an operation built from a name alone matches
		// every permission type and has no dependencies.
		init(null);
	}

	private void init(Element operationDefintion)
	{
		m_associatedPermissionTypes = new HashSet<>();
		m_operationDependencies = new HashSet<>();

		if (operationDefintion == null)
			return;

		init(operationDefintion, "dependencies", m_operationDependencies);
		init(operationDefintion, "association", m_associatedPermissionTypes);
	}

	/**
	 * Adds the name attribute of each child of the named element to the given set; a missing
	 * element adds nothing, children without a name are skipped and repeated names collapse in the
	 * set.
	 */
	private void init(Element operationDefintionsElement, String definitionType, HashSet<String> operationDefinitions)
	{
		Element operationDependenciesElement = operationDefintionsElement.getChild(definitionType);
		if (operationDependenciesElement == null)
			return;

		for (Element definition : (List<Element>) operationDependenciesElement.getChildren())
		{
			String dependency = definition.getAttributeValue("name");
			if (dependency == null) // no real point in allowing empty dependencies
				continue;

			// Names are stored in the EnhancedString.upper form, which is also the form
			// isDependant compares against.
			operationDefinitions.add(EnhancedString.upper(dependency));
		}
	}

	public boolean isAssociatedWith(PermissionType permissionType)
	{
		// empty group allows any permission type
		if (m_associatedPermissionTypes.isEmpty())
			return true;

		return m_associatedPermissionTypes.contains(permissionType.getValue());
	}

	/**
	 * Each name goes through getOperationByValue, so an unknown name throws InfraException 17855;
	 * the list order follows HashSet iteration, not the order in the file.
	 */
	public LinkedList<PermissionOperation> getDependencies()
		throws PssInternalException
	{
		LinkedList<PermissionOperation> dependencies = new LinkedList<>();

		Iterator<String> dependencyIterator = m_operationDependencies.iterator();
		while (dependencyIterator.hasNext())
		{
			String dependency = dependencyIterator.next();

			PermissionOperation operation = PermissionOperations.getOperationByValue(dependency);
			dependencies.add(operation);
		}

		return dependencies;
	}

	public boolean hasDependencies()
	{
		// FULL_CONTROL reports dependencies even when its set is empty, matching isDependant,
		// which treats it as depending on every operation.
		return !m_operationDependencies.isEmpty() || PermissionOperations.FULL_CONTROL.equals(this);
	}

	@Override
	protected String getUiResourcesPrefix()
	{
		return "PERMISSION_OPERATION_";
	}

	@Override
	protected String loadToDb()
		throws PssInternalException
	{
		// A null lookup result means no row exists yet for this value, so one is inserted; the row
		// id is returned as decimal text.
		DbPermissionOperation dbPermissionOperation = DbPermissionOperation.loadByName(m_value, false);
		if (dbPermissionOperation == null)
		{
			dbPermissionOperation = new DbPermissionOperation(m_value);
			dbPermissionOperation.add();
		}

		return Integer.toString(dbPermissionOperation.getId());
	}

	public DbPermissionOperation getDbPermissionOperation()
		throws PssInternalException
	{
		// syncToDb runs before m_dbId is read, because the lookup below uses that id.
		syncToDb();

		return DbPermissionOperation.loadById(m_dbId, true);
	}

	public boolean isDependant(PermissionOperation operation)
	{
		if (PermissionOperations.FULL_CONTROL.equals(this))
			return true;

		for (String dependency : m_operationDependencies)
		{
			if (operation.getValue().equals(EnhancedString.upper(dependency)))
				return true;
		}

		return false;
	}

	@Override
	protected void copyAdditionalData(PermissionAbstractComponent component)
		throws PssInternalException
	{
		// Merges the other operation's two sets into this one's; a component of another class adds
		// nothing.
		if (component instanceof PermissionOperation)
		{
			m_associatedPermissionTypes.addAll(((PermissionOperation)component).m_associatedPermissionTypes);
			m_operationDependencies.addAll(((PermissionOperation)component).m_operationDependencies);
		}
	}

	/**
	 *	Check wether we do contain the given operation.
	 *
	 *	@param	operation the operation to check for.
	 *	@return	true if we do contain the given operation, false otherwise.
	 */
	public boolean contains(PermissionOperation operation)
	{
		if (PermissionOperations.FULL_CONTROL.equals(this))
			return true;

		// This calls operation.equals(this), so passing PermissionOperations.ANY yields true for
		// any receiver, because its equals accepts every PermissionOperation.
		if (operation.equals(this))
			return true;

		return false;
	}
}
