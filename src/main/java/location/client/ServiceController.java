package location.client;

import android.content.Context;

import app.util.PrivacyManager;

/***
 * Service调用控制
 */
public class ServiceController {
    /**
     *  设置隐私是否已经同意
     * @param c 上下文
     * @param s true为同意，false为未同意
     */
    public synchronized static void setPrivacyAgreed(Context c, boolean s){
        // Both methods lock the class, so setting consent and checking privacy never overlap when
        // called through here.
        PrivacyManager.setPrivacyAgreed(c,s);
    }

    /**
     * 检查隐私
     * @param c  上下文
     * @param enabled 是否启用隐私政策，false时直接保存为未同意
     * @param showDialog 是否弹出隐私政策对话框，否则直接保存为同意
     *
     */
    public synchronized static void checkPrivacy(Context c,boolean enabled,boolean showDialog){

        PrivacyManager.checkPrivacy(c,enabled,showDialog);
    }
}
