/*
 * Keeps the app's persistent state in one SQLite file, opened by path under the app's data
 * directory, plus backup files in an AMYPIC folder on external storage. The central table,
 * control, holds one row per device, keyed either by the text in macstring or by the six signed
 * byte columns mac1 to mac6. Smaller tables hold IP and port per mac, named zones, alarms,
 * register data, IR data, scenes, and per-name device, item and IR slot tables. Each public method
 * opens the file through a create…Table call, runs its SQL, and ends in closeDatabase. The shared
 * database, cursor and busy fields are overwritten by every call, so calls must not overlap.
 * Control-table methods spin until busy, which createControlTable sets and closeDatabase clears,
 * is false.
 */
package com.oblator.swit.smartswitch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.oblator.irswitch.scene.SceneConfig;
import com.oblator.irswitch.scene.SceneManager;
import com.velmevan.demo.BackupFileEntry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class SwitchDatabase {

    /**
     * Created on the first getInstance call and reused afterwards, so the database, busy and
     * cursor fields below form one set shared by every caller in the process.
     */
    public static SwitchDatabase instance = null;

    /**
     * Reassigned by every create…Table method, each of which reopens the file with
     * CREATE_IF_NECESSARY. Each public operation ends in closeDatabase, so the handle is only
     * usable between its create call and that close.
     */
    public SQLiteDatabase database;
    /**
     * Set only by createControlTable and cleared only by closeDatabase. Every control-table method
     * loops on createControlTable until it returns true, so each control operation must reach
     * closeDatabase, or any later control call keeps spinning.
     */
    public boolean busy = false;
    /**
     * Holds the cursor of the most recent rawQuery. closeDatabase closes only this one, so a
     * method that runs two queries must close the first before the field is reassigned, as
     * updateGroupMembers does.
     */
    public Cursor cursor = null;

    /**
     * Private, so the only way to obtain the object is getInstance.
     */
    private SwitchDatabase() {
    }

    /**
     * Lazy creation: the first call builds the instance and each later call returns the same one.
     */
    public static SwitchDatabase getInstance() {
        if (instance == null) {
            instance = new SwitchDatabase();
        }
        return instance;
    }

    /**
     * Opens the file and ensures the control table exists, acting as the gate for all
     * control-table work. It returns false only on the busy path below. Callers retry in a loop
     * until it returns true.
     */
    public boolean createControlTable() {
        // A control operation is still between its open and its closeDatabase, so the caller is
        // told to retry rather than reopen the shared handle underneath it.
        if (busy) {
            return false;
        }

        // Set before the open so a second caller arriving during the open is also turned away.
        // closeDatabase is the only place that clears it.
        busy = true;
        try {
            // The same path and file name are used by every create…Table method, so all tables
            // live in one database file.
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            // Column positions that other methods read by index: kind 0, groupkind 1, groupname 2,
            // name1–name3 3–5, mac1–mac6 6–11, value 12, week/hour/minute for slots one to four
            // 13–24, netkind 25, inworknum 26, allnum 27, lock 28, alarm 29, data1–data6 30–35,
            // beifen1–beifen2 36–37, macstring 38, zero1–zero8 39–46, alarmtime 47, alarmzero 48,
            // string1–string2 49–50, image1–image3 51–53. Every insert into control lists all 54
            // values in this order.
            String sql = String
                    .format(Locale.US,
                            "create table if not exists control(kind char(1), groupkind char(1),groupname TEXT, name1 TEXT, name2 TEXT, name3 TEXT,"
                                    + "mac1 char(1), mac2 char(1), mac3 char(1), mac4 char(1), mac5 char(1), mac6 char(1), "
                                    + "value char(1), "
                                    + "week1 char(1), hour1 char(1), minute1 char(1), "
                                    + "week2 char(1), hour2 char(1), minute2 char(1), "
                                    + "week3 char(1), hour3 char(1), minute3 char(1), "
                                    + "week4 char(1), hour4 char(1), minute4 char(1), "
                                    + "netkind char(1), inworknum char(1), allnum char(1),"
                                    + "lock char(1), alarm char(1),"
                                    + "data1 char(1),data2 char(2),data3 char(3),data4 char(4),"
                                    + "data5 char(1),data6 char(1),"
                                    + "beifen1 char(1),beifen2 char(1),macstring TEXT,"
                                    + "zero1 TEXT,zero2 TEXT,zero3 TEXT,zero4 TEXT,"
                                    + "zero5 TEXT,zero6 TEXT,zero7 TEXT,zero8 TEXT,"
                                    + "alarmtime TEXT,alarmzero TEXT,"
                                    + "string1 TEXT,string2 TEXT,"
                                    + "image1 char(1),image2 char(1),image3 char(1))"
                    );
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
            // The exception path reports true as well, so callers' retry loops end here in either
            // case.
            return true;
        }
        return true;
    }

    /**
     * Unlike createControlTable, this does not look at or set busy. It returns false only when
     * opening or creating throws.
     */
    public boolean createBackupFileTable() {
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            // _id is assigned by SQLite. Rows are matched by file_path, which deleteBackupFile
            // treats as a bare file name inside the AMYPIC folder.
            String sql = String
                    .format(Locale.US,
                            "create table if not exists back_up_file_table("
                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, file_date TEXT"
                                    + ")"
                    );
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Opens the file and ensures the IP/port table exists. mac is the primary key, so the table
     * holds at most one row per mac string.
     */
    public boolean createSwitchIpPortTable(){
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = String
                    .format(Locale.US,
                            "create table if not exists switch_ip_port("
                                    + "mac TEXT PRIMARY KEY, ip TEXT, port INTEGER"
                                    + ")"
                    );
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Adds a new mac row. Because mac is the primary key, a second insert for the same mac fails.
     * SQLiteDatabase.insert reports that as -1 rather than throwing, so this returns false, and
     * the update methods must be used for existing macs.
     */
    public boolean insertSwitchIpPort(String mac, String ip, int port) {
        createSwitchIpPortTable();
        boolean b;
        ContentValues contentValues = new ContentValues();
        contentValues.put("mac", mac);
        contentValues.put("ip", ip);
        contentValues.put("port", port);
        long row = database.insert("switch_ip_port", null, contentValues);
        contentValues.clear();
        // The row id is kept in a local, so the database is closed before the result is turned
        // into a boolean.
        closeDatabase();
        if (row != -1) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Rewrites ip and port for one mac. update returns the number of rows changed, so the result
     * is true even when no row has that mac (a count of 0 is still >= 0).
     */
    public boolean updateSwitchIpPort(String mac, String ip, int port) {
        createSwitchIpPortTable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ip", ip);
        contentValues.put("port", port);
        int row = database.update("switch_ip_port", contentValues, "mac = ?", new String[]{mac});
        contentValues.clear();
        closeDatabase();
        if (row >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as updateSwitchIpPort, but port is left as it is. The result is true even when
     * mac matches no row.
     */
    public boolean updateSwitchIp(String mac, String ip) {
        createSwitchIpPortTable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ip", ip);
        int row = database.update("switch_ip_port", contentValues, "mac = ?", new String[]{mac});
        contentValues.clear();
        closeDatabase();
        if (row >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as updateSwitchIpPort, but ip is left as it is. The result is true even when
     * mac matches no row.
     */
    public boolean updateSwitchPort(String mac, int port) {
        createSwitchIpPortTable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("port", port);
        int row = database.update("switch_ip_port", contentValues, "mac = ?", new String[]{mac});
        contentValues.clear();
        closeDatabase();
        if (row >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns {ip, port} for the mac, both as text. Column 1 is ip and column 2 is port, which
     * Cursor.getString renders as a decimal string. When no row matches, both entries stay null,
     * so callers must null-check rather than test the array length.
     */
    public String[] getSwitchIpPort(String mac) {
        String[] ip_port = new String[2];
        createSwitchIpPortTable();
        try {
            String sql = String.format(Locale.US, "select * from switch_ip_port where mac='%s'", mac);
            cursor = database.rawQuery(sql, null);
            // mac is a primary key, so at most one row can match and a single moveToNext is
            // enough.
            if (cursor.moveToNext()) {
                ip_port[0] = cursor.getString(1);
                ip_port[1] = cursor.getString(2);
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            closeDatabase();
        }
        return ip_port;
    }

    /**
     * True when a row exists for mac. The return inside try still passes through finally, so the
     * database is closed on every path.
     */
    public boolean hasSwitchIpPort(String mac){
        createSwitchIpPortTable();
        try {
            String sql = String.format(Locale.US, "select * from switch_ip_port where mac='%s'", mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * delete the backup entry and its file
     */
    public boolean deleteBackupFile(String str) {
        // The table row is removed before the storage check, so it is gone even when the method
        // later returns false because storage is not mounted.
        createBackupFileTable();
        database.delete("back_up_file_table", "file_path = ?", new String[]{str + ""});
        String status = Environment.getExternalStorageState();
        // The file is only touched when external storage is mounted. Otherwise the result is
        // false, even though the row delete above has already run.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            String fileName = sdDir.toString() + "/AMYPIC/" + str;
            File file = new File(fileName);
            // The result reflects only the file deletion. A missing file gives false even though
            // its row was removed.
            boolean b = file.delete();
            closeDatabase();
            return b;
        } else {
            closeDatabase();
            return false;
        }
    }

    /**
     * list the backup files, newest first
     */
    public ArrayList<BackupFileEntry> listBackupFiles() {
        // Returns an empty list when storage is not mounted, and null when listFiles fails.
        // Callers must handle both.
        ArrayList<BackupFileEntry> names = new ArrayList<>();
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            String fileName = sdDir.toString() + "/AMYPIC/";
            File file = new File(fileName);
            // Creates the folder on first use so the isDirectory check below can pass. The mkdir
            // result is only logged.
            if (!file.exists()) {
                try {
                    Log.d("创建文件jia结果", "" + file.mkdir());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return null;
                }
                // Sized for all entries, but only .info files fill a slot. The unused slots stay
                // 0, and after sorting they sit at the front.
                long[] time = new long[files.length];
                int j = 0;
                for (File f : files) {
                    if (!f.getAbsolutePath().endsWith(".info")) {
                        continue;
                    }
                    time[j++] = f.lastModified();
                }
                // Example: a.info modified at 200, b.txt, c.info at 100 gives time {200,100,0},
                // sorted to {0,100,200}. The loop walks from index 2 down: 200 adds a.info, 100
                // adds c.info, and 0 adds nothing unless some .info file reports lastModified 0.
                // The result is a.info then c.info, newest first.
                Arrays.sort(time);
                for (int i = files.length - 1; i >= 0; i--) {
                    // Skips a time equal to the one just handled. Without this, two files sharing
                    // a timestamp would each be added twice, because the inner loop already adds
                    // every file with that time.
                    if (i < files.length - 1 && time[i] == time[i + 1]) {
                        continue;
                    }
                    // Adds every .info file whose time matches, so files with equal timestamps
                    // appear together, in listFiles order.
                    for (int k = 0; k < files.length; k++) {
                        if (files[k].getAbsolutePath().endsWith(".info")) {
                            if (files[k].lastModified() == time[i]) {
                                String str = files[k].getName();
                                // The entry pairs the file name with a yyyy-MM-dd label of its
                                // modification time from formatDate, so files from the same day
                                // share a label.
                                String str2 = formatDate(new Date(time[i]));
                                names.add(new BackupFileEntry(str, str2));
                            }
                        }
                    }
                }
            }
        }
        return names;
    }

    /**
     * create device table.
     */
    public boolean createDeviceTable(String str) {
        // Ensures a per-name device table exists, using str as the table name. Columns:
        // devicekind, six signed mac bytes, devicevalue and devicenetkind, nine in all, matching
        // the nine values the insert methods write.
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            // The name is written as a quoted literal with each single quote doubled, so a name
            // such as O'Neil becomes 'O''Neil' and stays one identifier.
            String sql = String.format(Locale.US,
                    "create table if not exists '%s'(" +
                    "devicekind char(1)," +
                    "mac1 char(1), mac2 char(1), mac3 char(1), mac4 char(1), mac5 char(1), mac6 char(1)," +
                    " devicevalue char(1)," +
                    "devicenetkind char(1)" +
                    ")", str.replace("'", "''"))
            ;
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * create shine-ji table
     */
    public void createShineijiTable() {
        // Ensures the shineiji table exists: a mac string plus eight name columns. Position 0 is
        // macstring and positions 1–8 are name1–name8, which getShineijiNames reads by index.
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = String.format(Locale.US,
                    "create table if not exists shineiji(" +
                    "macstr TEXT," +
                    "name1 TEXT,name2 TEXT,name3 TEXT,name4 TEXT,name5 TEXT," +
                    "name6 TEXT,name7 TEXT,name8 TEXT"
                    + ")"
            );
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * insert shine-ji
     */
    public boolean insertShineiji(String mac) {

        // hasShineiji opens and closes the database itself, so the table must be opened again
        // afterwards. That is why createShineijiTable comes after this check and not before it. An
        // existing mac returns false without writing.
        if (hasShineiji(mac))
            return false;

        createShineijiTable();
        try {
            //insert mac and default device's names of mac
            String sql = String.format(Locale.US, "insert into shineiji values (" +
                    "'%s'," +
                    "'Zone1','Zone2','Zone3','Zone4','Zone5'," +
                    "'Zone6','Zone7','Zone8'"
                    + ")", mac);
            // A new row starts with the eight default zone names, which updateShineijiNames later
            // overwrites.
            database.execSQL(sql);
            closeDatabase();
            return true;
        } catch (Exception e) {
            e.getMessage();
            closeDatabase();
            return false;
        }
    }

    /**
     * check shine-ji whether or not exist
     */
    public boolean hasShineiji(String mac) {
        // Walks the whole result just to set a flag, so any number of matching rows gives true. A
        // query error gives false.
        boolean b = false;
        createShineijiTable();
        try {
            String sql = String.format(Locale.US, "select * from shineiji where macstr = '%s'", mac);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                b = true;
            }
        } catch (Exception e) {
            e.getMessage();
            b = false;
        }
        closeDatabase();
        return b;
    }

    /**
     * change names of unit
     */
    public void updateShineijiNames(String mac, String[] name) {
        // name needs at least eight entries; entry i goes to column name(i+1). Each column is a
        // separate statement with no transaction. If name is shorter, the index error is caught
        // after the earlier columns are already written.
        createShineijiTable();
        try {
            String sql = "update shineiji set name1=? where macstr=?";
            database.execSQL(sql, new Object[]{name[0], mac});
            sql = "update shineiji set name2=? where macstr=?";
            database.execSQL(sql, new Object[]{name[1], mac});
            sql = "update shineiji set name3=? where macstr=?";
            database.execSQL(sql, new Object[]{name[2], mac});
            sql = "update shineiji set name4=? where macstr=?";
            database.execSQL(sql, new Object[]{name[3], mac});
            sql = "update shineiji set name5=? where macstr=?";
            database.execSQL(sql, new Object[]{name[4], mac});
            sql = "update shineiji set name6=? where macstr=?";
            database.execSQL(sql, new Object[]{name[5], mac});
            sql = "update shineiji set name7=? where macstr=?";
            database.execSQL(sql, new Object[]{name[6], mac});
            sql = "update shineiji set name8=? where macstr=?";
            database.execSQL(sql, new Object[]{name[7], mac});
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * get the zoneNames from data base
     */
    public String[] getShineijiNames(String mac) {
        // Returns the eight names of the first matching row, read from positions 1–8. If there is
        // no row or the query fails, all eight entries are null.
        String[] names = new String[8];
        createShineijiTable();
        try {
            String sql = String.format(Locale.US, "select * from shineiji where macstr='%s'", mac);
            cursor = database.rawQuery(sql, null);
            //get device's names of mac
            if (cursor.moveToNext()) {
                names[0] = cursor.getString(1); //name1
                names[1] = cursor.getString(2); //name2
                names[2] = cursor.getString(3); //name3
                names[3] = cursor.getString(4); //name4
                names[4] = cursor.getString(5); //name5
                names[5] = cursor.getString(6); //name6
                names[6] = cursor.getString(7); //name7
                names[7] = cursor.getString(8); //name8
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return names;
    }

    /**
     * create alarm table
     */
    public void createAlarmTable() {
        // alarmtime is the primary key across all macs, so two alarms with the same time string
        // cannot coexist even for different macs.
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = String.format(Locale.US,
                    "create table if not exists alarm(" +
                            "macalarm TEXT," +
                            "alarmtime TEXT PRIMARY KEY," +
                            "alarmzone TEXT," +
                            "alarmbeifen TEXT"
                            + ")"
            );
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * insert alarm
     */
    public void insertAlarm(String mac, String alarmtime, String zone) {

        // Counts this mac's rows, clears them all once the count reaches 100, then inserts the new
        // alarm. A duplicate alarmtime makes the insert throw. That exception is caught and the
        // alarm is not stored.
        createAlarmTable();
        try {

            //get number of this mac alarm
            int alarm_sum = 0;
            String sql = String.format(Locale.US, "select * from alarm where macalarm='%s'", mac);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                alarm_sum++;
            }

            //insert alarm
            if (alarm_sum > 99){

                String sql2 = String.format(Locale.US, "delete from alarm where macalarm='%s'",mac);
                database.execSQL(sql2);
            }

            // The insert is parameterized, so quotes in mac, alarmtime or zone need no escaping
            // here. The fourth column is always the fixed literal.
            database.execSQL("insert into alarm values (?,?,?,'benfen')", new Object[]{mac, alarmtime, zone});

        } catch (Exception e) {
            e.getMessage();
        }

        closeDatabase();

    }

    /**
     * create register table
     */
    public void createRegisterTable() {
        // Ensures the two-column register table exists. There is no key, so several rows may share
        // a macstring.
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = String.format(Locale.US,
                    "create table if not exists registertable(macstring TEXT, beifen TEXT"
                            + ")"
            );
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * check register whether or not exist
     */
    public boolean hasRegister(String mac) {
        // Any number of matching rows gives true. Query errors give false.
        createRegisterTable();
        boolean b = false;
        try {
            String sql = String.format(Locale.US, "select * from  registertable where macstring = '%s'", mac);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                b = true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return b;
    }

    /**
     * get register backup
     */
    public String getRegisterBackup(String mac) {

        // The loop overwrites on each row, so with several rows for the mac the last row's beifen
        // is returned. It is null when none match.
        createRegisterTable();
        String registerbackup = null;
        try {
            String sql = String.format(Locale.US, "select * from  registertable where macstring = '%s'", mac);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                registerbackup = cursor.getString(1);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return registerbackup;
    }

    /**
     * update register beifen
     */
    public void updateRegisterBackup(String mac, String beifen) {

        // Changes beifen on every row with this macstring. When none exist, nothing is written and
        // no row is added.
        createRegisterTable();
        try {
            String sql = String.format(Locale.US, "update registertable set beifen = '%s' where macstring = '%s'", beifen, mac);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * create IrTable
     */
    public void createIrTable() {
        // Ensures irtable exists: six mac byte columns and one text column. There is no key, so
        // saveIrData does its own existence check.
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = String.format(Locale.US,
                    "create table if not exists irtable(" +
                            "mac1 char(1), mac2 char(1), mac3 char(1), mac4 char(1), mac5 char(1), mac6 char(1)," +
                            "irdata TEXT"
                            + ")");
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * insert ir data
     */
    public void saveIrData(byte[] mac, String irdata) {

        // Upsert by mac: checks for a row with the same six bytes, then updates irdata there or
        // inserts a new row. mac must hold at least six bytes.
        createIrTable();
        try {

            byte[] mac0 = mac;

            // Bytes are formatted with %d as signed Java values. For example, 0xAB is written and
            // matched as -171+86 = -85, consistent with how the insert below stores them.
            String sql = String.format(Locale.US, "select * from irtable where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d", mac0[0], mac0[1], mac0[2], mac0[3], mac0[4], mac0[5]);
            cursor = database.rawQuery(sql, null);
            // Set when at least one row matches. It then chooses the update branch, which rewrites
            // irdata on all matching rows.
            boolean is_mac = false;
            while (cursor.moveToNext()) {
                is_mac = true;
            }
            //mac存在则修改,不存在新建
            if (is_mac) {

                sql = String.format(Locale.US, "update irtable set irdata = '%s' where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d", irdata, mac0[0], mac0[1], mac0[2], mac0[3], mac0[4], mac0[5]);
                database.execSQL(sql);

            } else {

                //保存数据
                String sql1 = String.format(Locale.US, "insert into irtable values (%d,%d,%d,%d,%d,%d,'%s')",
                        mac0[0], mac0[1], mac0[2], mac0[3], mac0[4], mac0[5], irdata);
                database.execSQL(sql1);
            }

        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
    }

    /**
     * save device
     */
    public int saveDeviceCommands(String str, byte[] bytes, byte[][] bytes2, byte[] bytes3, boolean[] aBoolean, int int2) {
        // Rebuilds the device table named str from parallel arrays: bytes holds kinds, bytes2
        // holds six-byte macs, bytes3 holds values, aBoolean marks selected entries, and int2 is
        // the count. Each array must hold at least int2 entries. The method returns how many
        // entries were selected, not how many rows were written.
        createDeviceTable(str);
        int sum = 0;
        try {
            // Empties the table first, so the saved set fully replaces the previous one. Without a
            // transaction, an exception part-way leaves only the rows inserted before it.
            String sql = String.format(Locale.US, "delete from '%s'", str.replace("'", "''"));
            database.execSQL(sql);
            // An exception stops the loop. The count reached so far is returned, and rows already
            // inserted remain.
            for (int i = 0; i < int2; i++) {
                //kind 6 entries are saved once for each matching scene
                if ((bytes[i] == 6) && (SceneManager.scenes != null)) {
                    //遍历条目
                    if (aBoolean[i]) {
                        // Counted once per selected kind-6 entry, even if it matches several
                        // scenes or none.
                        sum++;
                        for (int s = 0; s < SceneManager.scenes.size(); s++) {
                            SceneConfig senceconfig = SceneManager.scenes.get(s);
                            Log.d("IRSWITCH", "mac1: " + senceconfig.deviceName + "mac2: " + ListDeviceActivity.bytesToMacString(bytes2[i]));
                            //挨个比对进行保存
                            if (senceconfig.deviceName.equals(ListDeviceActivity.bytesToMacString(bytes2[i]))) {
                                // One row per scene whose deviceName matches this entry's mac
                                // string. devicevalue takes the scene id, and devicenetkind is
                                // always 5. Example: two matching scenes give two rows but add 1
                                // to sum.
                                String sql1 = String.format(Locale.US, "insert into '%s' values (%d,%d,%d,%d,%d,%d,%d,%d,%d)", str.replace("'", "''"), bytes[i], bytes2[i][0], bytes2[i][1], bytes2[i][2], bytes2[i][3], bytes2[i][4], bytes2[i][5], senceconfig.id, 5);
                                database.execSQL(sql1);
                            }
                        }
                    }
                } else {
                    if (aBoolean[i]) {
                        // A kind-6 entry also lands here when SceneManager.scenes is null. It is
                        // then stored with its own bytes3 value, like any other kind.
                        String sql1 = String.format(Locale.US, "insert into '%s' values (%d,%d,%d,%d,%d,%d,%d,%d,%d)", str.replace("'", "''"), bytes[i], bytes2[i][0], bytes2[i][1], bytes2[i][2], bytes2[i][3], bytes2[i][4], bytes2[i][5], bytes3[i], 5);
                        database.execSQL(sql1);
                        sum++;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return sum;
    }

    /**
     * insert device
     */
    public void insertDeviceRecord(String str, byte[] deviceinfo) {
        // deviceinfo must hold nine bytes: [0] devicekind, [1..6] mac, [7] devicevalue and [8]
        // devicenetkind. They are written in that order. There is no duplicate check, so repeating
        // a record adds another row.
        createDeviceTable(str);
        try {
            String sql = String.format(Locale.US, "insert into '%s' values (%d, %d,%d,%d,%d,%d,%d, %d,%d)",
                    str.replace("'", "''"), deviceinfo[0], deviceinfo[1], deviceinfo[2], deviceinfo[3], deviceinfo[4], deviceinfo[5],
                    deviceinfo[6], deviceinfo[7], deviceinfo[8]);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
    }

    /**
     * create sence table
     */
    public void createSenceTable() {
        // Ensures the scene table exists with id, name and count columns. Rows are found by
        // sencename, and the table has no key.
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = String.format(Locale.US,
                    "create table if not exists sencetable(" +
                            "senceid char(1), sencename TEXT," +
                            "sencenum char(1)"
                            + ")");
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Ensures a per-name item table exists with name, image and type columns. str is placed
     * between quotes as given.
     */
    public void createItemTable(String str) {
        try {
            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = String.format(Locale.US,
                    "create table if not exists '%s'(" +
                            "name TEXT , image TEXT, type char(1)"
                            + ")", str);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * insert data to items table
     */
    public boolean insertItem(String str, String name, String image, int type) {

        // Appends one item. It returns true when the statement ran and false on any SQL error. The
        // finally block closes the database on both paths.
        createItemTable(str);
        try {
            String sql = String.format(Locale.US,
                    "insert into '%s' values ('%s','%s',%d)",
                    str, name, image, type);
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * check item whether or not exist
     */
    public boolean hasItem(String itemName, String str) {
        // itemName is the table and str is the item name, in the reverse order of insertItem's
        // (str, name) arguments. Any matching row gives true.
        boolean b = false;
        createItemTable(itemName);
        try {
            String sql = String.format(Locale.US,
                    "select * from '%s' where name = '%s'",
                    itemName, str);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                b = true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return b;
    }

    /**
     * True whenever the delete statement runs, including when no item of that name existed.
     */
    public boolean deleteItem(String itemName, String str) {
        boolean b = false;
        createItemTable(itemName);
        try {

            String sql = String.format(Locale.US,
                    "delete from '%s' where name = '%s'",
                    itemName, str);
            database.execSQL(sql);
            b = true;
        } catch (Exception e) {
            e.getMessage();
            b = false;
        }
        closeDatabase();
        return b;
    }

    /**
     * create IrDevice table
     */
    public void createIrDeviceTable(String str) {

        // Ensures an IR slot table named str exists. num is the integer primary key, and learning,
        // devicename and devicenum describe what occupies the slot.
        try {

            database = SQLiteDatabase.openDatabase("/data/data/com.oblator.swit.smartswitch/" + "lanbondb", null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = String.format(Locale.US,
                    "create table if not exists '%s'(" +
                            "num integer primary key, learning char(1), devicename TEXT," +
                            " devicenum char(1), detailname TEXT, tmp char(1)"
                            + ")", str);
            database.execSQL(sql);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * fill the table with 100 free slots
     */
    public boolean initIrDeviceSlots(String str) {

        // Writes slots 1 to 100, each with learning 0 and the marker name that findFreeIrSlot
        // treats as free. The result reflects only the last insert, because b is reset to true on
        // every pass.
        createIrDeviceTable(str);
        boolean b = false;
        for (int i = 0; i < 100; i++) {

            // Example: on a table already filled once, every insert collides on num. Each pass
            // sets b true and then false, so the method returns false.
            b = true;
            try {
                String sql = String.format(Locale.US, "insert into '%s' values (%d, 0, '备用', 0, '没名字', 0)", str, i + 1);
                database.execSQL(sql);
            } catch (Exception e) {
                e.getMessage();
                b = false;
            }
        }
        closeDatabase();
        return b;
    }

    /**
     * find free table in num
     */
    public int findFreeIrSlot(String str) {

        // Returns the num of the first free slot, found as the number of occupied rows seen before
        // it plus one. This relies on rows coming back in num order and on num running 1, 2, 3… as
        // initIrDeviceSlots writes them.
        createIrDeviceTable(str);
        int num = 0;
        try {

            String sql = String.format(Locale.US, "select * from '%s'", str);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                byte learning = (byte) cursor.getInt(1);
                String str_name = cursor.getString(2);

                // Free means learning 0 together with the same marker name that initIrDeviceSlots
                // and clearIrDevice write. A row with a null devicename throws here, and the count
                // reached so far is used.
                if ((learning == 0) && (str_name.equals("备用"))) {
                    break;
                } else {
                    num++;
                }
            }

        } catch (Exception e) {

            e.getMessage();
        }
        closeDatabase();
        // Example: slots 1–3 occupied and slot 4 free gives num 3, so 4 is returned. An empty
        // table returns 1. With all 100 slots occupied it returns 101, which matches no row.
        return (num + 1);
    }

    /**
     * insert one line to table
     */
    public void insertIrRow(String str, int num, byte learning, String devicename, int devicenum, String detailname, int tmp) {

        // Inserts a full row with an explicit num. After initIrDeviceSlots has run, slots 1–100
        // already exist, so such a num collides on the primary key and the error is caught.
        createIrDeviceTable(str);
        try {

            String sql = String.format(Locale.US, "insert into '%s' values (%d, %d, '%s', %d, '%s', %d)", str, num, learning, devicename, devicenum, detailname, tmp);
            database.execSQL(sql);
        } catch (Exception e) {

            e.getMessage();
        } finally {

            closeDatabase();
        }

    }

    /**
     * update line of the device num
     */
    public void updateIrRow(String str, byte learning, String devicename, int devicenum, int num) {

        // Rewrites learning, devicename and devicenum of one slot by num. detailname and tmp are
        // left as they are.
        createIrDeviceTable(str);
        try {
            String sql = String.format(Locale.US, "update '%s' set learning = %d, devicename = '%s', devicenum = %d where num=%d", str, learning, devicename, devicenum, num);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * update device in the first free slot
     */
    public boolean updateIrDevice(String str, byte learning, String devicename, int devicenum, String detailname, int tmp) {

        // findFreeIrSlot closes the database when it finishes, so the table has to be opened again
        // right after. The lookup must come first.
        int num = findFreeIrSlot(str);
        createIrDeviceTable(str);
        boolean b = false;
        try {
            // When no slot is free, num is one past the last slot. The update then changes no row,
            // yet b is still set to true.
            String sql = String.format(Locale.US, "update '%s' set learning = %d, devicename = '%s', devicenum = %d, detailname = '%s', tmp = %d where num = %d", str, learning, devicename, devicenum, detailname, tmp, num);
            Log.d("IRSWITCH", "没用的num = " + sql);
            database.execSQL(sql);
            b = true;
        } catch (Exception e) {

            e.getMessage();
            b = false;
        } finally {

            closeDatabase();
        }
        return b;
    }

    /**
     * clear the table
     */
    public boolean clearIrDevice(String str, String devicename, int devicenum) {
        // Puts every slot holding this devicename and devicenum back to the values
        // initIrDeviceSlots writes, so findFreeIrSlot can hand it out again.
        createIrDeviceTable(str);
        boolean b = false;
        try {

            String sql = String.format(Locale.US, "update '%s' set learning = 0, devicename = '备用', devicenum = 0, detailname = '没名字', tmp =0 where devicename = '%s' and devicenum=%d", str, devicename, devicenum);
            database.execSQL(sql);
            b = true;
        } catch (Exception e) {
            e.getMessage();
            b = false;
        } finally {

            closeDatabase();
        }
        return b;
    }

    /**
     * find the num of the device
     */
    public int findIrNum(String devicename, int devicenum, String str) {

        // Returns the slot num of the first matching row, or 0 when none matches. Slots start at
        // 1, so 0 means absent. Slot numbers up to 100 fit in a byte without wrapping.
        createIrDeviceTable(str);
        byte num = 0;
        try {

            String sql = String.format(Locale.US, "select * from '%s' where devicename = '%s' and devicenum = %d", str, devicename, devicenum);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                num = (byte) cursor.getInt(0);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return num;
    }

    /**
     * get uildevice learning from database
     */
    public int getIrLearning(String devicename, int devicenum, String str) {

        // Returns the learning value of the first matching slot, or 0 when none matches. The byte
        // cast keeps only the low eight bits.
        createIrDeviceTable(str);
        byte learning = 0;
        try {

            String sql = String.format(Locale.US, "select * from '%s' where devicename = '%s' and devicenum = %d", str, devicename, devicenum);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                learning = (byte) cursor.getInt(1);
            }

        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return learning;
    }

    /**
     * delete uildevice table
     */
    public boolean dropIrTable(String str) {

        // Opening through createIrDeviceTable is what gives this method a database handle. The
        // table is created if needed and then dropped straight away.
        createIrDeviceTable(str);
        boolean b = false;
        try {
            String sql = String.format(Locale.US, "drop table if exists '%s'", str);
            database.execSQL(sql);
            Log.d("IRSWITCH", "删除成功" + sql);
            b = true;
        } catch (Exception e) {

            e.getMessage();
            b = false;
        } finally {

            closeDatabase();
        }
        return b;
    }

    /**
     * get value by mac bytes
     */
    public byte getValue(byte[] mac) {
        // Spins until createControlTable gets the busy gate. Same pattern in every control-table
        // method below.
        while (!createControlTable()) {
        }
        byte value = 0;
        try {
            // Matching uses the six signed byte columns, not macstring. A device stored with zero
            // mac bytes, such as kinds 10 and 12, can only be found by macstring.
            String sql = String.format(Locale.US, "select * from control where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                // Position 12 is value. It stays 0 when no row matches, so 0 is also the not-found
                // result.
                value = (byte) cursor.getInt(12);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * the shine-ji kind
     */
    public byte getGroupKind(String mac) {

        // Position 1 is groupkind. It is 0 both for ungrouped rows and when no row matches.
        while (!createControlTable()) {
        }
        byte value = 0;
        try {
            String sql = String.format(Locale.US, "select * from control where macstring='%s'", mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                value = (byte) cursor.getInt(1);
            }

        } catch (Exception e) {

            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * the shine-ji's name
     */
    public String getGroupName(String mac) {

        // Position 2 is groupname. The result is null when no row matches.
        while (!createControlTable()) {
        }
        String value = null;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                value = cursor.getString(2);
            }
        } catch (Exception e) {

            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * get lock flag by mac bytes
     */
    public byte getScheduleByKind(byte[] mac) {

        // Matches by mac bytes and returns position 28, the lock column. It is 0 when no row
        // matches.
        while (!createControlTable()) {
        }
        byte value = 0;
        try {

            String sql = String.format(Locale.US,
                    "select * from control where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                value = (byte) cursor.getInt(28);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * netKind from database
     */
    public byte getNetKind(String str_mac) {
        // Position 25 is netkind. A missing row gives 0 here, while getNetKindOrDefault gives 5
        // for the same case.
        while (!createControlTable()) {
        }
        byte value = 0;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring = '%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                value = (byte) cursor.getInt(25);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * get AlarmSwitch from database
     */
    public byte getAlarm(String mac) {
        // Position 29 is the alarm column. A missing row gives 0.
        while (!createControlTable()) {
        }
        byte value = 0;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                value = (byte) cursor.getInt(29);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }

        return value;
    }

    /** update image1, image2 or image3 of a unit */
    public void updateImage(String mac, int type, int num)
    {
        // Rejects values outside 0..3 before opening, so no close is needed on that path.
        if((num<0)||(num>3))
        {
            return;
        }
        while (!createControlTable())
        {
        }
        try {

            String sql;
            // num 3 passes the guard but reaches the final else. Its return runs inside try, so
            // finally still closes the database that was just opened.
            if(num==0) {
                sql = String.format(Locale.US, "update control set image1=%d where macstring='%s'", type, mac);
            }else if(num==1) {
                sql = String.format(Locale.US, "update control set image2=%d where macstring='%s'", type, mac);
            }else if(num==2) {
                sql = String.format(Locale.US, "update control set image3=%d where macstring='%s'", type, mac);
            }else {return;}
            database.execSQL(sql);
        } catch (Exception e) {

            e.getMessage();

        }finally {

            closeDatabase();
        }
    }

    /**
     * get image1 (num 0), image2 (num 1) or image3 (other) from database
     */
    public int getDataValue(String mac, int num) {

        // Reads image1–image3 at positions 51–53 of the first matching row. All three are 0 when
        // no row matches.
        while (!createControlTable()) {
        }

        byte value_data0 = 0;
        byte value_data1 = 0;
        byte value_data2 = 0;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                value_data0 = (byte) cursor.getInt(51);
                value_data1 = (byte) cursor.getInt(52);
                value_data2 = (byte) cursor.getInt(53);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }

        // num 0 and 1 pick image1 and image2. Any other value, including negatives, returns
        // image3.
        if (num == 0) {
            return value_data0;
        } else if (num == 1) {
            return value_data1;
        } else { return value_data2; }
    }


    /**
     * update alarm
     */
    public void updateAlarm(String mac, byte value) {

        // Writes the alarm column on every row with this macstring.
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "update control set alarm=%d where macstring='%s'", value, mac);
            database.execSQL(sql);

        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * update lock flag
     */
    public void updateLock(byte[] mac, byte lock) {

        // Writes lock on every row whose six mac bytes match, using the same signed encoding as
        // the inserts.
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "update control set lock=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d", lock, mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
            database.execSQL(sql);
        } catch (Exception e) {

            e.getMessage();
        } finally {

            closeDatabase();
        }
    }

    /**
     * whether or not sence
     */
    public boolean hasSence(String name) {

        // Parameterized query, so quotes in name need no escaping. Any matching row gives true,
        // and errors give false.
        boolean b = false;
        createSenceTable();
        try {

            cursor = database.rawQuery("select * from sencetable where sencename = ?", new String[]{name});
            while (cursor.moveToNext()) {
                b = true;
            }
        } catch (Exception e) {

            e.getMessage();
            b = false;
        }
        closeDatabase();
        return b;

    }

    /**
     * update sencenum of a sence
     */
    public boolean updateSenceNum(String name, int num) {

        // Sets sencenum on every row with that name. It returns true when the statement ran, even
        // if no row matched.
        boolean b = false;
        createSenceTable();
        try {

            database.execSQL("update sencetable set sencenum = ? where sencename = ?", new Object[]{num, name});
            b = true;
        } catch (Exception e) {

            e.getMessage();
            b = false;
        }

        closeDatabase();
        return b;
    }

    /**
     * insert data to sence table
     */
    public boolean insertSence(int id, String name, byte sencenum) {

        // hasSence closes the database when it finishes, so createSenceTable below reopens it. An
        // existing name returns false and leaves the table unchanged.
        if (hasSence(name))
            return false;

        boolean b = false;
        createSenceTable();
        try {

            database.execSQL("insert into sencetable values (?,?,?)", new Object[]{id, name, sencenum});
            b = true;

        } catch (Exception e) {

            e.getMessage();
            return false;
        } finally {

            closeDatabase();
        }
        return b;
    }

    /**
     * update oldname to newname
     */
    public boolean renameSence(String oldname, String newname) {

        // Renames every row that has oldname. True means the statement ran, not that a row
        // changed.
        boolean b = false;
        createSenceTable();
        try {

            String sql = "update sencetable set sencename = ? where sencename = ?";
            database.execSQL(sql, new Object[]{newname, oldname});
            b = true;
        } catch (Exception e) {

            e.getMessage();
            return false;
        } finally {

            closeDatabase();
        }
        return b;
    }

    /**
     * delete Sence from database
     */
    public boolean deleteSence(String senceName) {

        // True when the statement ran, including when no scene had that name.
        boolean b = false;
        createSenceTable();
        try {

            database.execSQL("delete from sencetable where sencename = ?", new Object[]{senceName});
            b = true;
        } catch (Exception e) {

            e.getMessage();
            return b;
        } finally {

            closeDatabase();
        }
        return b;
    }

    /**
     * rename table oldname to newname
     */
    public boolean renameTable(String oldname, String newname) {
        // Uses the control-table gate only to open the database. The table being renamed may be
        // any table in the file.
        while (!createControlTable()) {
        }
        boolean b = false;
        try {
            // Both names are quoted with single quotes doubled. If oldname does not exist or
            // newname is taken, the error is caught and false is returned.
            String sql = String.format(Locale.US, "alter table '%s' rename to '%s'", oldname.replace("'", "''"), newname.replace("'", "''"));
            database.execSQL(sql);
            b = true;
        } catch (Exception e) {

            e.getMessage();
            return false;
        } finally {

            closeDatabase();
        }
        return b;
    }

    /**
     * delete *** table from database
     */
    public boolean dropTable(String str) {
        // Opens through the control gate, then drops any table by name. A missing table still
        // gives true because of "if exists".
        while (!createControlTable()) {
        }
        boolean b = false;
        try {
            String sql = String.format(Locale.US, "drop table if exists '%s'", str.replace("'", "''"));
            database.execSQL(sql);
            b = true;
        } catch (Exception e) {

            e.getMessage();
            return b;
        } finally {

            closeDatabase();
        }
        return b;
    }

    /**
     * Ends every public operation: it closes the shared handle, then the last cursor, then
     * releases the busy gate.
     */
    public void closeDatabase() {

        try {
            database.close();
            if (cursor != null) {
                cursor.close();
            }
            // Reached only if both closes succeed. An exception from either close skips it, and
            // busy stays set.
            busy = false;
        } catch (Exception e) {

            e.getMessage();
        }
    }

    /**
     * update netkind and value of an existing control entry
     */
    public boolean updateControlState(byte kind, String str, byte value, byte netKind) {
        // Only acts on a device already present by macstring. It then runs two separate updates,
        // each opening and closing the database. The kind argument plays no part in the outcome.
        if (isControlPresent(str)) {
            updateNetKind(str, netKind);
            setControlValue(str, value);
            return true;
        }
        return false;
    }

    /**
     * Renames a kind-10 row: its three name columns and its macstring all become newStr.
     */
    public void renameDeviceNames(String oldStr, String newStr) {
        while (!createControlTable()) {
        }
        try {
            String sql;
            sql = String.format(Locale.US, "update control set name1 = '%s' where macstring = '%s' and kind=10", newStr, oldStr);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set name2 = '%s' where macstring = '%s' and kind=10", newStr, oldStr);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set name3 = '%s' where macstring = '%s' and kind=10", newStr, oldStr);
            database.execSQL(sql);
            // macstring is changed last because every statement above selects the row by the old
            // macstring. Running this first would make the name updates match nothing.
            sql = String.format(Locale.US, "update control set macstring = '%s' where macstring = '%s' and kind=10", newStr, oldStr);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Renames the group on grouped rows (groupkind 1) of kinds 1 through 9 only, one statement per
     * kind. Grouped rows of any other kind, such as 11 or 13, keep oldName.
     */
    public void updateGroupNameAll(String oldName, String newName) {
        while (!createControlTable()) {
        }
        try {
            String sql;
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=3 and groupkind=1", newName, oldName);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=4 and groupkind=1", newName, oldName);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=1 and groupkind=1", newName, oldName);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=2 and groupkind=1", newName, oldName);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=5 and groupkind=1", newName, oldName);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=7 and groupkind=1", newName, oldName);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=8 and groupkind=1", newName, oldName);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=9 and groupkind=1", newName, oldName);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupname = '%s' where groupname = '%s' and kind=6 and groupkind=1", newName, oldName);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * zone 0, 1 or 2 selects name1, name2 or name3 of the row with this macstring. Any other zone
     * builds no statement.
     */
    public void updateZoneName(String mac, String name, byte zone) {
        while (!createControlTable()) {
        }
        String sql = null;
        try {
            if (zone == 0) {
                sql = String.format(Locale.US, "update control set name1='%s' where macstring='%s'", name, mac);
            } else if (zone == 1) {
                sql = String.format(Locale.US, "update control set name2='%s' where macstring='%s'", name, mac);
            } else if (zone == 2) {
                sql = String.format(Locale.US, "update control set name3='%s' where macstring='%s'", name, mac);
            }
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * updateNetKind
     */
    public void updateNetKind(String str, byte netKind) {
        // Sets netkind on every row with this macstring.
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "update control set netkind=%d where macstring='%s'", netKind, str);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Sets every row's netkind to the given value, then sets kind-10 rows back to 5. That second
     * statement must run after the first, so kind-10 rows always end at 5.
     */
    public void updateAllNetKind(byte netKind) {
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "update control set netkind=%d", netKind);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set netkind=%d where kind = 10", 5);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * update schedule by mac
     */
    public void updateSchedule(byte[] mac, byte[] scheduleToSet) {
        // scheduleToSet must hold twelve bytes: week, hour and minute for slots one to four, in
        // that order. Each column is a separate statement matched by the six mac bytes.
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US,
                    "update control set week1=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[0], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set hour1=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[1], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set minute1=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[2], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set week2=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[3], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set hour2=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[4], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set minute2=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[5], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set week3=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[6], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set hour3=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[7], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set minute3=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[8], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set week4=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[9], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set hour4=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[10], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
            sql = String.format(Locale.US,
                    "update control set minute4=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    scheduleToSet[11], mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
            );
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Writes the first two schedule slots on every row of this kind from six bytes: week1, hour1,
     * minute1, week2, hour2, minute2.
     */
    public void setScheduleByKind(byte kind, byte[] schedule) {
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US,
                    "update control set week1=%d,hour1=%d,minute1=%d,week2=%d,hour2=%d,minute2=%d where kind=%d",
                    schedule[0], schedule[1], schedule[2],
                    schedule[3], schedule[4], schedule[5],
                    kind);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Sets the six mac byte columns on every row of this kind. macstring is not touched, so
     * lookups by macstring keep the old text.
     */
    public void setMacByKind(byte kind, byte[] mac) {
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "update control set mac1=%d where kind=%d", mac[0], kind);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set mac2=%d where kind=%d", mac[1], kind);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set mac3=%d where kind=%d", mac[2], kind);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set mac4=%d where kind=%d", mac[3], kind);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set mac5=%d where kind=%d", mac[4], kind);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set mac6=%d where kind=%d", mac[5], kind);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * read week1..minute2 of the first entry of this kind
     */
    public byte[] getMacByKind(byte kind) {
        // Reads positions 13–18 of the first row of this kind, as the comment above says. All six
        // entries are 0 when no row matches.
        byte[] value = new byte[6];
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "select * from control where kind=%d", kind);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                for (int i = 0; i < value.length; i++) {
                    value[i] = (byte) cursor.getInt(i + 13);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * read mac1..mac6 of the first entry of this kind
     */
    public byte[] getScheduleBytesByKind(byte kind) {

        // Reads positions 6–11 of the first row of this kind. All six are 0 when no row matches.
        byte[] value = new byte[6];
        while (!createControlTable()) {
        }

        try {
            String sql = String.format(Locale.US, "select * from control where kind=%d", kind);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                for (int i = 0; i < value.length; i++) {
                    value[i] = (byte) cursor.getInt(i + 6);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * Any row of this kind gives true.
     */
    public boolean hasKind(byte kind) {
        boolean b = false;
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "select * from control where kind=%d", kind);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                b = true;
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return b;
    }

    /**
     * netKind from database
     */
    public byte getNetKindByKind(byte kind) {
        // Defaults to 5, the netkind value that insertControlDevice and insertControlEntry write.
        // A kind with no rows therefore reads like a freshly inserted device.
        while (!createControlTable()) {
        }
        byte value = (byte) 0x05;
        try {

            String sql = String.format(Locale.US, "select * from control where kind=%d", kind);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                value = (byte) cursor.getInt(25);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * netKind from database
     */
    public byte getNetKindOrDefault(String str_mac) {
        // Looks up by macstring, and a missing row gives 5 rather than the 0 that getNetKind
        // returns.
        while (!createControlTable()) {
        }
        byte value = (byte) 0x05;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                value = (byte) cursor.getInt(25);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * get kind from database
     */
    public byte getKind(String str_mac) {

        // Position 0 is kind. It is 0 when no row has this macstring.
        while (!createControlTable()) {
        }
        byte kind = 0;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                kind = (byte) cursor.getInt(0);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }

        return kind;
    }

    /**
     * get groupkind from database
     */
    public byte getGroupKindValue(String str_mac) {
        // Reads the same column as getGroupKind, groupkind at position 1, by macstring.
        while (!createControlTable()) {
        }
        byte groupkind = 0;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                groupkind = (byte) cursor.getInt(1);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return groupkind;
    }

    /**
     * whether or not schedule
     */
    public boolean hasScheduleFlag(String str_mac) {
        // Reads week1–week4 at positions 13, 16, 19 and 22. It returns true as soon as one has bit
        // 0x80 set.
        while (!createControlTable()) {
        }
        boolean b = false;
        byte schelavte[] = new byte[4];
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                schelavte[0] = (byte) cursor.getInt(13);
                schelavte[1] = (byte) cursor.getInt(16);
                schelavte[2] = (byte) cursor.getInt(19);
                schelavte[3] = (byte) cursor.getInt(22);
                for (int i = 0; i < 4; i++) {
                    // Example: week1 stored as -127, which is 0x81 as a byte, gives 0x81 & 0x80 =
                    // 0x80, so true. A week of 0x7F gives false. The return inside try still runs
                    // finally and closes the database.
                    if ((schelavte[i] & 0x80) != 0) {
                        b = true;
                        return b;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return b;
    }

    /**
     * Reads mac1–mac6 at positions 6–11 for this macstring. All six are 0 when no row matches.
     */
    public byte[] getMacBytes(String str_mac) {
        byte[] value = new byte[6];
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                value[0] = (byte) cursor.getInt(6);
                value[1] = (byte) cursor.getInt(7);
                value[2] = (byte) cursor.getInt(8);
                value[3] = (byte) cursor.getInt(9);
                value[4] = (byte) cursor.getInt(10);
                value[5] = (byte) cursor.getInt(11);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return value;
    }

    /**
     * get lock flag from database
     */
    public byte getLock(String str_mac) {
        // Position 28 is lock. It is 0 when no row matches.
        while (!createControlTable()) {
        }
        byte value = 0;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                value = (byte) cursor.getInt(28);
            }
        } catch (Exception e) {

            e.getMessage();
        } finally {

            closeDatabase();
        }
        return value;
    }

    /**
     * get number of this shine-ji's units
     */
    public byte countGroupMembers(String groupName) {
        // Counts every row whose groupname matches, whatever its groupkind, so ungrouped rows
        // carrying that name are counted too.
        int groupNum = 0;
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "select * from control where groupname ='%s'", groupName);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                cursor.getInt(0);
                groupNum++;
            }
        } catch (Exception e) {
            e.getMessage();

        } finally {
            closeDatabase();
        }
        // The count is narrowed to a byte. 127 rows stay 127, but 200 rows come back as -56.
        return (byte) groupNum;
    }

    /**
     * countGroupOpenNumber from database
     */
    public int getGroupActiveCount(String str) {

        // Sums the on units of grouped rows (groupkind 1) in this group. countBits is called with
        // the row's kind as the piece count.
        while (!createControlTable()) {
        }
        int activeNum = 0;
        try {

            String sql = String.format(Locale.US, "select * from control where groupname = '%s' and groupkind = 1", str);
            cursor = database.rawQuery(sql, null);
            int groupValue;
            while (cursor.moveToNext()) {
                byte kind = (byte) cursor.getInt(0);
                groupValue = (byte) cursor.getInt(12);
                // Example: a kind-3 row with value 5 (binary 101) adds 2, and a kind-4 row with
                // value 12 adds 1. Rows of kind 5 and above add 0. The value passes through a
                // byte, so a stored value of 200 arrives as -56.
                activeNum += countBits(groupValue, kind);
            }
        } catch (Exception e) {

            e.getMessage();
        } finally {

            closeDatabase();
        }
        return activeNum;
    }

    /**
     * getValue from database
     */
    public byte getValue(String str_mac) {
        // Same lookup as getValue(byte[]) but keyed by macstring. Position 12, and 0 when no row
        // matches.
        while (!createControlTable()) {
        }
        byte value = 0;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                value = (byte) cursor.getInt(12);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }

        return value;
    }

    /**
     * whether or not kind
     */
    public boolean hasKindForMac(byte kind, String str_mac) {
        // True when a row has both this macstring and this kind.
        while (!createControlTable()) {
        }
        boolean b = false;
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s' and kind = %d", str_mac, kind);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                b = true;
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return b;
    }

    /**
     * Falls back to the default label only when no row matches. A matching row whose name1 is null
     * yields null.
     */
    public String getName1(String str_mac) {
        String str = "灯1";
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                str = cursor.getString(3);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
        return str;
    }

    public String getName2(String str_mac) {
        String str = "灯2";
        while (!createControlTable()) {
        }
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            // Unlike getName1, this loops over all matches, so with duplicate macstring rows the
            // last row's name2 wins.
            while (cursor.moveToNext()) {

                str = cursor.getString(4);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }

        return str;
    }

    public String getName3(String str_mac) {
        String str = "灯3";
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "select * from control where macstring='%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            // Same as getName2: the last matching row's name3, or the default label when none
            // match.
            while (cursor.moveToNext()) {

                str = cursor.getString(5);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }

        return str;
    }

    /**
     * set netKind of all entries of a kind
     */
    public void setNetKindOfMac(byte kind, byte netKind) {
        // Selects rows by kind, not by mac: every row of this kind gets the new netkind.
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "update control set netkind=%d where kind=%d", netKind, kind);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * delete Kind for the database
     */
    public void deleteControlByKind(byte kind) {
        // Removes every row of this kind.
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "delete from control where kind=%d", kind);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * insert infomation of device into database
     */
    public boolean insertControlDevice(byte kind, byte[] mac, byte value, byte temperature, byte netKind, String deviceString) {
        // Adds a device row whose name defaults and name count depend on kind. Returns true at
        // once if macstring deviceString already exists. After an insert, or an error, it returns
        // the false that b still holds. An unsupported kind closes and returns false.
        boolean b = false;
        Log.d("IRSWITCH", "温度是" + temperature);
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "select * from control where macstring='%s'", deviceString);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                b = true;
            }
            // The earlier existence check is what stops duplicates. The control table has no key,
            // so without it repeated discovery of one device would add rows.
            if (b) {
                closeDatabase();
                return true;
            }
            // Each template fills the 54 columns in table order. Kind and names are literals, the
            // mac bytes and value come from the arguments, schedules are 0, and netkind is 5. The
            // tail is the eight zone labels, four text defaults and three image zeros.
            if (kind == 3) {
                sql = String.format(Locale.US, "insert into control values (" +
                                "3,0,'没有分组','Light1','Light2','Light3'," +
                                "%d,%d,%d,%d,%d,%d," +   //mac地址，6个字节
                                "%d, " +                  //value，1个字节
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " + //一个星期，一天的时间，周日，小时，分钟
                                "5,0,0,%d,0, " + //netkind, inworknum, allnum, lock, alarm
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 4) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "4,0,'没有分组','Dimmer','Dimmer','Dimmer'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 1) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "1,0,'没有分组','Light','Light','Light'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 31) { //内嵌锅炉
                sql = String.format(Locale.US, "insert into control values (" +
                                "31,0,'没有分组','boiler','boiler','boiler'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );

            } else if (kind == 2) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "2,0,'没有分组','Light1','Light','Light2'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 7) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "7,0,'没有分组','Socket','Socket','Socket'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 33) {
                sql = String.format(Locale.US, "insert into control values (" +
                                "33,0,'没有分组','Socket','Socket','Socket'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );

            } else if (kind == 5) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "5,0,'没有分组','First','Second','Third'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 8) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "8,0,'没有分组','Open','Curtain','Close'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );

            }  else if (kind == 9) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "9,0,'没有分组','Alarm','Heat','Lock'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",
                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );

            } else if (kind == 6) {
                sql = String.format(Locale.US, "insert into control values (" +
                                "6,0,'没有分组','IRKontrol','IRKontrol','IRKontrol'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,%d, " + //lock = netKind, alarm = temperature
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",
                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        temperature,
                        deviceString
                );
            } else if (kind == 13) { //ip_dongle

                // Unlike the other kinds, this template fills the first two schedule slots with
                // 1,2,3 and 4,5,6 instead of zeros.
                sql = String.format(Locale.US, "insert into control values (" +
                                "13,0,'没有分组','Dongle','Dongle','Dongle'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "1,2,3, 4,5,6, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",
                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 11) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "11,0,'没有分组','Thermostat','Thermostat','Thermostat'," +
                                "%d,%d,%d,%d,%d,%d," +   //mac地址，6个字节
                                "%d, " +                  //value，1个字节
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " + //一个星期，一天的时间，周日，小时，分钟
                                "5,0,0,%d,%d, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        temperature,
                        deviceString
                );
            } else if (kind == 12) {
                // Kind 12 stores value in the groupkind column, leaves all mac bytes and value at
                // 0, and fixes all three names. Only macstring can find it later.
                sql = String.format(Locale.US, "insert into control values (" +
                                "12,%d,'没有分组','%s','%s','%s'," +
                                "0,0,0,0,0,0 ," +   //mac地址，6个字节
                                "0 ," +                  //value，1个字节
                                "0,0,0 ,0,0,0 ," +
                                "0,0,0 ,0,0,0 ," +
                                "5,0,0,0,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        value,
                        "Ipcamera", "Ipcamera", "Ipcamera",
                        deviceString
                );
            } else if (kind == 10) {

                // Kind 10 stores deviceString as name1–name3 and as macstring, with zero mac bytes
                // and netkind 0 instead of 5. Group methods later find these rows through name1.
                sql = String.format(Locale.US, "insert into control values (" +
                                "10,0,'%s','%s','%s','%s'," +
                                "0,0,0,0,0,0 ," +
                                "0 ," +
                                "0,0,0 ,0,0,0 ," +
                                "0,0,0 ,0,0,0 ," +
                                "0,0,0,0,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",
                        "没有分组", deviceString, deviceString, deviceString, deviceString
                );
            } else if (kind == 14) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "14,0,'没有分组','Socket','Socket','Socket'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 16) {
                sql = String.format(Locale.US, "insert into control values (" +
                                "16,0,'没有分组','Curtain','Curtain','Curtain'," +
                                "%d,%d,%d,%d,%d,%d," +   //mac地址，6个字节
                                "%d, " +                  //value，1个字节
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",

                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else if (kind == 18) {

                sql = String.format(Locale.US, "insert into control values (" +
                                "18,0,'没有分组','AlarmSwich','AlarmSwich','Log'," +
                                "%d,%d,%d,%d,%d,%d," +
                                "%d, " +
                                "0,0,0, 0,0,0, 0,0,0, 0,0,0, " +
                                "5,0,0,%d,0, " +
                                "0,0,0,0,0,0, 0,0, '%s', " +
                                "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                                "'报警时间','报警防区','备份1','备份2',0,0,0" +
                                ")",
                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
                        value,
                        netKind,
                        deviceString
                );
            } else {
                // Only the kinds listed above are stored. Others close the database and return
                // false without writing.
                closeDatabase();
                return false;
            }
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return b;
    }

    /**
     * insert infomation of device into database
     */
    public boolean insertControlEntry(byte kind, String macstring, byte groupkind, String groupName, String name1, String name2, String name3) {

        // Generic insert for rows identified only by macstring. It returns true at once when that
        // macstring exists. A new row gets zero mac bytes, value and schedules, netkind 5 and the
        // default tail. After inserting, the false in b is returned.
        boolean b = false;
        while (!createControlTable()) {
        }
        try {

            String sql = String.format(Locale.US, "select * from control where macstring='%s'", macstring);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                b = true;
            }

            //如果存在，程序指返回
            if (b) {
                closeDatabase();
                return true;
            }

            String sql1 = String.format(Locale.US, "insert into control values (" +
                            "%d," +//kind
                            "%d,'%s','%s','%s','%s'," +
                            "0,0,0,0,0,0 ," +
                            "0 ," +
                            "0,0,0 ,0,0,0 ," +
                            "0,0,0 ,0,0,0 ," +
                            "5,0,0,0,0, " +
                            "0,0,0,0,0,0, 0,0, '%s', " +
                            "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                            "'报警时间','报警防区','备份1','备份2',0,0,0" +
                            ")",
                    kind, groupkind, groupName, name1, name2, name3, macstring);
            database.execSQL(sql1);
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return b;
    }

    //add a parent entry to database
    public void insertControlRow(byte[] header, String[] unitNames) {

        // Inserts a row straight from a packed header: [0] kind, [1] groupkind, [2] value, [3..6]
        // netkind, inworknum, allnum and lock, [7..12] mac bytes. header needs 13 bytes, and
        // unitNames needs four strings: groupname and name1–name3.
        while (!createControlTable()) {
        }

        byte[] mac0 = new byte[6];
        // Copies the mac bytes so they can be turned into the macstring below.
        for (int i = 0; i < mac0.length; i++) {
            mac0[i] = header[i + 7];
        }

        try {
            String sql;
            String str_mac;
            // For kinds 12 and 10, which carry no real mac bytes, unitNames[1] (name1) becomes
            // macstring. Other kinds use ListDeviceActivity.bytesToMacString on the six header
            // bytes.
            if ((header[0] == 12) || (header[0] == 10)) {
                str_mac = unitNames[1];
            } else {
                str_mac = ListDeviceActivity.bytesToMacString(mac0);
            }
            // No existence check comes before this insert, so calling it twice for one device
            // leaves two rows with the same macstring. Schedules and alarm are 0.
            sql = String.format(Locale.US, "insert into control values (" +
                            "%d,%d,'%s','%s','%s','%s', " +
                            "%d,%d,%d,%d,%d,%d," +    //mac地址，6个字节
                            "  %d,  " +                 //value，1个字节
                            "%d,%d,%d, %d,%d,%d, %d,%d,%d, %d,%d,%d,  " +
                            "%d,%d,%d,%d,%d, " +
                            "0,0,0,0,0,0, " +
                            "0,0, '%s', " +
                            "'防区1','防区2','防区3','防区4','防区5','防区6','防区7','防区8' ," +
                            "'报警时间','报警防区','备份1','备份2',"+
                            "0,0,0" +
                            ")",

                    header[0], header[1],
                    unitNames[0], unitNames[1], unitNames[2], unitNames[3],
                    header[7], header[8], header[9], header[10], header[11], header[12],
                    header[2],
                    0, 0, 0,
                    0, 0, 0,
                    0, 0, 0,
                    0, 0, 0,
                    header[3], header[4], header[5], header[6], 0,
                    str_mac
            );
            database.execSQL(sql);
        } catch (Exception ex) {
            ex.getMessage();
        }
        closeDatabase();

    }

    public void insertControlRowFull(byte[] header, String[] str) {
        // Restores a complete row from 22 header bytes and 17 strings. Only the schedule and image
        // columns are fixed at 0.
        while (!createControlTable()) {
        }
        try {
            String sql;
            // header maps as [0] kind, [1] groupkind, [2..7] mac, [8] value, [9..13] netkind
            // through alarm, [14..19] data1–6 and [20..21] beifen1–2. str maps as [0..3] groupname
            // and names, [4] macstring, [5..12] zero1–8 and [13..16] the four trailing text
            // columns.
            sql = String.format(Locale.US, "insert into control values (" +
                            "%d,%d,'%s','%s','%s','%s', " +
                            "%d,%d,%d,%d,%d,%d," +
                            "  %d,  " +
                            "0,0,0, 0,0,0, 0,0,0, 0,0,0,  " +
                            "%d,%d,%d,%d,%d, " +
                            "%d,%d,%d,%d,%d,%d, " +
                            "%d,%d, '%s', " +
                            "'%s','%s','%s','%s','%s','%s','%s','%s' ," +
                            "'%s','%s','%s','%s',"+
                            "0,0,0" +
                            ")",

                    header[0], header[1],
                    str[0], str[1], str[2], str[3],
                    header[2], header[3], header[4], header[5], header[6], header[7],
                    header[8],
                    header[9], header[10], header[11], header[12], header[13],
                    header[14], header[15], header[16], header[17], header[18], header[19],
                    header[20], header[21],
                    str[4],
                    str[5], str[6], str[7], str[8], str[9], str[10], str[11], str[12],
                    str[13], str[14], str[15],str[16]
            );
            database.execSQL(sql);
        } catch (Exception ex) {
            ex.getMessage();
        }
        closeDatabase();

    }

    /**
     * setValue from database
     */
    public void setControlValue(String str_mac, byte value) {
        // Writes value on every row with this macstring. It creates no row when none exists.
        while (!createControlTable()) {
        }

        try {

            String sql = String.format(Locale.US, "update control set value=%d where macstring='%s'", value, str_mac);
            database.execSQL(sql);

        } catch (Exception e) {

            e.getMessage();
        } finally {

            closeDatabase();
        }
    }

    /**
     * change GroupName of database
     */
    public void updateGroupNameByMac(String str_mac, String group_name) {
        // Moves the row to another group by name only. groupkind stays as it was, unlike
        // updateGroup, which sets both.
        while (!createControlTable()) {
        }
        try {

            String sql = String.format(Locale.US, "update control set groupname='%s' where macstring = '%s'", group_name, str_mac);
            database.execSQL(sql);
        } catch (Exception e) {

            e.getMessage();
        } finally {

            closeDatabase();
        }
    }

    /**
     * whether or not mac
     */
    public boolean isControlPresent(String str_mac) {
        // True when any row has this macstring. Errors give false.
        boolean b = false;
        while (!createControlTable()) {
        }
        try {

            String sql = String.format(Locale.US, "select * from control where macstring = '%s'", str_mac);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                b = true;
            }

        } catch (Exception e) {

            e.getMessage();
        }
        closeDatabase();
        return b;
    }

    /**
     * weither or not kind
     */
    public boolean isConflict(byte[] macList, int group_kind, String group_name) {

        // Compares the stored group of the device found by mac bytes with the requested one. When
        // no row matches, the result is false, meaning no conflict.
        while (!createControlTable()) {
        }
        boolean isConflict = false;
        byte[] mac0 = macList;
        try {

            // For the ungrouped request (0), only a differing groupkind counts as a conflict, so
            // the stored group name is ignored.
            if (group_kind == 0) {

                String sql = String.format(Locale.US,
                        "select * from control where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        mac0[0], mac0[1], mac0[2], mac0[3], mac0[4], mac0[5]
                );
                cursor = database.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    byte kind_group_f = (byte) cursor.getInt(1);
                    if (kind_group_f != group_kind) {
                        isConflict = true;
                    }
                }

            } else {

                String sql = String.format(Locale.US,
                        "select * from control where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        mac0[0], mac0[1], mac0[2], mac0[3], mac0[4], mac0[5]
                );
                cursor = database.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    byte kind_group_f = (byte) cursor.getInt(1);
                    String name_group_f = cursor.getString(2);
                    // For a grouped request, both groupkind and groupname must match. Example: a
                    // device stored in group 1 "Hall" asked for group 1 "Hall" gives no conflict,
                    // while "Kitchen" gives a conflict.
                    if ((kind_group_f != group_kind) || (!name_group_f.equals(group_name))) {
                        isConflict = true;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
        return isConflict;
    }

    /**
     * update group's number of unit from database
     */
    public void updateGroupMembers(byte[] macList0, int addSubType, String g_new) {
        //addSubType 1增加，0减少
        while (!createControlTable()) {
        }
        // Keeps the allnum counters on kind-10 rows (found by name1) in step with a device moving
        // groups. It reads the device's current group from its row, so it must run before
        // updateGroup rewrites that row.
        byte[] mac0 = macList0;
        byte kind = 0;
        String g_old = "";
        try {

            //获取组信息
            String sql = String.format(Locale.US,
                    "select * from control where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                    mac0[0], mac0[1], mac0[2], mac0[3], mac0[4], mac0[5]
            );
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {

                // Position 1 is groupkind, held in kind, which decides whether the device
                // currently counts toward a group. Position 2 is that group's name.
                kind = (byte) cursor.getInt(1); //组类型
                g_old = cursor.getString(2);    //组名称
            }

            //删除组里面的一条
            if (kind != 0) {

                // Closed by hand because the field is about to be reassigned. closeDatabase only
                // closes whatever cursor the field holds at the end.
                cursor.close();
                sql = String.format(Locale.US, "select * from control where name1= '%s' and kind = %d", g_old, 10);
                cursor = database.rawQuery(sql, null);
                byte gnum = 0;
                if (cursor.moveToNext()) {

                    gnum = (byte) cursor.getInt(27); //allnum
                }
                // Example: old group row with allnum 3 is written back as 2. If no kind-10 row has
                // that name, gnum stays 0 and the update changes nothing.
                sql = String.format(Locale.US, "update control set allnum = %d where name1 = '%s' and kind = 10", gnum - 1, g_old);
                database.execSQL(sql);
            }

            // addSubType 0 only removes the device from its old group. Any other value also adds 1
            // to g_new's counter, for example 1 becomes 2.
            if (addSubType != 0) {

                cursor.close();
                sql = String.format(Locale.US, "select * from control where name1= '%s' and kind = %d", g_new, 10);
                cursor = database.rawQuery(sql, null);
                byte gnum = 0;
                if (cursor.moveToNext()) {
                    gnum = (byte) cursor.getInt(27); //allnum
                }
                sql = String.format(Locale.US, "update control set allnum=%d where name1 = '%s' and kind = 10", gnum + 1, g_new);
                database.execSQL(sql);
            }

        } catch (Exception e) {
            e.getMessage();
        }

        closeDatabase();
    }

    /**
     * set group name from database
     */
    public void updateGroup(byte[] mac, String groupName, int groupTag) {
        // Sets groupname and then groupkind on every row with these mac bytes, as two separate
        // statements. Rows keyed only by macstring, with zero mac bytes, match only if their bytes
        // are all zero as well.
        while (!createControlTable()) {
        }
        try {
            String sql = String.format(Locale.US, "update control set groupname='%s' where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d", groupName, mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
            database.execSQL(sql);
            sql = String.format(Locale.US, "update control set groupkind=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d", groupTag, mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        }
        closeDatabase();
    }

    /**
     * delete one unit from database
     */
    public void deleteControlByMac(String str_mac) {
        // Removes every row with this macstring.
        while (!createControlTable()) {
        }
        try {

            String sql = String.format(Locale.US, "delete from control where macstring='%s'", str_mac);
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * delete all devices of this shine-ji
     */
    public void deleteGroupDevices(String groupName) {
        // Removes the group's member rows (groupkind 1) and then the kind-10 row named after the
        // group. deleteGroup does only the first part.
        while (!createControlTable()) {
        }
        try {

            String sql = String.format(Locale.US, "delete from control where groupname='%s' and groupkind=1", groupName);
            database.execSQL(sql);
            //also delete the kind 10 entry named after the group
            sql = String.format(Locale.US, "delete from control where name1='%s' and kind=10", groupName);
            database.execSQL(sql);

        } catch (Exception e) {

            e.getMessage();
        } finally {

            closeDatabase();
        }
    }

    /**
     * check mac whether or not exist
     */
    public boolean existsControlByMac(String str_mac) {
        // Behaves like isControlPresent: any matching macstring row gives true.
        boolean b = false;
        while (!createControlTable()) {
        }
        try {

            String sql = String.format(Locale.US, "select * from control where macstring = '%s'", str_mac);
            cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                b = true;
            }

        } catch (Exception e) {
            e.getMessage();
        }

        closeDatabase();
        return b;
    }

    /**
     * set Schedule from database
     */
    public void setScheduleSlot(byte[] macList, byte week, byte hour, byte minute, int slot) {
        // slot 0..3 selects columns week1..week4, hour1..hour4 and minute1..minute4, matched by
        // mac bytes. Any other slot writes nothing, but the database is still closed.
        while (!createControlTable()) {
        }
        try {

            if (slot == 0) {

                String sql = String.format(Locale.US, "update control set week1=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        week, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]);
                database.execSQL(sql);
                sql = String.format(Locale.US, "update control set hour1=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        hour, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]
                );
                database.execSQL(sql);
                sql = String.format(Locale.US, "update control set minute1=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        minute, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]
                );
                database.execSQL(sql);

            } else if (slot == 1) {

                String sql = String.format(Locale.US, "update control set week2=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        week, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]);
                database.execSQL(sql);
                sql = String.format(Locale.US, "update control set hour2=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        hour, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]
                );
                database.execSQL(sql);
                sql = String.format(Locale.US, "update control set minute2=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        minute, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]
                );
                database.execSQL(sql);

            } else if (slot == 2) {

                String sql = String.format(Locale.US, "update control set week3=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        week, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]);
                database.execSQL(sql);
                sql = String.format(Locale.US, "update control set hour3=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        hour, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]
                );
                database.execSQL(sql);
                sql = String.format(Locale.US, "update control set minute3=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        minute, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]
                );
                database.execSQL(sql);

            } else if (slot == 3) {

                String sql = String.format(Locale.US, "update control set week4=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        week, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]);
                database.execSQL(sql);
                sql = String.format(Locale.US, "update control set hour4=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        hour, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]
                );
                database.execSQL(sql);
                sql = String.format(Locale.US, "update control set minute4=%d where mac1=%d and mac2=%d and mac3=%d and mac4=%d and mac5=%d and mac6=%d",
                        minute, macList[0], macList[1], macList[2], macList[3], macList[4], macList[5]
                );
                database.execSQL(sql);
            }
        } catch (Exception e) {

            e.getMessage();
        } finally {

            closeDatabase();
        }
    }

    /**
     * Deletes every row in control while keeping the table itself.
     */
    public void clearControl() {
        while (!createControlTable()) {
        }

        try {
            String sql = String.format(Locale.US, "delete from control");
            database.execSQL(sql);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes only the member rows (groupkind 1) of the group. The kind-10 row named after it is
     * left in place.
     */
    public void deleteGroup(String groupName) {
        while (!createControlTable()) {
        }
        try {

            String sql = String.format(Locale.US, "delete from control where groupname='%s' and groupkind=1", groupName);
            database.execSQL(sql);

        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeDatabase();
        }
    }

    // number of active units in a value for a device with the given number of pieces
    private int countBits(int value, int piece) {
        // Counts set bits among the low piece bits for piece 1 to 3. For piece 4 it returns 1 when
        // value is above 9. Any other piece returns 0.
        if (piece == 1) {
            if ((value & 1) > 0) {
                return 1;
            }
        } else if (piece == 2) {
            int count = 0;
            if ((value & 1) > 0) {
                ++count;
            }

            if ((value & 2) > 0) {
                ++count;
            }

            return count;
        } else if (piece == 3) {
            int count = 0;
            if ((value & 1) > 0) {
                ++count;
            }

            if ((value & 2) > 0) {
                ++count;
            }

            if ((value & 4) > 0) {
                ++count;
            }

            return count;
        } else if ((piece == 4) && (value > 9)) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds a new formatter on each call with the default locale, giving labels such as
     * 2020-01-31 with zero-padded month and day.
     */
    public String formatDate(Date date) {
        String todayStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todayStr = sdf.format(date);
        return todayStr;
    }


}
