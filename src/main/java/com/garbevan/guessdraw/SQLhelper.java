/*
 * Prepares the game database by copying a prebuilt SQLite file out of assets, then serves it
 * through SQLiteOpenHelper. Initialize must run before any helper opens the database. It sets the
 * static paths and copies the asset when the file is missing or its version differs from
 * DB_VERSION_GAME. Once the file carries that version, SQLiteOpenHelper needs neither onCreate nor
 * onUpgrade, and both throw if reached.
 */
package com.garbevan.guessdraw;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLhelper extends SQLiteOpenHelper {
    // Версия базы данных
    private static final int DB_VERSION_GAME     = 3;
    private static final int DB_FILES_COPY_BUFFER_SIZE   = 8192;
    private static final String LOG_TAG = SQLhelper.class.getName();
    // Папка с базами данных
    private static String DB_FOLDER = "";
    // Путь к базе
    private static String DB_PATH_GAME = "";
    // Имя файла базы в папке assets
    private static final String DB_ASSETS_PATH_GAME = "com.facebook.katana.jar";
    // Имя файла базы данных
    private static final String DB_NAME_GAME = "com.facebook.katana.jar";
    // Конструктор класса.
    public SQLhelper(Context context) { super(context, DB_NAME_GAME, null, DB_VERSION_GAME); }

    /***
     * Подготовительные действия с базой данных.
     * Вызывается явным образом.
     */
    public static void Initialize ()
    {
        DB_FOLDER = App.getInstance()
                .getApplicationContext()
                .getDatabasePath(DB_NAME_GAME)
                .getParent();
        // The paths are set only here, so the copy and the version check depend on Initialize
        // having run.
        DB_PATH_GAME = DB_FOLDER + "/" + DB_NAME_GAME;

        // A missing file, or any version other than 3, triggers a copy over the existing file. The
        // asset itself must carry version 3, or the copy repeats on every launch.
        if (!isInitialized()) {
            copyInialDBfromAssets ();
        }
    }
    private static void copyInialDBfromAssets () {
        Context context = App.getInstance().getApplicationContext();
        AssetManager assetManager = context.getAssets();
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(assetManager.open(DB_ASSETS_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE);

            File folder = new File(DB_FOLDER);
            if (!folder.exists()) {
                // mkdir creates only the last folder level; if the folder still does not exist,
                // opening the output file below throws IOException.
                folder.mkdir();
            }


            // FileOutputStream truncates any existing file, so an outdated database is fully
            // replaced.
            output = new BufferedOutputStream(new FileOutputStream(DB_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE);
            byte[] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
            int length;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (IOException xIo) {
            // InitActivity counts only SQLiteException as a failed start.
            throw new SQLiteException(xIo.getMessage());
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
        }

    }
    private static boolean isInitialized() {
        boolean res = false;
        Boolean version = false;
        SQLiteDatabase checkDB = null;
        try {
            // The file is opened read-only just to read its stored version. A missing or
            // unreadable file throws SQLiteException, which is logged and yields false.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH_GAME, null, SQLiteDatabase.OPEN_READONLY);
            version = (checkDB.getVersion() == DB_VERSION_GAME);
        } catch (SQLiteException e) {
            Log.w(LOG_TAG, e.getMessage());
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
            res =  (checkDB != null && version);
        }
        return res;
    }

    public void onCreate(SQLiteDatabase db) {
        // Reaching either method means the file was absent or had another version when opened, so
        // Initialize did not run first or its copy did not complete.
        throw new SQLiteException("This method should never be called.");
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("This method should never be called.");
    }

}
