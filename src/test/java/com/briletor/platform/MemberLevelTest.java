package com.briletor.platform;

import static com.briletor.platform.OtherSteps.next;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.briletor.platform.product.BorrowDetailActivityAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberLevelTest {

    private static String text(MemberLevelActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** From the settings' level row: the member data and the level's product, and where each part leads. */
    @Test
    public void memberLevelFromSettings() throws Exception {
        HanXinWealthyActivity main = OtherSteps.start(true);
        main.findViewById(R.id.setting).performClick();
        MoreInfoActivity more = AppStart.follow(main, MoreInfoActivity.class);
        AppStart.idleFor(500);
        OtherSteps.clickRow((android.widget.ListView) more.findViewById(R.id.multi_list_listview), "会员等级");
        MemberLevelActivity level = AppStart.follow(more, MemberLevelActivity.class);
        GridView grid = (GridView) level.findViewById(R.id.gv_member);
        OtherSteps.waitFor(() -> grid.getAdapter() != null);

        // the demo user: growth 6800, level 2; the level's product: 9.5% of which 1% extra, 120 days, from 5000
        assertEquals("我的成长值 ：6800", text(level, R.id.tv_number_member));
        assertEquals("距离升级还需成长值13200，马上理财升级", text(level, R.id.tv_tip_member_lever));
        assertEquals("8.50%", text(level, R.id.borrow_detail_year_yield));
        assertEquals("+1.00%", text(level, R.id.borrow_detail_additional));
        assertEquals("理财期限：120天", text(level, R.id.tv_borrowDay_member));
        assertEquals("起投金额：5000元", text(level, R.id.tv_minAmount_member));
        assertEquals(View.GONE, level.findViewById(R.id.item_icon).getVisibility());
        assertEquals(6, grid.getAdapter().getCount());

        level.findViewById(R.id.rl_borrow_member).performClick();
        assertEquals(5, next(BorrowDetailActivityAll.class).getIntExtra("borrow_result_all", 0));
        level.findViewById(R.id.rl_member_lever).performClick();
        assertEquals(1, next(HanXinWealthyActivity.class).getIntExtra("current_item", -1));
        grid.performItemClick(null, 0, 0);
        assertEquals("http://m.finance-portal.example/#/levelDetail", next(WebViewActivity.class).getStringExtra("url"));
    }
}
