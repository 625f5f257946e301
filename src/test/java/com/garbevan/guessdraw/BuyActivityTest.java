/*
 * Robolectric tests of the coin shop. Each one opens BuyActivity through shop, taps its buttons by
 * their visible text, then checks toasts, dialogs, the coin count and the flags Constant keeps.
 * Billing outcomes come from the two codes passed to BillingClient.setTestResponses, which
 * tearDown resets after every test. Ads depend on how Appodeal is initialised, share targets on
 * activities registered with the package manager, and the network state on
 * StartActivityTest.setOnline.
 */
package com.garbevan.guessdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.appodeal.ads.Appodeal;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts online; only rewardedVideoGivesThreeCoins switches it off, for its
        // last check.
        StartActivityTest.setOnline(true);
    }

    @After
    public void tearDown() {
        // Puts back OK then USER_CANCELED after each test, so a test that sets no pair of its own
        // sees a cancelled purchase, as the first check of unpaidPurchasesShowTheirToasts expects.
        BillingClient.setTestResponses(BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.USER_CANCELED);
    }

    private static BuyActivity shop(int fromActivity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class)
                .putExtra("from_activity", fromActivity);
        // setup runs create, start and resume; Ui.idle then runs the work they posted, such as the
        // billing connection and the first tip dialog, before any assertion.
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        Ui.idle();
        return activity;
    }

    private static void tap(Activity activity, String text) {
        // Looks for the view with this text anywhere in the activity's window and clicks it.
        Ui.click(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void unpaidPurchasesShowTheirToasts() {
        BuyActivity activity = shop(0);
        tap(activity, "150 монет");
        assertEquals("Пользователь отменил процесс покупки", ShadowToast.getTextOfLatestToast());

        // The same activity is used again, so only the purchase result changes while its
        // connection stays OK.
        BillingClient.setTestResponses(BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.ERROR);
        tap(activity, "150 монет");
        assertEquals("При покупке произошла ошибка", ShadowToast.getTextOfLatestToast());

        // An unavailable first code needs a fresh shop, because the asserted toasts show that the
        // first code takes effect when the shop connects and the second when a purchase completes.
        BillingClient.setTestResponses(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, BillingClient.BillingResponseCode.OK);
        tap(shop(0), "150 монет");
        assertEquals("Сервис покупки временно недоступен, попробуйте позднее", ShadowToast.getTextOfLatestToast());
        // None of the three failed attempts credits any coins.
        assertEquals(0, Constant.GetCoinsCount(context));
    }

    @Test
    public void paidPurchasesTakeEffectAndDisableAds() {
        BillingClient.setTestResponses(BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.OK);
        BuyActivity activity = shop(0);
        tap(activity, "150 монет");
        assertEquals("Вы купили 150 монет", ShadowToast.getTextOfLatestToast());
        assertEquals(150, Constant.GetCoinsCount(context));
        assertEquals("150", Ui.text(activity, R.id.buy_coinscount));
        // Any paid purchase also turns adverts off.
        assertTrue(Constant.isDisabledAdvert(context));

        tap(activity, "Бесконечная подсказка «Открыть букву»");
        assertTrue(Constant.GetBuyOpenOne(context));
        tap(activity, "Бесконечная подсказка «Удалить ненужные буквы»");
        assertTrue(Constant.GetBuyDeleneUnused(context));

        // Opening the shop again does not credit the same purchase twice: the count stays at 150.
        shop(0);
        assertEquals(150, Constant.GetCoinsCount(context));
    }

    @Test
    public void lostPurchaseIsRestoredOnConnectOnce() {
        BillingClient.setTestResponses(BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.OK);
        // A separate client with a listener that does nothing completes the purchase without
        // BuyActivity handling it, so it is left unclaimed.
        BillingClient client = BillingClient.newBuilder(context).setListener((result, purchases) -> { }).build();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList("guessdraw_coins_150")).setType(BillingClient.SkuType.INAPP).build(),
                (result, details) -> client.launchBillingFlow(null,
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build()));

        // The shop's connection finds the unclaimed purchase and credits 150; opening the shop a
        // second time keeps 150, so the purchase is credited only once.
        shop(0);
        assertEquals(150, Constant.GetCoinsCount(context));
        shop(0);
        assertEquals(150, Constant.GetCoinsCount(context));
    }

    @Test
    public void rewardedVideoGivesThreeCoins() {
        // With rewarded video available, closing the reward dialog credits 3 coins.
        Appodeal.initialize(null, "key", Appodeal.REWARDED_VIDEO, true);
        Constant.isAppodeal = true;
        BuyActivity activity = shop(0);
        tap(activity, "3 монеты за видео");
        Ui.click(Ui.dialog(), R.id.WinnerButtonInfo);
        assertEquals(3, Constant.GetCoinsCount(context));

        // With only banners initialised, no video can be offered and the info dialog says so.
        Appodeal.initialize(null, "key", Appodeal.BANNER, true);
        tap(activity, "3 монеты за видео");
        assertTrue(Ui.text(Ui.dialog(), R.id.InfoTextView).startsWith("В данный момент нет видео"));

        // When offline, the no-internet message appears first, and the coins stay at the 3 from
        // the first check.
        StartActivityTest.setOnline(false);
        tap(activity, "3 монеты за видео");
        assertEquals("Нет доступа к интернету", Ui.text(Ui.dialog(), R.id.InfoTextView));
        assertEquals(3, Constant.GetCoinsCount(context));
    }

    private void installSharingApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        // Registering a handler for a text/plain ACTION_SEND makes the shop list this package as a
        // share target.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** A touch down and up, which, unlike performClick, only clicks a clickable view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Only a down and an up at (0,0) are sent, so a disabled button ignores them, which the
        // checks below rely on.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Ui.idle();
    }

    @Test
    public void shareButtonsForInstalledAppsPaySevenCoinsOnce() {
        installSharingApp("com.twitter.android");
        installSharingApp("com.facebook.katana");
        installSharingApp("com.whatsapp");
        BuyActivity activity = shop(0);
        LinearLayout socials = activity.findViewById(R.id.result_socials_linear);
        // One row per installed app, in the order they were registered.
        assertEquals(3, socials.getChildCount());

        LinearLayout twitter = (LinearLayout) socials.getChildAt(0);
        twitter.getChildAt(0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Угадай видео-рисунок"));
        // A RESULT_OK from the share credits 7 coins: 0 becomes 7 here and 14 after the second
        // app.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals(7, Constant.GetCoinsCount(context));

        View facebook = ((LinearLayout) socials.getChildAt(1)).getChildAt(0);
        facebook.performClick();
        Intent facebookShare = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebookShare.getPackage());
        shadowOf(activity).receiveResult(facebookShare, Activity.RESULT_OK, null);
        assertEquals(14, Constant.GetCoinsCount(context));
        // A second tap on a button already paid for starts no share and adds nothing: the count
        // stays at 14.
        tap(facebook);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(14, Constant.GetCoinsCount(context));

        LinearLayout again = shop(0).findViewById(R.id.result_socials_linear);
        // After reopening, the paid buttons stay disabled, while the third, unused one stays
        // enabled.
        assertFalse(((LinearLayout) again.getChildAt(0)).getChildAt(0).isEnabled());
        assertTrue(((LinearLayout) again.getChildAt(2)).getChildAt(0).isEnabled());
    }

    @Test
    public void vkShareLogsInThenPostsAndPays() {
        // Logging out makes the share start with the VK login.
        VKSdk.logout();
        installSharingApp("com.vkontakte.android");
        BuyActivity activity = shop(0);
        LinearLayout socials = activity.findViewById(R.id.result_socials_linear);
        ((LinearLayout) socials.getChildAt(0)).getChildAt(0).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(VKSdk.ACTION_LOGIN, login.getAction());
        // Clearing the log makes get(0) the post made after the login.
        ShadowLog.clear();
        // The login result alone leads to the wall post and the 7 coins; no second tap is needed.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(7, Constant.GetCoinsCount(context));
        assertTrue(ShadowLog.getLogsForTag("VKApi").get(0).msg.startsWith("wall.post Новая Андроид игра"));
    }

    @Test
    public void backReturnsWhereTheShopWasOpenedAndFirstTipShowsOnce() {
        BuyActivity fromMenu = shop(0);
        // The first opening shows the tip about buying coins.
        Dialog tip = Ui.dialog();
        assertTrue(Ui.text(tip, R.id.InfoTextView).startsWith("монеты можно купить"));
        Ui.click(tip, R.id.dialogButtonInfo);
        assertFalse(tip.isShowing());
        fromMenu.onBackPressed();
        // from_activity 0 makes back return to StartActivity.
        assertEquals(StartActivity.class.getName(),
                shadowOf(fromMenu).getNextStartedActivity().getComponent().getClassName());

        BuyActivity fromGame = shop(1);
        // The latest dialog is still the dismissed tip, so the second opening shows no new one;
        // from_activity 1 makes back return to GameActivity.
        assertSame(tip, Ui.dialog());
        fromGame.onBackPressed();
        assertEquals(GameActivity.class.getName(),
                shadowOf(fromGame).getNextStartedActivity().getComponent().getClassName());
    }
}
