/*
 * Drives the points mall through the app's own pages under Robolectric, from starting the main
 * screen and logging in, up to exchanging products and reading the results back. Each page is a
 * fragment stacked in one PopActivity, and the helpers treat the last fragment the fragment
 * manager reports as the page on top and read views from it. Server answers arrive asynchronously,
 * so every step that depends on one polls with waitFor before asserting. openProduct and
 * confirmPage walk forward from the mall, while records and points move to other pages and back,
 * which changes the stack callers see afterwards.
 */
package com.lorvivo.ShangYouCJ;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.lorvivo.ShangYouCJ.fragment.AddAddressFragment;
import com.lorvivo.ShangYouCJ.fragment.GeRenZiLiaoFragment;
import com.lorvivo.ShangYouCJ.fragment.JiFenShangChengFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.fragment.ShangPingDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.SureBuyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The points mall (J60-J64), opened as the drawer opens it, against the seeded account (500
 * points, default address 张三, two earlier exchanges) and products (财经笔记本 200 points, stock 10;
 * 定制雨伞 300, stock 5).
 */
public class PointsMallTest extends AppTestBase {

    @Test
    public void mallListsTheProducts() {
        startMain();
        login();
        PopActivity page = openMall();
        List<String> rows = texts(page.findViewById(R.id.shangcheng_listview));
        // containsAll checks the flattened texts of the laid-out rows, so it ignores the order of
        // products and prices.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("财经笔记本", "200", "定制雨伞", "300", "保温杯", "450")));
        assertTrue(texts(top(page)).containsAll(Arrays.asList("积分商城", "兑换记录")));
    }

