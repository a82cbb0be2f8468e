package com.talrerel.osmose.android;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Download events CacheService sends to the bound app (CacheServiceClient implements it).
 */
public interface ICacheServiceCallback extends IInterface {

  void onStarted() throws RemoteException;

  /** Loading data from the API: message and progress (0 to 1000). */
  void onProgress(String message, int progress) throws RemoteException;

  /** Downloading files: message, quantity text ("1.2 MB / 3.0 MB") and progress (0 to 1000). */
  void onFileProgress(String message, String quantity, int progress) throws RemoteException;

  void onDownloadFinished() throws RemoteException;

  /** The service dropped its automatic resume: the app takes over. */
  void onResume() throws RemoteException;

  /** The bundle holds the error as a Serializable under "THROWABLE_KEY". */
  void onFailed(Bundle bundle) throws RemoteException;

  abstract class Stub extends Binder implements ICacheServiceCallback {
    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
