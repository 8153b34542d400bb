/*
 * Binds to the location service and exchanges Messenger messages with it; each message carries a
 * numeric code and an optional Bundle. Replies arrive on a handler running on the caller's looper
 * or a given looper. Starting updates first reports any cached fix, then checks the app key. It
 * then queues a task on a single-thread executor that waits for binding and sends the options
 * before the start command. Fence creation goes through the same executor. Each incoming track is
 * coordinate-converted for the location listener and folded into a current/pending fence pair,
 * which yields enter and leave callbacks.
 */
package location.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import util.AppKeyUtils;
import app.util.CoordinateTransform;
import app.util.LocationCache;
import app.util.Logger;
import app.util.SerializationUtils;

import com.tallano.location.WzService;
import com.tallano.location.toolkit.control.QuickLocateController;

import geofence.GeofenceManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import locationreport.EventContext;

public final class LocationClient {
    private LocationListener locationListener;
    private FenceListener fenceListener;
    private LocationClientOption options;
    private Context context;
    private TrackLocation lastLocation;

    private GeofenceListener fenceCallback;
    /**
     * sendMessage drops any message while this is null, which is why queued tasks wait for binding
     * before sending.
     */
    Messenger serviceMessenger;
    private final ServiceConnection serviceConnection;
    private IncomingHandler handler;
    private Messenger replyMessenger;

    /**
     * The fence the latest location lies in, from getFirstPoint; pendingFence holds the second
     * fence from getLastPoint. Both are changed only inside updateFences.
     */
    private Geofence currentFence;
    private Geofence pendingFence;

    private GeofenceManager fenceManager;
    private boolean locationRequested = false;
    /**
     * The executor thread polls this in waitForBinding, so volatile makes a write from another
     * thread visible there.
     */
    volatile boolean bound = false;

    /**
     * Holds one worker and a queue of 10, and DiscardPolicy drops overflow silently. For example,
     * while the worker waits for binding on the first task, tasks 2 to 11 queue and a twelfth
     * addGeofence is lost.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10 * 1000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardPolicy());

    private final class StartTask implements Runnable {

        @Override
        public void run() {
            // Blocks for up to about 10 s. If binding never completes, sendMessage drops both
            // messages below.
            waitForBinding();
            // 先下发配置，再发送启动定位
            sendMessage(newMessage(7, getOptionBundle()));
            sendMessage(newMessage(2, null));
        }
    }

    private static final class IncomingHandler extends Handler {
        /**
         * A weak reference, so messages still queued on the looper do not keep a discarded client
         * reachable.
         */
        WeakReference<LocationClient> clientRef;

