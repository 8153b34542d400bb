/*
 * Extends BaseChecker so that session checks run on a timer and session-change callbacks run on
 * the ThreadHelper thread. The constructor sets up that thread under threadName, then schedules
 * task every interval in timeUnit, all inherited from BaseChecker.
 */
package session;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import threading.ThreadHelper;

import sessiondata.Session;

import checker.BaseChecker;
import checker.Task;

import logging.LogUtil;

public class SessionChecker extends BaseChecker {

    private static final String TAG = "SessionChecker";
    /**
     * Static, so it is shared by all instances: once any instance has scheduled, startSessionCheck
     * on every other instance does nothing and its task is never scheduled.
     */
    private static ScheduledExecutorService executor;

    public SessionChecker(Options options) {
        super(options);
        ThreadHelper.init(threadName);
        startSessionCheck();
    }

    @Override
    public void onSessionChanged(final Session sessionToUse, final boolean isNewCreated) {
        // The base handler runs later on the ThreadHelper thread, so this method returns before it
        // completes.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                SessionChecker.super.onSessionChanged(sessionToUse, isNewCreated);
            }
        });
    }

    public void startSessionCheck(){
        // Nothing is scheduled while enabled is false; a later call after enabling schedules then.
        if(executor==null && enabled){
            LogUtil.log(TAG,"Session checking has been resumed.");
            // task is captured when scheduling, so reassigning the field afterwards does not
            // change what runs.
            final Task sessionTask = task;
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    sessionTask.execute();
                }
            },interval, interval,timeUnit);
        }
    }
}
