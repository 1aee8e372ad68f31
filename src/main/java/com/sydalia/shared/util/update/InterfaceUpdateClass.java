package com.sydalia.shared.util.update;

import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * Update class interface.
 * 
 */
public interface InterfaceUpdateClass {

    /**
     * Values are read from the OS flavor and type enums, so these constants always match their
     * package names.
     */
    public static final String FLAVOR_WIN = FactoryOsFlavor.WINDOWS.getPackageName();

    /**
     * Flavor constants name an OS family; a type constant below names a single OS within it.
     */
    public static final String FLAVOR_UNIX = FactoryOsFlavor.UNIX.getPackageName();

    /**
     * The Windows type is separate from the Windows flavor, as it comes from a different enum.
     */
    public static final String TYPE_WIN = FactoryOsType.WIN.getPackageName();

    public static final String TYPE_AIX = FactoryOsType.AIX.getPackageName();

    public static final String TYPE_HP = FactoryOsType.HP.getPackageName();

    /**
     * Type constants are fixed when the interface is initialized and cannot differ per
     * implementing class.
     */
    public static final String TYPE_LINUX = FactoryOsType.LINUX.getPackageName();

    public static final String TYPE_SUNOS = FactoryOsType.SUNOS.getPackageName();

    /**
     * SunOS x86 has its own type, distinct from SunOS, so code matching on the type must handle
     * both.
     */
    public static final String TYPE_SUNOS_X86 = FactoryOsType.SUNOS_X86.getPackageName();

    /**
     * Initializes the update class with its parameters.
     * 
     * @param parameters
     *            List of parameters.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void initialize(Element parameters) throws PssInternalException;

    /**
     * Create action items that should not be run at the end of update installation but before the packages are copied.
     * 
     * @param utilities
     *            Various utilities.
     * @throws PssInternalException
     *             Any failure that should abort the installation process.
     */
    public void createPreActionItems(InterfaceUpdateClassUtilities utilities) throws PssInternalException;

    /**
     * Action to perform during update deployment.
     * 
     * @param utilities
     *            Various utilities.
     * @throws PssInternalException
     *             Any failure that should abort the installation process.
     */
    public void install(InterfaceUpdateClassUtilities utilities) throws PssInternalException;

    /**
     * Action to perform in case of error during install.
     * 
     * @param cause
     *            The exception that caused the rollback.
     * @param utilities
     *            Various utilities.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void rollback(Throwable cause, InterfaceUpdateClassUtilities utilities) throws PssInternalException;

    /**
     * Returns the size in bytes required for this installation.
     * 
     * @param utilities
     *            Various utilities.
     * @return Installation size in bytes.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utilities) throws PssInternalException;
}
