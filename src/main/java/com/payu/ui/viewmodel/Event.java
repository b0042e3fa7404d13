package com.payu.ui.viewmodel;

/**
 * A LiveData value that is handled once: a value delivered again, e.g. after a configuration
 * change, gives null.
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    public boolean getHasBeenHandled() {
        return hasBeenHandled;
    }

    /**
     * The first call marks the event handled and returns its content, even if that content is
     * null. Every later call gives null.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
