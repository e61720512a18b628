/*
 * Shows a swipeable series of pictures whose file paths arrive in the "data" list extra, opening
 * at the index given in "pos". PicturePagerAdapter builds each page from those paths. A page
 * listener keeps the title in "current/total" form.
 */
package com.oblator.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;

import java.util.ArrayList;

public class PicBrowseActivity extends BaseActivity {
    private LinearLayout toolbar;
    private TextView titleText;
    private TextView rightButton;
    private ViewPager picViewPager;
    private PicturePagerAdapter pagerAdapter;
    private int position = 0;
    private ArrayList<String> picPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipcamera_pic_browse_layout);
        toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        picViewPager = (ViewPager) findViewById(R.id.camera_pic_browse_viewpager);

        rightButton.setVisibility(View.INVISIBLE);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Defaults to the first picture when the launcher gives no "pos".
        position = intent.getIntExtra("pos", 0);
        picPaths = intent.getStringArrayListExtra("data");
        pagerAdapter = new PicturePagerAdapter(this, picPaths);
        picViewPager.setAdapter(pagerAdapter);
        picViewPager.setCurrentItem(position);
        picViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                // Updates on every scroll callback rather than on selection. pagePosition is
                // zero-based, so the third of five pictures shows "3/5". The title is not set
                // anywhere else, so it stays unchanged until the first scroll callback.
                titleText.setText(pagePosition + 1 + "/" + picPaths.size());
            }

            @Override
            public void onPageSelected(int pagePosition) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
