package app.capture;

import android.view.View;
import android.webkit.CookieManager;

import com.norsavel.flutter_norsavel.UcLoginActivity;

/** UC 登录页的按钮监听：模式 0 取消并关闭，其他模式带着 Cookie 结束登录。 */
public final class UcLoginClickListener implements View.OnClickListener {
    public final int mode;
    public final UcLoginActivity activity;

    public UcLoginClickListener(UcLoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UcLoginActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.setResult(0);
                activity.finish();
                return;
            default:
                String cookie = CookieManager.getInstance().getCookie("https://drive.uc.cn");
                // A null cookie string becomes an empty string, so finishWithCookie always
                // receives a non-null value.
                activity.finishWithCookie(cookie == null ? "" : cookie);
                return;
        }
    }
}
