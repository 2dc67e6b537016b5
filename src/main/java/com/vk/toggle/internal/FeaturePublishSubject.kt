/*
 * Sends toggle events through a serialized PublishSubject, so threads can publish concurrently and
 * subscribers receive only events published after subscribing.
 */
package com.vk.toggle.internal

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

class FeaturePublishSubject {

    private val subject: Subject<TogglesEvent> = PublishSubject.create<TogglesEvent>().toSerialized()

    fun publishEvent(event: TogglesEvent) {
        subject.onNext(event)
    }

    val events: Observable<TogglesEvent>
        get() = subject
}