        IncomingHandler(LocationClient client, Looper looper) {
            super(looper);
            clientRef = new WeakReference<LocationClient>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            try {

                if (clientRef == null)
                    return;
                if (clientRef.get() == null)
                    return;
                // A message whose obj is not a Bundle is ignored, whatever its code.
                if (!(msg.obj instanceof Bundle))
                    return;
                Bundle bundle = (Bundle) msg.obj;

                switch (msg.what) {
                    case 4://收到track
                        TrackLocation wzTrackLocationInfo = new TrackLocation(bundle);
                        if (clientRef.get().locationListener != null) {
                            // The stored location and the coordinate conversion happen only when a
                            // location listener exists. The fence update below gets the same
                            // object, so it sees converted coordinates only in that case.
                            clientRef.get().lastLocation = wzTrackLocationInfo;
                            clientRef.get().convertCoordinates(wzTrackLocationInfo);
                            clientRef.get().locationListener.onLocation(wzTrackLocationInfo);
                        }
                        if (clientRef.get().fenceListener != null) {
                            clientRef.get().updateFences(wzTrackLocationInfo, wzTrackLocationInfo.getFirstPoint(), wzTrackLocationInfo.getLastPoint());
                            //围栏回调
                        }
                        break;
                    case 5://返回错误信息
                        int error = bundle.getInt("BUNDLE_ERROR");
                        // Service code 404 is reported as 1010; every other code is passed through
                        // unchanged.
                        if (error == 404) {
                            clientRef.get().locationListener.onLocationError(new ErrorMessages(1010));
                        } else {
                            clientRef.get().locationListener.onLocationError(new ErrorMessages(error));
                        }

                        break;
                    case 15://收到返回的围栏id
                        // The service-assigned id becomes the request id of a single CREATED
                        // event.
                        if (clientRef.get().fenceCallback != null) {
                            String name = bundle.getString("BUNDLE_ADDFENCE_FENCEID");
                            GeofenceEvent fence = new GeofenceEvent();
                            fence.setStatus(GeofenceStatus.CREATED);
                            fence.setRequestId(name);
                            clientRef.get().fenceCallback.onGeofenceEvents(Arrays.asList(fence));
                        }
                        break;
                    case 16://获取不到围栏id

                        String errorMsg = bundle.getString("ERROR");
                        if (clientRef.get().fenceCallback != null) {
                            GeofenceEvent fence = new GeofenceEvent();
                            fence.setStatus(GeofenceStatus.CREATE_ERR);
                            // For a failure, the service's error text is placed in the fence-id
                            // field of the CREATE_ERR event.
                            fence.setFenceId(errorMsg);
                            clientRef.get().fenceCallback.onGeofenceEvents(Arrays.asList(fence));
                        }

                        break;
                    case 17://围栏回调
                        if (clientRef.get().fenceCallback != null) {
                            // Batched fence events are forwarded only when the priority option is
                            // 2; otherwise they are dropped.
                            if (clientRef.get().options.getPriority() == 2) {
                                List<GeofenceEvent> events = GeofenceEvent.parseEvents(bundle);
                                clientRef.get().fenceCallback.onGeofenceEvents(events);
                            }
                        }
                        break;


                    default:
                        break;
                }

            } catch (Exception e) {
                // An exception from parsing or from a listener is logged and swallowed, so later
                // messages are still handled.
                Logger.log("WzException", "WzLocationClient:" + Log.getStackTraceString(e));
            }
        }
    }

    public LocationClient(Context context) {

        // Replies are handled on the looper of the thread that constructs the client.
        this(context, Looper.myLooper());
    }

    public LocationClient(Context context, Looper looper) {
        // The worker ends after 10 s without tasks, so a discarded client keeps no thread.
        executor.allowCoreThreadTimeOut(true);
        serviceConnection = new LocationServiceConnection(this);
        if (context == null)
            throw new IllegalStateException("传入了空context");

        // One catch covers every step below. If a step fails, later fields stay unset:
        // checkContext then reports a null context as error 1005, and getOptionBundle rebuilds
        // null options.
        try {
            this.handler = new IncomingHandler(this, (looper == null ? Looper.myLooper() : looper));
            this.replyMessenger = new Messenger(this.handler);
            // Binds through the application context so the connection is not tied to an activity's
            // lifetime; BIND_AUTO_CREATE creates the service if it is not running.
            context.getApplicationContext().bindService(new Intent(context, WzService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
            new QuickLocateController(context).quickLocate(context);
            this.context = context;
            this.options = new LocationClientOption();
            fenceManager = GeofenceManager.getInstance();
            fenceManager.setMode(2);
            fenceManager.init(this.context);
        } catch (Throwable e) {
            Log.e("WzLocationClient", Log.getStackTraceString(e));
        }
    }

    /**
     * Each outgoing message carries replyTo, so the service can answer into IncomingHandler. The
     * Bundle travels in obj, which is also where handleMessage looks for it.
     */
    final Message newMessage(int what, Bundle data) { // create message
        Message msg = Message.obtain();
        msg.what = what;
        msg.replyTo = this.replyMessenger;
        msg.obj = data;
        return msg;
    }

    /**
     * When the service is not bound, the message is dropped silently; a failed send is also
     * swallowed. Callers get no signal either way.
     */
    final void sendMessage(Message msg) {
        try {
            Messenger service = this.serviceMessenger;

            if (service != null){
                service.send(msg);
            }
        } catch (Throwable e) {
        }
    }


    /**
     * 坐标转换
     */
    private void convertCoordinates(TrackLocation location) {
        // Incoming coordinates are treated as GCJ-02 and converted in place for bd09 or wgs84; any
        // other type leaves them unchanged. The coordinate type must be non-null here, since
        // equals is called on it.
        if (this.options.getCoordType().equals("bd09")) {
            Double[] bd09Point = CoordinateTransform.gcj02ToBd09(location.getLongitude(), location.getLatitude());
            location.setLongitude(bd09Point[0]);
            location.setLatitude(bd09Point[1]);
        } else if (this.options.getCoordType().equals("wgs84")) {
            Double[] wgs84Point = CoordinateTransform.gcj02ToWgs84(location.getLongitude(), location.getLatitude());
            location.setLongitude(wgs84Point[0]);
            location.setLatitude(wgs84Point[1]);

        }

    }

    /**
     * Tracks at most two fences at a time. When either fence changes, leave is reported for the
     * old one before enter for the new one. If lastPoint is set but firstPoint is null, nothing
     * changes and no callback fires.
     */
    private void updateFences(TrackLocation wzTrackLocationInfo, Geofence firstPoint, Geofence lastPoint) {
        try {
            if (this.fenceListener != null) {
                if (lastPoint != null) {

                    if (firstPoint != null) {
                        // On the first sighting, enter is reported without a second fence.
                        if (currentFence == null) {
                            this.currentFence = firstPoint;

                            fenceListener.onFenceEnter(wzTrackLocationInfo, firstPoint, null);
                        } else {
                            if (!currentFence.getId().equals(firstPoint.getId())) {
                                // If the current fence's id is empty, no leave callbacks fire, but
                                // the current fence is still replaced.
                                if (currentFence.getId().length() > 0) {
                                    if (pendingFence != null) {

                                        fenceListener.onFenceLeave(wzTrackLocationInfo, pendingFence);
                                        //冲掉之前的再退
                                        pendingFence = null;
                                    }
                                    fenceListener.onFenceLeave(wzTrackLocationInfo, currentFence);
                                }
                                currentFence = firstPoint;
                                fenceListener.onFenceEnter(wzTrackLocationInfo, firstPoint, null);
                            }
                        }
                        // With a second fence present, enter is reported again with both fences.
                        // For example, if pending is A and lastPoint is B, the result is leave(A)
                        // then enter(current, B); if lastPoint is still A, nothing fires.
                        if (pendingFence != null) {
                            if (!lastPoint.getId().equals(this.pendingFence.getId())) {
                                fenceListener.onFenceLeave(wzTrackLocationInfo, this.pendingFence);
                                pendingFence = lastPoint;
                                fenceListener.onFenceEnter(wzTrackLocationInfo, currentFence, lastPoint);
                            }
                        } else {
                            pendingFence = lastPoint;
                            fenceListener.onFenceEnter(wzTrackLocationInfo, currentFence, lastPoint);
                        }

                    }

                } else {
                    //未入围栏
                    if (firstPoint != null) {
                        // Only one fence is reported. If it differs from the current one, any
                        // pending fence is left, then the current one, before entering the new
                        // one. If it is the same, only a pending fence is left.
                        if (currentFence != null) {
                            if (!firstPoint.getId().equals(currentFence.getId())) {
                                if (pendingFence != null) {
                                    fenceListener.onFenceLeave(wzTrackLocationInfo, pendingFence);
                                    pendingFence = null;
                                }
                                fenceListener.onFenceLeave(wzTrackLocationInfo, currentFence);
                                currentFence = firstPoint;
                                // pendingFence is always null at this point, so enter carries no
                                // second fence.
                                fenceListener.onFenceEnter(wzTrackLocationInfo, currentFence, pendingFence);
                            } else {

                                if (pendingFence != null) {
                                    fenceListener.onFenceLeave(wzTrackLocationInfo, pendingFence);
                                    pendingFence = null;
                                }
                            }
                        } else {
                            // pendingFence is set only while currentFence is set and is cleared
                            // before it, so here it is null as well.
                            currentFence = firstPoint;
                            fenceListener.onFenceEnter(wzTrackLocationInfo, currentFence, pendingFence);
                        }
                    } else {
                        //退出围栏
                        if (pendingFence != null) {
                            fenceListener.onFenceLeave(wzTrackLocationInfo, pendingFence);
                            pendingFence = null;
                        }
                        if (currentFence != null) {
                            fenceListener.onFenceLeave(wzTrackLocationInfo, currentFence);
                            currentFence = null;
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.log("WzException", Log.getStackTraceString(e));
        }
    }

    /**
     * 启动定位
     */
    private void requestLocation(LocationListener listener) {
        // The listener is stored first, so the context and app-key errors raised later reach it.
        this.locationListener = listener;
        try {
            // 启用缓存时先回调缓存的定位结果
            if (listener != null && this.options.isLocationCacheEnabled() && (this.options.isWifiEnabled() || this.options.isCellEnabled() || this.options.isGpsEnabled())) {
                EventContext cachedEvent = LocationCache.loadLocation(context, "com.tallano.location.appkey");
                if (cachedEvent == null) {
                    cachedEvent = LocationCache.loadFastLocation(context);
                    if (cachedEvent != null) {
                        // A cached fix is marked as coming from the cache and converted like a
                        // live fix before delivery.
                        cachedEvent.source = "cache";
                        TrackLocation location = new TrackLocation(cachedEvent);
                        convertCoordinates(location);
                        this.locationListener.onLocation(location);
                    }
                } else {
                    cachedEvent.source = "cache";
                    TrackLocation location = new TrackLocation(cachedEvent);
                    convertCoordinates(location);
                    this.locationListener.onLocation(location);
                }
            }
            // This runs even after a cached fix was delivered, so the live start always follows.
            checkAppKeyAndStart();
        } catch (Throwable e) {
            // The IllegalStateException for a missing app key ends up here, after error 1008 has
            // already reached the listener.
            Logger.log("WzLocationClient", Log.getStackTraceString(e));
        }
    }

    private boolean checkContext() {
        if (this.context == null) {
            if (this.locationListener != null) {
                this.locationListener.onLocationError(new ErrorMessages(1005));
            }
            return false;
        }
        return true;
    }


    private void checkAppKeyAndStart() {
        if (!checkContext()) {
            return;
        }
        // An empty or missing app key stops the start before any task is queued.
        if (TextUtils.isEmpty(AppKeyUtils.getAppKey(context))) {
            Log.e("WzLocationClient", "ERROR: 请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
            if (locationListener != null) {
                locationListener.onLocationError(new ErrorMessages(1008));
            }
            throw new IllegalStateException("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
        }
        // If the executor queue is full, the start task is discarded without notice.
        executor.execute(new StartTask());
    }

    private Bundle getOptionBundle() {
        // Rebuilds the default options when construction failed before options were assigned.
        if (options == null) {
            options = new LocationClientOption();
        }
        return options.buildBundle();
    }

    /**
     * 请求定位更新
     */
    public void requestLocationUpdates(LocationListener listener){
        try {
            this.locationRequested = true;
            requestLocation(listener);
        } catch (Throwable th) {

        }
    }

    public void setFenceListener(FenceListener listener) {
        this.fenceListener = listener;
    }

    /**
     * 添加地理围栏: the service answers CREATED with the fence's id, or CREATE_ERR.
     */
    public void addGeofence(final AbstractTrackHolder request, GeofenceListener listener) {
        // Only one fence callback is kept, so results of earlier requests still in flight go to
        // the newest listener.
        this.fenceCallback = listener;
        final Bundle bundle = new Bundle();
        // The request is serialized on the caller's thread, so later changes to it do not affect
        // what is sent.
        bundle.putByteArray("BUNDLE_ADDFENCE", SerializationUtils.serialize(request.store));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitForBinding();
                sendMessage(newMessage(14, bundle));
            }
        });
    }

    /**
     * 停止定位
     */
    public void stopLocating() {
        try {
            // Sent directly rather than through the executor, so it is dropped if the service is
            // not bound yet.
            sendMessage(newMessage(3, null));

        } catch (Throwable e) {
        }
    }

    // 最多等待约10秒，直到服务绑定完成
    private void waitForBinding() {
        // 20 polls of 500 ms give the roughly 10 s limit. An interrupt only cuts one sleep short,
        // and the loop continues.
        int n = 20;

        while (!bound && n > 0) {
            n--;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
            }

        }
    }

    /**
     * 构造函数
     *
     * @param context Context 用于定位
     */
    public LocationClient(Context context, LocationClientOption option) {
        // Chains through the looper constructor, so binding, quick locate and fence setup have
        // already run before the option replaces the defaults.
        this(context);
        if(option!=null){//if option==null,则会使用初始化时构建的option;
            this.options = option;
        }
    }
}
