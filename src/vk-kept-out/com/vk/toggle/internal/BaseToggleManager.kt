/*
 * Shared base for toggle managers. Every piece of state is delegated to the wrapped ToggleManager:
 * the feature set, storage, config, memory caches and used-toggle bookkeeping. Subclasses and that
 * manager therefore read and write the same values. Subclasses supply lookup and initialisation.
 * This class loads persisted toggles into memoryStorage or debugMemoryStorage and writes server
 * and default toggles back to storage. Each write reaches storage first and memoryStorage only if
 * canUpdateMemoryValue allows it, so a toggle already in alreadyUsedToggles keeps its in-memory
 * value. saveFeaturesLocal skips keys found in debugMemoryStorage, so that map should be filled by
 * loadUserToggles beforehand.
 */
package com.vk.toggle.internal

import com.vk.log.L
import com.vk.toggle.FeatureManager
import com.vk.toggle.FeatureManager.FeatureType
import com.vk.toggle.FeatureManager.Toggle
import com.vk.toggle.FeatureStorage
import com.vk.toggle.garbage.FeatureSet
import com.vk.toggle.internal.storage.FeatureStorageImpl
import com.vk.toggle.internal.storage.PriorityFeatureStorage

import java.util.Arrays

abstract class BaseToggleManager(private val toggleManager: ToggleManager) : ToggleManagerInterface {

    internal var features: FeatureSet by toggleManager::features
    internal var storage: FeatureStorage by toggleManager::storage
    var config: ToggleManager.Config by toggleManager::config
    internal val publishSubject: FeaturePublishSubject by toggleManager::publishSubject
    internal val memoryStorage: HashMap<String, FeatureManager.Toggle> by toggleManager::memoryStorage
    internal val alreadyUsedToggles: MutableMap<String, FeatureManager.Toggle> by toggleManager::alreadyUsedToggles
    protected val notifiedUsedToggles: HashSet<String>
        get() = toggleManager.notifiedUsedToggles
    internal var version: Int by toggleManager::version
    internal var debugMemoryStorage: PriorityFeatureStorage by toggleManager::debugMemoryStorage
    internal var featureSource: FeatureManager.FeatureUpdateSource by toggleManager::featureSource

    abstract fun getFeature(type: FeatureType): Toggle

    internal abstract fun isToggleUsed(key: String): Boolean

    internal abstract fun getFeatureImpl(key: String, skipMemoryCheck: Boolean = false): Toggle

    abstract fun init(config: ToggleManager.Config)

    /**
     * An empty storage name maps to ToggleManager.DEFAULT_STORAGE_NAME, and any other name passes
     * through unchanged.
     */
    protected fun String.toRealStorageName() = if (isEmpty()) ToggleManager.DEFAULT_STORAGE_NAME else this

    private fun fromJSONString(key: String, value: String): Toggle = ToggleToJson.fromJsonString(key, value)

    abstract fun clearFeatures()

    /**
     * Wipes the named storage and resets the update source. It then recreates the current storage
     * under its own name, so later reads go through a fresh instance.
     */
    open fun clearStorageWithName(storageName: String) {
        FeatureStorageImpl(storageName.toRealStorageName(), config.storageRepositoryProvider).removeAll()
        featureSource.reset()
        storage = FeatureStorageImpl(
            storage.storageName,
            config.storageRepositoryProvider
        )
    }

    /**
     * Arrays.hashCode depends on element order, so the same features in a different iteration
     * order give a different hash.
     */
    protected fun featuresHash() = Arrays.hashCode(features.supportedFeatures.toTypedArray()).toLong()

    // A toggle that was already handed out keeps its value in memory; a differing new value is logged once.
    protected fun canUpdateMemoryValue(toggle: Toggle): Boolean {
        val oldToggle: Toggle? = alreadyUsedToggles[toggle.key]
        val key = toggle.key
        val shouldShowNotification = !notifiedUsedToggles.contains(key)
        if (oldToggle != null && shouldShowNotification) {
            if (oldToggle.enable != toggle.enable || oldToggle.value != toggle.value) {
                L.w(
                    "Toggle ${toggle.key} is already used and can't store in memory^ but has diff!\n" +
                        "OLD isEnable: ${oldToggle.enable} | value: ${oldToggle.value}.\n" +
                        "NEW isEnable: ${toggle.enable} | value: ${toggle.value}."
                )
            }
            notifiedUsedToggles.add(toggle.key)
        }
        // The result depends only on whether the key was handed out before, and the warning branch
        // above never changes it.
        return !alreadyUsedToggles.containsKey(toggle.key)
    }

    protected fun loadUserToggles() {
        // Clearing first makes debugMemoryStorage mirror storage exactly, so removed entries do
        // not linger.
        debugMemoryStorage.clear()
        storage.readForEach(true) {
            val k = it.key
            val v = it.value
            debugMemoryStorage[k] = fromJSONString(k, v)
        }
    }

    protected fun loadAllToggles() {
        // Because of this clear, a key in alreadyUsedToggles that canUpdateMemoryValue rejects is
        // absent from memoryStorage afterwards.
        memoryStorage.clear()
        storage.readForEach {
            val k = it.key
            val v = it.value
            val toggle = fromJSONString(k, v)
            if (canUpdateMemoryValue(toggle)) {
                memoryStorage[k] = toggle
            }
        }
    }

    protected fun saveToggle(toggle: Toggle) {
        storage.helper.save(toggle)
        if (canUpdateMemoryValue(toggle)) {
            memoryStorage[toggle.key] = toggle
        }
    }

    protected fun removeFeatureFromStore(key: String) {
        storage.removeAll(key)
    }

    protected fun saveFeaturesLocal(
        serverFeatures: HashSet<Toggle>,
        defaultFeatures: Map<String, Toggle>
    ) {
        val serverFeatureKeys: HashSet<String> = HashSet()
        for (toggle in serverFeatures) {
            serverFeatureKeys.add(toggle.key)
        }
        // A default is written only when the key has no debug override and no server value. For
        // example, with server {a} and defaults {a, b}, only b is saved here.
        defaultFeatures.forEach { (key, v) ->
            if (!debugMemoryStorage.contains(key) && !serverFeatureKeys.contains(key)) {
                saveToggle(toggle = v)
            }
        }

        // Drop stored toggles that are no longer among the defaults
        storage.readForEach {
            val key = it.key
            // This pass runs before the server toggles are written, so a server key missing from
            // defaults is deleted here and then stored again by the loop below.
            if (!defaultFeatures.containsKey(key)) {
                removeFeatureFromStore(key)
                memoryStorage.remove(key)
            }
        }

        // Server values are written last, so they replace stored values for the same key, except
        // for keys with a debug override.
        for (toggle in serverFeatures) {
            if (!debugMemoryStorage.contains(toggle.key)) {
                saveToggle(toggle)
            }
        }
    }
}
