package com.fenrivia.yhlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.interface_.OnRequestPermissionsResultForAppCompatActivity;

/**
 * Base of the app's own activities. A page published with NAVIGATETOPAGE opens in PopActivity
 * when none is open; ONRECREATE recreates the activity.
 */
public class BaseActivity extends AppCompatActivity implements BroadcastCenter.Reader {

    public OnRequestPermissionsResultForAppCompatActivity onRequestPermissionsResultForAppCompatActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Database.init(this);
        AsyHttp.loading = new ProgressBar(this);
        AsyHttp.loading.setVisibility(View.INVISIBLE);
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.NAVIGATETOPAGE, this);
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.ONRECREATE, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.NAVIGATETOPAGE, this);
        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.ONRECREATE, this);
    }

    @Override
    public void readNews(BroadcastCenter.TITLE title, Object content) {
        if (title == BroadcastCenter.TITLE.ONRECREATE) {
            recreate();
        } else if (content instanceof PopFragment && PopActivity.popFragment == null) {
            PopActivity.popFragment = (PopFragment) content;
            startActivity(new Intent(this, PopActivity.class));
        }
    }

    /**
     * The one-shot permission callback gets the result once and is then cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (onRequestPermissionsResultForAppCompatActivity != null)
            onRequestPermissionsResultForAppCompatActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onRequestPermissionsResultForAppCompatActivity = null;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the main fragment in the activity's container. It is done at once, so that on a
     * recreate the restored fragment it replaces goes before it has built its view (and sent
     * that view's requests).
     */
    public void NavFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.popcontainer, fragment)
                .commitNowAllowingStateLoss();
    }

    public void passLogin() {
    }

    public void startlogin() {
    }

    protected void showToash(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
