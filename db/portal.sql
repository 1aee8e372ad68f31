-- portal database (portal): the tables of the dashboards' portal (Liferay 5.2.3 layout) that the
-- import writes, the export reads and the dashboard upgrades change, with the columns the code
-- names; the portal's base rows (company, class names, counters, roles, the admin user) and one
-- dashboard page with one portlet.
CREATE TABLE Company (companyId BIGINT, webId VARCHAR(75), key_ VARCHAR(4000), mx VARCHAR(75));
CREATE TABLE ClassName_ (classNameId BIGINT, value VARCHAR(200));
CREATE TABLE Counter (name VARCHAR(75), currentId BIGINT);
CREATE TABLE Country (countryId BIGINT, name VARCHAR(75), a2 VARCHAR(75));
CREATE TABLE Region (regionId BIGINT, countryId BIGINT, regionCode VARCHAR(75), name VARCHAR(75));
CREATE TABLE User_ (userId BIGINT, companyId BIGINT, createDate TIMESTAMP, modifiedDate TIMESTAMP, defaultUser BOOLEAN, contactId BIGINT, password_ VARCHAR(75), passwordEncrypted BOOLEAN, passwordReset BOOLEAN, graceLoginCount INTEGER, screenName VARCHAR(75), emailAddress VARCHAR(75), portraitId BIGINT, languageId VARCHAR(75), timeZoneId VARCHAR(75), greeting VARCHAR(255), comments VARCHAR(4000), firstName VARCHAR(75), middleName VARCHAR(75), lastName VARCHAR(75), jobTitle VARCHAR(100), loginDate TIMESTAMP, loginIP VARCHAR(75), lastLoginDate TIMESTAMP, lastLoginIP VARCHAR(75), failedLoginAttempts INTEGER, lockout BOOLEAN, agreedToTermsOfUse BOOLEAN, active_ BOOLEAN);
CREATE TABLE Contact_ (contactId BIGINT, companyId BIGINT, userId BIGINT, userName VARCHAR(75), createDate TIMESTAMP, modifiedDate TIMESTAMP, accountId BIGINT, parentContactId BIGINT, firstName VARCHAR(75), middleName VARCHAR(75), lastName VARCHAR(75), prefixId INTEGER, suffixId INTEGER, male BOOLEAN, birthday TIMESTAMP, smsSn VARCHAR(75), aimSn VARCHAR(75), icqSn VARCHAR(75), jabberSn VARCHAR(75), msnSn VARCHAR(75), skypeSn VARCHAR(75), ymSn VARCHAR(75), employeeStatusId VARCHAR(75), employeeNumber VARCHAR(75), jobTitle VARCHAR(100), jobClass VARCHAR(75), hoursOfOperation VARCHAR(75));
CREATE TABLE Account_ (accountId BIGINT, companyId BIGINT, userId BIGINT, userName VARCHAR(75), createDate TIMESTAMP, modifiedDate TIMESTAMP, parentAccountId BIGINT, name VARCHAR(75), legalName VARCHAR(75), legalId VARCHAR(75), legalType VARCHAR(75), sicCode VARCHAR(75), tickerSymbol VARCHAR(75), industry VARCHAR(75), type_ VARCHAR(75), size_ VARCHAR(75));
CREATE TABLE Group_ (groupId BIGINT, companyId BIGINT, creatorUserId BIGINT, classNameId BIGINT, classPK BIGINT, parentGroupId BIGINT, liveGroupId BIGINT, name VARCHAR(75), description VARCHAR(4000), type_ INTEGER, typeSettings VARCHAR(4000), friendlyURL VARCHAR(100), active_ BOOLEAN);
CREATE TABLE LayoutSet (layoutSetId BIGINT, groupId BIGINT, companyId BIGINT, privateLayout BOOLEAN, logo BOOLEAN, logoId BIGINT, themeId VARCHAR(75), colorSchemeId VARCHAR(75), wapThemeId VARCHAR(75), wapColorSchemeId VARCHAR(75), css VARCHAR(4000), pageCount INTEGER, virtualHost VARCHAR(75));
CREATE TABLE Layout (plid BIGINT, groupId BIGINT, companyId BIGINT, privateLayout BOOLEAN, layoutId BIGINT, parentLayoutId BIGINT, name VARCHAR(4000), title VARCHAR(4000), description VARCHAR(4000), type_ VARCHAR(75), typeSettings VARCHAR(4000), hidden_ BOOLEAN, friendlyURL VARCHAR(100), iconImage BOOLEAN, iconImageId BIGINT, themeId VARCHAR(75), colorSchemeId VARCHAR(75), wapThemeId VARCHAR(75), wapColorSchemeId VARCHAR(75), css VARCHAR(4000), priority INTEGER, dlFolderId BIGINT);
CREATE TABLE PortletPreferences (portletPreferencesId BIGINT, ownerId BIGINT, ownerType INTEGER, plid BIGINT, portletId VARCHAR(200), preferences VARCHAR(16000));
CREATE TABLE ResourceCode (codeId BIGINT, companyId BIGINT, name VARCHAR(255), scope INTEGER);
CREATE TABLE Resource_ (resourceId BIGINT, codeId BIGINT, primKey VARCHAR(255));
CREATE TABLE Permission_ (permissionId BIGINT, companyId BIGINT, actionId VARCHAR(75), resourceId BIGINT);
CREATE TABLE Role_ (roleId BIGINT, companyId BIGINT, classNameId BIGINT, classPK BIGINT, name VARCHAR(75), description VARCHAR(4000), type_ INTEGER);
CREATE TABLE Organization_ (organizationId BIGINT, companyId BIGINT, parentOrganizationId BIGINT, name VARCHAR(100), type_ VARCHAR(75), recursable BOOLEAN, regionId BIGINT, countryId BIGINT, statusId INTEGER, comments VARCHAR(4000));
CREATE TABLE UserGroup (userGroupId BIGINT, companyId BIGINT, parentUserGroupId BIGINT, name VARCHAR(75), description VARCHAR(4000));
CREATE TABLE UserGroupRole (userId BIGINT, groupId BIGINT, roleId BIGINT);
CREATE TABLE Users_Groups (userId BIGINT, groupId BIGINT);
CREATE TABLE Users_Roles (userId BIGINT, roleId BIGINT);
CREATE TABLE Users_Orgs (userId BIGINT, organizationId BIGINT);
CREATE TABLE Users_UserGroups (userGroupId BIGINT, userId BIGINT);
CREATE TABLE Users_Permissions (userId BIGINT, permissionId BIGINT);
CREATE TABLE Groups_Permissions (groupId BIGINT, permissionId BIGINT);
CREATE TABLE Groups_Orgs (groupId BIGINT, organizationId BIGINT);
CREATE TABLE Groups_UserGroups (groupId BIGINT, userGroupId BIGINT);
CREATE TABLE Roles_Permissions (roleId BIGINT, permissionId BIGINT);

