/*
 * Routes every toggle call to one of two delegates: an OldToggleManager that shares this class's
 * lock, and a NewToggleManager used once a handover has happened. The handover is the callback
 * passed to OldToggleManager, which sets the volatile initialized flag and swaps the storages for
 * wrapper types. Most methods use a double-checked pattern. They take a lock-free fast path when
 * the flag is set; otherwise they lock, check again, and call the old manager while holding the
 * lock. Both delegates are built with this instance, so the shared state fields live here rather
 * than inside either delegate.
 */
package com.vk.toggle.internal

import com.vk.toggle.FeatureManager.FeatureType
import com.vk.toggle.FeatureManager.FeatureUpdateSource
import com.vk.toggle.FeatureManager.SupportedToggles
import com.vk.toggle.FeatureManager.Toggle
import com.vk.toggle.FeatureStorage
import com.vk.toggle.garbage.FeatureSet
import com.vk.toggle.internal.storage.ConcurrentUserFeatureStorage
import com.vk.toggle.internal.storage.FeatureRepository
import com.vk.toggle.internal.storage.FeatureStorageImpl
import com.vk.toggle.internal.storage.PriorityFeatureStorage
import com.vk.toggle.internal.storage.ReadWriteSyncFeatureStorage
import com.vk.toggle.internal.storage.UserFeatureStorage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONException
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

internal open class ToggleManager : ToggleManagerInterface {

    companion object {
        const val INITIAL_SYNC_TIMEOUT = 3L
        const val DEFAULT_STORAGE_NAME = "default_storage"
        const val NEW_TOGGLE_MANAGER_TOGGLE = "core_new_toggle_manager"
    }

    internal enum class Sync {
        Empty,
        InProgress,
        Done
    }

