package com.payu.checkoutpro.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.payu.checkoutpro.listeners.FragmentListener;

import kotlin.jvm.functions.Function0;

/**
 * The `NavigationHandler` class is responsible for managing navigation events
 * that involve fragments. It creates a fragment on a background thread
 * and delivers the result (the fragment) to the main thread through a listener.
 */
public final class NavigationHandler {

    // Listener to handle fragment delivery to the UI
    public FragmentListener<? super Fragment> listener;

    // Handler for executing tasks on the main thread (UI thread)
    public Handler mainHandler;

    // Handler for executing tasks on a background thread
    public Handler workHandler;

    /**
     * Constructor that initializes the NavigationHandler with a listener.
     *
     * @param listener The listener that will receive the navigated fragment.
     */
    public NavigationHandler(FragmentListener<? super Fragment> listener) {
        // Assigning the passed listener to the class-level variable for later use
        this.listener = listener;

        // Initialize mainHandler to ensure tasks are executed on the main thread
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * This function navigates to a fragment in a background thread and delivers it to the listener.
     * The fragment creation is performed in a background thread, and the result is delivered to the listener on the main thread.
     *
     * @param provider A lambda function (or Function0) that returns the Fragment to be navigated to.
     */
    public final void navigateTo(final Function0<? extends Fragment> provider) {

        // Initialize the background thread handler if it's not already initialized
        if (workHandler == null) {

            // Create a new HandlerThread named "payu_navigation_handler" for background tasks
            HandlerThread handlerThread = new HandlerThread("payu_navigation_handler");

            // Start the HandlerThread
            handlerThread.start();

            // Create a new Handler that runs on this HandlerThread
            workHandler = new Handler(handlerThread.getLooper());
        }

        // Post a runnable task to the background thread
        if (workHandler != null) {
            // The provider runs on the background thread, so it must not touch views. Its result,
            // which may be null, is handed to the main thread unchanged.
            workHandler.post(() -> {

                // Invoke the provider function to get the Fragment
                Fragment fragment = provider.invoke();

                // Post a runnable to the main thread to deliver the fragment to the listener
                mainHandler.post(() -> {

                    // Deliver the fragment to the listener (UI)
                    deliver(fragment);

                    // After delivering the fragment, close the workHandler looper (background thread)
                    if (workHandler != null) {
                        // The background looper is quit after the delivery; the next navigateTo
                        // starts a new one.
                        Looper looper = workHandler.getLooper();
                        if (looper != null) {
                            // Quit the looper, safely closing the background thread
                            looper.quitSafely();

                        }
                        workHandler = null;
                    }
                });
            });
        }
    }

    /**
     * This function delivers the fragment to the listener.
     *
     * @param fragment The Fragment to be delivered to the listener.
     */
    private void deliver(Fragment fragment) {
        // If the listener is not null, invoke its onFragment method with the fragment
        if (listener != null) {
            // With no listener, the fragment is dropped without notice.
            listener.onFragment(fragment);

        }
    }

}
