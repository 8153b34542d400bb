/*
 * Round-trips Serializable objects through byte arrays with Java object streams, logging failures
 * through Logger and returning null instead of throwing.
 */
package app.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {

    /**
     * 序列化为字节数组
     *
     * @param object 可序列化的对象
     * @return 字节数组，失败时为null
     */
    public static byte[] serialize(Serializable object) {
        byte[] byteArray = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // byteArray is set only after writeObject returns, so a failed write returns null.
            byteArray = baos.toByteArray();
        } catch (IOException e) {
            Logger.log("[ASSERT]", "序列化失败:" + Log.getStackTraceString(e));
        } finally {
            // Failures while closing are printed and do not change the returned bytes.
            try {
                baos.close();
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return byteArray;
    }

    /**
     * 反序列化为对象
     *
     * @param byteData    字节数组
     * @param responseClz 目标类型
     * @param <T>         目标类型
     * @return 反序列化得到的对象，失败时为null
     */
    public static <T> T deserialize(byte[] byteData, Class<T> responseClz) {
        // Null input returns null without reading; cast throws ClassCastException when the stored
        // object is not a responseClz, and the catch turns that into a null result.
        if (byteData != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                return responseClz.cast(ois.readObject());
            } catch (Exception e) {
                Logger.log("[ASSERT]", "反序列化失败:" + Log.getStackTraceString(e));
            } finally {
                try {
                    bais.close();
                    ois.close();
                } catch (Exception ignore) {
                }
            }

        }
        return null;
    }

}