    /**
     * Immutable settings handed to init. When toggleScheduler is omitted, each Config built
     * creates its own single-thread executor, whose thread is named "toggle-executor-pool-thread".
     */
    internal data class Config(
            val storageRepositoryProvider: Lazy<FeatureRepository>,
            val shouldPreloaded: Boolean = false,
            val storageName: String = "",
            val features: FeatureSet,
            val featureSourceProvider: () -> FeatureUpdateSource,
            val toggleScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor { runnable ->
                Thread(runnable, "toggle-executor-pool-thread")
            })
    )

    /**
     * Important! [config] volatile modifier to read immutable [Config] safely without locking
     */
    @Volatile
    lateinit var config: Config

    /**
     * Not assigned in this class. Reading it or featureSource before a delegate assigns it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var features: FeatureSet
    internal lateinit var featureSource: FeatureUpdateSource

    @Volatile
    internal var version: Int = 0

    /**
     * Set once the old manager hands over to the new one; checked again under [lock]
     * before the old manager is used.
     */
    @Volatile
    private var initialized = false

    /**
     * Passed to OldToggleManager at construction, so the old manager and the locked branches below
     * serialize on the same lock.
     */
    private val lock = ReentrantLock()
    internal val memoryStorage = HashMap<String, Toggle>()

    @Volatile
    internal var storage: FeatureStorage = FeatureStorage.EMPTY

    @Volatile
    internal var debugMemoryStorage: PriorityFeatureStorage = UserFeatureStorage()
    /**
     * Open so subclasses can replace it; a LinkedHashMap keeps the keys in insertion order.
     */
    internal open val alreadyUsedToggles: MutableMap<String, Toggle> = LinkedHashMap<String, Toggle>()
    internal val notifiedUsedToggles = HashSet<String>()
    internal val publishSubject = FeaturePublishSubject()

    /**
     * Holds only the key of the toggle that governs the switch to the new manager.
     */
    internal val excludedFeatures = listOf(
            NEW_TOGGLE_MANAGER_TOGGLE
    )

    /**
     * The trailing lambda is the handover callback that OldToggleManager invokes. It sets the flag
     * first, then rebuilds storage. It reads config, so it relies on config having been assigned
     * by then.
     */
    private val oldToggleManager = OldToggleManager(this, lock) {
        initialized = true
        (this.storage as? FeatureStorageImpl)?.also {
            this.storage = ReadWriteSyncFeatureStorage(it.storageName, config.storageRepositoryProvider)
        }

        (debugMemoryStorage as? UserFeatureStorage)?.also {
            // Carries the user toggles collected so far into the concurrent storage, so debug
            // overrides survive the switch.
            debugMemoryStorage = ConcurrentUserFeatureStorage(it.userToggles)
        }
    }

    private val newToggleManager = NewToggleManager(this)

    /**
     * Template for the locked methods. If the flag is already true, call the new manager without
     * locking. Otherwise lock and check again, because the handover may have finished while this
     * thread waited for the lock.
     */
    override fun canSync(): Boolean {
        if (initialized) {
            return newToggleManager.canSync()
        }

        lock.lock()
        if (!initialized) {
            // The finally releases the lock even when the old manager throws or returns a value.
            try {
                return oldToggleManager.canSync()
            } finally {
                lock.unlock()
            }
        }
        // Reached only when the handover finished between the first check and acquiring the lock.
        // The lock is released before calling the new manager, so the new path never runs while
        // holding it.
        lock.unlock()
        return newToggleManager.canSync()
    }

    /**
     * Same double-checked routing; the storage argument goes unchanged to whichever manager is
     * active.
     */
    override fun changePriorityFeatureStorage(storage: PriorityFeatureStorage) {
        if (initialized) {
            newToggleManager.changePriorityFeatureStorage(storage)
            return
        }

        lock.lock()
        if (!initialized) {
            try {
                oldToggleManager.changePriorityFeatureStorage(storage)
            } finally {
                lock.unlock()
            }
            return
        }
        lock.unlock()
        newToggleManager.changePriorityFeatureStorage(storage)
    }

    /**
     * Same routing as canSync, with no result.
     */
    fun clearFeatures() {
        if (initialized) {
            newToggleManager.clearFeatures()
            return
        }

        lock.lock()
        if (!initialized) {
            try {
                oldToggleManager.clearFeatures()
            } finally {
                lock.unlock()
            }
            return
        }
        lock.unlock()
        newToggleManager.clearFeatures()
    }

    /**
     * Same routing; storageName is passed through unchanged.
     */
    fun clearStorageWithName(storageName: String) {
        if (initialized) {
            newToggleManager.clearStorageWithName(storageName)
            return
        }

        lock.lock()
        if (!initialized) {
            try {
                oldToggleManager.clearStorageWithName(storageName)
            } finally {
                lock.unlock()
            }
            return
        }
        lock.unlock()
        newToggleManager.clearStorageWithName(storageName)
    }

    /**
     * Returns whatever the chosen manager returns, including null.
     */
    fun getFeature(type: FeatureType): Toggle? {
        if (initialized) {
            return newToggleManager.getFeature(type)
        }

        lock.lock()
        if (!initialized) {
            try {
                return oldToggleManager.getFeature(type)
            } finally {
                lock.unlock()
            }
        }
        lock.unlock()
        return newToggleManager.getFeature(type)
    }

    /**
     * skipMemoryCheck defaults to false and is forwarded as given to either manager.
     */
    internal fun getFeatureImpl(key: String, skipMemoryCheck: Boolean = false): Toggle? {
        if (initialized) {
            return newToggleManager.getFeatureImpl(key, skipMemoryCheck)
        }

        lock.lock()
        if (!initialized) {
            try {
                return oldToggleManager.getFeatureImpl(key, skipMemoryCheck)
            } finally {
                lock.unlock()
            }
        }
        lock.unlock()
        return newToggleManager.getFeatureImpl(key, skipMemoryCheck)
    }

    /**
     * Routes init the same way. Before handover, the old manager receives config while the lock is
     * held.
     */
    open fun init(config: Config) {
        if (initialized) {
            newToggleManager.init(config)
            return
        }

        lock.lock()
        if (!initialized) {
            try {
                oldToggleManager.init(config)
            } finally {
                lock.unlock()
            }
            return
        }
        lock.unlock()
        newToggleManager.init(config)
    }

    /**
     * Checks the flag once and takes no lock, so the old manager's initialSync runs without
     * holding the lock.
     */
    override fun initialSync(): Boolean {
        return if (initialized) {
            newToggleManager.initialSync()
        } else {
            oldToggleManager.initialSync()
        }
    }

    /**
     * Looks the toggle up by type.key. A missing toggle counts as disabled: getFeatureImpl
     * returning null yields false.
     */
    override fun isFeatureEnabled(type: FeatureType): Boolean {
        if (initialized) {
            return newToggleManager.getFeatureImpl(type.key)?.enable ?: false
        }

        lock.lock()
        if (!initialized) {
            try {
                return oldToggleManager.getFeatureImpl(type.key)?.enable ?: false
            } finally {
                lock.unlock()
            }
        }
        lock.unlock()
        return newToggleManager.getFeatureImpl(type.key)?.enable ?: false
    }

    /**
     * Unlocked single check, like initialSync.
     */
    override fun isInitialSyncRequired(): Boolean {
        return if(initialized) {
            newToggleManager.isInitialSyncRequired()
        } else {
            oldToggleManager.isInitialSyncRequired()
        }
    }

    /**
     * Same double-checked routing as canSync.
     */
    override fun isSynced(): Boolean {
        if (initialized) {
            return newToggleManager.isSynced()
        }

        lock.lock()
        if (!initialized) {
            try {
                return oldToggleManager.isSynced()
            } finally {
                lock.unlock()
            }
        }
        lock.unlock()
        return newToggleManager.isSynced()
    }

    /**
     * Unlocked single check; the key is passed through unchanged.
     */
    internal fun isToggleUsed(key: String): Boolean {
        return if (initialized) {
            newToggleManager.isToggleUsed(key)
        } else {
            oldToggleManager.isToggleUsed(key)
        }
    }

    /**
     * The Observable comes from whichever manager is active at call time. It is not re-routed if a
     * handover happens later.
     */
    override fun observeIsFeatureEnabled(type: FeatureType): Observable<Boolean> {
        if (initialized) {
            return newToggleManager.observeIsFeatureEnabled(type)
        }

        lock.lock()
        if (!initialized) {
            try {
                return oldToggleManager.observeIsFeatureEnabled(type)
            } finally {
                lock.unlock()
            }
        }
        lock.unlock()
        return newToggleManager.observeIsFeatureEnabled(type)
    }

    /**
     * Unlocked single check; the event stream also comes from the manager active at call time.
     */
    override fun observeTogglesEvents(): Observable<TogglesEvent> {
        return if (initialized) {
            newToggleManager.observeTogglesEvents()
        } else {
            oldToggleManager.observeTogglesEvents()
        }

    }

    /**
     * On the fast path the new manager's Unit result is returned, which is the same as returning
     * nothing.
     */
    override fun onStorageNameChanged(storageName: String) {
        if (initialized) {
            return newToggleManager.onStorageNameChanged(storageName)
        }

        lock.lock()
        if (!initialized) {
            try {
                oldToggleManager.onStorageNameChanged(storageName)
            } finally {
                lock.unlock()
            }
            return
        }
        lock.unlock()
        newToggleManager.onStorageNameChanged(storageName)
    }

    /**
     * Unlocked single check. The Disposable belongs to the manager that handled the call, and
     * error may be null.
     */
    override fun subscribe(success: () -> Unit, error: (() -> Unit)?): Disposable {
        return if (initialized) {
            newToggleManager.subscribe(success, error)
        } else {
            oldToggleManager.subscribe(success, error)
        }
    }

    /**
     * Same double-checked routing as canSync.
     */
    override fun supportedToggles(): SupportedToggles {
        if (initialized) {
            return newToggleManager.supportedToggles()
        }

        lock.lock()
        if (!initialized) {
            try {
                return oldToggleManager.supportedToggles()
            } finally {
                lock.unlock()
            }
        }
        lock.unlock()
        return newToggleManager.supportedToggles()
    }

    /**
     * Same routing as canSync, with no result.
     */
    override fun sync() {
        if (initialized) {
            return newToggleManager.sync()
        }

        lock.lock()
        if (!initialized) {
            try {
                oldToggleManager.sync()
            } finally {
                lock.unlock()
            }
            return
        }
        lock.unlock()
        newToggleManager.sync()
    }

    /**
     * Before handover the old manager reports the version while the lock is held.
     */
    override fun version(): Int {
        if (initialized) {
            return newToggleManager.version()
        }

        lock.lock()
        if (!initialized) {
            try {
                return oldToggleManager.version()
            } finally {
                lock.unlock()
            }
        }
        lock.unlock()
        return newToggleManager.version()
    }

    /**
     * A JSONException from either manager propagates to the caller. On the old path, finally still
     * releases the lock first.
     */
    @Throws(JSONException::class)
    override fun sync(response: SupportedToggles) {
        if (initialized) {
            return newToggleManager.sync(response)
        }

        lock.lock()
        if (!initialized) {
            try {
                oldToggleManager.sync(response)
            } finally {
                lock.unlock()
            }
            return
        }
        lock.unlock()
        newToggleManager.sync(response)
    }

    /**
     * The task Observable is forwarded unchanged; this method does not subscribe to it.
     */
    override fun sync(task: Observable<SupportedToggles>) {
        if (initialized) {
            return newToggleManager.sync(task)
        }

        lock.lock()
        if (!initialized) {
            try {
                oldToggleManager.sync(task)
            } finally {
                lock.unlock()
            }
            return
        }
        lock.unlock()
        newToggleManager.sync(task)
    }

    /**
     * Key "abc" gives the message "Invalid toggle key: abc".
     */
    class IllegalToggleException(invalidToggleKey: String) : IllegalArgumentException("Invalid toggle key: $invalidToggleKey")
}
