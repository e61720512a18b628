/*
 * Shows a 19-key remote-control layout for one device and lets the user mark one key at a time,
 * whose IR code becomes a scene entry in SceneManager. onCreateView first loads the remote's key
 * rows into parallel arrays indexed by each row's slot number. It then inflates the layout, tags
 * every key with its slot and calls refreshButtons to draw disabled, normal and preselected looks.
 * The click listener and refreshButtons share selectedView, selectedCode and selectedIndex, which
 * track the highlighted key. Clicking a key adds a scene for its code, and clicking another key or
 * the same key again removes that scene.
 */
package com.oblator.irswitch.scene;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.oblator.irswitch.MenuViewItem;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.Locale;

/**
 * The only constructor takes arguments, and Android lint flags fragments that lack the default
 * no-argument form; this annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class DVBSceneFragment extends Fragment {
    private Context context;
    /**
     * Used in three ways: as the table-name prefix, as the deviceName stored in each added
     * SceneConfig, and as the remote key passed to SceneManager's find, add and remove calls.
     */
    private String remoteId;
    /**
     * Built as remoteId plus "ir", so remoteId "tv1" reads table "tv1ir".
     */
    private String tableName;

    /**
     * Bound to the devicename column in loadSceneTable's query, so only this device's rows fill
     * the key arrays.
     */
    private String deviceName;

    public DVBSceneFragment(Context context, String remoteId, String deviceName) {
        this.context=context;
        this.remoteId=remoteId;
        this.tableName =remoteId+"ir";
        this.deviceName=deviceName;
    }

    /**
     * Uses the same IRSWITCH tag as the error log in loadSceneTable, so both show up under one
     * logcat filter.
     */
    public void log(String information) {
        Log.d("IRSWITCH", information);
    }

     /**
      * Each key view gets a fixed tag from 0 to 18 in onCreateView; that tag is its slot in the
      * arrays below and its case in every switch of this class.
      */
     ImageButton voiceButton, onOffButton, leftVoiceUpButton, leftVoiceDownButton, rightVoiceUpButton, rightVoiceDownButton;
    Button avtvButton, backButton, menuButton, mainButton, channelButton, settingButton, customize1Button,
            customize2Button;

     /**
      * The five directional-pad items take slots 2 to 6.
      */
     MenuViewItem centerLeftItem, centerUpItem, centerRightItem, centerDownItem, centerItem;

    /**
     * One element per key slot, 19 in all, matching tags 0 to 18. loadSceneTable fills a slot from
     * the row whose index column names it. Slots with no row keep 0 or null, so a state of 0 draws
     * that key disabled and makes it ignore clicks.
     */
    private int[] codes = new int[19];
    private int[] states = new int[19];
    private String[] labels = new String[19];
    private int[] indices = new int[19];
    private String[] descriptions = new String[19];
    private int[] values = new int[19];

    /**
     * Shared singleton; this class reads and writes its cursor and database fields directly.
     */
    private SwitchDatabase dbHelper = SwitchDatabase
            .getInstance();

     /**
      * currentIndex and selectedIndex use 100 to mean no key, a value no switch case matches.
      * selectedCode is the IR code of the highlighted key, which is the scene id removed when the
      * selection moves.
      */
     int selectedCode, selectedIndex, currentIndex;
     /**
      * Null while no key is highlighted; otherwise the view whose look must be restored when the
      * selection changes.
      */
     View selectedView;
    /**
     * Holds the result of the last findScene lookup done while loading rows.
     */
    SceneConfig currentScene;
    /**
     * Handles every key. A click on a disabled slot does nothing. A click on a new key restores
     * the old key's look, removes its scene, then highlights the new one and adds its scene. A
     * click on the highlighted key only restores and removes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // setTag(int) stored a boxed Integer, so the cast unboxes it back to the slot number
            // used to index codes and states.
            currentIndex = (int) v.getTag();
            log("currentIndex: " + currentIndex);
            // State 0 means the key had no loaded row or is marked off, so it can't be chosen for
            // a scene.
            if (states[currentIndex] == 0) {
                return;
            }
            // Only a different key triggers this restore; the same key is handled by the
            // toggle-off branch below.
            if (selectedView != null) {
                if (selectedView != v) {
                    // selectedIndex is the slot of selectedView, so each case puts back that key's
                    // normal, non-highlighted look.
                    switch (selectedIndex) {
                        case 0:
                            selectedView
                                    .setBackgroundResource(R.drawable.voice_silience);
                            break;
                        case 1:
                            selectedView.setBackgroundResource(R.drawable.onoff);
                            break;
                        case 2:
                            selectedView.setBackgroundResource(R.drawable.center_l);
                            break;
                        case 3:
                            selectedView.setBackgroundResource(R.drawable.center_u);
                            break;
                        case 4:
                            selectedView.setBackgroundResource(R.drawable.center_r);
                            break;
                        case 5:
                            selectedView.setBackgroundResource(R.drawable.center_d);
                            break;
                        case 6:
                            selectedView.setBackgroundResource(R.drawable.center_c);
                            break;
                        case 7:
                            selectedView.setBackgroundResource(R.drawable.voice_up);
                            break;
                        case 8:
                            selectedView.setBackgroundResource(R.drawable.voice_down);
                            break;
                        // Slot 9 is a text-only Button, so its state shows through text colour
                        // rather than a background image.
                        case 9:
                            ((Button) selectedView).setTextColor(0xff555555);
                            break;
                        case 10:
                            selectedView.setBackgroundResource(R.drawable.circle_back);
                            break;
                        case 11:
                            selectedView.setBackgroundResource(R.drawable.circle_menu);
                            break;
                        case 12:
                            selectedView.setBackgroundResource(R.drawable.circle_main);
                            break;
                        case 13:
                            // Slots 13 and 14 reuse the drawables of slots 7 and 8, and slots 17
                            // and 18 share one drawable.
                            selectedView.setBackgroundResource(R.drawable.voice_up);
                            break;
                        case 14:
                            selectedView.setBackgroundResource(R.drawable.voice_down);
                            break;
                        case 15:
                            selectedView
                                    .setBackgroundResource(R.drawable.circle_channel);
                            break;
                        case 16:
                            selectedView
                                    .setBackgroundResource(R.drawable.circle_setting);
                            break;
                        case 17:
                            selectedView
                                    .setBackgroundResource(R.drawable.circle_custmize);
                            break;
                        case 18:
                            selectedView
                                    .setBackgroundResource(R.drawable.circle_custmize);
                            break;
                    }
                    // Removes the scene added for the previously selected code, so at most one
                    // key's scene from this screen stays in SceneManager after a click.
                    SceneManager.getInstance().removeScene(selectedCode, remoteId);
                }
            }
            // Clicking the highlighted key again toggles it off.
            if (selectedView == v) {
                switch (selectedIndex) {
                    case 0:
                        selectedView.setBackgroundResource(R.drawable.voice_silience);
                        break;
                    case 1:
                        selectedView.setBackgroundResource(R.drawable.onoff);
                        break;
                    case 2:
                        selectedView.setBackgroundResource(R.drawable.center_l);
                        break;
                    case 3:
                        selectedView.setBackgroundResource(R.drawable.center_u);
                        break;
                    case 4:
                        selectedView.setBackgroundResource(R.drawable.center_r);
                        break;
                    case 5:
                        selectedView.setBackgroundResource(R.drawable.center_d);
                        break;
                    case 6:
                        selectedView.setBackgroundResource(R.drawable.center_c);
                        break;
                    case 7:
                        selectedView.setBackgroundResource(R.drawable.voice_up);
                        break;
                    case 8:
                        selectedView.setBackgroundResource(R.drawable.voice_down);
                        break;
                    case 9:
                        ((Button) selectedView).setTextColor(0xff555555);
                        break;
                    case 10:
                        selectedView.setBackgroundResource(R.drawable.circle_back);
                        break;
                    case 11:
                        selectedView.setBackgroundResource(R.drawable.circle_menu);
                        break;
                    case 12:
                        selectedView.setBackgroundResource(R.drawable.circle_main);
                        break;
                    case 13:
                        selectedView.setBackgroundResource(R.drawable.voice_up);
                        break;
                    case 14:
                        selectedView.setBackgroundResource(R.drawable.voice_down);
                        break;
                    case 15:
                        selectedView
                                .setBackgroundResource(R.drawable.circle_channel);
                        break;
                    case 16:
                        selectedView
                                .setBackgroundResource(R.drawable.circle_setting);
                        break;
                    case 17:
                        selectedView
                                .setBackgroundResource(R.drawable.circle_custmize);
                        break;
                    case 18:
                        selectedView
                                .setBackgroundResource(R.drawable.circle_custmize);
                        break;
                }
                // Clearing these makes the next click take the plain highlight path with nothing
                // to restore.
                selectedView=null;
                selectedCode = 0;
                selectedIndex = 100;
                // In this branch currentIndex equals selectedIndex, so codes[currentIndex] is the
                // code whose scene was added when this key was picked.
                SceneManager.getInstance().removeScene(codes[currentIndex], remoteId);
            } else {
                // Each case sets the green-suffixed highlight version of the key's normal
                // drawable; slot 9 turns its text green instead.
                switch (currentIndex) {
                    case 0:
                        v.setBackgroundResource(R.drawable.voice_slience_g);
                        break;
                    case 1:
                        v.setBackgroundResource(R.drawable.onoff_g);
                        break;
                    case 2:
                        v.setBackgroundResource(R.drawable.center_l_g);
                        break;
                    case 3:
                        v.setBackgroundResource(R.drawable.center_u_g);
                        break;
                    case 4:
                        v.setBackgroundResource(R.drawable.center_r_g);
                        break;
                    case 5:
                        v.setBackgroundResource(R.drawable.center_d_g);
                        break;
                    case 6:
                        v.setBackgroundResource(R.drawable.center_c_g);
                        break;
                    case 7:
                        v.setBackgroundResource(R.drawable.voice_up_g);
                        break;
                    case 8:
                        v.setBackgroundResource(R.drawable.voice_down_g);
                        break;
                    case 9:
                        ((Button) v).setTextColor(0xff00ff00);
                        break;
                    case 10:
                        v.setBackgroundResource(R.drawable.circle_back_g);
                        break;
                    case 11:
                        v.setBackgroundResource(R.drawable.circle_menu_g);
                        break;
                    case 12:
                        v.setBackgroundResource(R.drawable.circle_main_g);
                        break;
                    case 13:
                        v.setBackgroundResource(R.drawable.voice_up_g);
                        break;
                    case 14:
                        v.setBackgroundResource(R.drawable.voice_down_g);
                        break;
                    case 15:
                        v.setBackgroundResource(R.drawable.circle_channel_g);
                        break;
                    case 16:
                        v.setBackgroundResource(R.drawable.circle_setting_g);
                        break;
                    case 17:
                        v.setBackgroundResource(R.drawable.circle_custmize_g);
                        break;
                    case 18:
                        v.setBackgroundResource(R.drawable.circle_custmize_g);
                        break;
                }
                // Recording the view, code and slot lets the next click restore this key and
                // remove its scene.
                selectedView = v;
                selectedCode = codes[currentIndex];
                selectedIndex = currentIndex;
                // The scene's deviceName gets remoteId, not the deviceName field, because
                // loadSceneTable compares found scenes against remoteId. Its id is the key's IR
                // code, with type 6 and mode 1 as fixed values.
                SceneConfig scene = new SceneConfig();
                scene.type = 6;
                scene.deviceName = remoteId;
                scene.mode = 1;
                scene.id = codes[currentIndex];
                SceneManager.getInstance().addScene(scene);
            }
        }

    };

    /**
     * Order matters here. currentIndex is reset before loading because loadSceneTable may set it,
     * and loading must finish before refreshButtons reads states and codes. For example, if the
     * row for slot 4 has a saved scene, currentIndex becomes 4 and refreshButtons highlights the
     * right d-pad item.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets any selection left from an earlier view of this same fragment instance to the
        // no-key value 100.
        currentIndex = 100;
        loadSceneTable(tableName);
        View view = inflater.inflate(R.layout.ir_new_tv_layout, container, false);
        // Each tag number must match the array slot filled from the database and the matching case
        // in the listener and refreshButtons; changing one requires changing all three.
        voiceButton = (ImageButton) view.findViewById(R.id.tv_voice_button);
        voiceButton.setOnClickListener(clickListener);
        voiceButton.setTag(0);

        onOffButton = (ImageButton) view.findViewById(R.id.tv_onoff_button);
        onOffButton.setOnClickListener(clickListener);
        onOffButton.setTag(1);

        centerLeftItem = (MenuViewItem) view.findViewById(R.id.center_left);
        centerLeftItem.setOnClickListener(clickListener);
        centerLeftItem.setTag(2);

        centerUpItem = (MenuViewItem) view.findViewById(R.id.center_up);
        centerUpItem.setOnClickListener(clickListener);
        centerUpItem.setTag(3);

        centerRightItem = (MenuViewItem) view.findViewById(R.id.center_right);
        centerRightItem.setOnClickListener(clickListener);
        centerRightItem.setTag(4);

        centerDownItem = (MenuViewItem) view.findViewById(R.id.center_down);
        centerDownItem.setOnClickListener(clickListener);
        centerDownItem.setTag(5);

        centerItem = (MenuViewItem) view.findViewById(R.id.center_center);
        centerItem.setOnClickListener(clickListener);
        centerItem.setTag(6);

        leftVoiceUpButton = (ImageButton) view.findViewById(R.id.tvleft_voice_up);
        leftVoiceUpButton.setOnClickListener(clickListener);
        leftVoiceUpButton.setTag(7);

        leftVoiceDownButton = (ImageButton) view.findViewById(R.id.tvleft_voice_down);
        leftVoiceDownButton.setOnClickListener(clickListener);
        leftVoiceDownButton.setTag(8);

        avtvButton = (Button) view.findViewById(R.id.tv_avtv);
        avtvButton.setOnClickListener(clickListener);
        avtvButton.setTag(9);

        backButton = (Button) view.findViewById(R.id.tv_back);
        backButton.setOnClickListener(clickListener);
        backButton.setTag(10);

        menuButton = (Button) view.findViewById(R.id.tv_menu);
        menuButton.setOnClickListener(clickListener);
        menuButton.setTag(11);

        mainButton = (Button) view.findViewById(R.id.tv_main);
        mainButton.setOnClickListener(clickListener);
        mainButton.setTag(12);

        rightVoiceUpButton = (ImageButton) view.findViewById(R.id.tvright_voice_up);
        rightVoiceUpButton.setOnClickListener(clickListener);
        rightVoiceUpButton.setTag(13);

        rightVoiceDownButton = (ImageButton) view.findViewById(R.id.tvright_voice_down);
        rightVoiceDownButton.setOnClickListener(clickListener);
        rightVoiceDownButton.setTag(14);

        channelButton = (Button) view.findViewById(R.id.dvb_voice_channel);
        channelButton.setOnClickListener(clickListener);
        channelButton.setTag(15);

        settingButton = (Button) view.findViewById(R.id.dvb_setting);
        settingButton.setOnClickListener(clickListener);
        settingButton.setTag(16);

        customize1Button = (Button) view.findViewById(R.id.dvb_coutmize1);
        customize1Button.setOnClickListener(clickListener);
        customize1Button.setTag(17);

        customize2Button = (Button) view.findViewById(R.id.dvb_coutmize2);
        customize2Button.setOnClickListener(clickListener);
        customize2Button.setTag(18);

        // 设置初始按钮状态
        refreshButtons();

        return view;
    }

    // 根据false/true刷新按钮
    public void refreshButtons() {
        if (states[0] == 0) {
            voiceButton.setBackgroundResource(R.drawable.voice_silience_b);
        } else {
            voiceButton.setBackgroundResource(R.drawable.voice_silience);
        }
        if (states[1] == 0) {
            onOffButton.setBackgroundResource(R.drawable.onoff_b);
        } else {
            onOffButton.setBackgroundResource(R.drawable.onoff);
        }
        if (states[2] == 0) {
            centerLeftItem.setBackgroundResource(R.drawable.center_l_b);
        } else {
            centerLeftItem.setBackgroundResource(R.drawable.center_l);
        }
        if (states[3] == 0) {
            centerUpItem.setBackgroundResource(R.drawable.center_u_b);
        } else {
            centerUpItem.setBackgroundResource(R.drawable.center_u);
        }
        if (states[4] == 0) {
            centerRightItem.setBackgroundResource(R.drawable.center_r_b);
        } else {
            centerRightItem.setBackgroundResource(R.drawable.center_r);
        }
        if (states[5] == 0) {
            centerDownItem.setBackgroundResource(R.drawable.center_d_b);
        } else {
            centerDownItem.setBackgroundResource(R.drawable.center_d);
        }
        if (states[6] == 0) {
            centerItem.setBackgroundResource(R.drawable.center_c_b);
        } else {
            centerItem.setBackgroundResource(R.drawable.center_c);
        }
        if (states[7] == 0) {
            leftVoiceUpButton.setBackgroundResource(R.drawable.voice_up_b);
        } else {
            leftVoiceUpButton.setBackgroundResource(R.drawable.voice_up);
        }
        if (states[8] == 0) {
            leftVoiceDownButton.setBackgroundResource(R.drawable.voice_down_b);
        } else {
            leftVoiceDownButton.setBackgroundResource(R.drawable.voice_down);
        }
        // The text-only slot 9 key marks disabled, normal and selected by text colour, given as
        // ARGB values.
        if (states[9] == 0) {
            avtvButton.setTextColor(0xffcccccc);
        } else {
            avtvButton.setTextColor(0xff555555);
        }
        if (states[10] == 0) {
            backButton.setBackgroundResource(R.drawable.circle_back_n);
        } else {
            backButton.setBackgroundResource(R.drawable.circle_back);
        }
        if (states[11] == 0) {
            menuButton.setBackgroundResource(R.drawable.circle_menu_n);
        } else {
            menuButton.setBackgroundResource(R.drawable.circle_menu);
        }
        if (states[12] == 0) {
            mainButton.setBackgroundResource(R.drawable.circle_main_n);
        } else {
            mainButton.setBackgroundResource(R.drawable.circle_main);
        }
        if (states[13] == 0) {
            rightVoiceUpButton.setBackgroundResource(R.drawable.voice_up_b);
        } else {
            rightVoiceUpButton.setBackgroundResource(R.drawable.voice_up);
        }
        if (states[14] == 0) {
            rightVoiceDownButton.setBackgroundResource(R.drawable.voice_down_b);
        } else {
            rightVoiceDownButton.setBackgroundResource(R.drawable.voice_down);
        }
        if (states[15] == 0) {
            channelButton.setBackgroundResource(R.drawable.circle_channel_n);
        } else {
            channelButton.setBackgroundResource(R.drawable.circle_channel);
        }
        if (states[16] == 0) {
            settingButton.setBackgroundResource(R.drawable.circle_setting_n);
        } else {
            settingButton.setBackgroundResource(R.drawable.circle_setting);
        }
        if (states[17] == 0) {
            customize1Button.setBackgroundResource(R.drawable.circle_custmize_n);
        } else {
            customize1Button.setBackgroundResource(R.drawable.circle_custmize);
        }
        if (states[18] == 0) {
            customize2Button.setBackgroundResource(R.drawable.circle_custmize_n);
        } else {
            customize2Button.setBackgroundResource(R.drawable.circle_custmize);
        }

        // Any slot from 0 to 18 passes; the sentinel 100 means nothing to highlight, and the
        // selection fields are left as they were.
        if (currentIndex < 30) {
            switch (currentIndex) {
                case 0:
                    voiceButton.setBackgroundResource(R.drawable.voice_slience_g);
                    selectedView = voiceButton;
                    break;
                case 1:
                    onOffButton.setBackgroundResource(R.drawable.onoff_g);
                    selectedView = onOffButton;
                    break;
                case 2:
                    centerLeftItem.setBackgroundResource(R.drawable.center_l_g);
                    selectedView = centerLeftItem;
                    break;
                case 3:
                    centerUpItem.setBackgroundResource(R.drawable.center_u_g);
                    selectedView = centerUpItem;
                    break;
                case 4:
                    centerRightItem.setBackgroundResource(R.drawable.center_r_g);
                    selectedView = centerRightItem;
                    break;
                case 5:
                    centerDownItem.setBackgroundResource(R.drawable.center_d_g);
                    selectedView =  centerDownItem;
                    break;
                case 6:
                    centerItem.setBackgroundResource(R.drawable.center_c_g);
                    selectedView = centerItem;
                    break;
                case 7:
                    leftVoiceUpButton.setBackgroundResource(R.drawable.voice_up_g);
                    selectedView = leftVoiceUpButton;
                    break;
                case 8:
                    leftVoiceDownButton.setBackgroundResource(R.drawable.voice_down_g);
                    selectedView = leftVoiceDownButton;
                    break;
                case 9:
                    avtvButton.setTextColor(0xff00ff00);
                    selectedView = avtvButton;
                    break;
                case 10:
                    backButton.setBackgroundResource(R.drawable.circle_back_g);
                    selectedView = backButton;
                    break;
                case 11:
                    menuButton.setBackgroundResource(R.drawable.circle_menu_g);
                    selectedView = menuButton;
                    break;
                case 12:
                    mainButton.setBackgroundResource(R.drawable.circle_main_g);
                    selectedView =  mainButton ;
                    break;
                case 13:
                    rightVoiceUpButton.setBackgroundResource(R.drawable.voice_up_g);
                    selectedView = rightVoiceUpButton;
                    break;
                case 14:
                    rightVoiceDownButton.setBackgroundResource(R.drawable.voice_down_g);
                    selectedView =  rightVoiceDownButton;
                    break;
                case 15:
                    channelButton.setBackgroundResource(R.drawable.circle_channel_g);
                    selectedView =  channelButton;
                    break;
                case 16:
                    settingButton.setBackgroundResource(R.drawable.circle_setting_g);
                    selectedView=  settingButton;
                    break;
                case 17:
                    customize1Button.setBackgroundResource(R.drawable.circle_custmize_g);
                    selectedView =  customize1Button;
                    break;
                case 18:
                    customize2Button.setBackgroundResource(R.drawable.circle_custmize_g);
                    selectedView =  customize2Button;
                    break;
            }
            // Taking the code from the loaded row means a later click on another key removes this
            // preloaded scene as well.
            selectedCode = codes[currentIndex];
            selectedIndex = currentIndex;

        }
    }

    /**
     * Asks dbHelper to create the table named by the parameter, then queries the tableName field;
     * the two are the same when called from onCreateView.
     */
    public void loadSceneTable(String name) {
        dbHelper.createIrDeviceTable(name);
        try {
            // The table name can't be a bound parameter, so it is formatted into the SQL inside
            // quotes with Locale.US, while deviceName is passed as the ? argument.
            String sqlString = String
                    .format(Locale.US,
                            "select * from '%s' where devicename = ?",
                            tableName);
            // The cursor is kept on the shared helper rather than in a local variable.
            dbHelper.cursor = dbHelper.database
                    .rawQuery(sqlString, new String[]{deviceName});
            // Set to 1 once a row with a saved scene is found, so later rows can't move the
            // preselection.
            int haveInit = 0;
            while (dbHelper.cursor.moveToNext()) {
                // Columns are read by position from select *, so the table's column order must be
                // code, state, label, index, description, value.
                int code = dbHelper.cursor.getInt(0);
                int state = dbHelper.cursor.getInt(1);
                String label = dbHelper.cursor.getString(2);
                int index = dbHelper.cursor.getInt(3);
                String description = dbHelper.cursor.getString(4);
                int value = dbHelper.cursor.getInt(5);

                // The row's own index column picks the slot. Two rows with the same index leave
                // the later row's values. An index outside 0 to 18 throws, which ends the loop in
                // the catch below and skips the remaining rows.
                codes[index] = code;
                states[index] = state;
                labels[index] = label;
                indices[index] = index;
                descriptions[index] = description;
                values[index] = value;
                // Only the first row whose code has a scene for this remote preselects a key. If
                // rows for slots 3 and 7 both have scenes, whichever the cursor returns first sets
                // currentIndex.
                if (haveInit == 0) {
                    currentScene = SceneManager.getInstance().findScene(code, remoteId);
                    if (currentScene != null) {
                        // Checked against remoteId because addScene in the click listener stores
                        // remoteId as the scene's deviceName.
                        if (currentScene.deviceName.equals(remoteId)) {
                            currentIndex = index;
                            haveInit = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading is logged; arrays keep whatever rows were loaded before
            // it, and unfilled slots stay 0, so those keys show as disabled.
            Log.e("IRSWITCH", "loadScene failed", e);
        }

        // Placed after the try block, so the database is closed both after a full read and after a
        // caught exception.
        dbHelper.closeDatabase();
    }
}
