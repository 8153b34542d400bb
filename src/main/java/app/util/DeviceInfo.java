/*
 * Gathers device identifiers for location reports: custom ids, Wi-Fi MAC, SIM operator, phone
 * number, IMEI/MEID, build properties and a persistent device id. Most getters swallow exceptions
 * and return an empty string or whatever was read before the failure. Device and custom ids
 * persist in the same preference file LocationCache uses for its fast entry. getStableDeviceId
 * prefers a UUID file on external storage and falls back to the preference copy. resolveCustomId
 * and setCachedCustomId both write the static cachedCustomId.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public final class DeviceInfo {
    /**
     * Last result of resolveCustomId; it is static, so one value is shared by all callers in the
     * process.
     */
    private static String cachedCustomId = "";

    /**
     * Empty input clears the custom id; input over 72 characters, or input not matching reg,
     * reports error 1011 and reuses the id stored by saveCustomId.
     */
    public static String resolveCustomId(Context context, String customId) {
        if (TextUtils.isEmpty(customId)) {
            setCachedCustomId("");
        } else if (customId.length() > 72) {
            TrackManager.getInstance().sendError(1011);
            setCachedCustomId(getSavedCustomId(context));
        } else if (customId.length() == 0) {
            setCachedCustomId("");
        } else {
            String reg = "";
            if (Pattern.matches(reg, customId)) {
                setCachedCustomId(customId);
            } else {
                TrackManager.getInstance().sendError(1011);
                setCachedCustomId(getSavedCustomId(context));
            }
        }
        // Returns the static field rather than the argument, so rejected input yields the saved
        // id, or an empty string if none was saved.
        return cachedCustomId;
    }

    @SuppressLint("MissingPermission")
    public static String getWifiMacAddress(Context context) {
        WifiInfo macInfo = null;
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(manager!=null){
            try {
                // A throwing getConnectionInfo leaves macInfo null, which returns an empty string
                // below.
                macInfo = manager.getConnectionInfo();
            } catch (Exception e){
            }
        }

        if(macInfo == null) {
            return "";
        }

        String macString = macInfo.getMacAddress();
        // Only an exactly empty address triggers the fallbacks, the wlan0 interface first and then
        // the sysfs file; a null address skips them and ends as an empty string.
        if("".equals(macString)) { // 尝试使用代替方案
            try {
                String wlanAddr = readWlanMacFromInterface();
                if (TextUtils.isEmpty(wlanAddr)) {
                    wlanAddr = readWlanMacFile(manager);
                }

                return wlanAddr;
            } catch (Exception e){
                return "";
            }
        }

        return macInfo.getMacAddress() !=null?macInfo.getMacAddress():"";
    }

    // 读取 wlan0 的地址文件
    @SuppressLint("MissingPermission")
    private static String readWlanMacFile(WifiManager manager) {
        String mac = "";
        try{
            // 开启 wifi
            manager.setWifiEnabled(true);
            // Wi-Fi is enabled before reading, so calling this can turn the radio on as a side
            // effect; an unreadable file or any exception gives an empty string.
            File f = new File("/sys/class/net/wlan0/address");
            if(f.canRead()) {
                FileInputStream fIn = new FileInputStream(f);
                // The raw file contents are returned as read, including any trailing line break.
                mac = readStreamToString(fIn);
                fIn.close();
            }
        }catch (Exception e) {
        }
        return mac;
    }

    /**
     * Scans the network interfaces for one named wlan0, ignoring case, and formats its hardware
     * address; no match, a null address or any exception gives an empty string.
     */
    private static String readWlanMacFromInterface() {
        String mac = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] hardwareAddress = intf.getHardwareAddress();
                if (hardwareAddress == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : hardwareAddress) {
                    buf.append(String.format("", b));
                }
                // Drops the final character of the built text when there is one.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                mac = buf.toString();
                // Stops at the first interface named wlan0.
                break;
            }
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Decodes the whole stream as UTF-8 in 2048-char chunks; a null stream gives an empty string,
     * and the stream is closed even when reading fails.
     */
    private static String readStreamToString(InputStream in) throws IOException {
        String data = "";
        if(in!=null ) {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[2048];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                try {
                    in.close();
                } catch (Throwable ignore) {
                }
            }
            data = writer.toString();
        }
        return data;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimOperatorName(Context context) {
        String simOperatorName = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                simOperatorName = tm.getSimOperatorName();
            } else {
                // A missing TelephonyManager returns null, while an exception returns the empty
                // initial value, so callers must handle both.
                simOperatorName = null;
            }
        } catch (Exception e) {
        }
        return simOperatorName;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        // Stays empty on an exception or a missing TelephonyManager; otherwise it returns whatever
        // getLine1Number gives, which may be null.
        String phoneNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm!=null)
                phoneNumber=tm.getLine1Number();
        } catch (Exception e) {
        }
        return phoneNumber;
    }

    /**
     * 获取IMEI信息
     *
     * @return IMEI信息
     */
    public static String getImeiMeid(Context context) {
        // All three parts start empty, so an unsupported API level or an exception still yields a
        // well-formed triple.
        String meid = "";
        String imei = "";
        String imei2 = "";
        if (context != null) {
            // An exception partway through keeps the values read before it; for example, a failing
            // getImei(1) still returns meid and imei.
            try {
                TelephonyManager service = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    meid = service.getMeid();
                    imei = service.getImei(0);
                    imei2 = service.getImei(1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    meid = service.getDeviceId();
                    imei = service.getDeviceId(0);
                    imei2 = service.getDeviceId(1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // The per-slot getDeviceId(int) is hidden before API 23.
                    Method getMethod = service.getClass().getMethod("getDeviceId", int.class);
                    meid = service.getDeviceId();
                    imei = (String) getMethod.invoke(service, 0);
                    imei2 = (String) getMethod.invoke(service, 1);
                } else {
                    // Below API 21 only the slot-less getDeviceId is read, which leaves both imei
                    // parts empty.
                    meid = service.getDeviceId();
                }
            } catch (Exception e) {
            }
        }

        // Always joins three parts with '/', so the result is never empty: a null context gives
        // "//" and a null part appears as "null".
        return meid + "/" + imei + "/" + imei2;
    }

    /**
     * 获取系统版本信息
     *
     * @return 系统版本信息
     */
    public static String getOsVersion() {
       return Build.VERSION.RELEASE;
    }

    /**
     * 获取SerialNumber信息
     *
     * @return SerialNumber信息
     */
    @SuppressLint("HardwareIds")
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 获取terminal id的方法。
     *
     * @param context 上下文
     * @return terminal id
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 从SharedPreference中获取找到的最后一次设备ID
     *
     * @param context 上下文
     * @return 最后一次设备ID
     */
    public static String getStoredDeviceId(Context context) {
        // Same preference file as getSavedCustomId, saveCustomId and LocationCache's fast-location
        // entries.
        SharedPreferences sp = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);

        String storedUUID = sp.getString("SP_KEY_LAST_DEVICEID", "");
        // 如果未获取到UUID，则自行生成一个
        if (TextUtils.isEmpty(storedUUID)) {
            // A new random UUID is generated only when none is stored, so later calls return the
            // same id.
            storedUUID = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("SP_KEY_LAST_DEVICEID", storedUUID);
            // apply() writes asynchronously, but the in-memory preferences already hold the value
            // for the next call.
            editor.apply();
        }

        return storedUUID;
    }

    /**
     * 从SharedPreference中获取找到的最后一次CustomID
     *
     * @param context 上下文
     * @return 最后一次CustomID
     */
    public static String getSavedCustomId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        // Returns an empty string when saveCustomId has never run.
        return sp.getString("SP_KEY_LAST_CUSTOMID", "");
    }

    /**
     * 从本地文件中获取设备ID的方法。
     *
     * @param context 上下文
     */
    public static String getDeviceIdFromStorage(Context context) {
        String content = "";
        File file = null;
        StringBuilder stringBuilder = new StringBuilder();
        FileReader fileReader = null;
        FileWriter fileWriter = null;
        try {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "");
            if (!file.exists()) { // 未找到指定文件，立即生成
                content = UUID.randomUUID().toString();

                boolean createResult = file.createNewFile();
                if (createResult) {
                    fileWriter = new FileWriter(file);
                    // The new UUID is written without a line break, so a later read returns
                    // exactly the same text.
                    fileWriter.write(content);
                    stringBuilder.append(content);

                    try {
                        fileWriter.close();
                    } catch (Exception ignore) {
                    }
                    // Nulling the writer after closing it keeps the finally block from closing it
                    // a second time.
                    fileWriter=null;
                } else { // 创建文件失败，直接从SharedPreference中获取。
                    return getStoredDeviceId(context);
                }
            } else { // 已找到指定文件，直接获取
                fileReader = new FileReader(file);
                int ch;
                // Reads the file character by character; an existing but empty file therefore
                // returns an empty string as the id.
                while ((ch = fileReader.read()) != -1) {
                    stringBuilder.append((char) ch);
                }
                content = stringBuilder.toString();

                try {
                    fileReader.close();
                } catch (Exception ignore) {
                }
            }
        } catch (Throwable ignore) {
            // Any failure, including missing storage access, falls back to the preference-held
            // UUID, which is independent of the file's content.
            return getStoredDeviceId(context);
        } finally {
            // Releases any stream left open when an exception cut the normal path short.
            if(fileWriter!=null){
                try {
                    fileWriter.close();
                } catch (Exception ignore) {
                }
            }
            if(fileReader!=null){
                try {
                    fileReader.close();
                } catch (Exception ignore) {
                }
            }
        }

        return content;
    }

    /**
     * 获取设备唯一ID，根据文件存储权限来获取
     *
     * @param context 上下文
     * @return 最终获取的设备ID
     */
    public static String getStableDeviceId(Context context) {

        // With storage permission (or before API 23, or when the check throws) the file-based id
        // is used; otherwise only the preference UUID.
        return AppUtils.hasStoragePermission(context) ? getDeviceIdFromStorage(context) : getStoredDeviceId(context);
    }

    public static String getModel(){
        return Build.MODEL;
    }

    public static String getBrand(){
        return Build.BRAND;
    }

    public static void setCachedCustomId(String customId) {
        // Overwrites the shared static value that resolveCustomId returns.
        DeviceInfo.cachedCustomId = customId;
    }

    /**
     * 获取本机设备id
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTelephonyDeviceId(Context context) {
        String deviceId="";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                } else {
                    // As in getSimOperatorName, a missing TelephonyManager yields null but an
                    // exception yields an empty string.
                    deviceId = null;
                }
        } catch (Throwable t) {
        }

        return deviceId;
    }

    public static void saveCustomId(Context mContext, String preCustomId){
        SharedPreferences sp =  mContext.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under the key getSavedCustomId reads, which makes it resolveCustomId's fallback
        // for rejected input.
        editor.putString("SP_KEY_LAST_CUSTOMID", preCustomId);
        editor.apply();
    }
}
