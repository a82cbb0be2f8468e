/*
 * Client side of a bound connection to CacheService, used to drive and observe a content download.
 * start both starts and binds the service. Once connected, the client registers an AIDL callback
 * whose events are posted through a Handler to the single Listener. Each query and command method
 * acts only while the service is connected and bound, reports a RemoteException to the given
 * ErrorHandler and otherwise returns a fallback value. unbind removes the callback and releases
 * the binding, and stop also stops the service.
 */
package com.talrerel.osmose.android.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.talrerel.osmose.android.CacheServiceInterface;
import com.talrerel.osmose.android.ICacheServiceCallback;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.controller.error.ErrorHandler;
import com.talrerel.osmose.core.tools.Pair;

public final class CacheServiceClient
{
    /**
     * Uses the looper of the thread that constructs the client, so listener events run there
     * rather than on the binder threads that deliver callback calls. The constructing thread must
     * therefore have a Looper.
     */
    private final Handler handler = new Handler();
    /**
     * Must be set before start, because onServiceConnected and every posted event call it without
     * a null check.
     */
    private Listener listener;
    private CacheServiceInterface service;
    /**
     * Holds the result of bindService and guards unbindService so it runs at most once per
     * successful bind.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service runs in the same process.
            CacheServiceClient.this.service = CacheServiceInterface.Stub.asInterface(service);
            try
            {
                // A RemoteException during registration is ignored and onConnected still fires. In
                // that case no events arrive through callback.
                CacheServiceClient.this.service.setCallback(callback);
            }
            catch (RemoteException ignored)
            {
            }
            listener.onConnected();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            // Only the reference is cleared and bound stays true, so the query methods return
            // their defaults until onServiceConnected runs again.
            service = null;
        }
    };
    private final ICacheServiceCallback callback = new ICacheServiceCallback.Stub()
    {
        @Override
        public final void onStarted()
        {
            handler.post(listener::onStarted);
        }

        @Override
        public final void onFailed(Bundle bundle)
        {
            if (bundle != null)
            {
                // The service sends the failure as a Serializable under THROWABLE_KEY. A null
                // bundle drops the failure without notifying the listener.
                final Throwable throwable = (Throwable) bundle.getSerializable("THROWABLE_KEY");

                handler.post(() -> notifyError(throwable));
            }
        }

        private void notifyError(Throwable throwable)
        {
            listener.onError(throwable);
        }

        @Override
        public final void onDownloadFinished()
        {
            handler.post(listener::onCompleted);
        }

        private void notifyProgress(String message, int pc)
        {
            listener.onProgress(message, pc);
        }

        @Override
        public final void onProgress(final String message, final int pc)
        {
            handler.post(() -> notifyProgress(message, pc));
        }

        private void notifyCancelled()
        {
            listener.onCancelled();
        }

        @Override
        public final void onResume()
        {
            // The service's onResume event reaches the listener as onCancelled.
            handler.post(this::notifyCancelled);
        }

        private void notifyProgress(final String message, final String quantity, final int pc)
        {
            listener.onProgress(message, quantity, pc);
        }

        @Override
        public final void onFileProgress(final String message, final String quantity, final int pc)
        {
            handler.post(() -> notifyProgress(message, quantity, pc));
        }
    };

    public final void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public final void start(Context context)
    {
        // The application context makes the binding independent of the calling activity, and
        // start, stop and unbind all bind and unbind through that same context.
        context = context.getApplicationContext();
        final Intent playIntent = new Intent(context, CacheService.class);
        // Starting before binding keeps the service running after unbind, until stop calls
        // stopService.
        context.startService(playIntent);
        // BIND_ABOVE_CLIENT asks the system to rank the service as more important than the
        // client's own process.
        bound = context.bindService(playIntent, connection, Context.BIND_ABOVE_CLIENT);
    }

    public final void stop(Context context)
    {
        context = context.getApplicationContext();
        // Unbinds first because the system keeps a started service alive while a client is still
        // bound.
        unbind(context);
        context.stopService(new Intent(context, CacheService.class));
    }

    public final void unbind(Context context)
    {
        context = context.getApplicationContext();
        try
        {
            // service is null when it never connected or was already unbound; the resulting
            // NullPointerException is caught and ignored, as is a RemoteException from a dead
            // service.
            service.clearCallback();
        }
        catch (RemoteException | NullPointerException ignored)
        {
        }
        service = null;
        if (bound)
        {
            bound = false;
            context.unbindService(connection);
        }
    }

    /**
     * Does nothing while disconnected. The mode is sent by enum name, the same form
     * getDownloadMode parses back.
     */
    public final void startDownload(ErrorHandler errorHandler, SplashScreenActivity.SplashscreenDownloadMode mode)
    {
        if (service != null && bound)
        {
            try
            {
                service.startDownload(mode.name());
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
    }

    public final boolean isRunning(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                return service.isDownloading();
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        return false;
    }

    public final SplashScreenActivity.SplashscreenDownloadMode getDownloadMode(ErrorHandler errorHandler, SplashScreenActivity.SplashscreenDownloadMode defaultMode)
    {
        if (service != null && bound)
        {
            try
            {
                // A null or empty answer falls through to defaultMode. A name that matches no enum
                // constant makes valueOf throw IllegalArgumentException, which is not caught here.
                final String mode = service.getDownloadMode();
                if (mode != null && !mode.isEmpty())
                {
                    return SplashScreenActivity.SplashscreenDownloadMode.valueOf(mode);
                }
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        return defaultMode;
    }

    /**
     * Returns whether the service reports a download as required for this mode; false while
     * disconnected or after a RemoteException.
     */
    public final boolean applyDownloadMode(SplashScreenActivity.SplashscreenDownloadMode mode, ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                return service.isDownloadRequired(mode.name());
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        return false;
    }

    public final void clearCache(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                // Clearing the cache is delegated to the service's logout call.
                service.logout();
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
    }

    /**
     * Asks the service to stop the current download through stopDownload(false); has no effect
     * while disconnected.
     */
    public final void setSuspended(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                service.stopDownload(false);
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
    }

    public final boolean isDownloading(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                return service.isDownloading();
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        return false;
    }

    public final boolean isComplete(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                return service.isComplete();
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        return false;
    }

    public final boolean isUpdating(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                return service.isUpdating();
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        return false;
    }

    public final int getProgress(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                return service.getLastProgress();
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        // Also returned on disconnect or error, so callers cannot tell those cases apart from real
        // zero progress.
        return 0;
    }

    public final Pair<Integer, String> getStatus(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                // Two separate remote calls; the pair holds the numeric quantity first and its
                // display string second. A disconnected or failed call yields (0, "").
                return new Pair<>(service.getLastDownloadQuantity(), service.getLastDownloadQuantityString());
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        return new Pair<>(0, "");
    }

    public final String getMessage(ErrorHandler errorHandler)
    {
        if (service != null && bound)
        {
            try
            {
                return service.getLastDownloadMessage();
            }
            catch (RemoteException e)
            {
                errorHandler.onError(ErrorConverter.convert(e).error);
            }
        }
        // Returns null, not an empty string, when disconnected or on error.
        return null;
    }

    /**
     * Receives connection and download events. onConnected is called directly from
     * onServiceConnected; every other method runs through the Handler.
     */
    public interface Listener
    {
        void onConnected();

        void onStarted();

        void onCompleted();

        void onCancelled();

        void onProgress(String message, int pc);

        void onProgress(String title, String message, int pc);

        void onError(Throwable throwable);
    }
}
