/*
 * Lists the users of one organization, passed in as the "ich" extra, in pinyin order with a letter
 * index and a live search filter. filledData turns each user into a SortModel holding the decoded
 * name and the uppercase first letter of its pinyin, or "#" when that letter is not A to Z. The
 * list is sorted with PinyinComparator and shown by a ContactUserAdapt. Touching the side bar
 * jumps to a letter's first row, typing rebuilds a filtered and re-sorted list, and tapping a row
 * opens PeopleInfoActivity for that user.
 */
package com.fenmevo.yxd.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.adapter.ContactUserAdapt;
import com.fenmevo.yxd.bean.IAllUsers;
import com.fenmevo.yxd.bean.SortModel;
import com.fenmevo.yxd.bean.iChildOrg;
import com.fenmevo.yxd.tools.CharacterParser;
import com.fenmevo.yxd.tools.PinyinComparator;
import com.fenmevo.yxd.view.ClearEditText;
import com.fenmevo.yxd.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class ContactSigningActivity extends BaseActivity implements View.OnClickListener {

    private ContactUserAdapt adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private SideBar indexSideBar;
    private TextView indexDialog;
    private ListView contactLv;
    private RelativeLayout messageRelat;
    private ClearEditText searchEdit;

    private iChildOrg ich;
    /**
     * Full sorted list of users; an empty filter hands this same list back to the adapter.
     */
    private List<SortModel> SourceDateList;
    private List<IAllUsers> IAllUserses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_signing_activity);
        // The extra must be present, because its user list is read right away and feeds
        // filledData.
        ich = (iChildOrg) getIntent().getSerializableExtra("ich");
        IAllUserses = ich.getiAllUsers();
        initView();
        initData();
    }

    public void initView() {
        setTitleBar("内部联系人", R.drawable.yqt_back_arrow, 0);
        setTitleTexts("", "");
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        messageRelat = findTypedView(R.id.contact_signing_relat_friend_signing);
        searchEdit = findTypedView(R.id.contact_signing_view_search);
        contactLv = findTypedView(R.id.contact_signing_lv);
        indexSideBar = findTypedView(R.id.contact_signing_view_index);
        indexDialog = findTypedView(R.id.contact_signing_index_dialog);
        indexSideBar.setTextView(indexDialog);
        indexSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The list moves only when the adapter returns a position other than -1.
                if (position != -1) {
                    contactLv.setSelection(position);
                }
            }
        });
        contactLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContactSigningActivity.this, PeopleInfoActivity.class);
                // The row is read from the adapter, so taps follow the filtered list on screen
                // rather than the full one.
                intent.putExtra("IAllUsers", (Serializable) ((SortModel) adapter.getItem(position)).getIAllUsers());
                startActivity(intent);
            }
        });

//数据
        SourceDateList = filledData();
        //排序
        Collections.sort(SourceDateList, pinyinComparator);
        //数据填充
        adapter = new ContactUserAdapt(this, SourceDateList);
        contactLv.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        // An empty filter restores the full list. Otherwise a row matches when the filter occurs
        // anywhere in the name or begins its pinyin, e.g. filter "zh" matches a name whose pinyin
        // starts with "zh"; both checks are case-sensitive.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 ||
                        characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        //排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    private List<SortModel> filledData() {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < IAllUserses.size(); i++) {
            SortModel sortModel = new SortModel();
            // Names are converted with Xmlread.getFromBASE64StringUtf before being shown, sorted
            // or searched.
            String name = Xmlread.getFromBASE64StringUtf(IAllUserses.get(i).getiContactName());
            sortModel.setName(name);
            sortModel.setIAllUsers(IAllUserses.get(i));
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(name);
            // Only the first pinyin character is kept and uppercased; e.g. pinyin "li" gives "L",
            // while a first character outside A to Z falls to "#" below.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
