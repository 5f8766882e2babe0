/*
 * Runs the contact screens against StubServer, started for each test in signIn with a stored
 * session for user 10001 and stopped afterwards. The org tree screen is walked level by level,
 * with a path label and a back step, before a member's details are opened. The other tests cover a
 * member with an empty name, a member tapped inside an organisation, the sorted member list with
 * its search field, and the search result screen with and without matches. Lists load from
 * background requests, so tests poll adapters and views with waitFor.
 */
package com.fenmevo.yxd.activity.contact;

import static com.fenmevo.yxd.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LoginActivityTest;
import com.fenmevo.yxd.adapter.ContactChirdAdapt;
import com.fenmevo.yxd.bean.ContactChirdBean;
import com.fenmevo.yxd.bean.IAllUsers;
import com.fenmevo.yxd.bean.SortModel;
import com.fenmevo.yxd.bean.iChildOrg;
import com.fenmevo.yxd.data.BaseData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import server.StubServer;

/** The contact screens against the stand-in server, signed in as user 10001 of the seed. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        BaseData.setBaseAddress("http://127.0.0.1:" + StubServer.start(0));
        // The session carries officeId 200 and auditstate 1, which the tree and member screens use
        // for the company they load.
        LoginActivityTest.storeSessionOfUser1("{\"officeId\":\"200\",\"auditstate\":\"1\"}");
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Clicks a row with no view, passing the row as both position and id, and returns the list so
     * calls can chain.
     */
    private static ListView click(ListView lv, int row) {
        lv.performItemClick(null, row, row);
        return lv;
    }

    @Test
    public void browseTheTreeIntoADepartmentAndOpenAPerson() throws Exception {
        ContactChirdListActivity screen = Robolectric.buildActivity(ContactChirdListActivity.class).setup().get();
        ListView lv = screen.findViewById(R.id.child_org_lv);
        // The tree starts with one entry, the company.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

        click(lv, 0);   // the company: its two departments
        waitFor(() -> lv.getAdapter().getCount() == 2);
        click(lv, 0);   // 研发部: its group, then its member
        // The department's level lists its group before its member, so the member is the IAllUsers
        // at index 1.
        waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getAdapter().getItem(1) instanceof IAllUsers);
        assertEquals("组织架构 > 示例科技有限公司 > 研发部",
                ((TextView) screen.findViewById(R.id.path_tv)).getText().toString());

        click(lv, 1);
        Intent person = shadowOf(app).getNextStartedActivity();
        assertEquals(PeopleInfoActivity.class.getName(), person.getComponent().getClassName());
        PeopleInfoActivity info = Robolectric.buildActivity(PeopleInfoActivity.class, person).setup().get();
        TextView phone = info.findViewById(R.id.phone_tv);
        waitFor(() -> phone.getText().length() > 0);
        assertEquals("测试用户一", ((TextView) info.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("13800000001", phone.getText().toString());

        // Back goes up one level and shortens the path rather than closing the screen.
        screen.onBackPressed();   // one level up, still on the screen
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("组织架构 > 示例科技有限公司", ((TextView) screen.findViewById(R.id.path_tv)).getText().toString());
    }

    @Test
    public void aMemberWithAnEmptyNameIsListedAndOpens() throws Exception {
        ContactChirdBean level = new Gson().fromJson(
                "{\"iAllUsers\":[{\"iContactId\":\"10001\",\"isOrg\":\"1\",\"iContactName\":\"\"}]}", ContactChirdBean.class);
        // The adapter builds a row for an empty name and shows it as an empty string.
        View row = new ContactChirdAdapt(app, level).getView(0, null, new ListView(app));
        assertEquals("", ((TextView) row.findViewById(R.id.contact_search_result_lv_item_text_name)).getText().toString());

        Intent person = new Intent(app, PeopleInfoActivity.class).putExtra("IAllUsers", level.getiAllUsers().get(0));
        PeopleInfoActivity info = Robolectric.buildActivity(PeopleInfoActivity.class, person).setup().get();
        assertEquals("", ((TextView) info.findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void aMemberTappedInAnOrganisationOpensWithTheirDetails() throws Exception {
        // the members come as the org tree gives them; the screen sorts 测试用户一 (C) before 王五 (W)
        iChildOrg org = new Gson().fromJson("{\"orgName\":\"合作单位甲\",\"iAllUsers\":[{\"iContactId\":\"c1\",\"isOrg\":\"0\",\"iContactName\":\""
                + Xmlread.getFromBASE64ByteEncode("王五") + "\"},{\"iContactId\":\"10001\",\"isOrg\":\"0\",\"iContactName\":\""
                + Xmlread.getFromBASE64ByteEncode("测试用户一") + "\"}]}", iChildOrg.class);
        // The organisation travels as the "ich" extra; after sorting, row 0 is user 10001.
        Intent members = new Intent(app, ContactSigningActivity.class).putExtra("ich", org);
        click(Robolectric.buildActivity(ContactSigningActivity.class, members).setup().get().findViewById(R.id.contact_signing_lv), 0);

        // The person's phone comes from a request, so the test waits for the field to fill before
        // checking it.
        PeopleInfoActivity info = Robolectric.buildActivity(PeopleInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView phone = info.findViewById(R.id.phone_tv);
        waitFor(() -> phone.getText().length() > 0);
        assertEquals("测试用户一", ((TextView) info.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("13800000001", phone.getText().toString());
    }

    @Test
    public void membersAreSortedByIndexLetterAndTheSearchFieldFilters() throws Exception {
        // Type 1 lists the company's members, sorted by index letter, so 测试用户一 under C comes first
        // of the two.
        Intent members = new Intent(app, ContactUserListActivty.class).putExtra("contact_list_type", 1);
        ContactUserListActivty screen = Robolectric.buildActivity(ContactUserListActivty.class, members).setup().get();
        ListView lv = screen.findViewById(R.id.org_user_lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("C", ((SortModel) lv.getAdapter().getItem(0)).getSortLetters());

        ((TextView) screen.findViewById(R.id.org_user_search_edit)).setText("测试用户二");
        // Typing into the search field filters the adapter at once, leaving the one matching
        // member.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("测试用户二", ((SortModel) lv.getAdapter().getItem(0)).getName());
    }

    @Test
    public void searchShowsMatchesAndAnEmptyResultSaysSo() throws Exception {
        Intent found = new Intent(app, ContactSearchResultActivity.class).putExtra("search_key", "王");
        ListView lv = Robolectric.buildActivity(ContactSearchResultActivity.class, found).setup().get()
                .findViewById(R.id.contact_search_result_lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("王五", ((SortModel) lv.getAdapter().getItem(0)).getName());

        Intent none = new Intent(app, ContactSearchResultActivity.class).putExtra("search_key", "没有这个人");
        ListView empty = Robolectric.buildActivity(ContactSearchResultActivity.class, none).setup().get()
                .findViewById(R.id.contact_search_result_lv);
        // A search with no match shows a toast and never sets an adapter.
        waitFor(() -> "未搜索到相关用户".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(empty.getAdapter());
    }
}
