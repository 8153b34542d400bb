/*
 * Keeps whether the user agreed to the privacy policy as one boolean in private SharedPreferences.
 * checkPrivacy either decides the answer directly or shows a dialog whose buttons save agreement
 * or refusal through AgreeClickListener and DeclineClickListener. isPrivacyAgreed reads the answer
 * back and gives false until something has been saved.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class PrivacyManager {
    private static boolean privacyEnabled;
    private static boolean dialogRequired;
    private static final String KEY_PRIVACY = "SP_KEY_PRIVACY_AGREE";
    //获取用户是否已经同意过隐私政策
    public static boolean isPrivacyAgreed(Context context) {
        return readPrivacyAgreed(context);
    }

    //从持久化缓存中获取用户是否同意过隐私政策
    public static boolean readPrivacyAgreed(Context context) {
        return context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE).getBoolean(KEY_PRIVACY, false);
    }
    //保存持久化缓存中获取用户隐私政策的选择
    public static void savePrivacyAgreed(Context context, boolean isAgree) {
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PRIVACY, isAgree);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new choice.
        editor.apply();
    }
    //手动检查隐私协议的同意情况
    public static void checkPrivacy(Context context, boolean enabled, boolean required) {
        privacyEnabled = enabled;
        dialogRequired = required;
        // Disabled saves a refusal, and enabled without the dialog saves agreement; only the
        // dialog path leaves the saved value unchanged until a button is pressed.
        if(!enabled) {
            setPrivacyAgreed(context,false);
        }else if(required){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("感谢您对示例一直以来的信任！我们依据最新的监管要求更新了示例《隐私权政策》，特向您说明如下\n"
                    + "1.为向您提供定位相关基本功能，我们会收集、使用必要的信息；\n"
                    + "2.基于您的明示授权，我们可能会获取您的位置信息，您有权拒绝或取消授权；\n"
                    + "3.我们会采取业界先进的安全措施保护您的信息安全；\n"
                    + "4.未经您同意，我们不会从第三方处获取、共享或向提供您的信息；\n");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 30, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(spannableStringBuilder).setPositiveButton("同意", new AgreeClickListener(context)).setNegativeButton("不同意", new DeclineClickListener(context)).show();
        }else {
            setPrivacyAgreed(context,true);
        }
    }
    //设置隐私协议同意与否
    public static void setPrivacyAgreed(Context context,boolean agreed) {
        // 持久化保存隐私政策是否同意的选择
        savePrivacyAgreed(context, agreed);
    }
}
