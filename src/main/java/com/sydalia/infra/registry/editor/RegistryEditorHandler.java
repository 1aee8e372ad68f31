/*
 * Maps the registry editor's request names to the request classes that serve them, under the
 * service id "in-registry-editor".
 */
package com.sydalia.infra.registry.editor;

import com.sydalia.infra.registry.editor.requests.RequestGetRegistryFilesTree;
import com.sydalia.infra.registry.editor.requests.RequestQueryFromDb;
import com.sydalia.infra.registry.editor.requests.RequestSearch;
import com.sydalia.infra.registry.editor.requests.RequestSetRegistryFileContent;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class RegistryEditorHandler extends Handler {

	public static final String SERVICE_ID = "in-registry-editor";

	public RegistryEditorHandler() throws PssInternalException {
	}

	/**
	 * The base Handler calls this to build its table. Each string is the name a caller sends to
	 * pick one of the four requests.
	 */
	@Override
	protected void fillRequestsTable() throws PssInternalException {

		addRequestType("search", RequestSearch.class);
		addRequestType("get-files-tree",RequestGetRegistryFilesTree.class);
		addRequestType("set-file-content", RequestSetRegistryFileContent.class);
		addRequestType("run-query", RequestQueryFromDb.class);
	}
}
