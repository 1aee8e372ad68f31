/*
 * Orders updates ascending by the I3 upgrade version in their manifests, so a sort puts the oldest
 * upgrade first.
 */
package com.sydalia.infra.update.core.load;

import com.sydalia.infra.update.core.Update;

import java.util.Comparator;

public class CompareUpgradeUpdatesByVersion implements Comparator<Update>
{
    @Override
	public int compare(Update update1, Update update2)
    {
        return update1.getManifest().getVersions().getI3UpgradeVersion().compareTo(update2.getManifest().getVersions().getI3UpgradeVersion());
    }
}
