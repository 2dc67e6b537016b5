/*
 * Extension helpers for RxJava 3 streams and disposables, covering type filtering, a time-windowed
 * numeric reducer, subscribe helpers that send errors to logThrowable, and null-tolerant disposal.
 * The three wrapProgress variants share one pattern: each call builds its own ProgressDialogHolder
 * on a main-looper Handler, shows it after a delay on subscribe, and dismisses it on any terminal
 * or dispose event. The remaining helpers tie a Disposable's lifetime to a CompositeDisposable, a
 * LifecycleOwner or a View's window attachment.
 */
package com.vk.core.extensions

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.vk.core.extensions.rxoperators.ObservableErrorWindowTimed
import com.vk.extensions.R
import com.vk.log.L
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Routed through RxJavaPlugins.onAssembly so any global assembly hooks also see the
 * ObservableErrorWindowTimed operator.
 */
fun <T> Observable<T>.windowError(
    duration: Long,
    timeUnit: TimeUnit,
    scheduler: Scheduler = Schedulers.computation()
) : Observable<T> = RxJavaPlugins.onAssembly(
    ObservableErrorWindowTimed(
        this,
        duration,
        timeUnit,
        scheduler
    )
)

/**
 * cancel(true) may interrupt a running task, and isDisposed also reports true once the future has
 * simply finished.
 */
fun Future<*>.bind(disposable: CompositeDisposable) {
    disposable.add(object : Disposable {
        override fun dispose() {
            this@bind.cancel(true)
        }

        override fun isDisposed(): Boolean {
            return this@bind.isCancelled || this@bind.isDone
        }
    })
}

inline fun <reified T> Observable<*>.filterIsInstance(): Observable<T> {
    // Because T is reified, the is-check runs at runtime and the map only narrows the static type
    // of items that already passed.
    return filter { it is T }.map { it as T }
}

inline fun <reified T> Observable<*>.filterIsInstanceOf(): Observable<T> {
    // Same result as filterIsInstance but without a per-item map; the whole stream is cast
    // unchecked after filtering.
    return filter { it is T } as Observable<T>
}

inline fun <T> Observable<T>.filterIsInstanceOf(vararg instances : Class<*>) : Observable<T> {
    // An item passes if it is an instance of any given class, so calling this with no classes
    // drops every item.
    return filter { instances.any { instance -> instance.isInstance(it) } }
}

fun <N : Number> Observable<N>.reduce(
    timeout: Long,
    unit: TimeUnit,
    reducer: (Double, N) -> Double
): Observable<Double> {
    // These three vars live in the closure, so all subscribers to the returned Observable share
    // them.
    var avgValue = 0.0
    var lastTime = 0L
    var mapValue = 0.0
    return filter { value ->
        val previous = avgValue
        // A running value of exactly 0.0 counts as nothing accumulated, so the next item restarts
        // the accumulation instead of being reduced.
        avgValue = if (previous != 0.0) {
            reducer(previous, value)
        } else {
            value
        }.toDouble()
        // Example with a 1 s timeout: the first item always fails here because lastTime starts at
        // 0, so its value becomes mapValue and the item is dropped. Later items within 1 s pass
        // and emit that snapshot, not their own value.
        val condition = (SystemClock.uptimeMillis() - lastTime) < unit.toMillis(timeout)
        if (!condition) {
            lastTime = SystemClock.uptimeMillis()
            mapValue = avgValue
            avgValue = 0.0
        }
        condition
    }.map { mapValue }
}

internal fun logThrowable(t: Throwable) {
    L.e(t)
}

/**
 * Statically converts the input value to [Observable].
 *
 * @receiver Input value
 * @return An [Observable]
 */
fun <T : Any> T.toObservable(): Observable<T> =
    Observable.just(this)

/**
 * Statically converts the input value to [Single].
 *
 * @receiver Input value
 * @return A [Single]
 */
fun <T: Any> T.toSingle(): Single<T> = Single.just(this)

/**
 * Statically converts the input value to [Maybe].
 *
 * @receiver Input value
 * @return An empty Maybe if null, or a Maybe with a non-null value.
 */
fun <T> T?.toMaybe(): Maybe<T> = this?.let { Maybe.just(it) } ?: Maybe.empty()

/**
 * Returns the first element or `null`
 * if a Throwable is thrown.
 *
 * @receiver Input [Observable]
 * @return Resulting element otherwise `null`
 */
fun <T> Observable<T>.blockingGetWithNull(): T? =
    try {
        // Blocks the calling thread; any error, including an empty source, yields null.
        blockingFirst()
    } catch (t: Throwable) {
        null
    }

