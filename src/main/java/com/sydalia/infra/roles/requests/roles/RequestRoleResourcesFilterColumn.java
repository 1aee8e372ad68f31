/*
 * Lists the values of one column across the resources of a scope. The request's scope picks a
 * resource type through ResourcesFactory, and its resources are copied into an EnhancedList read
 * through a language-aware ResourceFieldGetter. The list applies the request's filter, sort and
 * paging settings, then prints the named column into the response with empty values removed.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceFieldGetter;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class RequestRoleResourcesFilterColumn implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "role-resource-filter-list";
	
	private void listFilter(Element out, String fieldName, Element request, boolean removeEmpty, List<Resource<?>> resourcesParam) throws PssInternalException {
		
		UiLanguage language = new UiLanguage(request);

		// The resources are copied into a fresh LinkedList, so EnhancedList never works directly
		// on the list that getResources returned.
		LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
		resources.addAll(resourcesParam);
		
		EnhancedList<Resource<?>> enhancedList = new EnhancedList<Resource<?>>(resources, new ResourceFieldGetter(language));
		enhancedList.handleFilterSortAndPaging(request, true, false, false);

		enhancedList.printList(out, fieldName, language, removeEmpty);
	}

	public void doWork(Element request, Element response) throws Throwable {

		String scope = RequestsCommonData.getScope(request, true);

		ResourceType resourceType = ResourcesFactory.produce(scope);
		List<Resource<?>> allResources = resourceType.getResources();
		
		// JDOM returns null when there is no column-name child, and that null is passed on as the
		// field name to print.
		String columnName = request.getChildText("column-name");

		listFilter(response, columnName, request, true, allResources);
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
}
