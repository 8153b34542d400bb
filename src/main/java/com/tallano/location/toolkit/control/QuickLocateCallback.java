/*
 * Receives the HTTP answer to a quick-locate POST and passes successful bodies to ResponseHandler
 * for caching, with the original report and the controller's options.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.text.TextUtils;

import http.HttpCallback;

import locationreport.LocationReport;

import java.net.HttpURLConnection;

class QuickLocateCallback implements HttpCallback {
    final QuickLocateController controller;
    final LocationReport request;
    final Context context;

    QuickLocateCallback(QuickLocateController controller, final LocationReport request, final Context context) {
        this.controller = controller;
        this.request = request;
        this.context = context;
    }

    /**
     * Only an HTTP 200 without an error message is cached. Other answers are dropped without
     * retry or logging.
     */
    @Override
    public void onResponse(final int code, final String errMessage, final String response) {
        if (code == HttpURLConnection.HTTP_OK) {
            if (TextUtils.isEmpty(errMessage)) {
                // The options are read from the controller at response time, not when the request
                // was built.
                ResponseHandler.saveResponse(response, controller.options, request, context);
            }
        }
    }
}
