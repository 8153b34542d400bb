/*
 * Singleton that holds the latest track batch, an EventContext, and posts track, error and
 * geofence results as Messages to a Handler supplied by the caller. Each message carries a Bundle
 * in obj and a fixed what code. Nothing is delivered until setHandler has been called, and
 * dispatch failures are ignored. sendTrack records the batch it sends; finishTrack resends it
 * marked as cached, isBatchExpired ages it out, and reportScenarios takes its position.
 */
package app.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import locationreport.EventContext;
import locationreport.FenceEvent;
import locationreport.LocationInfo;
import locationreport.LocationReport;
import locationreport.LocationSnapshot;

import http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackManager {

    private EventContext trackBatch;

    //消息处理对象
    private Handler handler;

    private static final TrackManager instance = new TrackManager();

    private TrackManager() {
    }

    public static TrackManager getInstance() {
        return instance;
    }

    /**
     * 清除消息队列中所有的消息
     */
    private void clearPendingMessages() {
        // A null token removes every pending callback and message, which is how cancel drops
        // results not yet handled.
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 发送消息给消息处理对象
     *
     * @param message 需要发送的消息对象
     */
    private void dispatch(Message message) {
        if (handler != null) {
            try {
                handler.sendMessage(message);
            } catch (Exception ignore) {
            }
        }
    }


    public EventContext getTrackBatch() {
        return trackBatch;
    }

    public void cancel() {
        clearPendingMessages();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean hasTrackBatch() {
        return trackBatch != null;
    }

    /**
     * Returns true when there is no batch, and clears the batch once its position timestamp is
     * more than 4 hours (14,400,000 ms) old, so later calls also see none.
     */
    public boolean isBatchExpired() {
        if (trackBatch == null) {
            return true;
        }
        //判断如果超时时间大于4小时就丢弃变化点包
        long timestamp = trackBatch.location.position.timestamp;
        long currentTs = System.currentTimeMillis();
        if ((currentTs - timestamp) > 4 * 60 * 60 * 1000) {
            trackBatch = null;
            return true;
        }
        return false;
    }

    public void sendError(int code){
        Message errorEventMessage = Message.obtain();
        Bundle errorBundle = new Bundle();
        errorEventMessage.what = 5;
        errorBundle.putInt("BUNDLE_ERROR", code);
        errorEventMessage.obj = errorBundle;
        dispatch(errorEventMessage);
    }

    public void sendGeofenceEvents(List<FenceEvent> events){
        ArrayList<String> geofenceEventList = new ArrayList<>();
        for (FenceEvent geofence:events) {
            geofenceEventList.add(geofence.toEventString());
        }
        Message geofenceEventMessage = Message.obtain();
        Bundle geofenceBundle = new Bundle();
        geofenceBundle.putStringArrayList("BUNDLE_GEOFENCE_EVENT_LIST", geofenceEventList);
        geofenceEventMessage.what = 17;
        geofenceEventMessage.obj = geofenceBundle;
        dispatch(geofenceEventMessage);
    }

    /**
     * 将缓存的轨迹标记为缓存来源，刷新时间戳后重新发送
     */
    public void finishTrack(){
        // Requires a batch from an earlier sendTrack; refreshing the timestamps also restarts the
        // 4-hour expiry that isBatchExpired measures.
        trackBatch.source = "cache";
        if(trackBatch.location!=null &&trackBatch.location.position!=null) {
            trackBatch.location.position.timestamp = System.currentTimeMillis();
            trackBatch.location.timestamp = System.currentTimeMillis();
        }
        sendTrack(trackBatch);
    }

    public void sendTrack(EventContext trackBatch) {
        if(trackBatch==null){
            return;
        }
        Message trackEventMessage = Message.obtain();
        trackEventMessage.what = 4;
        Bundle trackBundle = new Bundle();
        // The batch travels as serialized bytes; if serialization fails, the Bundle holds null.
        byte[] byteArray = SerializationUtils.serialize(trackBatch);
        trackBundle.putByteArray("BUNDLE_TRACK_BYTE_ARRAY", byteArray);
        trackEventMessage.obj = trackBundle;
        dispatch(trackEventMessage);
        // Stored after dispatch so that finishTrack, isBatchExpired and reportScenarios work on
        // the last batch sent.
        this.trackBatch = trackBatch;
    }

    /**
     * 对外上报场景识别的接口
     *
     * @param locationInfo    位置信息
     * @param controlServices 地址集合，以逗号分隔
     */
    public void reportScenarios(LocationInfo locationInfo, String controlServices) {
        //地址集合如果为空，不进行上报
        if(TextUtils.isEmpty(controlServices)){
            return;
        }

        LocationSnapshot locationSnapshot = new LocationSnapshot();
        // Needs a current batch with a location; only its position is copied into the snapshot.
        locationSnapshot.position = trackBatch.location.position;
        //组装locationReport
        LocationReport locationReport = RequestFactory.buildRequestFromInfo(locationInfo, locationSnapshot, "4.1.0");
        //拼装Url并请求
        String[] baseUrls = controlServices.split(",");
        // The same report is posted to each comma-separated base URL in turn, and each response
        // body is logged.
        for (String baseUrl : baseUrls) {
            String url = baseUrl + "/location/hub/v1/products/sdk/scenarios?access_key=YOUR_ACCESS_KEY";
            Logger.log("CONTROL_SERVICE", "response: " + HttpUtils.request(url, "POST", 10000, locationReport.toJsonString(), true).body);
        }
    }

}
