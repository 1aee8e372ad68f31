/*
 * Holds a single registry of adaptor instances that callers fetch by the adaptor's class. The
 * first getInstance call runs the private constructor, which creates one instance of each of the
 * 22 adaptor classes and stores it keyed by its own class literal. getAdaptor(Type) then only
 * reads that map. The lifecycle methods do nothing and getAdaptor by name always yields null, so
 * lookup by class is the only path that returns an adaptor. ArraysManager, for one, fetches
 * OSAdaptor this way during its startup.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.storage.agent.adaptors.AdaptorAPI;
import com.sydalia.storage.agent.adaptors.ConfigurationAdaptorEMCCLAR;
import com.sydalia.storage.agent.adaptors.ConfigurationAdaptorEMCSYMM;
import com.sydalia.storage.agent.adaptors.InventoryAdaptorEMCCLAR;
import com.sydalia.storage.agent.adaptors.InventoryAdaptorEMCSYMM;
import com.sydalia.storage.agent.adaptors.MappingAdaptorASM;
import com.sydalia.storage.agent.adaptors.MappingAdaptorEMC;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.adaptors.OsConverterAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseDBAdaptorMonInst;
import com.sydalia.storage.agent.adaptors.PreciseDBListenerAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseDBPWAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseHttpCMDAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseHttpXMLAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseRegistryAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseRegistryStorageAdaptor;
import com.sydalia.storage.agent.adaptors.StatisticsAdaptorEMCCLAR;
import com.sydalia.storage.agent.adaptors.StatisticsAdaptorEMCSYMM;
import com.sydalia.storage.agent.adaptors.WriterAdaptorBytes;
import com.sydalia.storage.agent.adaptors.WriterAdaptorHeavyStrings;
import com.sydalia.storage.agent.adaptors.WriterAdaptorString;
import com.sydalia.storage.agent.adaptors.WriterWithOkFilesAdaptorHeavyString;
import com.sydalia.storage.agent.adaptors.WriterWithOkFilesAdaptorString;
import com.sydalia.storage.agent.adaptors.requests.AdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.AdaptorResponse;
import com.sydalia.storage.agent.ivp.IVPMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AdaptorsManager class implementation
 */
public class AdaptorsManager<T extends AdaptorRequest, S extends AdaptorResponse> implements AdaptorsManagerAPI<T, S> {

    /**
     * Null until the first getInstance call. The field is raw, so every caller shares the same
     * adaptors whatever request and response types it names.
     */
    private static AdaptorsManagerAPI instance = null;

    /**
     * Synchronized so that concurrent first calls build only one manager. The field is assigned
     * only after the constructor returns, so if any adaptor constructor throws, instance stays
     * null and the next call tries again.
     */
    public static synchronized AdaptorsManagerAPI getInstance() {
        if (instance == null) {
            instance = new AdaptorsManager<>();
        }
        return instance;
    }

    /**
     * Keys are the exact Class objects of the adaptors (Class implements Type), and the map is
     * written only in the constructor. A lookup with a superclass or interface of an adaptor finds
     * nothing.
     */
    private Map<Type, AdaptorAPI<T, S>> adaptors;

