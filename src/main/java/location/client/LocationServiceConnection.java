/*
 * Connects a LocationClient to a bound service. On connect it stores a Messenger for the binder on
 * the client, sends message type 1 with no payload, and marks the client bound.
 */
package location.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

/**
 * 服务连接回调
 */
class LocationServiceConnection implements ServiceConnection {
    final LocationClient client;

    LocationServiceConnection(LocationClient client){
        this.client=client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        this.client.serviceMessenger = new Messenger(service);

        Message build = this.client.newMessage(1, null);
        this.client.sendMessage(build);
        // bound becomes true only after the first message has been sent.
        this.client.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; serviceMessenger keeps its old value.
        this.client.bound = false;
    }
}
