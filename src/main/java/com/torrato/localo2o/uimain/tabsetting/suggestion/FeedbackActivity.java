/*
 * Collects a free-text suggestion and sends it for the current member through
 * MemberModel.member_feedback. InitWidget finds the views, then InitEvent attaches the back, send
 * and text listeners. Typing updates a character counter, and pressing send runs submit, which
 * rejects empty text before onSubmitSuggestion makes the request. Every outcome of the request is
 * reported only as a centered toast.
 */
package com.torrato.localo2o.uimain.tabsetting.suggestion;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity {
    private ImageButton mBack;
    private Button mSendBtn;
    private EditText mSuggestionET;
    private TextView mTextNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_setting_feedback_activity);

        InitWidget();
        InitEvent();
    }

    private void InitWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mSendBtn = (Button) findViewById(R.id.btn_send);
        mSuggestionET = (EditText) findViewById(R.id.et_suggestion);
        mTextNum = (TextView) findViewById(R.id.tv_num);
    }

    private void InitEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        mSuggestionET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters of the whole field after each edit, so 12 characters show
                // as "12/500"; the 500 is fixed text in this label.
                int num = mSuggestionET.getText().toString().length();
                mTextNum.setText(num + "/500");
            }
        });
    }

    private void submit(){
        String mSuggestion = mSuggestionET.getText().toString();
        // TextUtils.isEmpty rejects only a zero-length string, so text made only of spaces is
        // still sent.
        if(!TextUtils.isEmpty(mSuggestion)) {
            onSubmitSuggestion(mSuggestion);
        }else {
            ThtFunctions.ShowToastAtCenter("意见反馈不能为空！");
        }
    }

    private void onSubmitSuggestion(String mSuggestion){
        // A new MemberModel is made for each send, and the member key comes from
        // DatasStore.getCurMember().
        MemberModel mModel = new MemberModel();
        mModel.member_feedback(DatasStore.getCurMember().key, mSuggestion, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object obj) {
                ThtFunctions.ShowToastAtCenter("成功收到您的反馈，感谢您提出的宝贵意见！");
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                ThtFunctions.ShowToastAtCenter("正在提交您的意见");
            }
        });
    }

}
