/*
 * Shows a device's electricity use as four chart pages in a pager: day, week, month and a
 * twelve-month range. The pager is kept in step with a radio group and with a text field that
 * holds the selected period. Picking a radio, swiping a page or tapping an arrow changes the year,
 * month and day fields, rewrites that text, rebuilds the axis labels from the text and starts a
 * request through ElecSwitchApi. Replies arrive on ChartHandler, which hands the list to the chart
 * fragment whose radio is checked. The displayed text is the shared state: updateXValues and
 * queryData both parse it, so it must be written before either runs.
 */
package com.oblator.swit.smartswitch.elanbon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.oblator.request.ElecSwitchApi;
import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.MYApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ShowEQActivity extends FragmentActivity {
    private String logTag = "ShowEqActivity";
    private RadioGroup timeRadioGroup;
    private TextView timeText;
    private RadioButton dayRadio;
    private RadioButton weekRadio;
    private RadioButton monthRadio;
    private RadioButton yearRadio;
    private ImageView timeDecreaseButton;
    private ImageView timeUpButton;
    private DayChartFragment dayChartFragment;

    private EQViewPager chartViewPager;
    private TextView rightButton;
    private TextView titleText;
    private ImageButton backButton;
    private String macAddress;
    /**
     * The selected date. Month is 1-based, because resetToToday adds 1 to Calendar.MONTH, and the
     * step helpers keep it within 1..12.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Start of the displayed range, written by computeWeekRange and computeYearRange; it is only
     * meaningful in week and year modes.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    /**
     * Replies from ElecSwitchApi are delivered to this handler, and onDestroy clears its queue.
     */
    private ChartHandler handler = new ChartHandler(this);

    private MYApplication app;

    private ArrayList<String> xValues;
    /**
     * Page index: 0 is day, 1 week, 2 month, 3 year. It is kept equal to the checked radio, so
     * setCurrentItem moves the pager to match.
     */
    private int chartIndex;
    private ArrayList<String> monthLabels = new ArrayList<>();
    private ArrayList<String> weekLabels = new ArrayList<>();

    private SectionsPagerAdapter pagerAdapter;

    /**
     * False after a radio change and true after an arrow step; ChartHandler passes it to
     * DayChartFragment.setData with each reply.
     */
    private boolean programmaticChange = false;

    /**
     * Indexed by pager position. It is filled by getItem or, after the activity is recreated, by
     * the tag lookup in onCreate, and it is read by updateXValues and ChartHandler.
     */
    private DayChartFragment[] chartFragments = new DayChartFragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_eq_layout);
        // The device address comes from the "mac" extra and keys every query. Without it the
        // screen cannot load, so it closes before any view is wired; the return is needed because
        // finish() does not stop the rest of onCreate.
        macAddress = getIntent().getStringExtra("mac");
        if (macAddress == null || TextUtils.isEmpty(macAddress)) {
            Toast.makeText(this, "some thing went wrong", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The application object supplies app.label, which is sent with each ElecSwitchApi
        // request.
        app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
        //init the title
        backButton = (ImageButton) findViewById(R.id.show_eq_back);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("More");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An action sheet with one entry. Position 0 opens the price settings with this
                // device's address, and request code 1 is what onActivityResult matches on.
                new AlertView("Custom settings", null, getResources().getString(R.string.cancel), null, new String[]{"Price setting"}, ShowEQActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(ShowEQActivity.this, EQPriceSetting.class);
                                intent.putExtra("mac", macAddress);
                                startActivityForResult(intent, 1);
                                break;
                            default:
                                break;
                        }
                    }
                }).setCancelable(true).show();
            }
        });
        titleText.setText("Electricity consumption");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chartViewPager = (EQViewPager) findViewById(R.id.chart_view_pager);
        timeRadioGroup = (RadioGroup) findViewById(R.id.show_eq_radio_group);
        dayRadio = (RadioButton) findViewById(R.id.show_day);
        weekRadio = (RadioButton) findViewById(R.id.show_week);
        monthRadio = (RadioButton) findViewById(R.id.show_month);
        yearRadio = (RadioButton) findViewById(R.id.show_year);

        timeDecreaseButton = (ImageView) findViewById(R.id.show_eq_select_time_decrease_btn);
        timeUpButton = (ImageView) findViewById(R.id.show_eq_select_time_up_btn);
        timeDecreaseButton.setOnClickListener(timeButtonListener);
        timeUpButton.setOnClickListener(timeButtonListener);
        timeText = (TextView) findViewById(R.id.show_eq_time_select);

        // The date fields must hold today before the listeners below can format a period from
        // them.
        resetToToday();
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        chartViewPager.setAdapter(pagerAdapter);
        // Pages restored with a recreated activity are not built again by getItem.
        for (int i = 0; i < chartFragments.length; i++) {
            // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>", so
            // this lookup finds the instances the fragment manager brought back; without it those
            // positions in chartFragments would stay null.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.chart_view_pager + ":" + i);
            if (restored != null) {
                chartFragments[i] = (DayChartFragment) restored;
            }
        }
        // A limit of 4 with 4 pages keeps every chart fragment alive off screen, so their array
        // entries stay usable whichever page is shown.
        chartViewPager.setOffscreenPageLimit(4);
        chartViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping mirrors the page into the radio group. Checking a different radio then
                // fires the listener below, which resets the date to today and queries again.
                switch (position) {
                    case 0:
                        dayRadio.setChecked(true);
                        chartIndex = 0;
                        break;
                    case 1:
                        weekRadio.setChecked(true);
                        chartIndex = 1;
                        break;
                    case 2:
                        monthRadio.setChecked(true);
                        chartIndex = 2;
                        break;
                    case 3:
                        yearRadio.setChecked(true);
                        chartIndex = 3;
                        break;
                    default:
                        break;
                }
            }
        });
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                StringBuilder timeBuilder = new StringBuilder();
                // Switching granularity always starts from today's date and discards any period
                // reached with the arrows.
                resetToToday();
                switch (checkedId) {
                    case R.id.show_day:
                        Log.d(logTag, "showDay");
                        chartIndex = 0;
                        timeBuilder.append(year).append("/").append(formatTwoDigits(month)).append("/").append(formatTwoDigits(day));
                        timeText.setText(timeBuilder.toString());
                        break;
                    case R.id.show_week:
                        Log.d(logTag, "showweek");
                        chartIndex = 1;
                        computeWeekRange();
                        // The week text spans seven days ending on the selected date; for example,
                        // 2023/03/03 gives 2023/02/25~2023/03/03.
                        timeBuilder.append(startYear).append("/").append(formatTwoDigits(startMonth)).append("/").append(formatTwoDigits(startDay)).append("~").append(year).append("/").append(formatTwoDigits(month)).append("/").append(formatTwoDigits(day));
                        timeText.setText(timeBuilder.toString());
                        break;
                    case R.id.show_month:
                        chartIndex = 2;
                        // Month mode shows only year and month, e.g. 2024/05; queryData appends
                        // day and hour digits to it.
                        timeBuilder.append(year).append("/").append(formatTwoDigits(month));
                        timeText.setText(timeBuilder.toString());
                        break;
                    case R.id.show_year:
                        chartIndex = 3;
                        // For example, May 2024 becomes 2023/06~2024/05, and December 2024 gives
                        // 2024/01~2024/12.
                        computeYearRange();
                        timeBuilder.append(startYear).append("/").append(formatTwoDigits(startMonth)).append("~").append(year).append("/").append(formatTwoDigits(month));
                        timeText.setText(timeBuilder.toString());
                        break;
                    default:
                        break;
                }
                // Order matters: the text is set above, then labels are built from it, then the
                // query reads it, and finally the pager follows the new index.
                programmaticChange = false;
                updateXValues();
                queryData();
                chartViewPager.setCurrentItem(chartIndex);
            }
        });
        // Checking the day radio fires the listener registered just above, so it must come after
        // that registration; it draws today's date and starts the first query.
        dayRadio.setChecked(true);
    }

    /***
     * when the activity result from the EQPriceSetting , REFRESH THE PRICE_UNIT
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK and 1 is the request code used when opening the price screen.
        // Refreshing the adapter and querying again redraws the pages after a price change.
        if (resultCode == -1 && requestCode == 1) {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
                queryData();
            }
        }
    }

    /**
     * //   to set the xValues, which will be put into the coordinates.
     * //   each time, we change the value of   chartIndex. This function will be called.
     */
    public void updateXValues() {

        Log.d(logTag, "setXValue");
        // One list is reused and cleared on each call.
        if (xValues == null) {
            xValues = new ArrayList<>();
        }
        // Only week and year modes need computed labels; day and month modes leave xValues and the
        // charts' labels untouched.
        if (weekRadio.isChecked()) {
            xValues.clear();
            String text = timeText.getText().toString();
            String[] times = null;
            String[] startTime = null;
            String[] endTime = null;
            // Labels are parsed back out of the displayed text, e.g. "2024/03/05~2024/03/11", so
            // startTime and endTime each become {year, month, day}.
            if (text.contains("~")) {
                times = text.split("~");
                if (times != null && times.length == 2) {
                    startTime = times[0].split("/");
                    endTime = times[1].split("/");
                    int startDay = Integer.parseInt(startTime[2]);
                    int endDay = Integer.parseInt(endTime[2]);
                    // A larger end day means there is no month boundary: 2024/03/05~2024/03/11
                    // gives 03/05 through 03/11.
                    if (endDay > startDay) {
                        //    the two time are in the same month
                        for (int i = 0; i < 7; i++) {
                            xValues.add(startTime[1] + "/" + formatTwoDigits(startDay));
                            startDay++;
                        }
                    } else {
                        //    the two times are in the differet month
                        int startMonth = Integer.parseInt(startTime[1]);
                        // The start month's length decides where counting wraps. For example,
                        // 2023/02/25~2023/03/03 gives 02/25..02/28, then 03/01..03/03; the later
                        // labels take the end month and startDay minus 28.
                        int maxDayInStartMonth = 31;
                        // handle the February
                        if (isLongMonth(startMonth)) {
                            maxDayInStartMonth = 31;
                        } else if (startMonth == 2) {
                            if (isLeapYear(Integer.parseInt(startTime[0]))) {
                                maxDayInStartMonth = 29;
                            } else {
                                maxDayInStartMonth = 28;
                            }
                        } else {
                            maxDayInStartMonth = 30;
                        }
                        for (int i = 0; i < 7; i++) {
                            StringBuilder builder = new StringBuilder();
                            if (startDay <= maxDayInStartMonth) {
                                xValues.add(builder.append(startTime[1]).append("/").append(formatTwoDigits(startDay)).toString());
                            } else {
                                xValues.add(builder.append(endTime[1]).append("/").append(formatTwoDigits(startDay - maxDayInStartMonth)).toString());
                            }
                            startDay++;
                        }
                    }
                }
            }
            Log.d(logTag, "setXValue2");
            // The week page is position 1, and its fragment must already exist here.
            chartFragments[1].setLabels(xValues);
        } else if (yearRadio.isChecked()) {
            xValues.clear();
            String text = timeText.getText().toString();
            String[] times = null;
            String[] startTime = null;
            String[] endTime = null;
            if (text.contains("~")) {
                times = text.split("~");
                if (times != null && times.length == 2) {
                    startTime = times[0].split("/");
                    endTime = times[1].split("/");
                    int startMonth = Integer.parseInt(startTime[1]);
                    int endMonth = Integer.parseInt(endTime[1]);
                    int maxMonthInStartYear = 12;
                    // Both ends share a year only when the range runs from January to December.
                    // The twelve labels then run 01 to 12 under that year's last two digits, e.g.
                    // 24/01..24/12.
                    if (Integer.parseInt(startTime[0]) == Integer.parseInt(endTime[0])) {
                        for (int i = 0; i < 12; i++) {
                            xValues.add(startTime[0].substring(2, 4) + "/" + formatTwoDigits(i + 1));
                        }
                    } else {
                        // Across a year boundary, months past 12 wrap into the end year:
                        // 2023/06~2024/05 gives 23/06..23/12, then 24/01..24/05.
                        for (int i = 0; i < 12; i++) {
                            StringBuilder builder = new StringBuilder();
                            if (startMonth <= 12) {
                                xValues.add(builder.append(startTime[0].substring(2, 4)).append("/").append(formatTwoDigits(startMonth)).toString());
                            } else {
                                xValues.add(builder.append(endTime[0].substring(2, 4)).append("/").append(formatTwoDigits(startMonth - maxMonthInStartYear)).toString());
                            }
                            startMonth++;
                        }
                    }
                }

            }
            // The year page is position 3.
            chartFragments[3].setLabels(xValues);
        }

    }


    /**
     * query the data according to the parameters
     */
    public void queryData() {
        // The loading dialog opened here is closed by ChartHandler when a reply arrives.
        LoadingDialog.show(this, this.getResources().getString(R.string.waiting)).show();
        if (dayRadio.isChecked()) { // by hour
            String specialDay = timeText.getText().toString();
            // Slashes are stripped and two digits appended, so 2024/05/07 is sent as 2024050700.
            ElecSwitchApi.getInstance(this).getHourElecInfo(this, app.label, macAddress,
                    specialDay.replace("/", "").trim() + "00", handler);
        } else if (weekRadio.isChecked()) {// by day
            // The start date gains 00 and the end date 23: 2024/03/05~2024/03/11 becomes
            // 2024030500 and 2024031123.
            String[] specialDay = timeText.getText().toString().split("~");
            String sDay = specialDay[0].replace("/", "").trim();
            String eDay = specialDay[1].replace("/", "").trim();
            ElecSwitchApi.getInstance(this).getDayElecInfo(this, app.label, macAddress,
                    sDay + "00", eDay + "23", handler);
        } else if (monthRadio.isChecked()) { // by day
            // The month text gets 0100 and 3123 appended, so 2024/05 spans 2024050100 to
            // 2024053123 whatever the month's length.
            String sDay = timeText.getText().toString().replace("/", "").trim() + "0100";
            String eDay = timeText.getText().toString().replace("/", "").trim() + "3123";
            ElecSwitchApi.getInstance(this).getDayElecInfo(this, app.label, macAddress, sDay, eDay, handler);
        } else if (yearRadio.isChecked()) { // by month
            // 2023/06~2024/05 is sent as 2023060000 and 2024053123.
            String[] specialMonth = timeText.getText().toString().split("~");
            String sMonth = specialMonth[0].replace("/", "").trim();
            String eMonth = specialMonth[1].replace("/", "").trim();
            ElecSwitchApi.getInstance(this).getMonthElecInfo(this, app.label, macAddress,
                    sMonth + "0000", eMonth + "3123", handler);
        }
    }

    /**
     * Toggle Time ~~~
     */
    private View.OnClickListener timeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            StringBuilder builder = new StringBuilder();
            // Both arrows first move the date fields and then rewrite the text in the same format
            // the radio listener uses, because updateXValues and queryData parse that text.
            switch (view.getId()) {
                case R.id.show_eq_select_time_up_btn:
                    if (dayRadio.isChecked()) {
                        // The up arrow moves forward in time; shiftDay(false) adds one day.
                        shiftDay(false);
                        builder.append(year).append("/").append(formatTwoDigits(month)).append("/").append(formatTwoDigits(day));
                        timeText.setText(builder.toString());
                    } else if (weekRadio.isChecked()) {
                        // Week mode steps the end date by one day, so the seven-day window slides
                        // a day at a time.
                        shiftDay(false);
                        computeWeekRange();
                        builder.append(startYear).append("/").append(formatTwoDigits(startMonth)).append("/").append(formatTwoDigits(startDay)).append("~").append(year).append("/").append(formatTwoDigits(month)).append("/").append(formatTwoDigits(day));
                        timeText.setText(builder.toString());
                    } else if (monthRadio.isChecked()) {
                        shiftMonth(false);
                        builder.append(year).append("/").append(formatTwoDigits(month));
                        timeText.setText(builder.toString());
                    } else {
                        // Year mode moves the whole twelve-month window by one year and keeps its
                        // end month.
                        shiftYear(false);
                        computeYearRange();
                        builder.append(startYear).append("/").append(formatTwoDigits(startMonth)).append("~").append(year).append("/").append(formatTwoDigits(month));
                        timeText.setText(builder.toString());
                    }
                    // Marks the coming reply as the result of an arrow step rather than a radio
                    // change.
                    programmaticChange = true;
                    updateXValues();
                    queryData();
                    break;
                case R.id.show_eq_select_time_decrease_btn:
                    if (dayRadio.isChecked()) {
                        // The down arrow mirrors the branches above but moves back in time.
                        shiftDay(true);
                        builder.append(year).append("/").append(formatTwoDigits(month)).append("/").append(formatTwoDigits(day));
                        timeText.setText(builder.toString());
                    } else if (weekRadio.isChecked()) {
                        shiftDay(true);
                        computeWeekRange();
                        builder.append(startYear).append("/").append(formatTwoDigits(startMonth)).append("/").append(formatTwoDigits(startDay)).append("~").append(year).append("/").append(formatTwoDigits(month)).append("/").append(formatTwoDigits(day));
                        timeText.setText(builder.toString());
                    } else if (monthRadio.isChecked()) {
                        shiftMonth(true);
                        builder.append(year).append("/").append(formatTwoDigits(month));
                        timeText.setText(builder.toString());
                    } else {
                        shiftYear(true);
                        computeYearRange();
                        builder.append(startYear).append("/").append(formatTwoDigits(startMonth)).append("~").append(year).append("/").append(formatTwoDigits(month));
                        timeText.setText(builder.toString());
                    }
                    programmaticChange = true;
                    updateXValues();
                    queryData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * reset the selected time to the current date
     */
    private void resetToToday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        year = calendar.get(Calendar.YEAR);
    }

    /**
     * shift the selected day one day back or forward
     */
    private void shiftDay(boolean isDown) {
        // Going back from the 1st rolls to the previous month's last day: 2024/03/01 gives
        // 2024/02/29, and 2024/01/01 gives 2023/12/31.
        if (isDown) {
            day--;
            if (day == 0) {
                if (month == 1) {
                    month = 12;
                    year--;
                    day = 31;
                } else if (month == 3) {
                    month = 2;
                    if (isLeapYear(year)) {
                        day = 29;
                    } else {
                        day = 28;
                    }
                } else {
                    // For other months, the previous month's length comes from isLongMonth; e.g.
                    // 2024/05/01 gives 2024/04/30.
                    month--;
                    if (isLongMonth(month)) {
                        day = 31;
                    } else {
                        day = 30;
                    }
                }
            }
        } else {
            // Going forward from a month's last day rolls to the 1st of the next: 2023/02/28 gives
            // 2023/03/01, and 2024/12/31 gives 2025/01/01.
            if (month == 2) {
                if (isLeapYear(year)) {
                    if (day < 29) {
                        day++;
                    } else {
                        day = 1;
                        month++;
                    }
                } else {
                    if (day < 28) {
                        day++;
                    } else {
                        day = 1;
                        month++;
                    }
                }
            } else if (isLongMonth(month)) {
                if (month == 12) {
                    if (day < 31) {
                        day++;
                    } else {
                        day = 1;
                        month = 1;
                        year++;
                    }
                } else {
                    if (day < 31) {
                        day++;
                    } else {
                        day = 1;
                        month = month + 1;
                    }
                }
            } else {
                if (day < 30) {
                    day++;
                } else {
                    day = 1;
                    month = month + 1;
                }
            }
        }
    }

    /**
     * Steps the month by one, wrapping between 12 and 1 and carrying into the year; e.g. stepping
     * back from 2024/01 gives 2023/12.
     */
    private void shiftMonth(boolean isDown) {
        if (isDown) {
            month--;
            if (month <= 0) {
                month = 12;
                year--;
            }
        } else {
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
        }
    }

    /**
     * //   If it is in the same month
     * //   then we display the following information directly
     * //    the following information may like this
     * //    1 2 3 4 5 6 7
     * //   Otherwise, it may be shown below
     * //   day, day - day
     * //   29 30 31 1 2 3 4
     */
    private void computeWeekRange() {
        // Fewer than seven days into the month means the window starts in the previous month.
        if (day < 7) {
            if (month == 1) {
                startYear = year - 1;
                startMonth = 12;
            } else if (month == 3) {
                startMonth = 2;
                startYear = year;
            } else {
                startMonth = month - 1;
                startYear = year;
            }
            // Length of the month before the selected one: month 3 picks February and month 1
            // picks December.
            int maxDayInStartMonth = 31;
            if (month == 1) {
                maxDayInStartMonth = 31;
            } else if (month == 3) {
                if (isLeapYear(year)) {
                    maxDayInStartMonth = 29;
                } else {
                    maxDayInStartMonth = 28;
                }
            } else {
                if (isLongMonth(month - 1)) {
                    maxDayInStartMonth = 31;
                } else {
                    maxDayInStartMonth = 30;
                }
            }
            // Seven days end on the selected day. Day 3 in March 2023 gives 28 - (6 - 3) = 25,
            // i.e. Feb 25..28 plus Mar 1..3; day 6 starts on the previous month's last day.
            startDay = maxDayInStartMonth - (6 - day);
            for (int i = startDay; i <= maxDayInStartMonth; i++) {
                weekLabels.add(formatTwoDigits(startMonth) + "/" + formatTwoDigits(i));
            }
            for (int i = 1; i <= day; i++) {
                weekLabels.add(formatTwoDigits(month) + "/" + formatTwoDigits(i));

            }
        } else {
            // Otherwise the window fits inside this month: day 11 gives 5..11, and day 7 gives
            // 1..7.
            startDay = day - 6;
            startMonth = month;
            startYear = year;
            for (int i = startDay; i <= day; i++) {
                weekLabels.add(formatTwoDigits(i));
            }
        }
    }

    /**
     * judging whether a year is leap
     */
    private boolean isLeapYear(int y) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0);
    }

    /**
     * whether one month has 31 days
     */
    private boolean isLongMonth(int m) {

        // Returns true for every value other than 2, 4, 6, 9 and 11, so callers must pass a month
        // in 1..12. Each caller here deals with February before relying on this result.
        return !(m == 4 || m == 6 || m == 9 || m == 11 || m == 2);
    }

    /**
     * Year change handler
     */
    private void shiftYear(boolean isDown) {
        if (isDown) {
            year--;
        } else {
            year++;
        }
    }

    /**
     * compute the start of the twelve-month range ending at the selected month
     */
    private void computeYearRange() {
        // The range is the twelve months ending at the selected month. Month 12 stays within one
        // year; any other month starts a year earlier at the following month, e.g. 2024/05 starts
        // at 2023/06.
        if (month == 12) {
            startYear = year;
            startMonth = 1;
        } else {
            startYear = year - 1;
            startMonth = month + 1;
        }
    }

    /**
     * a single digit number of digits added 0
     */
    private String formatTwoDigits(int i) {
        // 7 becomes 07; values of 10 or more are returned unchanged.
        if (i >= 10) {
            return String.valueOf(i);
        } else {
            return "0" + String.valueOf(i);
        }
    }

    //	get handler to handle the request result

    static class ChartHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while a request is still pending; a
         * reply that arrives after that only closes the dialog.
         */
        private WeakReference<ShowEQActivity> activityRef;

        public ChartHandler(ShowEQActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the activity check, so the dialog is closed even when the activity
            // is gone.
            LoadingDialog.dismiss();
            ShowEQActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Codes 153 and 104 only show a toast.
                case 153:
                    Toast.makeText(activity, "failed to connect the server", Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    // Code 103 carries the result list in msg.obj. It goes to the fragment for
                    // whichever radio is checked when the reply arrives.
                    ArrayList arrayList = (ArrayList) msg.obj;
                    if (activity.dayRadio.isChecked()) {
                        activity.chartFragments[0].setData(arrayList, activity.programmaticChange);
                    } else if (activity.weekRadio.isChecked()) {
                        activity.chartFragments[1].setData(arrayList, activity.programmaticChange);

                    } else if (activity.monthRadio.isChecked()) {
                        activity.chartFragments[2].setData(arrayList, activity.programmaticChange);

                    } else {
                        activity.chartFragments[3].setData(arrayList, activity.programmaticChange);
                    }
                    break;
                case 104:
                    Toast.makeText(activity, "query failed", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued replies so none is handled after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for positions it has no fragment for. Storing
            // each new instance lets ChartHandler and updateXValues reach it by position.
            dayChartFragment = DayChartFragment.newInstance(position);
            chartFragments[position] = dayChartFragment;
            Log.d(logTag, "dayCharFragment:" + String.valueOf(dayChartFragment));
            return dayChartFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles for the four positions; any other position yields null.
            switch (position) {
                case 0:
                    Log.d(logTag, "0");
                    return "LineChart";
                case 1:
                    Log.d(logTag, "1");
                    return "ColumnChart";
                case 2:
                    Log.d(logTag, "2");
                    return "BubbleChart";
                case 3:
                    Log.d(logTag, "3");
                    return "PreviewLineChart";
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }
    }

}
