/*
 * Tests the main menu StartActivity through its buttons and dialogs. Each test seeds default
 * preferences and Constant values before a launch, then reads the results back from preferences,
 * Constant, started intents and the latest dialog. setUp clears two static Constant fields and
 * sets the device offline, so a test goes online only by calling setOnline. Adverts come from a
 * built-in rate entry when offline, or from the adverts_android table seeded through the DynamoDB
 * client when online. The tests check how adverts are filtered and rotated and that the install
 * reward is paid only once. Sign-in and the leaderboard are driven through activity results.
 */
package com.garbevan.guessdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // These static fields keep their values from one test to the next in the same class
        // loader, so they are reset to stop an earlier test's values from leaking in.
        Constant.Advert = null;
        Constant.packages = null;
        setOnline(false);
    }

    /**
     * A null active network reads as offline; online installs a connected Wi-Fi network.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A returning player of the given age and level: no age dialog, no welcome message. */
    private StartActivity launch(int age, int level) {
        Ui.prefs().edit().putInt("selected_age", age).putInt("level", level)
                .putBoolean("firststart", false).commit();
        // setup runs create, start and resume; the idle that follows runs the work they posted.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Ui.idle();
        return activity;
    }

    /** Waits until the advert slot, filled on another thread, shows its text. */
    private static String advertText(StartActivity activity) {
        TextView text = activity.findViewById(R.id.advert_text);
        Ui.waitFor(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        // Pops the next recorded start, so each call uses up one intent and returns null once none
        // is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksAgeThenWelcomesWithCoins() {
        // With no selected_age and no firststart flag this is a first start, so the age dialog
        // appears.
        Ui.prefs().edit().putInt("level", 3).commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(3, ((ProgressBar) activity.findViewById(R.id.ProgressBar1)).getProgress());
        assertEquals("3", ((TextView) activity.findViewById(R.id.progress_tip)).getText().toString());
        // A first start credits 15 coins.
        assertEquals(15, Constant.GetCoinsCount(activity));
        Dialog age = Ui.dialog();
        // With the seek bar still at 0 the confirm click has no effect: the dialog stays open and
        // no age is stored.
        Ui.click(age, R.id.dialogAgeConfirm);
        assertTrue(age.isShowing());
        assertEquals(0, Constant.GetSelectedAge(activity));

        ((SeekBar) age.findViewById(R.id.dialogAgeSeekBar)).setProgress(20);
        assertTrue(age.findViewById(R.id.dialogAgeConfirm).isEnabled());
        assertEquals("20", Ui.text(age, R.id.dialogAgeCount));
        Ui.click(age, R.id.dialogAgeConfirm);

        assertFalse(age.isShowing());
        assertEquals(20, Constant.GetSelectedAge(activity));
        assertTrue(Constant.GetConsentAsked(activity));
        assertTrue(Constant.GetConsentAccept(activity));
        // An age of 20 records consent as both asked and accepted, and it sets the static flag
        // checked here.
        assertTrue(Constant.isAppodeal);
    }

    @Test
    public void ageDecidesConsentAndHiddenServices() {
        // firststart is false but no age is stored, so the age dialog still opens.
        Ui.prefs().edit().putBoolean("firststart", false).commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog age = Ui.dialog();
        ((SeekBar) age.findViewById(R.id.dialogAgeSeekBar)).setProgress(12);
        Ui.click(age, R.id.dialogAgeConfirm);

        // Age 12 records no consent, clears the flag and hides the achievement square.
        assertFalse(Constant.GetConsentAccept(activity));
        assertFalse(Constant.isAppodeal);
        assertEquals(View.GONE, activity.findViewById(R.id.start_square_achiv).getVisibility());

        ((SeekBar) age.findViewById(R.id.dialogAgeSeekBar)).setProgress(0);
        // Moving the bar back to 0 disables confirm, which is why a click at 0 leaves the dialog
        // open in the first-start test.
        assertFalse(age.findViewById(R.id.dialogAgeConfirm).isEnabled());
    }

    @Test
    public void welcomeMessageAndCoinsOnlyOnce() {
        // An age is stored but firststart is not, so the welcome info dialog shows without the age
        // dialog.
        Ui.prefs().edit().putInt("selected_age", 20).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(Ui.text(Ui.dialog(), R.id.InfoTextView).startsWith("добро пожаловать"));
        // A second launch must not credit the 15 coins again.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(15, Constant.GetCoinsCount(context));
    }

    @Test
    public void settingsToggleSoundOpenPolicyAndConsent() {
        StartActivity activity = launch(20, 1);
        // Menu buttons are found by their visible text inside start_head.
        Ui.click(activity.findViewById(R.id.start_head), "Настройки");
        Dialog settings = Ui.dialog();
        ImageButton sound = settings.findViewById(R.id.dialog_settings_sound);
        // getCreatedFromResId tells which drawable resource the button is showing, so the swap of
        // the sound icon can be checked.
        assertEquals(R.drawable.set_sound_on_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());

        Ui.click(settings, R.id.dialog_settings_sound);
        assertFalse(Constant.GetSounded(activity));
        assertEquals(R.drawable.set_sound_off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());

        Ui.click(settings, R.id.dialog_settings_police);
        assertEquals("http://studio.example/Content/policy.html", nextStarted(activity).getDataString());

        // At age 20 ad tracking opens the consent dialog with a decline button, and declining
        // clears consent.
        Ui.click(settings, R.id.dialog_settings_ad_tracking);
        Dialog tracking = Ui.dialog();
        assertNotNull(tracking.findViewById(R.id.dialog_tracking_notaccept));
        Ui.click(tracking, R.id.dialog_tracking_notaccept);
        assertFalse(Constant.GetConsentAccept(activity));
    }

    @Test
    public void underSixteenSeesOnlyInformation() {
        // Age 10 gets an information dialog with a single accept button instead of the consent
        // choice.
        StartActivity activity = launch(10, 1);
        Ui.click(activity.findViewById(R.id.start_head), "Настройки");
        Ui.click(Ui.dialog(), R.id.dialog_settings_ad_tracking);
        Dialog info = Ui.dialog();
        assertNotNull(info.findViewById(R.id.dialog_underageaccept));
        Ui.click(info, R.id.dialog_underageaccept);
        assertFalse(info.isShowing());

        // For this age the group button shows a dialog mentioning 16 and starts nothing.
        Ui.click(activity.findViewById(R.id.start_head), "Группа VK");
        assertTrue(Ui.text(Ui.dialog(), R.id.finish_dialog_text).contains("16"));
        assertNull(nextStarted(activity));
    }

    @Test
    public void navigationToGameShopGroupAndExit() {
        // The stored last_id and the level must both reach GameActivity as extras.
        Ui.prefs().edit().putLong("last_id", 2).commit();
        StartActivity activity = launch(20, 2);
        Ui.click(activity.findViewById(R.id.start_head), "Группа VK");
        assertEquals("https://vk.com/public00000000", nextStarted(activity).getDataString());
        Ui.click(activity.findViewById(R.id.start_head), "играть");
        Intent game = nextStarted(activity);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getLongExtra("last_id", 0));
        assertEquals(2, game.getIntExtra("level", 0));
        // Starting the game finishes the menu, which is why the shop and exit checks use fresh
        // launches.
        assertTrue(activity.isFinishing());

        StartActivity menu = launch(20, 2);
        Ui.click(menu.findViewById(R.id.start_head), "Магазин");
        Intent shop = nextStarted(menu);
        assertEquals(BuyActivity.class.getName(), shop.getComponent().getClassName());
        // A default of -1 tells an absent extra apart from the expected 0.
        assertEquals(0, shop.getIntExtra("from_activity", -1));

        StartActivity other = launch(20, 2);
        other.onBackPressed();
        Dialog exit = Ui.dialog();
        // Back opens a confirmation dialog: cancel keeps the menu open, and the confirm button
        // finishes it.
        assertEquals("Вы действительно хотите\nвыйти из игры?", Ui.text(exit, R.id.CustomTextView));
        Ui.click(exit, R.id.dialogButtonCancelCustom);
        assertFalse(other.isFinishing());
        other.onBackPressed();
        Ui.click(Ui.dialog(), R.id.dialogButtonCustom);
        assertTrue(other.isFinishing());
    }

    @Test
    public void pumpkinSpinsOnTap() {
        StartActivity activity = launch(20, 1);
        View pumpkin = activity.findViewById(R.id.start_pumpkin);
        // Clearing first ensures that any animation found after the click was started by the tap.
        pumpkin.clearAnimation();
        pumpkin.performClick();
        assertNotNull(pumpkin.getAnimation());
    }

    @Test
    public void giftIsCreditedOnceByItsButton() {
        // A pending gift of 10 makes the menu open a gift dialog on launch.
        Constant.SetGiftSize(context, 10);
        launch(20, 1);
        Dialog gift = Ui.dialog();
        // The count is shown with a leading space.
        assertEquals(" 10", Ui.text(gift, R.id.WinnerCount));
        Ui.click(gift, R.id.WinnerButtonInfo);
        // launch marks the start as not the first, so no 15 welcome coins are added: the balance
        // is exactly the gift of 10. The gift is then zeroed so it cannot be credited twice.
        assertEquals(10, Constant.GetCoinsCount(context));
        assertEquals(0, Constant.GetGiftSize(context));
    }

    /**
     * Being online, with a rate_count of 20 and level 20, makes the launch show the rate dialog;
     * each call builds a new menu.
     */
    private Dialog ratePrompt() {
        setOnline(true);
        Ui.prefs().edit().putInt("rate_count", 20).commit();
        StartActivity activity = launch(20, 20);
        Dialog rate = Ui.dialog();
        assertNotNull(rate.findViewById(R.id.dialogButtonRate));
        return rate;
    }

    @Test
    public void ratePromptRateNeverAndLater() {
        Ui.click(ratePrompt(), R.id.dialogButtonLater);
        // Later resets rate_count to 0 and leaves isAsked false, so the prompt can come back.
        assertEquals(0, Ui.prefs().getInt("rate_count", -1));
        assertFalse(Ui.prefs().getBoolean("isAsked", false));

        // Never and Rate both set isAsked, so it is cleared between them to let the third prompt
        // appear.
        Ui.click(ratePrompt(), R.id.dialogButtonCancelRate);
        assertTrue(Ui.prefs().getBoolean("isAsked", false));

        Ui.prefs().edit().putBoolean("isAsked", false).commit();
        Ui.click(ratePrompt(), R.id.dialogButtonRate);
        assertTrue(Ui.prefs().getBoolean("isAsked", false));
        // Asked already and the same version: no prompt.
        Dialog last = Ui.dialog();
        Ui.prefs().edit().putInt("rate_count", 20).commit();
        launch(20, 20);
        // No new dialog was created, so the latest dialog is still the one from before the
        // relaunch.
        assertSame(last, Ui.dialog());
    }

    @Test
    public void offlineAdvertSlotShowsRateEntry() {
        // setUp left the device offline.
        StartActivity activity = launch(20, 1);
        assertEquals("Поддержите проект вашей оценкой и отзывом на Google Play!", advertText(activity));
        // Offline, the list holds only the rate entry, which shows logo_rate and links to this
        // app's store page.
        assertEquals(1, Constant.adverts.size());
        ImageButton image = activity.findViewById(R.id.advert_image);
        assertEquals(R.drawable.logo_rate, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertEquals("market://details?id=com.garbevan.guessdraw", nextStarted(activity).getDataString());
    }

    /**
     * Builds one adverts_android item with a numeric id, lang and priority, a package name, the
     * text "Игра <id>", an image URL on the loopback address and a market link to the package.
     */
    private static Map<String, AttributeValue> advert(String id, int lang, int priority, String packageName) {
        Map<String, AttributeValue> item = new HashMap<>();
        item.put("id", new AttributeValue().withN(id));
        item.put("lang", new AttributeValue().withN(String.valueOf(lang)));
        item.put("priority", new AttributeValue().withN(String.valueOf(priority)));
        item.put("package_name", new AttributeValue().withS(packageName));
        item.put("text", new AttributeValue().withS("Игра " + id));
        item.put("image", new AttributeValue().withS("http://127.0.0.1:9/" + id + ".png"));
        item.put("link", new AttributeValue().withS("market://details?id=" + packageName));
        return item;
    }

    /**
     * Registers the package with the shadow package manager so that it counts as installed.
     */
    private static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void onlineAdvertsRotateByPriorityAndInstallPaysOnce() {
        // Of these four adverts only 101 is expected to be kept: 102 has priority 0, 103 has lang
        // 1, and 104's package is installed before Constant.uploadPackages runs.
        AmazonDynamoDBClient server = new AmazonDynamoDBClient(null);
        server.putItem("adverts_android", advert("101", 0, 2, "com.garbevan.first"));
        server.putItem("adverts_android", advert("102", 0, 0, "com.garbevan.off"));
        server.putItem("adverts_android", advert("103", 1, 1, "com.garbevan.english"));
        server.putItem("adverts_android", advert("104", 0, 1, "com.garbevan.installed"));
        installPackage("com.garbevan.installed");
        Constant.uploadPackages(context);
        setOnline(true);

        String[] shown = new String[6];
        StartActivity activity = null;
        // Six launches record which advert each menu shows; only the first menu is kept for the
        // click checks.
        for (int i = 0; i < shown.length; i++) {
            StartActivity menu = launch(20, 1);
            shown[i] = advertText(menu);
            activity = i == 0 ? menu : activity;
        }
        // Two entries remain: advert 101, captioned with its 20-coin reward, and the rate entry.
        assertEquals(2, Constant.adverts.size());
        String first = "Игра 101 (20 монет)";
        String rate = "Поддержите проект вашей оценкой и отзывом на Google Play!";
        // With priority 2, advert 101 is shown twice for each showing of the rate entry, so six
        // launches give first, first, rate, first, first, rate.
        assertEquals(java.util.Arrays.asList(first, first, rate, first, first, rate), java.util.Arrays.asList(shown));
        ImageButton image = activity.findViewById(R.id.advert_image);
        // The image button still shows the progress drawable rather than a loaded image.
        assertEquals(R.drawable.progress, shadowOf(image.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.advert_text).performClick();
        assertEquals("market://details?id=com.garbevan.first", nextStarted(activity).getDataString());
        // The click stores false under the advert's package name, and the checks below expect true
        // there once the reward is paid; the package that was already installed gets no entry.
        assertFalse(Ui.prefs().getBoolean("com.garbevan.first", true));
        assertFalse(Ui.prefs().contains("com.garbevan.installed"));

        int coins = Constant.GetCoinsCount(activity);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        advertText(controller.get());
        // The package is installed while the menu is up, so the next pause and resume credits the
        // 20 coins and flips the stored flag to true.
        installPackage("com.garbevan.first");
        controller.pause().resume();
        Ui.idle();
        assertEquals(coins + 20, Constant.GetCoinsCount(activity));
        assertTrue(Ui.prefs().getBoolean("com.garbevan.first", false));
        // A further resume finds the flag already true and pays nothing more.
        controller.pause().resume();
        Ui.idle();
        assertEquals(coins + 20, Constant.GetCoinsCount(activity));
    }

    @Test
    public void leaderboardSignsInThenSubmitsLevelAndOpens() {
        // Signing out first makes the Рейтинг button start the sign-in flow.
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        StartActivity activity = launch(20, 5);
        Ui.click(activity.findViewById(R.id.start_head), "Рейтинг");
        Intent signIn = nextStarted(activity);
        assertNotNull(signIn);

        // A cancelled sign-in starts nothing further.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted(activity));

        Ui.click(activity.findViewById(R.id.start_head), "Рейтинг");
        signIn = nextStarted(activity);
        // Clearing the log makes the submission the first entry under the Games tag.
        ShadowLog.clear();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // Launched at level 5, the submitted score is 4, one less than the stored level; the
        // leaderboard screen is opened after that.
        assertEquals("submitScore leaderboard_level 4", ShadowLog.getLogsForTag("Games").get(0).msg);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", nextStarted(activity).getAction());
    }
}
