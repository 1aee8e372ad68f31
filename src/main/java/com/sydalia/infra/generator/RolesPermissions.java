/*
 * Fills the role tables with random permissions. updateRoles reads the candidate ids and names
 * from the database through query. For every role, updateRole picks a random scope, writes it to
 * PS_INRO_ROLES, and makes ten random draws of a permission type, an operation and a resource
 * context. main runs updateRoles and then loads every user by name through User.loadByName.
 */
package com.sydalia.infra.generator;

import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUsers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperation;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RolesPermissions
{
    /**
     * Shared by getRandom, updateRole and the two getRandom helpers below. It is built with the
     * default constructor, so each run draws differently.
     */
    Random random = new Random();

    /**
     * The order of the constants decides which nextInt result picks which scope. INSTANCE is
     * reached through the default branch of the switch in updateRole.
     */
    public enum Scope{TECHNOLOGY,ENVIRONMENT,APPTIER,INSTANCE};
    
    /**
     * Runs a select that must return exactly one column per row and collects that column's value
     * from every row, in order. A row with any other column count throws InfraException. A
     * RetrieverException is printed and the values read so far are returned. The finally block
     * frees the query on every path.
     */
    public List<String> query(String query) throws PssInternalException
    {
        List<String> resList = new ArrayList<String>();
        I3DbFreeQuery q = new I3DbFreeQuery(query);
        try
        {
            HashMap<String, String> row;
            while (( row = q.getNext() ) != null)
            {
                Collection<String> values = row.values();
                if (values.size() != 1) {
                    throw new InfraException(null,"Invalid query");
                }
                String  val = values.iterator().next();
                resList.add(val);
            }
        }
        catch (RetrieverException e)
        {
            e.printStackTrace();
        }
        finally
        {
            q.free();
        }
        return resList;
    }
    /**
     * Builds a free query for the statement and frees it at once, without reading any row.
     */
    private void executeStatement(String sql) throws PssInternalException
    {
        new I3DbFreeQuery(sql).free();
    }

    public static void main(String[] args) throws PssInternalException
    {
        System.out.println("Updating role permissions....");
        RolesPermissions rolesPermissions = new RolesPermissions();
        rolesPermissions.updateRoles();
        System.out.println("Generating user site maps (fictive envs) for all users...");
        rolesPermissions.generateUserSiteMap();
        System.out.println("Done.");
    }
     
    /**
     * Picks a uniformly random element. The list must not be empty, since nextInt throws
     * IllegalArgumentException for a bound of zero.
     */
    String getRandom(List<String> list) 
    {
        return list.get(random.nextInt(list.size()));
    }

    /**
     * Loads each user known to DbUsers by name. The returned User objects are not kept.
     */
    private void generateUserSiteMap() throws PssInternalException 
    {
        LinkedList<DbUser> i3Users = DbUsers.loadAll();
        for (DbUser dbUser : i3Users) 
        {
            User.loadByName(dbUser.getName());
        }
    }
    
    private void updateRoles() throws PssInternalException 
    {
        // Marks the current thread as the main thread before the queries below run.
        MainThread.setMainThread(true);
        // Only environments whose INEN_ID equals INEN_ORIGINAL_ID take part, here and in the
        // environment and technology queries below.
        List<String> apptiers = query("select INAP_ID from PS_INAP_APP_TIER join PS_INEN_ENVIRONMENT on INEN_ID = INAP_INEN_ID and INEN_ID = INEN_ORIGINAL_ID");
        List<String> environments = query("select INEN_NAME from PS_INEN_ENVIRONMENT where INEN_ID = INEN_ORIGINAL_ID");
        List<String> roles = query("select INRO_ID from PS_INRO_ROLES");
        List<String> instances = query("select INCE_ID from PS_INCE_INSTANCE");
        // Only the first proxy id is used, as the node of every context. The query must return at
        // least one row, or get(0) throws.
        String node = query("select INPX_ID from PS_INPX_PROXY").get(0);
        List<String> technologies = query("select distinct INAP_INTE_CODE from PS_INAP_APP_TIER  join PS_INEN_ENVIRONMENT on INEN_ID = INAP_INEN_ID and INEN_ID = INEN_ORIGINAL_ID");
        for (String roleId : roles) 
        {
            updateRole(roleId,environments,apptiers,instances,node,technologies);
        }
    }

    private void updateRole(String roleId, List<String> environments, List<String> apptiers, List<String> instances, String node,List<String> technologies) throws PssInternalException 
    {
        Scope[] scopeValues = Scope.values();
        // One random scope is chosen per role and used for all ten draws.
        Scope scope = scopeValues[random.nextInt(scopeValues.length)];
        System.out.println("Adding permissions for role ["+roleId+"], scope = "+scope.toString());
        // roleId is placed into the SQL unquoted, so it must be a numeric id such as the roles
        // query returns.
        String sql = "update PS_INRO_ROLES set INRO_SCOPE ='" + scope.toString() + "' where INRO_ID = "+ roleId;
        executeStatement(sql); 
        // Ten draws per role. A draw that is already stored is skipped, so fewer than ten may
        // reach addRoleConnection.
        for (int i = 0; i < 10; i++) 
        {
            PermissionType permissionType = getRandomPermission();
            PermissionOperation operation = getRandomOperation(permissionType);
            Permission permission = new Permission(permissionType,operation);
            String context;
            // A context has five dot-separated fields: node, technology, environment, app tier and
            // instance. The scope fills its own field with a random value and puts * in the
            // others. For example, node 7 with scope APPTIER and app tier 12 gives 7.*.*.12.*.
            switch (scope) {
            case TECHNOLOGY:
                String technology = getRandom(technologies);
                context = node+"."+technology+".*.*.*";
                break;
            case ENVIRONMENT:
                String environment = getRandom(environments);
                context = node+".*."+environment+".*.*";
                break;                
            case APPTIER:
                String apptier = getRandom(apptiers);
                context = node+".*.*."+apptier+".*";
                break;
            default:
                String instance = getRandom(instances);
                context = node+".*.*.*."+instance;
                    break;
            }
            PermissionResourceContext perContext = new PermissionResourceContext(context );
            permission.addContext(perContext,true);
            // Looks for an existing row with the same role, permission type, operation and
            // context. query returns one value per matching row, so a non-empty list means a
            // match.
            sql = "select 1 as A from PS_INRP_ROLES_PERMISSIONS where ";
            sql+= "INRP_INRO_ID = "+roleId+" AND INRP_INPE_ID = "+permissionType.getDbId()+" AND INRP_INOP_ID = "+operation.getDbId()+" AND INRP_RESOURCE_CONTEXT = '"+context+"'";
            if (query(sql).size()>0)
            {
                continue; // if already inserted           
            }
            // The role is loaded by its numeric id for each draw that is kept. A non-numeric
            // roleId throws NumberFormatException.
            DbRole dbRole = DbRole.loadById(Integer.parseInt(roleId), true);
            permission.addRoleConnection(dbRole);
        }
    }
    
    private PermissionType getRandomPermission() throws PssInternalException
    {
        PermissionTypes types = PermissionTypes.getInstance();
        LinkedList<PermissionType> typeList = types.getList();
        // Draws uniformly from all permission types; the list must not be empty.
        return typeList.get(random.nextInt(typeList.size()));
    }

    private PermissionOperation getRandomOperation(PermissionType permission) throws PssInternalException 
    {
        // Candidates come only from the list for the drawn type. An empty list makes nextInt
        // throw.
        LinkedList<PermissionOperation> operationsList = PermissionOperations.getInstance().getListForPermissionType(permission);
        return operationsList.get(random.nextInt(operationsList.size()));
    }
}
