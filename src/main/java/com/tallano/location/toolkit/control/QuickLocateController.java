/*
 * Runs a one-shot cell-based location lookup. If nothing is cached under the fixed key, it scans
 * cell towers, wraps them in a snapshot, builds a report and POSTs it as JSON to the resolved
 * host. QuickLocateCallback then caches a successful answer. The options built in the constructor
 * supply the timeout and threshold here and are read again by the callback.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import app.util.DeviceInfo;
import app.util.LocationCache;
import app.util.Logger;
import app.util.RequestFactory;
import util.ConfigResolver;

import cell.CellInfoReader;
import cell.CellScanner;

import http.HttpRequest;

import locationreport.CellIdentity;
import locationreport.LocationReport;
import locationreport.LocationSnapshot;
import locationreport.SdkConfig;

import java.util.List;

/**
 * 快速定位
 */
public class QuickLocateController {
    /**
     * Package-private so that QuickLocateCallback can read it through controller.options.
     */
    SdkConfig options;
    private Context context;

    public QuickLocateController(Context context) {
        this.options = new SdkConfig();
        this.options.useGps = true;
        this.options.testMode = true;
        this.options.cellEnabled = true;
        this.options.allowBackground = true;
        this.context = context;
    }

    private String getDeviceId() {
        return DeviceInfo.getStableDeviceId(context);
    }

    private String buildUrl(String baseUrl) {
        // The stable device id is sent as access_key, together with a fixed field mask.
        return baseUrl + "?access_key=" + getDeviceId() + "&field_mask=location{address,position,place}";
    }

    /**
     * 快速定位：使用基站信息请求定位服务，并缓存返回结果
     */
    public void quickLocate(final Context context) {
        try {
            String key = "com.tallano.location.appkey";
            // A cached location ends the call, so no scan or network request happens.
            if (null != LocationCache.loadLocation(context, key)) {
                return;
            }
            List<CellIdentity> cells = CellScanner.scanCells(context, new CellInfoReader(context));
            // With a null or empty cell list nothing is sent.
            if (null != cells && cells.size() > 0) {
                // Only the cells and the accuracy threshold are filled in; the other arguments are
                // null, empty or false.
                LocationSnapshot snapshot = new LocationSnapshot(null, null, cells, options.accuracyThreshold, "", false);
                final LocationReport report = RequestFactory.buildDefaultRequest(context, snapshot, "4.1.0");
                Logger.log("CONTROL_SERVICE", "[快速]快速定位启动");
                new HttpRequest(options.networkTimeoutMs, "", "POST", buildUrl(ConfigResolver.resolveHost(context, "")), report.toJsonString(), true, new QuickLocateCallback(this, report, context)).execute();
            }
        } catch (Throwable ignored) {

        }
    }
}
