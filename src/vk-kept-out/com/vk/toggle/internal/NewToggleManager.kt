/*
 * Manages feature toggles on top of BaseToggleManager. init builds storage from the config, loads
 * the stored and user toggles, and sets featureSource, so it must run before any sync call. Sync
 * requests move state from Empty to InProgress. A response then sets it to Done, and an error sets
 * it back to Empty; these changes go through rwLock, while the other mutating entry points are
 * @Synchronized. getFeatureImpl merges the memory cache, persisted storage and user overrides.
 * Each finished sync publishes SyncCompleted, which drives observeIsFeatureEnabled and subscribe.
 */
package com.vk.toggle.internal

import com.vk.log.L
import com.vk.toggle.FeatureManager
import com.vk.toggle.FeatureManager.FeatureType
import com.vk.toggle.FeatureManager.SupportedToggles
import com.vk.toggle.FeatureManager.Toggle
import com.vk.toggle.debug.UserToggle
import com.vk.toggle.internal.ToggleManager.Config
import com.vk.toggle.internal.ToggleManager.IllegalToggleException
import com.vk.toggle.internal.ToggleManager.Sync
import com.vk.toggle.internal.storage.FeatureStorageImpl
import com.vk.toggle.internal.storage.PriorityFeatureStorage
import com.vk.toggle.internal.storage.ReadWriteSyncFeatureStorage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * Основной класс для управления фичурами
 */
