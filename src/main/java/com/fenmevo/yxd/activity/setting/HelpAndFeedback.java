/*
 * Offers one button that opens the device's mail app through an ACTION_SENDTO mailto intent with a
 * preset subject and empty body. isBack records that the app was left for that intent: onStop then
 * calls setIsActive(true), and onResume clears the flag again.
 */
package com.fenmevo.yxd.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;

/**
 * 帮助与反馈
 */
public class HelpAndFeedback extends BaseActivity implements View.OnClickListener {

    private Button sendBtn;
    private Boolean isBack = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_feedback_activity);
        initView();
        initData();
    }

    public void initView() {
        setTitleBar("帮助与反馈", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("", "");
        sendBtn = findTypedView(R.id.send_email_btn);
        sendBtn.setOnClickListener(this);
    }

    public void initData() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.send_email_btn: {
                if(BtnClikTimeUtil.isFastClick()){
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:service@mail.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "yqt意见反馈");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // The flag is set before startActivity because leaving for the mail app
                    // triggers onStop, which has to see it.
                    isBack= true;
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop caused by the feedback intent calls setIsActive(true); other stops, such as
        // pressing Home, leave isBack false and skip it.
        if(isBack){
            setIsActive(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen resets the flag, so a later stop that is not caused by the
        // intent does not call setIsActive.
        isBack =false;
    }
}
