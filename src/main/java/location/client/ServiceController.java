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
     * @param whenAgreedExit 是否需要在用户同意的时候强制退出
     * @param whenRejectExit 是否需要在用户拒绝的是否退出
     *
     */
    public synchronized static void checkPrivacy(Context c,boolean whenAgreedExit,boolean whenRejectExit){

        // The two flags choose whether to exit after the user accepts or after the user rejects.
        PrivacyManager.checkPrivacy(c,whenAgreedExit,whenRejectExit);
    }
}
