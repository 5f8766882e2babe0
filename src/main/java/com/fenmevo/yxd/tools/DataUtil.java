/*
 * Turns a contact list into SortModel entries for an index-letter list. Each contact name is
 * Base64-decoded by Xmlread and converted to pinyin by CharacterParser. The upper-cased first
 * letter becomes the sort letter, or "#" for anything outside A to Z. Entries keep the input
 * order, and no sorting is done here.
 */
package com.fenmevo.yxd.tools;

import com.fenmevo.yxd.bean.IAllUsers;
import com.fenmevo.yxd.bean.SortModel;

import java.util.ArrayList;
import java.util.List;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class DataUtil {

    public static List<SortModel> dataToSort(List<IAllUsers> mAllContactsData) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < mAllContactsData.size(); i++) {
            SortModel sortModel = new SortModel();
            String conName = Xmlread.getFromBASE64StringUtf(mAllContactsData.get(i).getiContactName());
            sortModel.setName(conName);
            // 汉字转拼音
            String pinyin = CharacterParser.getInstance().getSelling(conName);
            // substring(0, 1) throws on empty pinyin, so every contact needs a non-empty decoded
            // name. For example, pinyin "zhang" gives "Z", while a name starting with a digit
            // gives a non-letter and so "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            sortModel.setIAllUsers(mAllContactsData.get(i));

            mSortList.add(sortModel);
        }
        return mSortList;
    }
}
