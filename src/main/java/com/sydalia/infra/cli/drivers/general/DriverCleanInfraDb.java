/*
 * Calls cleanDeleted on each infrastructure table class, purges action items, and then syncs all
 * proxies. doWorkOnMainJvm runs on the main JVM through DriverRunThroughMainLocally, calls clean,
 * and starts the proxy sync only after clean returns. clean works through the tables in a fixed
 * sequence: proxies, servers and product types; then environments, app tiers and instances; then
 * dependencies, downtime and updates; then permissions, users and roles; and last the mapping and
 * rule tables.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationConnection;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbDashboardIgnore;
import com.sydalia.infra.db.DbDowntimeCalendar;
import com.sydalia.infra.db.DbDowntimeRule;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstanceSlaAvailability;
import com.sydalia.infra.db.DbLicense;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbPermissionOperation;
import com.sydalia.infra.db.DbPermissionType;
import com.sydalia.infra.db.DbProductInstallationType;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbProxyTranslatedId;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.db.DbSpecificDependency;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdateRequired;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUserRole;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;

public class DriverCleanInfraDb extends DriverRunThroughMainLocally {


    @Override
    protected void doWorkOnMainJvm() throws PssInternalException {
        clean();
        // Proxies are synced only after every table has been cleaned, so they receive the cleaned
        // state. If clean throws, no sync takes place.
        SyncProxy.syncToAllProxies(true, true, true);
    }


    /**
     * Public and static, so it can run without a driver instance. The calls run one after another
     * with no transaction here, so a failure partway through leaves the earlier tables already
     * cleaned and the later ones untouched.
     */
    public static void clean() throws PssInternalException {
        DbProxy.cleanDeleted();
        DbServer.cleanDeleted();
        DbLicense.cleanDeleted();
        DbTechnology.cleanDeleted();
        DbInstallationType.cleanDeleted();
        DbProductInstallationType.cleanDeleted();

        // Environment, app tier, cluster and instance tables follow the proxy, server and product
        // tables above.
        DbEnvironment.cleanDeleted();
        DbAppTier.cleanDeleted();
        DbCluster.cleanDeleted();
        DbInstance.cleanDeleted();
        DbInstanceAppTier.cleanDeleted();
        DbInstallation.cleanDeleted();

        // Connection, dependency, downtime and update tables come after the environments and
        // instances they refer to by name.
        DbApptiersConnection.cleanDeleted();
        DbInstanceDependency.cleanDeleted();
        DbDowntimeRule.cleanDeleted();
        DbDowntimeCalendar.cleanDeleted();
        DbUpdate.cleanDeleted();
        DbUpdateRequired.cleanDeleted();

        // Permission types and operations are cleaned before users, roles and the two link tables
        // between them.
        DbPermissionType.cleanDeleted();
        DbPermissionOperation.cleanDeleted();
        DbUser.cleanDeleted();
        DbRole.cleanDeleted();
        DbRolePermission.cleanDeleted();
        DbUserRole.cleanDeleted();

        // The remaining mapping, recommendation, group, SLA and location tables come last.
        DbProxyTranslatedId.cleanDeleted();
        DbInstanceInstallation.cleanDeleted();
        DbActionItem.cleanDeleted();
        DbApplicationType.cleanDeleted();
        DbApplicationApptier.cleanDeleted();
        DbApplicationConnection.cleanDeleted();
        DbInstallRecommend.cleanDeleted();
        DbDashboardIgnore.cleanDeleted();
        DbSpecificDependency.cleanDeleted();
        DbGroupDefinition.cleanDeleted();
        DbGroupRule.cleanDeleted();
        DbSlaDefinition.cleanDeleted();
        DbSlaRule.cleanDeleted();
        DbLocationDefinition.cleanDeleted();
        DbLocationRule.cleanDeleted();
        DbInstanceSlaAvailability.cleanDeleted();

        // Action items get a second pass here through ActionItems after every table cleanup, in
        // addition to DbActionItem.cleanDeleted above.
        ActionItems.getAllItems().invokePurge();
    }


}