    @Test
    public void productDetailChoosesAQuantityFromOneToTheStock() {
        startMain();
        login();
        View detail = openProduct(openMall(), "定制雨伞");
        assertEquals("300", text(detail, R.id.tv_price));
        assertEquals("5", text(detail, R.id.tv_stoke));
        detail.findViewById(R.id.btn_buy).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_number).getVisibility());
        assertEquals("下一步", text(detail, R.id.btn_buy));
        // Minus at the starting quantity of 1 is refused: the number stays 1 and a toast explains
        // why.
        detail.findViewById(R.id.ib_jianshao).performClick();
        assertEquals("1", text(detail, R.id.tv_number));
        assertEquals("至少兑换一件哦", ShadowToast.getTextOfLatestToast());
        // From 1, four taps reach the stock of 5 and the fifth is refused, so the number stays 5
        // and the latest toast is the stock-limit message.
        for (int i = 0; i < 5; i++)
            detail.findViewById(R.id.ib_zengjia).performClick();
        assertEquals("5", text(detail, R.id.tv_number));
        assertEquals("不能超过最大库存量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exchangeTwoWithTheDefaultAddress() {
        startMain();
        login();
        PopActivity page = openMall();
        View sure = confirmPage(page, "财经笔记本", 2);
        assertEquals("张三", text(sure, R.id.et_name));
        assertEquals("13800138000", text(sure, R.id.et_phone));
        assertEquals("上海市浦东新区世纪大道100号", text(sure, R.id.et_address));
        assertEquals("2", text(sure, R.id.tv_shuliang));
        sure.findViewById(R.id.btn_surebuy).performClick();
        // A successful exchange returns to the product detail, so the wait also needs btn_buy back
        // on top before the points are read.
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()) && top(page).findViewById(R.id.btn_buy) != null);
        // 500 points minus 2 × 200 leaves 100.
        assertEquals("100", points(page));
        // Leaves the detail for the mall so openProduct can tap the row again.
        page.onBackPressed();
        // A stock of 10 minus the 2 exchanged leaves 8.
        assertEquals("8", text(openProduct(page, "财经笔记本"), R.id.tv_stoke));
        List<String> records = records(page);
        // Three records of five texts each (name, quantity, time, state, points): the new one plus
        // the two seeded ones.
        assertEquals(15, records.size());
        assertEquals(Arrays.asList("财经笔记本", "x  2"), records.subList(0, 2));
        // Index 2 is the exchange time, which changes on every run, so it is skipped.
        assertEquals(Arrays.asList("(未发货)", "-400"), records.subList(3, 5));
    }

    @Test
    public void exchangeWithAnotherPickedAddress() {
        startMain();
        login();
        PopActivity page = openMall();
        View sure = confirmPage(page, "财经笔记本", 1);
        sure.findViewById(R.id.ll_change_address).performClick();
        waitFor(() -> top(page).findViewById(R.id.address_listview) != null);
        View picker = top(page);
        // An address added from the picker is listed there on the way back.
        picker.findViewById(R.id.btAddAddress).performClick();
        waitFor(() -> topFragment(page) instanceof AddAddressFragment);
        View add = top(page);
        ((EditText) add.findViewById(R.id.ed_name)).setText("李四");
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13900139000");
        ((EditText) add.findViewById(R.id.ed_address)).setText("北京市朝阳区建国路1号");
        add.findViewById(R.id.title_RightTextView).performClick();
        // The picker's own view object is back on top, so the earlier reference can still be
        // tapped.
        waitFor(() -> top(page) == picker);
        // Picking a row returns to the confirm page and fills its fields from that address.
        tapRow(picker.findViewById(R.id.address_listview), "李四");
        waitFor(() -> "李四".equals(text(sure, R.id.et_name)));
        assertEquals("13900139000", text(sure, R.id.et_phone));
        assertEquals("北京市朝阳区建国路1号", text(sure, R.id.et_address));
        sure.findViewById(R.id.btn_surebuy).performClick();
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exchangeRecordsShowTheirState() {
        startMain();
        login();
        // The two seeded records, newest first, with five texts each.
        assertEquals(Arrays.asList("财经笔记本", "x  1", "2025-06-05 10:00:00", "(已发货)", "-200",
                "保温杯", "x  1", "2025-05-10 10:00:00", "(已签收)", "-450"), records(openMall()));
    }

    @Test
    public void tooFewPointsIsRefused() {
        startMain();
        login();
        PopActivity page = openMall();
        // 2 × 300 = 600 points is more than the 500 held.
        View sure = confirmPage(page, "定制雨伞", 2);
        sure.findViewById(R.id.btn_surebuy).performClick();
        // The refusal text is not asserted, so the end of the request is detected by the loading
        // indicator being hidden.
        waitFor(() -> AsyHttp.loading.getVisibility() != View.VISIBLE);
        assertNotEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The confirm page stays on top and the points are unchanged.
        assertEquals(sure, top(page));
        assertEquals("500", points(page));
    }

    @Test
    public void loggedOutTheGatedStepsOpenTheLoginPage() {
        startMain();
        PopActivity page = openMall();
        // The first tap only opens the quantity panel, which needs no login; the second tap,
        // "下一步", is the gated one.
        openProduct(page, "财经笔记本").findViewById(R.id.btn_buy).performClick();
        top(page).findViewById(R.id.btn_buy).performClick();
        waitFor(() -> topFragment(page) instanceof LoginFragment);
        // Two back presses leave the login page and then the detail page, returning to the mall.
        page.onBackPressed();
        page.onBackPressed();
        waitFor(() -> top(page).findViewById(R.id.shangcheng_listview) != null);
        // The exchange records button in the title is gated as well.
        top(page).findViewById(R.id.title_RightTextView).performClick();
        waitFor(() -> topFragment(page) instanceof LoginFragment);
    }

    /** Opens the mall as the drawer does and waits for its products. */
    private PopActivity openMall() {
        // The same navigation event the drawer publishes; openedPage returns the page it brings
        // up.
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, JiFenShangChengFragment.newInstance());
        PopActivity page = openedPage();
        ListView list = page.findViewById(R.id.shangcheng_listview);
        // Products load from the server, so the wait lasts until the last product of the list is
        // shown.
        waitFor(() -> texts(list).contains("保温杯"));
        return page;
    }

    /** Taps a product in the mall and waits for its detail. */
    private View openProduct(PopActivity page, String name) {
        tapRow(page.findViewById(R.id.shangcheng_listview), name);
        // Also checks the name, so a detail page still showing another product does not satisfy
        // the wait.
        waitFor(() -> topFragment(page) instanceof ShangPingDetailFragment && name.equals(text(top(page), R.id.tv_name)));
        return top(page);
    }

    /** From the mall: a product, the quantity panel, n pieces, "下一步"; the confirm page. */
    private View confirmPage(PopActivity page, String name, int n) {
        View detail = openProduct(page, name);
        detail.findViewById(R.id.btn_buy).performClick();
        // The panel starts at 1, so n pieces take n − 1 taps; n = 2 taps once.
        for (int i = 1; i < n; i++)
            detail.findViewById(R.id.ib_zengjia).performClick();
        // The same button, now labelled "下一步", moves on to the confirm page.
        detail.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> topFragment(page) instanceof SureBuyFragment);
        return top(page);
    }

    /** The texts of the exchange records, opened from the mall's title. */
    private List<String> records(PopActivity page) {
        // Pops pages until the mall is on top, since the records button belongs to the mall's
        // title.
        while (!(topFragment(page) instanceof JiFenShangChengFragment))
            page.onBackPressed();
        top(page).findViewById(R.id.title_RightTextView).performClick();
        // Waits until the list reports more than two entries, header views included, before
        // reading it.
        waitFor(() -> top(page).findViewById(R.id.duihuanjilu_listview) != null
                && ((ListView) top(page).findViewById(R.id.duihuanjilu_listview)).getCount() > 2);
        ListView list = top(page).findViewById(R.id.duihuanjilu_listview);
        List<String> rows = new ArrayList<>();
        // Only the children currently laid out are read, starting after the header count, so rows
        // scrolled out of view are not returned.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++)
            rows.addAll(texts(list.getChildAt(i)));
        return rows;
    }

    /** The points the profile shows. */
    private String points(PopActivity page) {
        // Opens the profile over the current page; the back press at the end restores the previous
        // page.
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, GeRenZiLiaoFragment.newInstance());
        // The points text is empty until the server answers.
        waitFor(() -> topFragment(page) instanceof GeRenZiLiaoFragment && !text(top(page), R.id.tv_wodejifendata).isEmpty());
        String points = text(top(page), R.id.tv_wodejifendata);
        page.onBackPressed();
        return points;
    }

    private void tapRow(ListView list, String text) {
        // The row must be laid out as a child before it can be tapped.
        waitFor(() -> row(list, text) != null);
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * Searches only the visible children and returns null when none shows the text.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    private static Fragment topFragment(PopActivity page) {
        // Assumes the fragment list is non-empty and that the last entry is the page on top.
        List<Fragment> pages = page.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    private static View top(PopActivity page) {
        return topFragment(page).getView();
    }

    private static String text(View root, int id) {
        // Casts to TextView, so the id must name a text view present under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
