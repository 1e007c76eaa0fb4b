/*
 * Lists every second-level goods class as one row and, when a row is tapped, swaps the list for a
 * web page that publishes a product in that class. onCreate binds the views, wires the back button
 * and the row taps, then requests all classes. The request's success callback fills mTypes and the
 * row names in the same order, so a tapped row's position indexes mTypes directly. Showing the
 * publish page sets the title to the class name, hides the list and loads a URL built from the
 * class id and the current member's key.
 */
package com.torrato.localo2o.uimain.tabsaler.addgoods.type;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

import java.util.ArrayList;

/**
 * 发布商品第一步：选择商品分类（二级分类），然后在网页中填写并发布商品。
 */
public class ChooseTypeActivity extends Activity {
    private ImageButton mBack;
    private TextView mTitle;
    private ListView mTypeListView;
    private WebView mPublishWebView;
    /* 可选的二级分类，与列表的行一一对应 */
    private ArrayList<GoodsClassModel> mTypes = new ArrayList<GoodsClassModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_choose_type_activity);
        initWidget();
        initEvent();
        // The request runs last, after the row listener is set; the list has no adapter and no
        // rows until it succeeds, so a tap can't read the still-empty mTypes.
        requestClassesDatas();
    }

    private void initWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTypeListView = (ListView) findViewById(R.id.lv_type);
        mPublishWebView = (WebView) findViewById(R.id.wv_publish);
        // 发布页的链接和表单提交都留在本页打开
        mPublishWebView.setWebViewClient(new WebViewClient());
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPublishPage(mTypes.get(position));
            }
        });
    }

    private void requestClassesDatas() {
        new GoodsClassModel().getAllClasses(new BaseModel.BaseModelIB() {
            @SuppressWarnings("unchecked")
            @Override
            public void successful(Object o) {
                // 一级分类下的二级分类才可发布商品；“全部分类”没有子分类
                ArrayList<String> names = new ArrayList<String>();
                // Example: classes A with childs [a1, a2] and B with null childs give the rows "A
                // > a1" and "A > a2" and mTypes [a1, a2].
                for (GoodsClassModel gc1 : (ArrayList<GoodsClassModel>) o) {
                    if (gc1.childs == null) {
                        continue;
                    }
                    for (GoodsClassModel gc2 : gc1.childs) {
                        // mTypes and names grow together, one entry each per child, which keeps
                        // row position equal to list index.
                        mTypes.add(gc2);
                        names.add(gc1.gc_name + " > " + gc2.gc_name);
                    }
                }
                // The adapter is set once after the loop; if no class has children the list stays
                // empty.
                mTypeListView.setAdapter(new ArrayAdapter<String>(ChooseTypeActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                // On failure only the message is shown; the list stays empty and the back button
                // still closes the screen.
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
            }
        });
    }

    private void showPublishPage(GoodsClassModel type) {
        mTitle.setText(type.gc_name);
        mTypeListView.setVisibility(View.GONE);
        mPublishWebView.setVisibility(View.VISIBLE);
        // Reads the key of DatasStore.getCurMember() directly, so this expects a current member to
        // be set.
        mPublishWebView.loadUrl(DatasStore.getPublishUrl(type.gc_id, DatasStore.getCurMember().key));
    }
}