    /**
     * Adaptors are created eagerly here rather than in startup, so lookups work as soon as
     * getInstance returns. Each entry goes through a raw AdaptorAPI variable, which lets instances
     * of unrelated concrete types fit the map's generic value type.
     */
    private AdaptorsManager() {
        this.adaptors = new HashMap<Type, AdaptorAPI<T, S>>();

        // Each key is the class literal of the object just created, so getAdaptor(X.class) returns
        // an instance that can be cast to X, as ArraysManager does with OSAdaptor.
        AdaptorAPI preciseDBAdaptorOracle = new PreciseDBAdaptorMonInst();
        this.adaptors.put(PreciseDBAdaptorMonInst.class, preciseDBAdaptorOracle);

        AdaptorAPI preciseDBListenerAdaptor = new PreciseDBListenerAdaptor();
        this.adaptors.put(PreciseDBListenerAdaptor.class, preciseDBListenerAdaptor);

        AdaptorAPI preciseDBPWAdaptor = new PreciseDBPWAdaptor();
        this.adaptors.put(PreciseDBPWAdaptor.class, preciseDBPWAdaptor);

        AdaptorAPI preciseRegistryAdaptor = new PreciseRegistryAdaptor();
        this.adaptors.put(PreciseRegistryAdaptor.class, preciseRegistryAdaptor);

        AdaptorAPI preciseRegistryStorageAdaptor = new PreciseRegistryStorageAdaptor();
        this.adaptors.put(PreciseRegistryStorageAdaptor.class, preciseRegistryStorageAdaptor);

        AdaptorAPI preciseHttpCMDAdaptor = new PreciseHttpCMDAdaptor();
        this.adaptors.put(PreciseHttpCMDAdaptor.class, preciseHttpCMDAdaptor);

        AdaptorAPI preciseHttpJavaAdaptor = new PreciseHttpXMLAdaptor();
        this.adaptors.put(PreciseHttpXMLAdaptor.class, preciseHttpJavaAdaptor);

        AdaptorAPI writerAdaptorBytes = new WriterAdaptorBytes();
        this.adaptors.put(WriterAdaptorBytes.class, writerAdaptorBytes);

        AdaptorAPI writerAdaptorString = new WriterAdaptorString();
        this.adaptors.put(WriterAdaptorString.class, writerAdaptorString);

        AdaptorAPI writerAdaptorHeavyStrings = new WriterAdaptorHeavyStrings();
        this.adaptors.put(WriterAdaptorHeavyStrings.class, writerAdaptorHeavyStrings);

        AdaptorAPI writerWithOkFilesAdaptorString = new WriterWithOkFilesAdaptorString();
        this.adaptors.put(WriterWithOkFilesAdaptorString.class, writerWithOkFilesAdaptorString);

        AdaptorAPI writerWithOkFilesAdaptorHeavyString = new WriterWithOkFilesAdaptorHeavyString();
        this.adaptors.put(WriterWithOkFilesAdaptorHeavyString.class, writerWithOkFilesAdaptorHeavyString);

        AdaptorAPI osAdaptor = new OSAdaptor();
        this.adaptors.put(OSAdaptor.class, osAdaptor);

        AdaptorAPI mappingAdaptorEMC = new MappingAdaptorEMC();
        this.adaptors.put(MappingAdaptorEMC.class, mappingAdaptorEMC);

        AdaptorAPI mappingAdaptorASM = new MappingAdaptorASM();
        this.adaptors.put(MappingAdaptorASM.class, mappingAdaptorASM);

        AdaptorAPI osConverterAdaptor = new OsConverterAdaptor();
        this.adaptors.put(OsConverterAdaptor.class, osConverterAdaptor);

        AdaptorAPI InventoryAdaptorEMCSYMM = new InventoryAdaptorEMCSYMM();
        this.adaptors.put(InventoryAdaptorEMCSYMM.class, InventoryAdaptorEMCSYMM);

        AdaptorAPI InventoryAdaptorEMCCLAR = new InventoryAdaptorEMCCLAR();
        this.adaptors.put(InventoryAdaptorEMCCLAR.class, InventoryAdaptorEMCCLAR);

        AdaptorAPI configurationAdaptorEMCCLAR = new ConfigurationAdaptorEMCCLAR();
        this.adaptors.put(ConfigurationAdaptorEMCCLAR.class, configurationAdaptorEMCCLAR);

        AdaptorAPI configurationAdaptorEMCSYMM = new ConfigurationAdaptorEMCSYMM();
        this.adaptors.put(ConfigurationAdaptorEMCSYMM.class, configurationAdaptorEMCSYMM);

        AdaptorAPI statisticsAdaptorEMCCLAR = new StatisticsAdaptorEMCCLAR();
        this.adaptors.put(StatisticsAdaptorEMCCLAR.class, statisticsAdaptorEMCCLAR);

        AdaptorAPI statisticsAdaptorEMCSYMM = new StatisticsAdaptorEMCSYMM();
        this.adaptors.put(StatisticsAdaptorEMCSYMM.class, statisticsAdaptorEMCSYMM);
    }

    /**
     * The lifecycle hooks are empty: adaptors exist from construction on, and calling startup or
     * shutDown has no effect on the map.
     */
    public void startup() throws Exception {
    }

    public void shutDown() {
    }

    public void refresh() {
    }

    public void verify() {
    }

    /**
     * Returns null for any type not put in the constructor. The result is typed with this
     * manager's T and S, but the stored objects were added raw, so the caller's cast decides the
     * real type.
     */
    public AdaptorAPI<T, S> getAdaptor(Type type) {
        return this.adaptors.get(type);
    }

    public AdaptorAPI<T, S> getAdaptor(String name) {
        // Lookup by name is not supported
        return null;
    }

    /**
     * Returns a new empty list on each call, so callers can add to it without affecting later
     * calls.
     */
    public List<IVPMessage> generateIVPMessages() {
        return new ArrayList<IVPMessage>();
    }

}
