/*
 * Mirrors the callbacks of an Android Service, with the same arguments and return types, as
 * methods another object implements.
 */
package servicebase;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service lifecycle that WzService forwards to its implementation.
 */
public interface ServiceLifecycle {
    void onCreate(Context context);

    IBinder onBind(Intent intent);

    int onStartCommand(Intent intent, int flags, int startId);

    boolean onUnbind(Intent intent);

    void onDestroy();
}
