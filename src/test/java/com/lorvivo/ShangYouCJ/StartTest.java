package com.lorvivo.ShangYouCJ;

import android.support.design.widget.TabLayout;

import com.fenrivia.yhlib.Data.Database;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTestBase {

    @Test
    public void homeShowsTheServersClassesAsTabs() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.home_tab);
        waitFor(() -> tabs.getTabCount() > 0);
        assertEquals("头条", tabs.getTabAt(0).getText());
        assertEquals("活动", tabs.getTabAt(tabs.getTabCount() - 1).getText());
    }

    @Test
    public void loginThroughTheLoginPage() {
        startMain();
        login();
        assertNotNull(Database.getUser());
    }
}