fun <T> Single<T>.subscribeSuccess(consumer: (T) -> Unit): Disposable =
    this.subscribe(consumer, ::logThrowable)

fun Completable.subscribeSuccess(consumer: () -> Unit): Disposable =
    this.subscribe(consumer, ::logThrowable)

fun <T> Observable<T>.subscribeSuccess(consumer: (T) -> Unit): Disposable =
    this.subscribe(consumer, ::logThrowable)

/**
 * A null disposable counts as not alive.
 */
fun Disposable?.isAlive() = this?.isDisposed == false

fun Disposable?.safeDispose() {
    this?.dispose()
}

/**
 * Silently does nothing if either the composite or the disposable is null.
 */
operator fun CompositeDisposable?.plusAssign(disposable: Disposable?) {
    if (disposable != null && this != null) {
        add(disposable)
    }
}

@JvmOverloads
fun <T> Observable<T>.wrapProgress(
    context: Context?,
    delay: Long = 300,
    @StringRes strRes: Int = R.string.rx_loading,
    cancelable: Boolean = true,
    cancelByClick: Boolean = false
): Observable<T> {
    if (context == null) return this
    // Without a resolvable activity no dialog is possible, so the source is returned unwrapped.
    val activity = context.toActivitySafe() ?: return this
    val dialogHolder = ProgressDialogHolder(activity, Handler(Looper.getMainLooper()), strRes, cancelable, cancelByClick)
    return doOnSubscribe {
        // Hands the subscription's disposable to the holder before the delayed show is scheduled.
        dialogHolder.setDisposable(it)
        dialogHolder.show(delay)
    }
        .doOnComplete { dialogHolder.dismiss() }
        .doOnError { dialogHolder.dismiss() }
        .doOnDispose { dialogHolder.dismiss() }
}

@JvmOverloads
fun <T> Single<T>.wrapProgress(
    context: Context?,
    delay: Long = 300,
    @StringRes strRes: Int = R.string.rx_loading,
    cancelable: Boolean = true,
    cancelByClick: Boolean = false
): Single<T> {
    if (context == null) return this
    val activity = context.toActivitySafe() ?: return this
    val dialogHolder = ProgressDialogHolder(activity, Handler(Looper.getMainLooper()), strRes, cancelable, cancelByClick)
    return doOnSubscribe {
        dialogHolder.setDisposable(it)
        dialogHolder.show(delay)
    }
        .doOnSuccess { dialogHolder.dismiss() }
        .doOnError { dialogHolder.dismiss() }
        .doOnDispose { dialogHolder.dismiss() }
}

@JvmOverloads
fun Completable.wrapProgress(
    context: Context?,
    delay: Long = 300,
    @StringRes strRes: Int = R.string.rx_loading,
    cancelable: Boolean = true,
    cancelByClick: Boolean = false
): Completable {
    if (context == null) return this
    val activity = context.toActivitySafe() ?: return this
    val dialogHolder = ProgressDialogHolder(activity, Handler(Looper.getMainLooper()), strRes, cancelable, cancelByClick)
    // doOnTerminate repeats the dismiss already done in doOnComplete and doOnError, so dismiss can
    // run twice for one subscription.
    return doOnSubscribe {
        dialogHolder.setDisposable(it)
        dialogHolder.show(delay)
    }
        .doOnComplete { dialogHolder.dismiss() }
        .doOnError { dialogHolder.dismiss() }
        .doOnDispose { dialogHolder.dismiss() }
        .doOnTerminate { dialogHolder.dismiss() }
}

fun <D : Disposable> D.disposeOnDestroy(lifecycleOwner: LifecycleOwner): D {
    // When the owner is already destroyed, no ON_DESTROY event will follow, so the disposable is
    // disposed at once.
    if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    this@disposeOnDestroy.dispose()
                }
            }
        })
    } else {
        this@disposeOnDestroy.dispose()
    }
    return this
}

fun Disposable.disposeOnDetach(view: View): Disposable {
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = Unit
        override fun onViewDetachedFromWindow(v: View) {
            // The listener removes itself, so only the first detach disposes; a view that is never
            // detached never disposes.
            view.removeOnAttachStateChangeListener(this)
            this@disposeOnDetach.dispose()
        }
    })
    return this
}

fun Disposable.bind(composite: CompositeDisposable): Disposable {
    // Returns the receiver so the call can sit at the end of a subscribe chain.
    composite.add(this)
    return this
}
