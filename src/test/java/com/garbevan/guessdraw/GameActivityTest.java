/*
 * Robolectric tests of a game round. play stores the level and last_id in prefs and in the intent,
 * as the menu does, then advances the main looper so the drawing starts and the letter buttons
 * settle. type, cells, visibleButtons and buttonLetters drive and read the activity's buttonsChars
 * and wordChars. Each test checks the cells, coins, level and next activity against the question
 * database that SQLhelper.Initialize prepares; there the question after id 0 is a nine-letter word
 * and the question after id 1 a three-letter one. Hints, saved rounds, tutorial dialogs, VK posts
 * and interstitials are checked through Constant, prefs, Ui.dialog, toasts and log tags.
 */
package com.garbevan.guessdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appodeal.ads.Appodeal;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so the question database is ready before any GameActivity reads
        // it.
        SQLhelper.Initialize();
        StartActivityTest.setOnline(true);
        Ui.prefs().edit().putInt("selected_age", 20).commit();
    }

    /** Opens the question after lastId as the menu does, with the window focused so it draws. */
    static GameActivity play(int level, long lastId) {
        // The same level and id go into both prefs and the intent, as the menu stores and passes
        // them.
        Ui.prefs().edit().putInt("level", level).putLong("last_id", lastId).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("last_id", lastId).putExtra("level", level);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        // 600 ms of simulated time lets the startup work the activity posted run before the caller
        // asserts anything.
        wait(600);
        return activity;
    }

    static void wait(int millis) {
        // idleFor moves the looper's clock forward and runs every task due within that time, which
        // covers delayed drawing frames and letter animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps, for each letter, a visible button carrying it and lets it fly to its cell. */
    static void type(GameActivity activity, String letters) {
        for (char letter : letters.toCharArray()) {
            Button button = null;
            for (Button candidate : activity.buttonsChars) {
                if (candidate.getVisibility() == View.VISIBLE
                        && candidate.getText().toString().equals(String.valueOf(letter))) {
                    button = candidate;
                    break;
                }
            }
            // A missing letter fails with a message naming it, instead of a NullPointerException
            // on the click.
            assertNotNull("no button " + letter, button);
            button.performClick();
            // Each flight gets 600 ms before the next tap, so the letters land in order in the
            // next empty cells.
            wait(600);
        }
    }

    static String cells(GameActivity activity) {
        StringBuilder shown = new StringBuilder();
        for (TextView cell : activity.wordChars) {
            // An empty cell shows as "*", so a nine-letter word with only index 3 opened reads
            // "***Т*****".
            shown.append(cell.getText().length() == 0 ? "*" : cell.getText());
        }
        return shown.toString();
    }

    static int visibleButtons(GameActivity activity) {
        int visible = 0;
        for (Button letter : activity.buttonsChars) {
            visible += letter.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    static String buttonLetters(GameActivity activity) {
        StringBuilder letters = new StringBuilder();
        for (Button letter : activity.buttonsChars) {
            letters.append(letter.getText());
        }
        return letters.toString();
    }

    private static View button(Activity activity, String text) {
        return Ui.withText(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void rightWordAddsLevelCoinAndOpensNextQuestion() {
        GameActivity activity = play(5, 0);
        assertEquals("Автор: Маша", ((TextView) activity.findViewById(R.id.game_author)).getText().toString());
        // The nine-letter word gets 16 letter buttons for its 9 cells.
        assertEquals(16, activity.buttonsChars.size());
        assertEquals(9, activity.wordChars.size());

        type(activity, "КАРТОФЕЛЬ");

        // A right word moves the level from 5 to 6, the coins from 0 to 1 and last_id from 0 to 1.
        assertEquals(6, Constant.GetLevel(activity));
        assertEquals(1, Constant.GetCoinsCount(activity));
        assertEquals(1L, (long) Constant.GetLastId(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.game_btn_layout).getVisibility());
        TextView next = activity.findViewById(R.id.game_resume_button);
        assertEquals("дальше", next.getText().toString());
        next.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // "Next" opens the following question after the id just solved.
        assertEquals(1L, intent.getLongExtra("last_id", 0));

        GameActivity second = play(6, 1);
        assertEquals("Автор: Петя", ((TextView) second.findViewById(R.id.game_author)).getText().toString());
    }

    @Test
    public void buttonsHoldTheWordAndDistinctFillersAndLongWordsTakeTwoLines() {
        GameActivity activity = play(5, 0);
        java.util.List<String> fillers = new java.util.ArrayList<>();
        for (Button button : activity.buttonsChars) {
            fillers.add(button.getText().toString());
        }
        for (char letter : "КАРТОФЕЛЬ".toCharArray()) {
            // Removing each letter of the word once takes out 9 of the 16 buttons and leaves the 7
            // fillers.
            assertTrue(fillers.remove(String.valueOf(letter)));
        }
        // The 7 fillers are all different from one another, and none of them occurs in the word.
        assertEquals(7, new java.util.HashSet<>(fillers).size());
        for (String filler : fillers) {
            assertFalse("КАРТОФЕЛЬ".contains(filler));
        }
        android.widget.LinearLayout cells = (android.widget.LinearLayout)
                ((android.widget.LinearLayout) activity.findViewById(R.id.game_frame_letters)).getChildAt(0);
        // The cell frame's first child holds two rows, with 9 children and 1 child, as the
        // assertions require for this word.
        assertEquals(2, cells.getChildCount());
        assertEquals(9, ((android.widget.LinearLayout) cells.getChildAt(0)).getChildCount());
        assertEquals(1, ((android.widget.LinearLayout) cells.getChildAt(1)).getChildCount());
    }

    @Test
    public void wrongWordSoundsErrorAndTappedCellGivesLetterBack() {
        CustomSoundPool.InitSound(RuntimeEnvironment.getApplication());
        GameActivity activity = play(5, 1);
        // The question after id 1 has three cells.
        assertEquals("***", cells(activity));
        type(activity, "ДО");
        assertEquals("ДО*", cells(activity));

        // Tapping a filled cell sends its letter back to the buttons and blanks the cell, so "ДО*"
        // becomes "*О*" and Д can be typed again.
        activity.wordChars.get(0).performClick();
        wait(600);
        assertEquals("*О*", cells(activity));
        type(activity, "МД");
        // A full but wrong word plays the error sound, keeps the level at 5 and shows no next
        // button.
        assertEquals("МОД", cells(activity));
        assertTrue(shadowOf(CustomSoundPool.soundPool).wasResourcePlayed(R.raw.error));
        assertEquals(5, Constant.GetLevel(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.game_resume_button).getVisibility());
    }

    @Test
    public void noQuestionLeftOpensMenuWithMessage() {
        Ui.prefs().edit().putInt("level", 5).putBoolean("firststart", false).commit();
        // With last_id 3 and the database as prepared, no question follows, so the activity opens
        // the menu with showMessage set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("last_id", 3L);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).create().get();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("showMessage", false));

        StartActivity start = Robolectric.buildActivity(StartActivity.class, menu).setup().get();
        // showMessage makes StartActivity open the finish dialog.
        assertTrue(Ui.text(Ui.dialog(), R.id.finish_dialog_text).startsWith("Вы угадали все рисунки"));
        Ui.click(Ui.dialog(), R.id.finish_dialog_shop);
        // Its shop button starts an activity whose data string contains guessdraw2.
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().contains("guessdraw2"));
    }

    @Test
    public void hintsCostCoinsUnlessBought() {
        Constant.AddCoinsCount(RuntimeEnvironment.getApplication(), 7);
        GameActivity activity = play(5, 0);

        // The letter hint costs 2 coins (7 to 5); the cell tapped next receives its right letter.
        button(activity, "Буква").performClick();
        assertEquals(5, Constant.GetCoinsCount(activity));
        activity.wordChars.get(3).performClick();
        wait(600);
        assertEquals("***Т*****", cells(activity));
        // A revealed letter is shown in green_opened.
        assertEquals(ContextCompat.getColor(activity, R.color.green_opened), activity.wordChars.get(3).getCurrentTextColor());

        button(activity, "Удалить").performClick();
        wait(600);
        // The delete hint costs 4 coins (5 to 1) and leaves 8 buttons: 16 minus the 7 fillers
        // minus the Т used by the reveal.
        assertEquals(1, Constant.GetCoinsCount(activity));
        assertEquals(8, visibleButtons(activity));

        button(activity, "Ответ").performClick();
        Dialog noCoins = Ui.dialog();
        // With 1 coin, the answer hint charges nothing and opens a dialog that offers a video.
        assertNotNull(noCoins.findViewById(R.id.lifeline_video));
        assertEquals(1, Constant.GetCoinsCount(activity));
        Ui.click(noCoins, R.id.lifeline_shop);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), shop.getComponent().getClassName());
        // from_activity 1 makes the shop's back button return to the game.
        assertEquals(1, shop.getIntExtra("from_activity", 0));
    }

    @Test
    public void boughtHintsAreFreeAndAnswerFillsTheWord() {
        Constant.BuyOpenOne(RuntimeEnvironment.getApplication());
        Constant.BuyDeleteUnused(RuntimeEnvironment.getApplication());
        Constant.AddCoinsCount(RuntimeEnvironment.getApplication(), 3);
        GameActivity activity = play(5, 1);
        button(activity, "Буква").performClick();
        activity.wordChars.get(0).performClick();
        button(activity, "Удалить").performClick();
        wait(600);
        // Bought hints are free, so the coins stay at 3; after Д goes to cell 0, only the О and М
        // buttons are left.
        assertEquals(2, visibleButtons(activity));
        assertEquals(3, Constant.GetCoinsCount(activity));

        Constant.AddCoinsCount(activity, 7);
        // 3 + 7 = 10 coins; the answer and the win give 10 - 5 + 1 = 6, so the second tap charges
        // nothing more.
        button(activity, "Ответ").performClick();
        button(activity, "Ответ").performClick();
        wait(1000);
        assertEquals("ДОМ", cells(activity));
        assertEquals(6, Constant.GetLevel(activity));
        assertEquals(6, Constant.GetCoinsCount(activity));
    }

    @Test
    public void revealingALetterKeepsItsOpenedTwin() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("com.facebook.katana.jar").getPath(), null, 0);
        // Copies row 2 under the word "око", which has the letter О twice; play(5, 3) then opens
        // this new question.
        db.execSQL("INSERT INTO pics (word, author, picture) SELECT ?, author, picture FROM pics WHERE _id = 2",
                new Object[] {"око"});
        db.close();
        Constant.BuyOpenOne(RuntimeEnvironment.getApplication());
        GameActivity activity = play(5, 3);
        button(activity, "Буква").performClick();
        activity.wordChars.get(0).performClick();
        wait(600);
        // The typed О goes into cell 1, because cell 0 is already opened.
        type(activity, "О");
        button(activity, "Буква").performClick();
        activity.wordChars.get(2).performClick();
        wait(600);
        // Revealing cell 2 takes the typed О from cell 1 but leaves the opened cell 0, giving
        // "О*О".
        assertEquals("О*О", cells(activity));
        type(activity, "К");
        // Typing К fills the word and moves the level to 6.
        assertEquals(6, Constant.GetLevel(activity));
    }

    @Test
    public void backSavesRoundAndReopeningRestoresItOnce() {
        Constant.AddCoinsCount(RuntimeEnvironment.getApplication(), 10);
        GameActivity activity = play(5, 0);
        button(activity, "Буква").performClick();
        activity.wordChars.get(8).performClick();
        wait(600);
        type(activity, "КА");
        // The button order is recorded to compare it with the restored round.
        String buttons = buttonLetters(activity);
        activity.onBackPressed();
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GameActivity restored = play(5, 0);
        // Restoring brings back the same button order, the typed letters and the green opened Ь.
        assertEquals(buttons, buttonLetters(restored));
        assertEquals("КА******Ь", cells(restored));
        assertEquals(ContextCompat.getColor(restored, R.color.green_opened), restored.wordChars.get(8).getCurrentTextColor());

        restored.onBackPressed();
        // Leaving the restored round sets last_saved_id to 0, and the next opening starts blank,
        // so a round is restored only once.
        assertEquals(0, Ui.prefs().getLong("last_saved_id", -1));
        assertEquals("*********", cells(play(5, 0)));
    }

    @Test
    public void deletedLettersStayDeletedAfterRestore() {
        Constant.AddCoinsCount(RuntimeEnvironment.getApplication(), 10);
        GameActivity activity = play(5, 1);
        button(activity, "Удалить").performClick();
        wait(600);
        activity.onBackPressed();
        GameActivity restored = play(5, 1);
        // Delete takes 10 down to 6 coins and leaves the 3 word letters; the restored round keeps
        // that and charges nothing again.
        assertEquals(3, visibleButtons(restored));
        assertEquals(6, Constant.GetCoinsCount(restored));
    }

    @Test
    public void firstLevelHintsTheWordWhenTheDrawingEndsByItself() {
        // Level 0 opens with a tutorial dialog; after 5 s the drawing has ended and a dialog names
        // the word.
        GameActivity activity = play(0, 0);
        assertEquals("в центре экрана что-то рисуется. постарайтесь угадать, что именно?",
                Ui.text(Ui.dialog(), R.id.InfoTextView));
        wait(5000);
        assertTrue(Ui.text(Ui.dialog(), R.id.InfoTextView).contains("картофель"));

        GameActivity cut = play(0, 0);
        Dialog tutorial = Ui.dialog();
        // Leaving before the drawing ends means no word dialog appears; the latest dialog is still
        // the tutorial.
        cut.onBackPressed();
        wait(5000);
        assertSame(tutorial, Ui.dialog());
    }

    @Test
    public void tutorialTipsOnFirstLevels() {
        String[] tips = {"за каждый угаданный", "есть три подсказки", "монеты можно купить", "попросить помощи у друзей VK"};
        for (int level = 1; level <= 4; level++) {
            GameActivity activity = play(level, 0);
            assertTrue(Ui.text(Ui.dialog(), R.id.InfoTextView).contains(tips[level - 1]));
            // The VK help button is hidden on levels 1 to 3 and shown from level 4.
            assertEquals(level < 4 ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.game_vk_help).getVisibility());
        }
    }

    @Test
    public void tenthLevelOffersCoinsForVideo() {
        Appodeal.initialize(null, "key", Appodeal.REWARDED_VIDEO, true);
        Constant.isAppodeal = true;
        GameActivity activity = play(10, 0);
        Dialog offer = Ui.dialog();
        assertNotNull(offer.findViewById(R.id.VideoTextView));
        Ui.click(offer, R.id.lifeline_shop);
        Dialog reward = Ui.dialog();
        // The reward dialog shows the count with a leading space.
        assertEquals(" 3", Ui.text(reward, R.id.WinnerCount));
        Ui.click(reward, R.id.WinnerButtonInfo);
        assertEquals(3, Constant.GetCoinsCount(activity));
    }

    @Test
    public void askFriendsPostsToVkAfterLogin() {
        VKSdk.logout();
        GameActivity activity = play(5, 0);
        // When logged out, asking friends starts the VK login; a successful result posts the
        // question and shows a toast.
        activity.findViewById(R.id.game_vk_help).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(VKSdk.ACTION_LOGIN, login.getAction());

        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals("Вопрос размещен на стене", ShadowToast.getTextOfLatestToast());

        StartActivityTest.setOnline(false);
        VKSdk.logout();
        // When offline, a toast appears instead of the login.
        play(5, 0).findViewById(R.id.game_vk_help).performClick();
        assertEquals("Интернет не подключен", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareResultAfterWinPostsToVk() {
        VKSdk.logout();
        GameActivity activity = play(5, 1);
        type(activity, "ДОМ");
        View share = activity.findViewById(R.id.game_vk_share_result);
        // The share button is visible once the word is solved.
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals("Пост размещен на стене", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyThirdNextFromLevelSevenShowsInterstitial() {
        // InitAdvert receives a throwaway activity of its own.
        Constant.InitAdvert(Robolectric.buildActivity(Activity.class).setup().get());
        Ui.prefs().edit().putInt("advert_count", 1).commit();
        ShadowLog.clear();
        GameActivity first = play(7, 1);
        type(first, "ДОМ");
        first.findViewById(R.id.game_resume_button).performClick();
        // Starting from an advert_count of 1, the first "next" shows no interstitial.
        assertTrue(ShadowLog.getLogsForTag("Appodeal").isEmpty());

        GameActivity second = play(8, 2);
        type(second, "СОЛНЦЕ");
        second.findViewById(R.id.game_resume_button).performClick();
        assertEquals("show " + Appodeal.INTERSTITIAL, ShadowLog.getLogsForTag("Appodeal").get(0).msg);
        // The second "next" shows the interstitial and resets advert_count to 0.
        assertEquals(0, (int) Constant.GetAdvertCount(second));
    }

    @Test
    public void noInterstitialAfterPurchase() {
        Constant.InitAdvert(Robolectric.buildActivity(Activity.class).setup().get());
        Constant.DisableAdvert(RuntimeEnvironment.getApplication());
        // A count of 2, which in the test above led to an ad on the next "next", shows nothing
        // once adverts are disabled.
        Ui.prefs().edit().putInt("advert_count", 2).commit();
        ShadowLog.clear();
        GameActivity activity = play(9, 1);
        type(activity, "ДОМ");
        activity.findViewById(R.id.game_resume_button).performClick();
        assertTrue(ShadowLog.getLogsForTag("Appodeal").isEmpty());
    }

    @Test
    public void coinCounterOpensShop() {
        GameActivity activity = play(5, 0);
        activity.findViewById(R.id.game_coinscount).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("from_activity", 0));
        // Opening the shop from the coin counter finishes the round's activity.
        assertTrue(activity.isFinishing());
    }
}
