package com.alritra.gamesdk.event;

import rx.functions.Action1;

/**
 * Handler of one EventBus event (or of one Observable item or error); it is an rx Action1, so it
 * can be handed straight to Observable.subscribe.
 */
public interface EventHandler<T> extends Action1<T> {
}
