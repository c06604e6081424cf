/*
 * Splash screen that skips itself when the service named "com.elretia.common.service" is already
 * running and goes straight to MainActivity. Otherwise it starts the application's background
 * thread, shows loading.png from assets and opens LoginActivity after a delay.
 */
package com.elretia.jinan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.elretia.commonlibrary.utils.HelperPicture;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.util.LogicIsService;

public class LoadingPage extends Activity {

    private ImageView imageView;
    private GlobalApplication globalApplication;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalApplication =(GlobalApplication)getApplicationContext();
        boolean isServiceRun=LogicIsService.isServiceRunning(LoadingPage.this, "com.elretia.common.service");
        if(isServiceRun){
            startActivity(new Intent(LoadingPage.this, MainActivity.class));
            LoadingPage.this.finish();
            // Returning before setContentView means no layout and no delayed handler are set up on
            // this path.
            return;
        }else {
            globalApplication.startBackThread();
        }
        setContentView(R.layout.activity_loading_page);
        imageView = (ImageView)findViewById(R.id.loadingpage);
        imageView.setImageBitmap(HelperPicture.getAssertImage(this, "loading.png"));
        // This handler is tied to the main thread. Its delayed message opens LoginActivity after
        // 3000 ms, that is 3 s, unless the splash is left before then (onDestroy).
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                startActivity(new Intent(LoadingPage.this,LoginActivity.class));
                LoadingPage.this.finish();
            }
        };
        handler.sendEmptyMessageDelayed(0,3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending what=0 message, so leaving the splash early does not open
        // LoginActivity later.
        if (handler != null)
            handler.removeMessages(0);
    }
}
