/*
 * Keeps a local SQLite store of a student's profile and of the alerts, circulars, class work and
 * photo albums that go with it. Every row is tied to a composite key built as the given id, a '#',
 * and the institute database value. onCreate builds nothing. createDataBase copies a prebuilt
 * database from the app assets when no file exists, and onUpgrade adds profile columns when the
 * version rises. Save methods insert only when a lookup finds no row with the same key, update
 * methods overwrite columns in place, and getters return cursors already moved to their first row.
 * The shared myDataBase field is reassigned by most writers and by openDataBase, and close()
 * closes it before the helper's own close.
 */
package com.garritia.schoolconnect.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.garritia.schoolconnect.api.responsepojos.UserMaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * The same name is used for the asset opened in copyDataBase and for the on-device database
     * path, so the bundled asset must carry exactly this name.
     */
    private static final String DATABASE_NAME = "SchoolConnect.db";

    //All Tables
    private static final String TABLE_USER_MASTER = "UserMaster";
    /**
     * These four item tables each have a pId column holding the composite key, which is what
     * deleteData, updateAllNewTags(String) and the getters match against.
     */
    private static final String TABLE_ALERT = "ALERT";
    private static final String TABLE_CIRCULAR = "Circular";
    private static final String TABLE_CLASSWORK = "ClassWork";
    private static final String TABLE_MOMENT = "MOMENT";

    /**
     * When this number is higher than the stored version, SQLiteOpenHelper calls onUpgrade on
     * existing databases the next time a handle is requested.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Holds the last handle obtained by a write method or by openDataBase; close() closes it.
     */
    private SQLiteDatabase myDataBase = null;
    /**
     * Used to open the bundled asset and to resolve the database file path.
     */
    private Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Inserts a profile row keyed by pId + "#" + instDb, e.g. pId "17" with instDb "schoolA" gives
     * "17#schoolA". If that key is already stored, nothing changes, so a known profile has to be
     * refreshed through updateUserMaster instead.
     */
    public void saveUserMaster(String pId, String admissionNo, String schNm, String schLogo, String parentName, String studentName, String className, String divName, String rollNo, String userId, String pass, String instDb, String feesDbName, String feeEntry
            , String configProp, String localhostProp, String admissionType, String sectionName, String ssoName, String ssoPass, String gender, String profilePhoto, String websiteURL) {
        myDataBase = this.getWritableDatabase();
        String pidKey = pId + "#" + instDb;
        String selectQuery = "SELECT * FROM " + TABLE_USER_MASTER + " where pId=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pidKey});
        // A count of 0 means no row has this key yet; otherwise the insert is skipped.
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("pId", pId + "#" + instDb);
            // Concatenating with "" turns a null argument into the text "null" rather than an SQL
            // NULL.
            values.put("admissionNo", "" + admissionNo);
            // Unlike the other fields, a null schNm throws NullPointerException here. Windows line
            // breaks become <br/> tags in the stored text.
            values.put("schoolName", "" + schNm.replace("\r\n", "<br/>"));
            values.put("schoolLogo", "" + schLogo);
            values.put("parentName", "" + parentName);
            values.put("studentName", "" + studentName);
            values.put("className", "" + className);
            values.put("divisionName", "" + divName);
            values.put("rollNo", "" + rollNo);
            values.put("UserID", "" + userId);
            values.put("Pass", "" + pass);
            values.put("instDbValue", "" + instDb);
            values.put("feesDbName", "" + feesDbName);
            values.put("feesEntryType", "" + feeEntry);
            values.put("configProp", "" + configProp);
            values.put("localhostProp", "" + localhostProp);
            values.put("admissionType", "" + admissionType);
            values.put("sectionName", "" + sectionName);
            values.put("ssoName", "" + ssoName);
            values.put("ssoPass", "" + ssoPass);
            values.put("gender", "" + gender);
            values.put("profilePhoto", "" + profilePhoto);
            values.put("websiteURL", "" + websiteURL);
            long id = myDataBase.insert(TABLE_USER_MASTER, null, values);
        }
        // Closed on both branches once the count has been read.
        cursor.close();
    }


    /**
     * There is no branch on oldVersion, so every ALTER runs on each upgrade. isFeesTC gives
     * existing rows 'false' until updateFeesCondition writes 'true'.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each column on its own, so one the database already has does not stop the rest
        for (String alter : new String[]{"ALTER TABLE UserMaster ADD gender Text",
                "ALTER TABLE UserMaster ADD admissionNo Text",
                "ALTER TABLE UserMaster ADD profilePhoto Text",
                "ALTER TABLE UserMaster ADD websiteURL Text",
                "ALTER TABLE UserMaster ADD isFeesTC Text DEFAULT 'false'"}) {
            try {
                db.execSQL(alter);
            } catch (Exception e) {
                Log.e("##DB",e.toString());
            }
        }
    }

    /**
     * Tables come only from the file copied in by createDataBase; this method creates none.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    public void deleteInstitute() {

    }

    /**
     * Empties all five tables but keeps the tables. Each delete runs on its own, so a failure
     * partway leaves the earlier tables already emptied.
     */
    public void deleteALLData() {
        myDataBase = this.getWritableDatabase();
        myDataBase.delete(TABLE_USER_MASTER, null, null);
        myDataBase.delete(TABLE_ALERT, null, null);
        myDataBase.delete(TABLE_CIRCULAR, null, null);
        myDataBase.delete(TABLE_CLASSWORK, null, null);
        myDataBase.delete(TABLE_MOMENT, null, null);

    }

    /**
     * Deletes by exact match, so umaster.pId must already hold the composite "id#instDb" form that
     * the save methods store, not the bare id.
     */
    public void deleteData(UserMaster umaster) {
        myDataBase = this.getWritableDatabase();
        myDataBase.delete(TABLE_USER_MASTER, "pId =?", new String[]{umaster.pId});
        myDataBase.delete(TABLE_ALERT, "pId =?", new String[]{umaster.pId});
        myDataBase.delete(TABLE_CIRCULAR, "pId =?", new String[]{umaster.pId});
        myDataBase.delete(TABLE_CLASSWORK, "pId =?", new String[]{umaster.pId});
        myDataBase.delete(TABLE_MOMENT, "pId =?", new String[]{umaster.pId});
    }


    /**
     * Skips the insert when a row with the same alertTransId already exists under the same
     * composite key; the same transaction id under a different key becomes a separate row.
     */
    public void saveAlert(String pId, String instDb, String alertTranId, String msg, String date, String userName, String isNew, String attachmentCount, String attachments) {
        myDataBase = this.getWritableDatabase();
        String pidKey = pId + "#" + instDb;
        String selectQuery = "SELECT * FROM " + TABLE_ALERT + " where alertTransId=?" + " AND pId=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(alertTranId), pidKey});
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("pId", pId + "#" + instDb);
            values.put("alertTransId", "" + alertTranId);
            // A null msg throws NullPointerException here, because replace is called before any
            // concatenation.
            values.put("alertMessage", "" + msg.replace("\r\n", "<br/>"));
            values.put("sentDate", "" + date);
            values.put("sentBy", "" + userName);
            values.put("attachmentCount", "" + attachmentCount);
            values.put("attachments", "" + attachments);
            long id = myDataBase.insert(TABLE_ALERT, null, values);
        }
        cursor.close();
    }

    /**
     * Skips the insert when circularTransId and the composite key already exist together. Both
     * subject and desc must be non-null, because replace is called on each.
     */
    public void saveCircular(String pId, String instDb, String circularTransId, String subject, String desc, String senddate, String userName, String attachmentCount, String attachments) {
        myDataBase = this.getWritableDatabase();
        String pidKey = pId + "#" + instDb;
        String selectQuery = "SELECT * FROM " + TABLE_CIRCULAR + " where circularTransId=?" + " AND pId=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(circularTransId), pidKey});
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("pId", pId + "#" + instDb);
            values.put("circularTransId", "" + circularTransId);
            values.put("subject", "" + subject.replace("\r\n", "<br/>"));
            values.put("description", "" + desc.replace("\r\n", "<br/>"));
            values.put("sentDate", "" + senddate);
            values.put("senderName", "" + userName);
            values.put("attachmentCount", "" + attachmentCount);
            values.put("attachments", "" + attachments);
            long id = myDataBase.insert(TABLE_CIRCULAR, null, values);
        }
        cursor.close();
    }

    /**
     * Skips the insert when classWorkTransId and the composite key already exist together. The
     * readable handle is taken before the key is built here, which does not change the outcome.
     */
    public void saveClassWork(String pId, String instDb, String classWorkTransId, String classWorkType, String classWorkDate, String subject, String desc, String sentDate, String senderName, String attachmentCount, String attachments) {
        myDataBase = this.getWritableDatabase();

        SQLiteDatabase db = this.getReadableDatabase();
        String pidKey = pId + "#" + instDb;
        String selectQuery = "SELECT * FROM " + TABLE_CLASSWORK + " where classWorkTransId=?" + " AND pId=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(classWorkTransId), pidKey});
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("pId", pId + "#" + instDb);
            values.put("classWorkTransId", "" + classWorkTransId);
            values.put("classWorkType", "" + classWorkType);
            values.put("classWorkDate", "" + classWorkDate);
            values.put("subject", "" + subject.replace("\r\n", "<br/>"));
            values.put("description", "" + desc.replace("\r\n", "<br/>"));
            values.put("sentDate", "" + sentDate);
            values.put("senderName", "" + senderName);
            values.put("attachmentCount", "" + attachmentCount);
            values.put("attachments", "" + attachments);
            long id = myDataBase.insert(TABLE_CLASSWORK, null, values);
        }
        cursor.close();
    }

    /**
     * One row per album, skipped when albumId and the composite key already exist together. The
     * photo list is stored as a single text value next to its count.
     */
    public void saveMoment(String pId, String instDb, String albumId, String albumTitle, String albumDesc, String imageName, String imageLoc, String sentDate, String sentByName, String photosCount, String photos) {
        myDataBase = this.getWritableDatabase();
        String pidKey = pId + "#" + instDb;
        String selectQuery = "SELECT * FROM " + TABLE_MOMENT + " where albumId=?" + " AND pId=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(albumId), pidKey});
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("pId", pId + "#" + instDb);
            values.put("albumId", "" + albumId);
            values.put("albumTitle", "" + albumTitle.replace("\r\n", "<br/>"));
            values.put("albumDesc", "" + albumDesc.replace("\r\n", "<br/>"));
            values.put("imageName", "" + imageName);
            values.put("imageLoc", "" + imageLoc);
            values.put("photosCount", "" + photosCount);
            values.put("photos", "" + photos);
            values.put("sentBy", "" + sentByName);
            values.put("sentDate", "" + sentDate);
            long id = myDataBase.insert(TABLE_MOMENT, null, values);
        }
        cursor.close();
    }

    /**
     * Sets isNew to 'false' in all four item tables for every key. After this, getNewTagCount
     * returns 0 for any key.
     */
    public void updateAllNewTags() {
        myDataBase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isNew", "false");

        int x = myDataBase.update(TABLE_ALERT, cv, null, null);
        int y = myDataBase.update(TABLE_CLASSWORK, cv, null, null);
        int z = myDataBase.update(TABLE_CIRCULAR, cv, null, null);
        int a = myDataBase.update(TABLE_MOMENT, cv, null, null);
    }

    /**
     * Same as above but limited to one key; pId is compared exactly, so it must be the composite
     * form.
     */
    public void updateAllNewTags(String pId) {
        myDataBase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isNew", "false");

        int x = myDataBase.update(TABLE_ALERT, cv, "pId =?", new String[]{pId});
        int y = myDataBase.update(TABLE_CLASSWORK, cv, "pId =?", new String[]{pId});
        int z = myDataBase.update(TABLE_CIRCULAR, cv, "pId =?", new String[]{pId});
        int a = myDataBase.update(TABLE_MOMENT, cv, "pId =?", new String[]{pId});
    }


    /**
     * Marks one profile with isFeesTC 'true'. It depends on the isFeesTC column that onUpgrade
     * adds, and pId must be the composite key.
     */
    public void updateFeesCondition(String pId) {
        myDataBase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isFeesTC", "true");
        int x = myDataBase.update(TABLE_USER_MASTER, cv, "pId =?", new String[]{pId});
    }


    /**
     * Takes the bare pId and instDb and rebuilds the key exactly as saveUserMaster does. There are
     * no user id or password parameters, so those columns keep their saved values. If no row
     * matches the key, nothing is written.
     */
    public void updateUserMaster(String pId, String admissionNo, String schNm, String schLogo, String parentName, String studentName, String className, String divName, String rollNo, String instDb, String feesDbName, String feeEntry
            , String configProp, String localhostProp, String admissionType, String sectionName, String ssoName, String ssoPass, String gender, String profilePhoto, String websiteURL) {
        myDataBase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("schoolName", "" + schNm.replace("\r\n", "<br/>"));
        cv.put("schoolLogo", "" + schLogo);
        cv.put("admissionNo", "" + admissionNo);
        cv.put("parentName", "" + parentName);
        cv.put("studentName", "" + studentName);
        cv.put("className", "" + className);
        cv.put("divisionName", "" + divName);
        cv.put("rollNo", "" + rollNo);
        // instDb is also the suffix of the lookup key, so the row's key and its instDbValue stay
        // consistent.
        cv.put("instDbValue", "" + instDb);
        cv.put("feesDbName", "" + feesDbName);
        cv.put("feesEntryType", "" + feeEntry);
        cv.put("configProp", "" + configProp);
        cv.put("localhostProp", "" + localhostProp);
        cv.put("admissionType", "" + admissionType);
        cv.put("sectionName", "" + sectionName);
        cv.put("ssoName", "" + ssoName);
        cv.put("ssoPass", "" + ssoPass);
        cv.put("gender", "" + gender);
        cv.put("profilePhoto", "" + profilePhoto);
        cv.put("websiteURL", "" + websiteURL);
        int x = myDataBase.update(TABLE_USER_MASTER, cv, "pId =?", new String[]{pId + "#" + instDb});
    }

    /**
     * Sorts this key's album rows by MomentUniqeId in descending order and returns the albumId
     * from the first row, which is the row with the highest MomentUniqeId.
     */
    public String getLastAlbumID(String pId) throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        // Returned unchanged when there are no album rows, since reading from an empty cursor
        // throws and the exception is caught, or when the query fails.
        String lastAlbumID = "0";
        try {
            // pId is matched exactly, so it must be the composite key.
            myCursor = db.query(TABLE_MOMENT, null, "pId =?", new String[]{pId}, null, null, "MomentUniqeId DESC", null);

            if (myCursor != null) {
                myCursor.moveToFirst();
                int albumIDColumn = myCursor.getColumnIndexOrThrow("albumId");
                lastAlbumID = myCursor.getString(albumIDColumn);
                Log.e("EXP lastAlbumID", lastAlbumID);
            }
        } catch (Exception e) {
            Log.e("EXP SQL", e.toString());
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }
        return lastAlbumID;
    }

    /**
     * Adds up the rows whose isNew is 'true' across the four item tables for one key, e.g. 2
     * alerts, 0 circulars, 1 album and 3 class work give 6. If any query throws, the total
     * gathered up to that point is returned.
     */
    public int getNewTagCount(String pId) throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        int cnt = 0;
        try {
            //Alert
            myCursor = db.query(TABLE_ALERT, null, "isNew =? AND pId =?", new String[]{"true", pId}, null, null, null, null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                cnt = cnt + myCursor.getCount();
            }

            //Circular
            myCursor = db.query(TABLE_CIRCULAR, null, "isNew =? AND pId =?", new String[]{"true", pId}, null, null, null, null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                cnt = cnt + myCursor.getCount();
            }

            //Moment
            myCursor = db.query(TABLE_MOMENT, null, "isNew =? AND pId =?", new String[]{"true", pId}, null, null, null, null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                cnt = cnt + myCursor.getCount();
            }

            //ClassWork
            myCursor = db.query(TABLE_CLASSWORK, null, "isNew =? AND pId =?", new String[]{"true", pId}, null, null, null, null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                cnt = cnt + myCursor.getCount();
            }
        } catch (Exception e) {
            Log.e("EXP SQL getNewTaf", e.toString());
        }
        return cnt;
    }

    /**
     * Returns every profile row with the cursor moved to the first row. For an empty table
     * getCount is 0 and there is no row to read. If the query throws, null is returned. The cursor
     * is left open for the caller.
     */
    public Cursor getUserMaster() throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        try {
            myCursor = db.query(TABLE_USER_MASTER, null, null, null, null, null, null, null);

            if (myCursor != null) {
                myCursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL", e.toString());
        }
        return myCursor;
    }

    /**
     * Same as getUserMaster but limited to the row whose pId exactly equals the composite key
     * passed in.
     */
    public Cursor getUserMasterSpecific(String pid) throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        try {
            myCursor = db.query(TABLE_USER_MASTER, null, "pId =?", new String[]{pid}, null, null, null, null);

            if (myCursor != null) {
                myCursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL", e.toString());
        }
        return myCursor;
    }


    /**
     * Returns this key's alerts with no ORDER BY, so row order is whatever SQLite produces. The
     * cursor is left open, and null is returned if the query throws.
     */
    public Cursor getAlert(String pId) throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        try {
            myCursor = db.query(TABLE_ALERT, null, "pId =?", new String[]{pId}, null, null, null, null);

            if (myCursor != null) {
                myCursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL", e.toString());
        }
        return myCursor;
    }

    /**
     * Circulars for one composite key. The positioning, ordering and null-on-failure behaviour are
     * the same as in getAlert.
     */
    public Cursor getCircular(String pId) throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        try {
            myCursor = db.query(TABLE_CIRCULAR, null, "pId =?", new String[]{pId}, null, null, null, null);

            if (myCursor != null) {
                myCursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL", e.toString());
        }
        return myCursor;
    }

    /**
     * Class work rows for one composite key, behaving the same way as getAlert.
     */
    public Cursor getClasswork(String pId) throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        try {
            myCursor = db.query(TABLE_CLASSWORK, null, "pId =?", new String[]{pId}, null, null, null, null);

            if (myCursor != null) {
                myCursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL", e.toString());
        }
        return myCursor;
    }

    /**
     * Album rows for one composite key, behaving the same way as getAlert, with no sort on
     * MomentUniqeId.
     */
    public Cursor getMoment(String pId) throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        try {
            myCursor = db.query(TABLE_MOMENT, null, "pId =?", new String[]{pId}, null, null, null, null);

            if (myCursor != null) {
                myCursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL", e.toString());
        }
        return myCursor;
    }

    //copy the bundled database unless it already exists
    public void createDataBase() throws IOException {
        // The check only tests whether the file exists, so an existing file is kept whatever it
        // contains.
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // Opening through the helper first creates an empty database file at the target path,
            // running the empty onCreate. copyDataBase then overwrites that file byte for byte.
            this.getReadableDatabase();
            try {
                copyDataBase();
                Log.e("Exc ", "copying database done");
            } catch (IOException e) {
                e.printStackTrace();
                // The IOException is rethrown as an Error, which callers that catch Exception do
                // not catch.
                throw new Error("Error copying database");
            }
        }

    }

    // Copy a database from the local assets-folder to the just created empty database in the system folder
    private void copyDataBase() throws IOException {

        // The asset name has to match DATABASE_NAME, since both use the same constant.
        InputStream fis = context.getAssets().open(DATABASE_NAME);

        //Open the empty db as the output stream
        OutputStream output = new FileOutputStream(context.getDatabasePath(DATABASE_NAME));

        //Transfer bytes from the input-file to the output-file
        byte[] buffer = new byte[1024];
        // The file is copied in 1024-byte chunks, so a 5000-byte asset takes four full writes and
        // then one of 904 bytes.
        int length;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((length = fis.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }

        //Close the streams
        output.flush();
        // Flushed and closed before the helper reopens the file, so the copied bytes are on disk
        // first.
        output.close();
        fis.close();
    }

    //delete the database file if it exists
    private void checkDataBaseANDDelete() {
        try {
            File f = context.getDatabasePath(DATABASE_NAME).getParentFile();
            if (!f.exists()) {
                f.mkdir();
            }
            File f1 = context.getDatabasePath(DATABASE_NAME);
            if(f1.exists()){
                f1.delete();
            }
        } catch (Exception ex) {
            Log.e("#checkDataBaseANDDelete",ex.toString());
        }

    }

    //check if the database exist
    private boolean checkDataBase() {
        // Creates the parent databases directory if it is missing, so the FileOutputStream in
        // copyDataBase has a directory to write into. mkdir creates only that one level.
        File f = context.getDatabasePath(DATABASE_NAME).getParentFile();
        if (!f.exists()) {
            f.mkdir();
        }
        // Only existence is tested; an empty or partial file still counts as present.
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        if (dbFile.exists()) {
            return true;
        } else {
            return false;
        }

    }

    //open the data base
    public boolean openDataBase() throws SQLException {
        // Opens the file directly rather than through the helper, so onUpgrade does not run on
        // this handle. CREATE_IF_NECESSARY creates an empty file if none exists.
        String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
        myDataBase = SQLiteDatabase
                .openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        // openDatabase throws instead of returning null when it cannot open the file, so this is
        // true whenever the method returns.
        return myDataBase != null;
    }

    @Override
    public synchronized void close() {
        // Closing the field first also reaches a handle opened by openDataBase, which the helper's
        // own close does not track.
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        try {
            // disableWriteAheadLogging exists from API 16. With it, the database stays in
            // rollback-journal mode, and its contents stay in the single main file that
            // copyDataBase writes and checkDataBase tests for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                db.disableWriteAheadLogging();
            }
        } catch (Exception e) {
        }
    }

}
