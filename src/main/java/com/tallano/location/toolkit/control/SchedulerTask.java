/*
 * Runnable given to the scheduler's executor: it calls beforeTick then tick and swallows any
 * Throwable, since a fixed-rate task that throws would have its later runs suppressed.
 */
package com.tallano.location.toolkit.control;

import app.util.CrashReporter;

class SchedulerTask implements Runnable {
   final PeriodicScheduler scheduler;

   SchedulerTask(PeriodicScheduler scheduler) {
      this.scheduler = scheduler;
   }

   @Override
   public void run() {
      Thread.currentThread().setUncaughtExceptionHandler(CrashReporter.defaultHandler);

      try {
         this.scheduler.beforeTick();
         this.scheduler.tick();
      } catch (Throwable e) {
      }

   }
}
