package com.talrerel.osmose.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of CacheService, shared by the service and CacheServiceClient. The service runs
 * in the app's process, so the binder is used locally.
 */
public interface CacheServiceInterface extends IInterface {

  void setCallback(ICacheServiceCallback callback) throws RemoteException;

  void clearCallback() throws RemoteException;

  /** Starts a download in the SplashscreenDownloadMode of this name. */
  void startDownload(String downloadMode) throws RemoteException;

  boolean isDownloading() throws RemoteException;

  boolean isPauseAuthorized() throws RemoteException;

  boolean isLoginOut() throws RemoteException;

  boolean isAutomaticRetryAllowed() throws RemoteException;

  int getLastDownloadQuantity() throws RemoteException;

  int getLastProgress() throws RemoteException;

  /** Name of the running SplashscreenDownloadMode, empty when none. */
  String getDownloadMode() throws RemoteException;

  String getLastDownloadQuantityString() throws RemoteException;

  String getLastDownloadMessage() throws RemoteException;

  boolean isDownloadRequired(String downloadMode) throws RemoteException;

  void stopDownload(boolean force) throws RemoteException;

  void logout() throws RemoteException;

  /** True when no download runs and the required data is complete. */
  boolean isComplete() throws RemoteException;

  /** True while an update download (a mode with isUpdate) runs. */
  boolean isUpdating() throws RemoteException;

  /** Local binder: the service implements it, clients get it back from onServiceConnected. */
  abstract class Stub extends Binder implements CacheServiceInterface {
    private static final String DESCRIPTOR = "com.talrerel.osmose.android.CacheServiceInterface";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static CacheServiceInterface asInterface(final IBinder binder) {
      if (binder == null) {
        return null;
      }
      final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if (local instanceof CacheServiceInterface) {
        return (CacheServiceInterface) local;
      }
      throw new IllegalArgumentException("CacheService is bound in another process");
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
