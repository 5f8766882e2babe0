/*
 * Runs a 60-second countdown for a verification-code control. A background thread posts one
 * message per second to a Handler. The Handler writes the remaining seconds onto either a TextView
 * or a Button and blocks clicks until the count reaches zero, then restores the label and clicks.
 * The stop flag is shared between the caller and the counting thread, and setting it ends the
 * countdown early with a final zero message.
 */
package com.fenmevo.yxd.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

/**
 * 获取验证码倒计时
 */
public class UpdateCountTime {
    private Context context;
    private TextView mView;
    private Button btnView;
    /**
     * Volatile so the counting thread sees a stop set from another thread. startTime never resets
     * it, so after setStopTime(true) a new countdown ends at once unless setStopTime(false) is
     * called first.
     */
    private volatile Boolean stopTime = false;
    private static final int HANDLER_SUCCESS = 200;

    public UpdateCountTime(Context context, TextView mView) {
        this.context = context;
        this.mView = mView;
    }

    public UpdateCountTime(Context context, Button btnView) {
        this.context = context;
        this.btnView = btnView;
    }

    /**
     * 设置handler处理的相关控件内容
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_SUCCESS:
                    Bundle bundle = msg.getData();
                    int time = bundle.getInt("time");
                    if (time == 0){
                        // A null mView means the Button constructor was used.
                        if ( mView == null){
                            btnView.setText("获取验证码");
                            btnView.setClickable(true);
                        }else {
                            mView.setText("获取验证码");
                            mView.setClickable(true);
                        }
                    } else {
                        if ( mView == null){
                            btnView.setText(time+"s");
                            btnView.setClickable(false);
                        }else {
                            mView.setText(time+"s");
                            mView.setClickable(false);
                        }
                    }

                    break;

            }
        }
    };

    /**
     *  开启倒计时线程
     */
    public void startTime(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps a second and then posts 60 - times, so the label reads 60s, 59s
                // and so on down to 0 after 61 seconds; the zero message re-enables the control.
                int times = 0;
                while (times <= 60){
                    if ( !stopTime ){
                        try {
                            Thread.sleep(1000);
                            Bundle bundle = new Bundle();
                            bundle.putInt("time",60-times);

                            Message message = new Message();
                            message.setData(bundle);
                            message.what = HANDLER_SUCCESS;
                            mHandler.sendMessage(message);
                            times++;

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("time",0);

                        Message message = new Message();
                        message.setData(bundle);
                        message.what = HANDLER_SUCCESS;
                        mHandler.sendMessage(message);
                        break;
                    }

                }
            }
        }).start();

    }



    /**
     *  set 方式控制停止
     * @param stop
     *  true ： 停止
     *  false：开始
     */
    public void setStopTime(boolean stop){

        this.stopTime = stop;

    }


}