INSERT INTO Company (companyId, webId, key_, mx) VALUES (10112, 'sydalia.com', NULL, 'sydalia.com');
INSERT INTO ClassName_ VALUES (10001, 'com.liferay.portal.model.Group');
INSERT INTO ClassName_ VALUES (10002, 'com.liferay.portal.model.Layout');
INSERT INTO ClassName_ VALUES (10003, 'com.liferay.portal.model.Organization');
INSERT INTO ClassName_ VALUES (10004, 'com.liferay.portal.model.Role');
INSERT INTO ClassName_ VALUES (10005, 'com.liferay.portal.model.User');
INSERT INTO ClassName_ VALUES (10006, 'com.liferay.portal.model.UserGroup');
INSERT INTO Counter VALUES ('com.liferay.counter.model.Counter', 20000);
INSERT INTO Counter VALUES ('com.liferay.portal.model.Permission', 1000);
INSERT INTO Counter VALUES ('com.liferay.portal.model.Resource', 1000);
INSERT INTO Counter VALUES ('com.liferay.portal.model.ResourceCode', 1000);
INSERT INTO Role_ VALUES (10101, 10112, 10004, 10101, 'Administrator', '', 1);
INSERT INTO Role_ VALUES (10102, 10112, 10004, 10102, 'Guest', '', 1);
INSERT INTO Role_ VALUES (10103, 10112, 10004, 10103, 'Power User', '', 1);
INSERT INTO Role_ VALUES (10104, 10112, 10004, 10104, 'User', '', 1);
INSERT INTO Role_ VALUES (10105, 10112, 10004, 10105, 'Community Member', '', 2);
INSERT INTO Role_ VALUES (10106, 10112, 10004, 10106, 'Owner', '', 1);
INSERT INTO User_ (userId, companyId, defaultUser, contactId, screenName, emailAddress, languageId, timeZoneId, firstName, lastName, failedLoginAttempts, lockout, agreedToTermsOfUse, active_) VALUES (10130, 10112, FALSE, 10131, 'admin', 'admin@sydalia.com', 'en_US', 'UTC', 'Admin', 'Admin', 0, FALSE, TRUE, TRUE);
INSERT INTO Group_ VALUES (10140, 10112, 10130, 10001, 10140, 0, 0, 'Guest', '', 1, '', '/guest', TRUE);
INSERT INTO LayoutSet (layoutSetId, groupId, companyId, privateLayout, logo, logoId, themeId, colorSchemeId, pageCount) VALUES (10141, 10140, 10112, FALSE, FALSE, 0, 'classic', '01', 1);
INSERT INTO Layout (plid, groupId, companyId, privateLayout, layoutId, parentLayoutId, name, title, description, type_, typeSettings, hidden_, friendlyURL, iconImage, iconImageId, priority, dlFolderId) VALUES (10150, 10140, 10112, FALSE, 1, 0, '<?xml version=''1.0'' encoding=''UTF-8''?><root><name>Dashboard</name></root>', '', '', 'portlet', 'layout-template-id=1_column column-1=MainPortlet_WAR_precise_Base_INSTANCE_ab12,', FALSE, '/dashboard', FALSE, 0, 0, 0);
INSERT INTO ResourceCode VALUES (10180, 10112, 'MainPortlet_WAR_precise_Base', 4);
INSERT INTO Resource_ VALUES (10170, 10180, '10150_LAYOUT_MainPortlet_WAR_precise_Base_INSTANCE_ab12');
INSERT INTO PortletPreferences VALUES (10160, 0, 3, 10150, 'MainPortlet_WAR_precise_Base_INSTANCE_ab12', '<portlet-preferences><preference><name>_wsName</name><value>i3v9</value></preference><preference><name>dataSource</name><value>Precise v9</value></preference><preference><name>_portletName</name><value>Activity</value></preference><preference><name>envId</name><value>3</value></preference></portlet-preferences>');
COMMIT;
