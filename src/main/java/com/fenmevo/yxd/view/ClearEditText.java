/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties itself when a touch is released over that icon. The constructor takes
 * the right drawable given in XML, or a default resource, sizes it, hides it, then registers the
 * view as its own focus and text listener. onFocusChange and onTextChanged both decide visibility
 * through setClearIconVisible, which swaps only the right slot. onTouchEvent reads that same slot
 * to learn whether the icon is currently shown.
 */
package com.fenmevo.yxd.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenmevo.yxd.R;

/**
 * 自定义带清除按钮的EditText
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    public Drawable clearDrawable;

    /**
     * 初始化
     */
    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // 获取右侧的删除按钮，没有则使用默认图片

        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable==null){
            clearDrawable = getResources().getDrawable(R.drawable.login_activity_delete_btn);
        }
        // setCompoundDrawables draws a drawable with the bounds it already has, so the intrinsic
        // size must be set here or the icon would have no size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // 默认隐藏删除按钮
        setClearIconVisible(false);
        // 设置编辑框焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置文本变换监听事件
        addTextChangedListener(this);
    }

    /***
     *  判断手指抬起的位置是否在删除按钮的范围内，如果在，才清空输入框。
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot is non-null only while the icon is shown, so a tap where a hidden icon
        // would be does not clear the text.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only the x position is tested, strictly between the icon's left edge and the
                // right padding. For example, width 600, paddingRight 20 and icon width 40 give
                // 540 < x < 580.
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())) &&
                        (event.getX() < ((getWidth() - getPaddingRight())));
                if (isInnerWidth) {
                    this.setText("");
                }
            }
        }

        // The event still goes to EditText, so normal focus and cursor handling happens even after
        // clearing.
        return super.onTouchEvent(event);
    }
    /**
     * 输入框文本发生变化
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 输入框文本发生变化
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing with setText("") also arrives here with length 0, which hides the icon.
        setClearIconVisible(s.length() > 0);
    }

    /**
     * 输入框文本发生变化
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 焦点改变会引起
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    /**
     * 设置删除按钮的显示与隐藏
     *
     * @param visible true 表示显示,false 表示隐藏
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

}
