/*
 * Manages feature toggles behind one shared ReentrantLock. Lookups merge a memory cache, a
 * persisted storage and user-set debug values, and syncing fetches a version-tagged toggle set
 * from a feature source and persists it. Nearly every method runs one body either directly, when
 * the calling thread already holds the lock, or inside lock.withLock, so the methods can call one
 * another while locked. init must run before any sync or version call, because it sets the
 * lateinit scheduler, the config, the storage and the feature source. A sync moves state from
 * Empty to InProgress, then to Done on a response or back to Empty on error, and each handled
 * response publishes SyncCompleted for observeIsFeatureEnabled and subscribe.
 */
package com.vk.toggle.internal

import com.vk.log.L
import com.vk.toggle.FeatureManager
import com.vk.toggle.debug.UserToggle
import com.vk.toggle.internal.storage.FeatureStorageImpl
import com.vk.toggle.internal.storage.PriorityFeatureStorage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONException

/**
 * The lock is shared with the caller, and onManagerChanged is called while that lock is held, when
 * a sync response both changes the version and enables NEW_TOGGLE_MANAGER_TOGGLE.
 */
internal class OldToggleManager(
    toggleManager: ToggleManager,
    private val lock: ReentrantLock,
    private val onManagerChanged: () -> Unit
) : BaseToggleManager(toggleManager) {
    /**
     * Holds the subscription of the latest asynchronous sync(task); clearFeatures disposes it so a
     * pending response cannot mark the cleared manager as Done.
     */
    internal var disposable: Disposable? = null

    /**
     * Assigned only in init; sync(task) reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toggleScheduler: Scheduler

    /**
     * Volatile because the state is also read and written from the sync subscriptions' threads.
     */
    @Volatile
    internal var state: ToggleManager.Sync = ToggleManager.Sync.Empty

    /**
     * True only while state is Empty, so it is false both while a sync runs and after one has
     * finished.
     */
    override fun canSync(): Boolean {
        // Both branches run the same body. The lock is taken only when this thread does not
        // already hold it.
        return if (lock.isHeldByCurrentThread) {
            state == ToggleManager.Sync.Empty
        } else {
            lock.withLock {
                state == ToggleManager.Sync.Empty
            }
        }
    }

    /**
     * Replaces the store of user-set values that getFeatureImpl lets override the synced values.
     */
    override fun changePriorityFeatureStorage(storage: PriorityFeatureStorage) {
        if (lock.isHeldByCurrentThread) this.debugMemoryStorage = storage
        else lock.withLock {
            this.debugMemoryStorage = storage
        }
    }

    /**
     * Returns the manager to an unsynced state: version 0, state Empty, empty caches and history,
     * a reset feature source, and a storage under DEFAULT_STORAGE_NAME whatever name init was
     * given. Cleared is published only after all of this.
     */
    override fun clearFeatures() {
        if (lock.isHeldByCurrentThread) {
            version = 0
            state = ToggleManager.Sync.Empty
            memoryStorage.clear()
            debugMemoryStorage.clear()
            alreadyUsedToggles.clear()
            // Disposing before the state is reused stops an in-flight response from later calling
            // sync(response) and setting Done.
            disposable?.dispose()
            featureSource.reset()
            storage = FeatureStorageImpl(
                storageName = ToggleManager.DEFAULT_STORAGE_NAME,
                storageRepositoryProvider = config.storageRepositoryProvider
            )
            features.clear()
            publishSubject.publishEvent(TogglesEvent.Cleared)
        } else {
            lock.withLock {
                version = 0
                state = ToggleManager.Sync.Empty
                memoryStorage.clear()
                debugMemoryStorage.clear()
                alreadyUsedToggles.clear()
                disposable?.dispose()
                featureSource.reset()
                storage = FeatureStorageImpl(
                    storageName = ToggleManager.DEFAULT_STORAGE_NAME,
                    storageRepositoryProvider = config.storageRepositoryProvider
                )
                features.clear()
                publishSubject.publishEvent(TogglesEvent.Cleared)
            }
        }
    }

    /**
     * Looks the toggle up by the key of its type, under the lock.
     */
    override fun getFeature(type: FeatureManager.FeatureType): FeatureManager.Toggle? {
        return if (lock.isHeldByCurrentThread) {
            getFeatureImpl(type.key)
        } else {
            lock.withLock {
                getFeatureImpl(type.key)
            }
        }
    }

    /**
     * Also synchronized on this object, so it stays exclusive even when called without the lock.
     */
    @Synchronized
    override fun getFeatureImpl(key: String, skipMemoryCheck: Boolean): FeatureManager.Toggle? {
        val userValue = debugMemoryStorage[key]
        var lastValue: FeatureManager.Toggle?
        var newValue = memoryStorage[key]

        // Storage is read only on a memory miss, and then only for a key never looked up before
        // unless skipMemoryCheck is set. Example: key "a" missing from memory and never used is
        // restored from storage, but if it was not cached, a second call finds it in
        // alreadyUsedToggles and keeps newValue null.
        if (newValue == null && (skipMemoryCheck || !isToggleUsed(key))) {
            if (storage.contains(key)) {
                L.d("toggle read from file $key")
                newValue = storage.getHelper().restore(key)
                // A restored value is cached only when canUpdateMemoryValue allows it; otherwise
                // later reads take the storage path again only with skipMemoryCheck.
                if (newValue.canUpdateMemoryValue()) {
                    memoryStorage[key] = newValue
                }
            }
        }
        lastValue = newValue

        // A user-set value wins over the synced one only when UserToggle reports it as changed by
        // the user.
        if (UserToggle.isChangedByUser(newValue, userValue)) {
            lastValue = userValue
            userValue?.let {
                L.d("toggle use user value ${userValue.key} ~ ${userValue.enable}")
            }
        }

        // The result is recorded even when null, which marks the key as used so isToggleUsed
        // blocks later storage reads for it.
        alreadyUsedToggles[key] = lastValue
        return lastValue
    }

    /**
     * config is stored before the storage and loaders run, and the loaders run only after the new
     * storage is assigned. The feature source is created last, after loading finishes.
     */
    override fun init(config: ToggleManager.Config) {
        if (lock.isHeldByCurrentThread) {
            this.features = config.features
            this.config = config
            this.toggleScheduler = config.toggleScheduler
            this.storage = FeatureStorageImpl(
                storageName = toRealStorageName(config.storageName),
                storageRepositoryProvider = config.storageRepositoryProvider
            )

            val timeStart = System.currentTimeMillis()
            loadAllToggles()
            loadUserToggles()
            L.d("toggles init time=${System.currentTimeMillis() - timeStart} ms")
            this.featureSource = config.featureSourceProvider()
        } else {
            lock.withLock {
                this.features = config.features
                this.config = config
                this.toggleScheduler = config.toggleScheduler
                this.storage = FeatureStorageImpl(
                    storageName = toRealStorageName(config.storageName),
                    storageRepositoryProvider = config.storageRepositoryProvider
                )

                val timeStart = System.currentTimeMillis()
                loadAllToggles()
                loadUserToggles()
                L.d("toggles init time=${System.currentTimeMillis() - timeStart} ms")
                this.featureSource = config.featureSourceProvider()
            }
        }
    }

    /**
     * The state check and the move to InProgress happen under the lock, which is released before
     * the blocking call so the response and error callbacks can take it.
     */
    override fun initialSync(): Boolean {
        lock.withLock {
            // Only a running sync is rejected; an earlier Done state does not stop a new initial
            // sync.
            if (state == ToggleManager.Sync.InProgress) {
                L.w("toggles: already start updating!")

                return false
            }

            L.i("toggles: start initial loading...")
            state = ToggleManager.Sync.InProgress
        }

        // blockingSubscribe runs the callbacks on this thread and returns after a response, an
        // error, or INITIAL_SYNC_TIMEOUT seconds without a result.
        featureSource.getUpdates(supportedToggles())
            .timeout(ToggleManager.INITIAL_SYNC_TIMEOUT, TimeUnit.SECONDS)
            .blockingSubscribe(
                { sync(it) },
                {
                    if (it is TimeoutException) L.e("Couldn't initialize toggles in 3 seconds, performing non-blocking sync")
                    else L.e(it, "toggles: can't get toggles result")

                    // Any error, timeout included, resets state to Empty so a later sync is
                    // allowed to start.
                    if (lock.isHeldByCurrentThread) state = ToggleManager.Sync.Empty
                    else lock.withLock {
                        state = ToggleManager.Sync.Empty
                    }
                }
            )

        // True only if the response callback ran sync(response), which set state to Done.
        return isSynced()
    }

    /**
     * A missing toggle counts as disabled, because a null result compares unequal to true.
     */
    override fun isFeatureEnabled(type: FeatureManager.FeatureType): Boolean {
        return if (lock.isHeldByCurrentThread) getFeatureImpl(type.key)?.enable == true
        else lock.withLock {
            getFeatureImpl(type.key)?.enable == true
        }
    }

    /**
     * Reads the storage without taking the lock.
     */
    override fun isInitialSyncRequired(): Boolean {
        return storage.isEmpty()
    }

    override fun isSynced(): Boolean {
        return if (lock.isHeldByCurrentThread) state == ToggleManager.Sync.Done
        else lock.withLock {
            state == ToggleManager.Sync.Done
        }
    }

    /**
     * Takes no lock of its own; getFeatureImpl calls it while already guarded.
     */
    override fun isToggleUsed(key: String): Boolean {
        return alreadyUsedToggles.containsKey(key)
    }

    /**
     * Whether the manager is synced is decided now, not when the Observable is subscribed. If
     * synced, the value is read once at subscription; otherwise a value is emitted for each
     * SyncCompleted event and none before the first.
     */
    override fun observeIsFeatureEnabled(type: FeatureManager.FeatureType): Observable<Boolean> {
        return if (lock.isHeldByCurrentThread) {
            if (isSynced()) Observable.fromCallable { isFeatureEnabled(type) }
            else {
                publishSubject.events
                    .ofType(TogglesEvent.SyncCompleted::class.java)
                    .map { isFeatureEnabled(type) }
            }
        } else {
            lock.withLock {
                if (isSynced()) Observable.fromCallable { isFeatureEnabled(type) }
                else {
                    publishSubject.events
                        .ofType(TogglesEvent.SyncCompleted::class.java)
                        .map { isFeatureEnabled(type) }
                }
            }
        }
    }

    /**
     * Exposes the same event stream that sync, clearFeatures and subscribe use.
     */
    override fun observeTogglesEvents(): Observable<TogglesEvent> = publishSubject.events

    /**
     * The storage is replaced and the version reset only when the real name differs; toggles are
     * reloaded either way. Example: a name that maps to the current storage keeps the storage and
     * version but reloads.
     */
    override fun onStorageNameChanged(storageName: String) {
        if (lock.isHeldByCurrentThread) {
            val realStorageName = toRealStorageName(storageName)
            if (storage.getStorageName() != realStorageName) {
                version = 0
                storage = FeatureStorageImpl(
                    storageName = realStorageName,
                    storageRepositoryProvider = config.storageRepositoryProvider
                )
            }
            loadAllToggles()
            loadUserToggles()
        } else {
            lock.withLock {
                val realStorageName = toRealStorageName(storageName)
                if (storage.getStorageName() != realStorageName) {
                    version = 0
                    storage = FeatureStorageImpl(
                        storageName = realStorageName,
                        storageRepositoryProvider = config.storageRepositoryProvider
                    )
                }
                loadAllToggles()
                loadUserToggles()
            }
        }
    }

    /**
     * Calls success on the main thread for every SyncCompleted event; error runs only if the event
     * stream itself fails. The caller owns the returned Disposable.
     */
    override fun subscribe(success: () -> Unit, error: (() -> Unit)?): Disposable {
        return publishSubject.events
            .ofType(TogglesEvent.SyncCompleted::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success() }, { error?.invoke() })
    }

    /**
     * Each supported feature is sent as disabled, paired with the version from version(), which
     * also refreshes the version field.
     */
    override fun supportedToggles(): FeatureManager.SupportedToggles {
        return if (lock.isHeldByCurrentThread) {
            FeatureManager.SupportedToggles(
                version(),
                features.getSupportedFeatures().map { FeatureManager.Toggle(it, false) }
            )
        } else {
            lock.withLock {
                FeatureManager.SupportedToggles(
                    version(),
                    features.getSupportedFeatures().map { FeatureManager.Toggle(it, false) }
                )
            }
        }
    }

    /**
     * Rejects any supported key with leading or trailing whitespace before a request is made.
     * Example: " promo" trims to "promo", so IllegalToggleException is thrown.
     */
    override fun sync() {
        if (lock.isHeldByCurrentThread) {
            val supportedToggles = supportedToggles()
            supportedToggles.toggles
                .find { it.key.trim() != it.key }
                ?.let { throw ToggleManager.IllegalToggleException(it.key) }

            this.sync(featureSource.getUpdates(supportedToggles))
        } else {
            lock.withLock {
                val supportedToggles = supportedToggles()
                supportedToggles.toggles
                    .find { it.key.trim() != it.key }
                    ?.let { throw ToggleManager.IllegalToggleException(it.key) }

                this.sync(featureSource.getUpdates(supportedToggles))
            }
        }
    }

    /**
     * The stored version is trusted only when the stored hash matches the current features hash.
     * Example: stored version 12 with equal hashes gives 12; a changed feature set gives 0. The
     * result is also written to the version field that sync(response) compares with.
     */
    override fun version(): Int {
        if (lock.isHeldByCurrentThread) {
            this.version =
                if (storage.getHash() == featuresHash()) storage.getVersion() else 0
            return version
        } else {
            lock.withLock {
                this.version =
                    if (storage.getHash() == featuresHash()) storage.getVersion() else 0
                return version
            }
        }
    }

    /**
     * The lock covers only the state check and the subscription; the callbacks run later on
     * toggleScheduler and take the lock themselves.
     */
    override fun sync(task: Observable<FeatureManager.SupportedToggles>) {
        if (!lock.isHeldByCurrentThread) {
            lock.withLock {
                if (state == ToggleManager.Sync.InProgress) {
                    L.w("toggles: already start updating!")

                    return
                }

                L.i("toggles: start updating...")
                state = ToggleManager.Sync.InProgress
                this.disposable = task.observeOn(toggleScheduler)
                    .subscribe(
                        { sync(it) },
                        {
                            L.e(it, "toggles: can't get toggles result")

                            // This callback runs on the scheduler thread, which normally does not
                            // hold the lock, so the else branch is the usual path.
                            if (lock.isHeldByCurrentThread) {
                                state = ToggleManager.Sync.Empty
                            } else {
                                lock.withLock {
                                    state = ToggleManager.Sync.Empty
                                }
                            }
                        })
            }
        } else {
            if (state == ToggleManager.Sync.InProgress) {
                L.w("toggles: already start updating!")

                return
            }

            L.i("toggles: start updating...")
            state = ToggleManager.Sync.InProgress
            this.disposable = task.observeOn(toggleScheduler)
                .subscribe(
                    { sync(it) },
                    {
                        L.e(it, "toggles: can't get toggles result")

                        if (lock.isHeldByCurrentThread) {
                            state = ToggleManager.Sync.Empty
                        } else {
                            lock.withLock {
                                state = ToggleManager.Sync.Empty
                            }
                        }
                    })
        }
    }

    /**
     * state becomes Done first, and the current features hash is always written. Only a version
     * differing from the field triggers a save. Example: field 0 after a hash mismatch and
     * response version 5 saves everything, while field 5 and response 5 only logs; both still
     * notify and publish SyncCompleted.
     */
    @Throws(JSONException::class)
    override fun sync(response: FeatureManager.SupportedToggles) {
        if (lock.isHeldByCurrentThread) {
            state = ToggleManager.Sync.Done

            val newVersion = response.version
            val start = System.currentTimeMillis()
            storage.setHash(featuresHash())
            if (version != newVersion) {
                version = newVersion
                storage.setVersion(newVersion)

                val toggles = HashSet<FeatureManager.Toggle>().toMutableSet()
                val newCoreToggleManagerToggle =
                    response.toggles.find { it.key == ToggleManager.NEW_TOGGLE_MANAGER_TOGGLE }
                // Excluded features are dropped from both the server toggles and the defaults
                // before saving.
                toggles.addAll(response.toggles
                    .filterNot { FeatureManager.excludedFeatures.contains(it.key) }
                )
                saveFeaturesLocal(
                    updateToggles = toggles.toHashSet(),
                    defaults = features.getDefaultFeatures()
                        .filterNot { (key, _) -> FeatureManager.excludedFeatures.contains(key) })
                // The server asks to switch to the new toggle manager
                if (newCoreToggleManagerToggle?.enable == true) {
                    // Runs while the lock is still held and before SyncCompleted is published.
                    onManagerChanged()
                }
            } else L.d("toggles: version is same!")
            features.debugNotify()
            publishSubject.publishEvent(TogglesEvent.SyncCompleted)
            L.d("toggles: sync time=${System.currentTimeMillis() - start} ms")
        } else {
            lock.withLock {
                state = ToggleManager.Sync.Done

                val newVersion = response.version
                val start = System.currentTimeMillis()
                storage.setHash(featuresHash())
                if (version != newVersion) {
                    version = newVersion
                    storage.setVersion(newVersion)

                    val toggles = HashSet<FeatureManager.Toggle>().toMutableSet()
                    val newCoreToggleManagerToggle =
                        response.toggles.find { it.key == ToggleManager.NEW_TOGGLE_MANAGER_TOGGLE }
                    toggles.addAll(response.toggles
                        .filterNot { FeatureManager.excludedFeatures.contains(it.key) }
                    )
                    saveFeaturesLocal(
                        updateToggles = toggles.toHashSet(),
                        defaults = features.getDefaultFeatures()
                            .filterNot { (key, _) -> FeatureManager.excludedFeatures.contains(key) })
                    // The server asks to switch to the new toggle manager
                    if (newCoreToggleManagerToggle?.enable == true) {
                        onManagerChanged()
                    }
                } else L.d("toggles: version is same!")
                features.debugNotify()
                publishSubject.publishEvent(TogglesEvent.SyncCompleted)
                L.d("toggles: sync time=${System.currentTimeMillis() - start} ms")
            }
        }
    }
}
