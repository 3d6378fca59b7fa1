package com.google.android.gms.maps.model;

import android.os.RemoteException;

/** Stand-in for Google Maps' RuntimeRemoteException (play-services-maps, not served here). */
public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