class NewToggleManager(
    toggleManager: ToggleManager,
) : BaseToggleManager(toggleManager) {

    @Volatile
    internal var state: Sync = Sync.Empty
    /**
     * Set only in init, so calling sync(task) before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toggleScheduler: Scheduler

    /**
     * Holds the subscription from the last sync(task) so that clearFeatures can dispose it.
     */
    internal var disposable: Disposable? = null

    private val rwLock = ReentrantReadWriteLock()

    //////////////////// PUBLIC API ////////////////////

    override fun canSync(): Boolean {
        // True only in Empty, so this is false both during a sync and after one has completed.
        rwLock.read {
            return state == Sync.Empty
        }
    }

    @Synchronized
    override fun changePriorityFeatureStorage(storage: PriorityFeatureStorage) {
        debugMemoryStorage = storage
    }

    @Synchronized
    override fun clearFeatures() {
        version = 0

        // Resetting to Empty lets a later sync or initialSync start again after the clear.
        rwLock.write {
            state = Sync.Empty
        }
        memoryStorage.clear()
        debugMemoryStorage.clear()
        alreadyUsedToggles.clear()
        disposable?.dispose()
        featureSource.reset()

        // Storage returns to the default name regardless of any name set by onStorageNameChanged.
        storage = FeatureStorageImpl(ToggleManager.DEFAULT_STORAGE_NAME, config.storageRepositoryProvider)
        features.clear()

        publishSubject.publishEvent(TogglesEvent.Cleared)
    }

    override fun getFeature(type: FeatureType): Toggle? {
        return getFeatureImpl(key = type.key)
    }

    override fun getFeatureImpl(
        key: String,
        skipMemoryCheck: Boolean
    ): Toggle? {
        val debugMemValue = debugMemoryStorage[key]
        var memValue = memoryStorage[key]

        // Storage is read only on a memory miss, and only when the key has not been looked up yet
        // or skipMemoryCheck is set. Once a key is in alreadyUsedToggles, later misses skip the
        // file unless the caller forces the check.
        if (memValue == null && (skipMemoryCheck || !isToggleUsed(key)) && storage.contains(key)) {
            L.d("toggle read from file $key")
            val readValue = storage.helper.restore(key)
            // The restored value is returned even when canUpdateMemoryValue rejects caching it.
            memValue = readValue
            if (canUpdateMemoryValue(readValue)) {
                memoryStorage.put(key, readValue)
            }
        }

        // A value changed by the user in the debug storage takes precedence over the memory or
        // stored value.
        val usedValue = if (UserToggle.isChangedByUser(memValue, debugMemValue)) {
            debugMemValue?.also {
                L.d("toggle use user value ${debugMemValue.key} ~ ${debugMemValue.enable}")
            }
        } else memValue

        alreadyUsedToggles.put(key, usedValue)

        return usedValue
    }

    @Synchronized
    override fun init(config: Config) {
        features = config.features
        this.config = config
        // featureSource is assigned last, after both loads finish.
        this.toggleScheduler = config.toggleScheduler
        storage = ReadWriteSyncFeatureStorage(
            name = config.storageName.toRealStorageName(),
            repositoryProvider = config.storageRepositoryProvider,
        )
        val start = System.currentTimeMillis()
        loadAllToggles()
        loadUserToggles()
        val end = System.currentTimeMillis()
        L.d("toggles init time=${end - start} ms")
        featureSource = config.featureSourceProvider()
    }

    @Synchronized
    override fun initialSync(): Boolean {
        // The check and the set happen under a single write lock, so two concurrent callers cannot
        // both start a sync.
        rwLock.write {
            if (state == Sync.InProgress) {
                L.w("toggles: already start updating!")
                return false
            }

            L.i("toggles: start initial loading...")

            state = Sync.InProgress
        }

        // Blocks the calling thread for up to INITIAL_SYNC_TIMEOUT seconds. Successful results go
        // through sync(response), which sets Done.
        featureSource
            .getUpdates(supportedToggles())
            .timeout(ToggleManager.INITIAL_SYNC_TIMEOUT, TimeUnit.SECONDS)
            .blockingSubscribe(
                { sync(it) },
                {
                    when (it) {
                        is TimeoutException -> L.e("Couldn't initialize toggles in 3 seconds, performing non-blocking sync")
                        else -> L.e(it, "toggles: can't get toggles result")
                    }

                    // Any error, including a timeout, returns state to Empty so that a later
                    // non-blocking sync can run.
                    resetState()
                }
            )

        // True only if a response arrived before the error or timeout.
        return isSynced()
    }

    override fun isFeatureEnabled(type: FeatureType): Boolean {
        // A toggle that is not found counts as disabled.
        return getFeatureImpl(type.key)?.enable ?: false
    }

    override fun isInitialSyncRequired(): Boolean {
        return storage.isEmpty()
    }

    override fun isSynced(): Boolean {
        rwLock.read {
            return state == Sync.Done
        }
    }

    override fun isToggleUsed(key: String): Boolean {
        return alreadyUsedToggles.containsKey(key)
    }

    override fun observeIsFeatureEnabled(type: FeatureType): Observable<Boolean> {
        // Emits nothing until the first SyncCompleted arrives; after that it emits the current
        // value on every sync.
        return publishSubject.events
            .ofType(TogglesEvent.SyncCompleted::class.java)
            .map { isFeatureEnabled(type) }
    }

    override fun observeTogglesEvents(): Observable<TogglesEvent> {
        return publishSubject.events
    }

    @Synchronized
    override fun onStorageNameChanged(storageName: String) {
        val realStorageName = storageName.toRealStorageName()

        // Version resets only when the resolved name actually differs. The toggles are reloaded in
        // both cases.
        if (storage.storageName != realStorageName) {
            version = 0
            storage = FeatureStorageImpl(
                name = realStorageName,
                repositoryProvider = config.storageRepositoryProvider,
            )
        }

        loadAllToggles()
        loadUserToggles()
    }

    override fun subscribe(success: () -> Unit, error: (() -> Unit)?): Disposable {
        // Должен быть в мейне, чтобы пользователю не пришлось самому переключаться в UI
        return publishSubject.events
            .ofType(TogglesEvent.SyncCompleted::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success() }, { error?.invoke() })
    }

    override fun supportedToggles(): SupportedToggles {
        return SupportedToggles(
            version = version(),
            toggles = features.supportedFeatures.map { Toggle(it) }
        )
    }

    @Synchronized
    override fun sync() {
        val supportedToggles = supportedToggles()

        // Rejects keys with surrounding whitespace before any request is made; for example, " ads"
        // throws IllegalToggleException.
        supportedToggles.toggles.firstOrNull { it.key.trim() != it.key }
            ?.let { throw IllegalToggleException(it.key) }

        sync(featureSource.getUpdates(supportedToggles))
    }

    @Synchronized
    override fun version(): Int {
        // The stored version is trusted only while the stored hash matches featuresHash(). For
        // example, a stored version of 42 with a mismatched hash yields 0, as does a null stored
        // version.
        val hashChanged = (storage.hash != featuresHash())
        version = (storage.version.takeIf { !hashChanged }) ?: 0

        return version
    }

    override fun sync(response: SupportedToggles) {
        // Done is set unconditionally, even when no sync(task) set InProgress first.
        rwLock.write {
            state = Sync.Done
        }

        val newVersion = response.version

        val start = System.currentTimeMillis()
        // The hash is saved on every response, so the next version() call matches until the
        // feature set changes.
        storage.hash = featuresHash()
        // Toggles are saved only when the version differs. With version 5 and a response of 5,
        // only the log runs, and SyncCompleted is still published.
        if (version != newVersion) {
            version = newVersion
            storage.version = newVersion

            saveFeaturesLocal(
                features = response.toggles
                    .filterNot { it.key in FeatureManager.excludedFeatures }
                    .toSet(),
                defaults = features.defaultFeatures
                    .filterNot { it.key in FeatureManager.excludedFeatures },
            )
        } else {
            L.d("toggles: version is same!")
        }

        features.debugNotify()

        publishSubject.publishEvent(TogglesEvent.SyncCompleted)

        val end = System.currentTimeMillis()
        L.d("toggles: sync time=${end - start} ms")
    }

    override fun sync(task: Observable<SupportedToggles>) {
        // Uses the same guard as initialSync. Results are handled on toggleScheduler, and errors
        // go to handleError, which resets state to Empty.
        rwLock.write {
            if (state == Sync.InProgress) {
                L.w("toggles: already start updating!")
                return
            }

            L.i("toggles: start updating...")

            state = Sync.InProgress
        }

        disposable = task
            .observeOn(toggleScheduler)
            .subscribe({ sync(it) }, { handleError(it) })
    }

    private fun handleError(e: Throwable) {
        L.e(e, "toggles: can't get toggles result")
        resetState()
    }

    private fun resetState() {
        rwLock.write {
            state = Sync.Empty
        }
    }
}
