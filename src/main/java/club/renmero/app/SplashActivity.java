/*
 * Shows a SplashView as the whole screen, marks it ready at once and finishes the Activity when it
 * reports done.
 */
package club.renmero.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动页：全屏展示开屏动画，渐隐结束后关闭；项目没有别的页面，也没有要等的加载，所以立即就绪。
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        SplashView splash = new SplashView(this);
        splash.setOnDone(this::finish);
        setContentView(splash);
        splash.setReady(true);
    }
}
