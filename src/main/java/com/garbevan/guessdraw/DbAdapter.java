/*
 * Reads picture questions from the game database one row at a time, in ID order. open must be
 * called before getQuestion, and close afterwards. Each stored picture is Base64 text holding a
 * four-byte prefix followed by GZIP data, which decompress turns back into a UTF-8 string.
 */
package com.garbevan.guessdraw;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class DbAdapter {

    public static final String KEY_QUEST_ROWID    = "_id";
    public static final String KEY_QUEST_WORD = "word";
    public static final String KEY_QUEST_AUTHOR = "author";
    public static final String KEY_QUEST_PICTURE = "picture";

    private SQLhelper dbHelperGame;
    private SQLiteDatabase databaseGame;

    private Context context;

    public DbAdapter(Context ctx) {
        this.context = ctx;
    }

    public DbAdapter open() throws SQLException {
        dbHelperGame = new SQLhelper(context);
        databaseGame = dbHelperGame.getWritableDatabase();

        return this;
    }

    public void close() {
        dbHelperGame.close();
    }

    public Question getQuestion(long lastQuestionId)
    {
        // Picks the row with the smallest _id above lastQuestionId; with IDs 3, 5 and 8 and
        // lastQuestionId 5, it returns row 8.
        Cursor cur = databaseGame.query(
                "pics",
                new String[] {"_id", "word", "author", "picture"},
                "_id>" + lastQuestionId, null, null,
                null,
                "_id");

        // When no row is left, the returned Question keeps default values: game_id 0 and null
        // strings.
        Question question = new Question();

        if (cur.moveToFirst()) {

            question.game_id = cur.getLong(0);
            question.word = cur.getString(1);
            question.author = cur.getString(2);
            try {
                question.picture = decompress(cur.getString(3));
            }
            catch (IOException e) {
                // A failed decompression only leaves picture null; the other fields are still
                // returned.
                e.printStackTrace();
            }
        }

        cur.close();

        return question;
    }

    public static String decompress(String base64) throws IOException {
        byte[] compressedBytes = Base64.decode(base64, Base64.DEFAULT);

        String s = "";

        // The first four bytes are skipped before the GZIP stream; input of four bytes or fewer
        // yields an empty string.
        if (compressedBytes.length > 4) {
            GZIPInputStream gzipInputStream = new GZIPInputStream(
                    new ByteArrayInputStream(compressedBytes, 4, compressedBytes.length
                            - 4));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int value = 0;

            // Copies the stream byte by byte until read returns -1 at its end.
            while (value != -1) {
                value = gzipInputStream.read();

                if (value != -1) {
                    baos.write(value);
                }
            }
            gzipInputStream.close();
            baos.close();
            s = new String(baos.toByteArray(), "UTF-8");
        }

        return s;
    }
}
