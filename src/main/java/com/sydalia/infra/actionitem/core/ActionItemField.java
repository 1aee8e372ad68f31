package com.sydalia.infra.actionitem.core;

import com.sydalia.shared.util.collection.EnhancedListFieldInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * This class is an enhanced list field which evaluates the action item field
 * values for the given language and user.
 *
 */
public class ActionItemField implements EnhancedListFieldInterface {
    private UiLanguage m_language = null;
    private UserPermissionsManager m_user = null;

    /**
     * Create field value for the desired language
     *
     * @param language
     *            current language
     * @param user
     *            current user
     */
    public ActionItemField(UiLanguage language, UserPermissionsManager user) {
        m_language = language;
        m_user = user;
    }

    @Override
    public String getFieldValue(Object actionItemObject, String fieldName) throws PssInternalException {
        // The object must be an ActionItem, otherwise a ClassCastException is thrown.
        ActionItem item = (ActionItem) actionItemObject;
        // Evaluation is delegated to the item, using the language and user given at construction.
        return item.getFieldValue(m_language, fieldName, m_user);
    }
}
