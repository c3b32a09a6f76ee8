/*
 * Shows a three-page welcome pager with a row of dot indicators and opens the main activity once
 * the user is done. The pager callback keeps currentIndex in step, moves the white focus dot and
 * shows the go-home button only on the last page. Tapping that button and dragging past the last
 * page both end in intentTo, which opens the main activity and finishes this one.
 */
package com.lorvivo.ShangYouCJ.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvivo.ShangYouCJ.MainActivity;
import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.GuidePagerAdapter;
import com.lorvivo.ShangYouCJ.view.CustomViewPager;
import com.fenrivia.yhlib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity implements View.OnClickListener {

    private CustomViewPager guidePageViewPager;
    private Button btGoToHome;
    private LinearLayout ll_guide_indication_group;
    /**
     * Must equal the number of pages added in initView, because getCurrentPageIndex fetches the
     * indicator child at the page index.
     */
    private int mCount = 3;
    /**
     * Each dot's left margin as a fraction of the indicator row's height.
     */
    private float indication_self_margin_percent = 0.5f;
    private Bitmap unFocusIndicationStyle;
    private Bitmap focusIndicationStyle;
    /**
     * Written by getCurrentPageIndex and read by changeView, so both callbacks agree on the page
     * shown.
     */
    private int currentIndex = 0;
    private boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_page);
        guidePageViewPager = (CustomViewPager) findViewById(R.id.guidePageViewPager);
        btGoToHome = (Button) findViewById(R.id.btGoToHome);
        ll_guide_indication_group = (LinearLayout) findViewById(R.id.ll_guide_indication_group);

        btGoToHome.setOnClickListener(this);

        initView();
    }

    private void initView() {

        List<Integer> data = new ArrayList<>();
        data.add(R.mipmap.welc);
        data.add(R.mipmap.welc2);
        data.add(R.mipmap.welc3);

        // The dots are built before the adapter is attached, so they exist before any page
        // callback fetches them.
        initIndication();
        guidePageViewPager.setAdapter(new GuidePagerAdapter(getApplicationContext(), data));


        guidePageViewPager.setChangeViewCallback(new CustomViewPager.ChangeViewCallback() {
            // Remembers the last focused dot so only that one is reset to grey on the next page
            // change.
            private int preIndex = 0;

            @Override
            public void changeView(boolean isToLeft, boolean isToRight) {
                // When a drag moves neither left nor right, the edge index decides the result: on
                // page 2 (the last) the user has pulled past the end and leaves, and on page 0 a
                // toast appears instead.
                if(currentIndex == 2 && !isToLeft && !isToRight){
                    intentTo();
                }else if (currentIndex == 0 && !isToLeft && !isToRight){
                    showToash("前面没有什么");
                }
            }

            @Override
            public void getCurrentPageIndex(int index) {
                currentIndex = index;
                if (index == 2) {
                    btGoToHome.setVisibility(View.VISIBLE);
                } else {
                    btGoToHome.setVisibility(View.GONE);
                }
                ((ImageView) ll_guide_indication_group.getChildAt(preIndex)).setImageBitmap(unFocusIndicationStyle);
                ((ImageView) ll_guide_indication_group.getChildAt(index)).setImageBitmap(focusIndicationStyle);
                preIndex = index;
            }

        });
    }

    private void initIndication() {
        unFocusIndicationStyle = drawCircle(50, Color.GRAY);
        focusIndicationStyle = drawCircle(50, Color.WHITE);

        ll_guide_indication_group.removeAllViews();

        for (int i = 0; i < mCount; i++) {
            ImageView imageView = new ImageView(this);
            // Each dot is square on the row's height. For a row 40 px high, a dot is 40 px wide
            // with a 20 px left margin (40 × 0.5), and FIT_XY stretches the 50 px bitmap to fill
            // it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ll_guide_indication_group.getLayoutParams().height, ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = (int) (ll_guide_indication_group.getLayoutParams().height * indication_self_margin_percent);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);

            if (i == 0) {
                imageView.setImageBitmap(focusIndicationStyle);
            } else {
                imageView.setImageBitmap(unFocusIndicationStyle);
            }

            ll_guide_indication_group.addView(imageView);
        }
    }

    /**
     * Draws a filled anti-aliased circle centred in a square bitmap. For a diameter of 50 the
     * centre is (25, 25) and the radius is 25, so the circle touches all four edges.
     */
    private Bitmap drawCircle(int diameter, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
        return circleBitmap;
    }

    private void intentTo() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so back from the main activity does not
        // return here.
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btGoToHome:
                intentTo();
                break;
        }
    }
}
