package com.calvoria.ij.banner;

import com.calvoria.ij.api.ADError;
import com.qq.e.comm.util.AdError;

/**
 * Runs on the main looper. It reaches the app listener through the event listener's owner and
 * checks it for null at run time, not when posted.
 */
final class EventErrorTask implements Runnable
{
    private NativeEventListener listener;
    private AdError error;

    EventErrorTask(NativeEventListener listener, AdError error)
    {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run()
    {
        if (listener.owner.listener != null)
        {
            // The SDK's AdError is copied into the app's ADError, so the app never receives the
            // network's error type.
            listener.owner.listener.onError(
                    new ADError(error.getErrorCode(), error.getErrorMsg()));
        }
    }
}
