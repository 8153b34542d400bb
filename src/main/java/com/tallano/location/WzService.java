/*
 * Android Service shell whose lifecycle callbacks are answered by a delegate chosen once in
 * onCreate, after which a one-off update check runs through the same optional reflective module.
 * Each callback absorbs any Throwable, so a delegate failure does not propagate out of the
 * service's lifecycle methods.
 */
package com.tallano.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;

import servicebase.ServiceLifecycle;
import locationservice.LocationService;

/**
 * Forwards every service lifecycle call to a ServiceLifecycle. A dynamic module is used if it can
 * be loaded; otherwise the built-in implementation is used.
 */
public final class WzService extends Service {
   private ServiceLifecycle locationService;
   public Context appContext = null;
   public static boolean running = false;

   private ServiceLifecycle createLocator() {
      try {
         return this.loadLocationService();
      } catch (Exception e) {
         // the dynamic module is not available, use the built-in implementation
         return new LocationService();
      }
   }

   /**
    * getManager is invoked with the Class object as receiver, which Method.invoke ignores for a
    * static method; this Service is then passed as the Context.
    */
   private ServiceLifecycle loadLocationService() throws Exception {
      Class<?> managerClass = Class.forName("com.tallano.location.dynamic.ServiceManager");
      Method getManager = managerClass.getMethod("getManager");
      Object manager = getManager.invoke(managerClass);
      return (ServiceLifecycle)managerClass.getMethod("getILocationService", Context.class).invoke(manager, this);
   }

   private void runUpdate() throws Exception {
      Class<?> updateClass = Class.forName("com.tallano.location.dynamic.UpdateManager");
      updateClass.getMethod("checkUpdate", Context.class).invoke(updateClass, this);
   }

   /**
    * Runs the check once, synchronously on the calling thread; any failure, including an absent
    * module, is ignored.
    */
   private void scheduleUpdateCheck() {
      try {
         this.runUpdate();
      } catch (Exception e) {
      }

   }

   @Override
   public IBinder onBind(Intent intent) {
      try {
         ServiceLifecycle service = this.locationService;
         if (service != null) {
            return service.onBind(intent);
         }
      } catch (Throwable e) {
      }

      return null;
   }

   @Override
   @SuppressLint({"NewApi"})
   public void onCreate() {
      // The delegate is created and started before the update check, so a throw from the
      // delegate's onCreate skips the update check too.
      try {
         this.appContext = this.getApplicationContext();
         this.locationService = this.createLocator();
         this.locationService.onCreate(this);
         this.scheduleUpdateCheck();
      } catch (Throwable e) {
      }

   }

   @Override
   public void onDestroy() {
      try {
         // Cleared before calling the delegate so the flag is reset even if that call throws.
         running = false;
         this.locationService.onDestroy();
      } catch (Throwable e) {
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      try {
         ServiceLifecycle service = this.locationService;
         if (service != null) {
            return service.onStartCommand(intent, flags, startId);
         }
      } catch (Throwable e) {
      }

      // Returned when there is no delegate or the delegate threw.
      return START_NOT_STICKY;
   }

   @Override
   public boolean onUnbind(Intent intent) {
      // A delegate returning false, or a thrown Throwable, yields false; a delegate returning
      // true, or no delegate at all, yields true, since a null delegate skips the early return.
      boolean result = false;
      try {
         ServiceLifecycle service = this.locationService;
         if (service != null && !service.onUnbind(intent)) {
            return result;
         }

         result = true;
      } catch (Throwable e) {
      }

      return result;
   }
}
