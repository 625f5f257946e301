/*
 * Runs the shop screen, where the player gets coins and permanent hints by buying them, by
 * watching rewarded videos, or by sharing the game. Purchases go through a Play Billing client:
 * ConnectBilling opens the connection, the three button handlers call StartBuyEvent to query one
 * product and launch its purchase flow, and each purchased product id then passes through
 * AfterBuyEvent, which grants the goods, and handlePurchase, which consumes it. Purchases arrive
 * either in the purchases listener or in CheckOnLostPurchases after a successful connection. Both
 * rewarded-video SDKs end in the three-coin dialog, and a share pays seven coins when
 * onActivityResult next runs with isSocialClicked set. The back key returns to the game or start
 * screen depending on from_activity, and the shared inProgress flag stops either transition from
 * running twice.
 */
package com.garbevan.guessdraw;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.vending.billing.IInAppBillingService;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends Activity {
    /**
     * Product ids of the three in-app items. AfterBuyEvent and CheckOnLostPurchases compare
     * purchase SKUs against exactly these strings, so they must match the ids the billing service
     * returns.
     */
    static final String ITEM_coins = "guessdraw_coins_150";
    static final String ITEM_open = "guessdraw_open";
    static final String ITEM_delete = "guessdraw_delete";
    /**
     * Binder to the older AIDL billing service, read only by BuySomething; while it is null that
     * method's worker thread returns at once.
     */
    IInAppBillingService mService;

    /**
     * Set when a share starts or a VK login succeeds, so the next onActivityResult pays the share
     * bonus; that method clears it, so one flag pays out once.
     */
    private boolean isSocialClicked;

    /**
     * inProgress is set by both navigation methods and checked by them and by onBackPressed, so
     * only the first of several back presses leaves the screen.
     */
    private Boolean inProgress = false, videoViewed = false;
    /**
     * Comes from the launching intent's extras. A value of 1 makes back go to GameActivity, and
     * any other value goes to StartActivity, including the default 0 when there are no extras.
     */
    int from_activity = 0;
    private RewardedVideoAd mRewardedVideoAd;

    private static String CurrentSku = "";
    private BillingClient billingClient;
    /**
     * The billing client calls this after a purchase flow ends. On OK with a non-null list, each
     * purchase in PURCHASED state is granted first and consumed second; purchases in other states,
     * such as pending, are left untouched here.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) -> {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AfterBuyEvent(purchase.getSku());
                    handlePurchase(purchase);
                }
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "Пользователь отменил процесс покупки", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "При покупке произошла ошибка", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Set to true only when billing setup finishes with OK. StartBuyEvent refuses to start a
     * purchase until it is true.
     */
    boolean billingAvailability = false;
    /**
     * Grants the goods for one product id. Each of the three items also turns ads off through
     * Constant.DisableAdvert. Coins add 150 with the coin sound and a counter refresh, and each
     * hint item records its permanent hint and shows a thank-you dialog. An id that matches none
     * of the checks grants nothing.
     */
    private void AfterBuyEvent(String sku) {
        if (sku.equals(ITEM_coins)) {
            Constant.DisableAdvert(this);
            BuyCoins(150);
            Toast.makeText(this, "Вы купили 150 монет", Toast.LENGTH_SHORT).show();
        }
        if (sku.equals(ITEM_open)) {
            Constant.DisableAdvert(this);
            Constant.BuyOpenOne(this);
            ShowInfoMessage("Спасибо за покупку бесконечной подсказки \"Открыть букву\"");
        }
        if (sku.equals(ITEM_delete)) {
            Constant.DisableAdvert(this);
            Constant.BuyDeleteUnused(this);
            ShowInfoMessage("Спасибо за покупку бесконечной подсказки \"Удалить ненужные буквы\"");
        }
    }
    /**
     * Consumes the purchase so the same product can be bought again; purchases that are already
     * acknowledged are skipped. If the consume does not go through, the purchase is still owned,
     * so CheckOnLostPurchases sees it again after the next successful connection.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener listener = (BillingResult billingResult, String purchaseToken) -> {
                billingResult.getResponseCode();
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }
    /**
     * Starts the purchase of one product in two asynchronous steps: query its details, then launch
     * the billing flow with the first details returned. The launch is wrapped in runOnUiThread so
     * it runs on the main thread, whichever thread delivers the query callback. If setup has not
     * succeeded, or the query returns no details, the user sees a toast and no flow starts. The
     * outcome of a launched flow arrives later in purchasesUpdatedListener.
     */
    private void StartBuyEvent(String sku) {
        if (!billingAvailability) {
            Toast.makeText(this, "Сервис покупки временно недоступен, попробуйте позднее", Toast.LENGTH_LONG).show();
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skusDetailsList) -> {
                    if (skusDetailsList != null && skusDetailsList.size() != 0) {
                        runOnUiThread(() -> {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skusDetailsList.get(0))
                                    .build();
                            int responseCode = billingClient.launchBillingFlow(BuyActivity.this, flowParams).getResponseCode();
                        });
                    } else {
                        Toast.makeText(this, "Покупка временно недоступна, попробуйте позднее", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Grants purchases that the billing service still lists as owned for in-app items, then
     * consumes them; it runs after each successful setup. It returns early when there is no
     * client, no query result, or an empty list.
     */
    private void CheckOnLostPurchases() {
        if (billingClient == null)
            return;
        Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (queryPurchase == null) return;
        List<Purchase> purchases = queryPurchase.getPurchasesList();
        if (purchases == null || purchases.size() == 0) return;

        for (Purchase p : purchases) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                String ItemSku = p.getSku();
                // Only the three known ids are passed on to be granted. A purchase with any other
                // id grants nothing but is still consumed on the next line.
                switch (ItemSku) {
                    case ITEM_coins:
                        AfterBuyEvent(ITEM_coins);
                        break;
                    case ITEM_open:
                        AfterBuyEvent(ITEM_open);
                        break;
                    case ITEM_delete:
                        AfterBuyEvent(ITEM_delete);
                        break;
                }
                handlePurchase(p);
            }
        }
    }
    /**
     * Builds the client on the first call and reuses it on later calls, then starts a connection.
     * The billing library needs enablePendingPurchases before build. On OK setup it turns
     * billingAvailability on and runs the lost-purchase check; on disconnect it reconnects through
     * this same method.
     */
    private void ConnectBilling() {
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingAvailability = true;
                    CheckOnLostPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // reconnectCount is never reset, so the retry limit covers the whole life of the
                // activity. Traced: disconnects one to three raise the count to 1, 2 and 3 and
                // each reconnects; the fourth makes it 4 and stops. That gives at most three
                // reconnect attempts.
                reconnectCount++;
                if (reconnectCount < 4) ConnectBilling();
            }
        });
    }
    int reconnectCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        // Only onRewardedVideoFinished pays out. Loading failures, show failures, expiry and
        // closing without finishing give nothing.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
            }

            @Override
            public void onRewardedVideoShown() {
            }

            @Override
            public void onRewardedVideoShowFailed() {
            }

            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoClosed(boolean b) {
            }

            @Override
            public void onRewardedVideoExpired() {
            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });

        // Google Mobile Ads rewarded instance. Only onRewarded pays out, and it goes through the
        // same giveAReward path as the other SDK.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(final RewardItem reward) {
                // Reward the user.
                giveAReward();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        UpdateCoins();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from_activity = extras.getInt("from_activity");
        }
        CreateShareButtons();
        ConnectBilling();

        // Shows the intro dialog about buying or earning coins when Constant.FisrtBuyShow returns
        // true.
        if (Constant.FisrtBuyShow(this)) {
            ShowInfoMessage("монеты можно купить или получить бесплатно, посмотрев рекламное видео");
        }
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
    }

    /**
     * Purchase path through the AIDL billing service, separate from the BillingClient flow used by
     * the three button handlers. After Constant.isOk passes, a new thread asks for details of one
     * in-app SKU (API version 3), finds the entry whose productId matches, requests a buy intent
     * and starts it with request code 1001. A non-zero response, a missing pending intent, or any
     * remote, JSON or send error ends the thread with no message.
     */
    public void BuySomething(String something) {
        playSound(R.raw.button_click);
        if (!Constant.isOk(this)) {
            ShowInfoMessage("In-app purchases temporarily unavailable");
            return;
        }

        final String buyItem = something;
        final ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(buyItem);
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        // A one-element array lets the anonymous Runnable store the result, because a captured
        // local variable cannot be reassigned.
        final Bundle[] skuDetails = new Bundle[1];

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mService == null) return;

                    skuDetails[0] = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

                    int response = skuDetails[0].getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails[0].getStringArrayList("DETAILS_LIST");

                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            if (sku.equals(buyItem)) {
                                // Developer payload in the form inapp:<package name>:<sku>.
                                String userId = "inapp:" + getPackageName() + ":" + buyItem;

                                Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", userId);

                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                if (pendingIntent == null)
                                    return;
                                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                            }
                        }
                    }
                } catch (RemoteException e) {
                } catch (JSONException e) {
                } catch (IntentSender.SendIntentException e) {
                }
            }
        }).start();
    }

    /**
     * Bound from the layout's onClick; each of these three handlers starts the purchase of one
     * product.
     */
    public void buyClick(View view) {
        StartBuyEvent(ITEM_coins);
    }

    public void buyOpenAll(View view) {
        StartBuyEvent(ITEM_open);
    }

    public void buyDeleteAll(View view) {
        StartBuyEvent(ITEM_delete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isSocialClicked) {
            isSocialClicked = false;
            playSound(R.raw.coin);
            Constant.AddCoinsCount(this, 7);
            UpdateCoins();
        }
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // Пользователь успешно авторизовался
                isSocialClicked = true;
                SendLinkVK();
            }

            @Override
            public void onError(VKError error) {
                // Произошла ошибка авторизации (например, пользователь запретил авторизацию)
            }
        }))
        {
           super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lists the activities that accept plain-text ACTION_SEND and adds one square button for each
     * supported network whose package name contains that network's fragment. socList keeps each
     * network to a single button even when several activities or packages match. Every button gets
     * the same params object with weight 1, and buttons appear in the order the package manager
     * returns the apps.
     */
    public void CreateShareButtons() {
        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> appList = new ArrayList<>();

        // создаем интент, который будет дергаться
        Intent share_intent = new Intent(android.content.Intent.ACTION_SEND);
        // нужен простой текст
        share_intent.setType("text/plain");

        //передаем интент нашему pm
        appList = pm.queryIntentActivities(share_intent, 0);

        List<Constant.Socials> socList = new ArrayList<>();

        LinearLayout layout = (LinearLayout) findViewById(R.id.result_socials_linear);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f
        );
        //проверка присутствия ВК, ФБ, ГУГЛ+, Твитер, Вайбер, WhatsApp
        for (int i = 0; i < appList.size(); i++) {
            ResolveInfo ri = appList.get(i);
            String packageName = ri.activityInfo.packageName;

            // The match is a substring test on the package name, so any package that contains the
            // fragment counts.
            if (packageName.contains("twitter"))
                if (!socList.contains(Constant.Socials.Twitter)) {
                    ImageButton twitterBtn = GenerateBtn(Constant.Socials.Twitter, packageName);
                    SquareLayoutHorisontal square = new SquareLayoutHorisontal(getApplicationContext());
                    square.setLayoutParams(p);
                    square.addView(twitterBtn);
                    socList.add(Constant.Socials.Twitter);
                    layout.addView(square);
                }

            if (packageName.contains("vkontakte"))
                if (!socList.contains(Constant.Socials.VK)) {
                    ImageButton vkBtn = GenerateBtn(Constant.Socials.VK, packageName);
                    SquareLayoutHorisontal square = new SquareLayoutHorisontal(getApplicationContext());
                    square.setLayoutParams(p);
                    square.addView(vkBtn);
                    socList.add(Constant.Socials.VK);
                    layout.addView(square);
                }

            if (packageName.contains("com.google.android.apps.plus"))
                if (!socList.contains(Constant.Socials.Google_Plus)) {
                    ImageButton googleBtn = GenerateBtn(Constant.Socials.Google_Plus, packageName);
                    SquareLayoutHorisontal square = new SquareLayoutHorisontal(getApplicationContext());
                    square.setLayoutParams(p);
                    square.addView(googleBtn);
                    socList.add(Constant.Socials.Google_Plus);
                    layout.addView(square);
                }

            if (packageName.contains("facebook"))
                if (!socList.contains(Constant.Socials.Facebook)) {
                    ImageButton fbBtn = GenerateBtn(Constant.Socials.Facebook, packageName);
                    SquareLayoutHorisontal square = new SquareLayoutHorisontal(getApplicationContext());
                    square.setLayoutParams(p);
                    square.addView(fbBtn);
                    socList.add(Constant.Socials.Facebook);
                    layout.addView(square);
                }

            if (packageName.contains("viber"))
                if (!socList.contains(Constant.Socials.Viber)) {
                    ImageButton ViberBtn = GenerateBtn(Constant.Socials.Viber, packageName);
                    SquareLayoutHorisontal square = new SquareLayoutHorisontal(getApplicationContext());
                    square.setLayoutParams(p);
                    square.addView(ViberBtn);
                    socList.add(Constant.Socials.Viber);
                    layout.addView(square);
                }

            if (packageName.contains("whatsapp"))
                if (!socList.contains(Constant.Socials.Whatsapp)) {
                    ImageButton whatsappBtn = GenerateBtn(Constant.Socials.Whatsapp, packageName);
                    SquareLayoutHorisontal square = new SquareLayoutHorisontal(getApplicationContext());
                    square.setLayoutParams(p);
                    square.addView(whatsappBtn);
                    socList.add(Constant.Socials.Whatsapp);
                    layout.addView(square);
                }
        }
    }

    /**
     * Permissions requested when a failed upload or post triggers VK login: wall posting and
     * photos.
     */
    private static String[] sMyScope = new String[]{
            "wall",
            "photos"
    };

    /**
     * Builds one share button. The network's enum name is the preferences key, and once the stored
     * value is the used marker, the button is disabled and shows its disabled drawable. So each
     * network can pay the bonus only once for as long as the preferences are kept. A click checks
     * connectivity, marks the network as used, and then takes one of three routes: the Facebook
     * helper, the VK SDK, or a plain-text ACTION_SEND aimed at the matched package.
     */
    private ImageButton GenerateBtn(Constant.Socials name, final String packageName) {
        ImageButton shareBtn = new ImageButton(getApplicationContext());
        Constant.setBack(getApplicationContext(), shareBtn, R.color.trans);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 15 marks a social network that has already been used for sharing
        Boolean isSocialON = preferences.getInt(name.name(), 0) != 15;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        shareBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        shareBtn.setLayoutParams(lp);
        switch (name) {
            case Twitter:
                if (isSocialON)
                    shareBtn.setImageResource(R.drawable.states_twitter);
                else shareBtn.setImageResource(R.drawable.twitter_social_disabled);
                break;
            case VK:
                if (isSocialON)
                    shareBtn.setImageResource(R.drawable.states_vk);
                else shareBtn.setImageResource(R.drawable.vk_social_disabled);
                break;
            case Google_Plus:
                if (isSocialON)
                    shareBtn.setImageResource(R.drawable.states_google);
                else shareBtn.setImageResource(R.drawable.google_social_disabled);
                break;
            case Facebook:
                if (isSocialON)
                    shareBtn.setImageResource(R.drawable.states_facebook);
                else shareBtn.setImageResource(R.drawable.facebook_social_disabled);
                break;
            case Viber:
                if (isSocialON)
                    shareBtn.setImageResource(R.drawable.states_viber);
                else shareBtn.setImageResource(R.drawable.viber_social_disabled);
                break;
            case Whatsapp:
                if (isSocialON)
                    shareBtn.setImageResource(R.drawable.states_whatsapp);
                else shareBtn.setImageResource(R.drawable.whatsapp_social_disabled);
                break;
        }

        // A disabled button receives no clicks, so a network already marked in preferences cannot
        // be shared again.
        shareBtn.setEnabled(isSocialON);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);

                // When offline, nothing is marked, so the user can try again later.
                if (!CheckOnline()) return;

                isSocialClicked = true;

                // The network is marked before the share happens, so a share the user abandons
                // still uses up that network.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(name.name(), 15);
                editor.apply();
                // Blocks a second tap while this screen stays open; on later screens GenerateBtn
                // disables the button from the stored value.
                v.setClickable(false);
                // The Facebook and VK routes return early because they do not use the
                // package-targeted intent built below.
                if (name == Constant.Socials.Facebook) {
                    ((ImageButton) v).setImageResource(R.drawable.facebook_social_disabled);
                    ShareFacebook();
                    return;
                } else
                if (name == Constant.Socials.VK) {
                    ((ImageButton) v).setImageResource(R.drawable.vk_social_disabled);
                    ShareToVK();
                    return;
                }

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // setPackage sends the intent straight to the matched app instead of showing a
                // chooser.
                share.setPackage(packageName);

                String text = "";
                switch (name) {
                    case Twitter:
                        ((ImageButton) v).setImageResource(R.drawable.twitter_social_disabled);
                        text = "Новая Андроид игра \"Угадай видео-рисунок\". Google Play: " + " https://goo.gl/Jlz3MQ";
                        break;
                    case Google_Plus:
                        ((ImageButton) v).setImageResource(R.drawable.google_social_disabled);
                        text = "Новая Андроид игра \"Угадай видео-рисунок\". Ваша задача угадывать, что изображается на анимированных рисунках, нарисованных другими людьми." + " Google Play: " + " https://goo.gl/Jlz3MQ";
                        break;
                    case Viber:
                        ((ImageButton) v).setImageResource(R.drawable.viber_social_disabled);
                        text = "Новая Андроид игра \"Угадай видео-рисунок\". Ваша задача угадывать, что изображается на анимированных рисунках, нарисованных другими людьми." + " Google Play: " + "https://goo.gl/Jlz3MQ";
                        break;
                    case Whatsapp:
                        ((ImageButton) v).setImageResource(R.drawable.whatsapp_social_disabled);
                        text = "Новая Андроид игра \"Угадай видео-рисунок\". Ваша задача угадывать, что изображается на анимированных рисунках, нарисованных другими людьми." + " Google Play: " + " https://goo.gl/Jlz3MQ";
                        break;
                }
                share.putExtra(Intent.EXTRA_TEXT, text);
                // Started for result so that onActivityResult runs on return and pays the share
                // bonus.
                startActivityForResult(share, 1);
            }
        });
        return shareBtn;
    }

    /**
     * Shares the link through the Facebook app when a plain-text share target's package, in lower
     * case, starts with the app's package id. Otherwise it opens the web sharer with the same link
     * in its u parameter. Either intent is started for result so that onActivityResult pays the
     * bonus.
     */
    private void ShareFacebook() {
        if (!CheckOnline()) return;
        String fullUrl = "https://goo.gl/6hcZ8k";

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, fullUrl);
        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            // The first matching activity wins, and the loop stops there.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + fullUrl;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

        }
        startActivityForResult(shareIntent, 1);
    }

    /**
     * Starts no activity itself, so the bonus for this share is paid only when a later result
     * reaches onActivityResult, such as the result of a VK login.
     */
    public void ShareToVK() {
        playSound(R.raw.button_click);
        SendLinkVK();
    }

    /**
     * Chains two VK requests: upload a bundled image as a wall photo, then post a message with
     * that photo and a link attached. If either request fails while the device is online, VK login
     * starts with sMyScope. The login result comes back in onActivityResult, which calls this
     * method again on success. When offline, a failure only shows a toast.
     */
    public void SendLinkVK() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.social_icon);
        VKRequest vkr = VKApi.uploadWallPhotoRequest(new VKUploadImage(bitmap, VKImageParameters.pngImage()), 0L, 0);
        bitmap.recycle();
        vkr.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // The upload response is parsed as a photo array, and its first photo is attached
                // to the post.
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);

                VKAttachments attachments = new VKAttachments();
                attachments.add(photoModel);
                attachments.add(new VKApiLink("https://goo.gl/1PWxyK"));

                VKRequest post = VKApi.wall().post(VKParameters.from(
                        "message",
                        "Новая Андроид игра \"Угадай видео-рисунок\". Ваша задача угадывать, что изображается на анимированных рисунках, нарисованных другими людьми. Google Play: " + "https://goo.gl/1PWxyK",
                        "attachments",
                        attachments));
                post.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                    }

                    @Override
                    public void onError(VKError error) {
                        if (isOnline()) {
                            VKSdk.login(BuyActivity.this, sMyScope);
                        } else {
                            Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                if (isOnline()) {
                    VKSdk.login(BuyActivity.this, sMyScope);
                } else {
                    Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds count coins to the stored balance with the coin sound, then redraws the counter.
     */
    private void BuyCoins(int count) {
        playSound(R.raw.coin);
        Constant.AddCoinsCount(this, count);
        UpdateCoins();
    }

    /**
     * Shared by the reward callbacks of both ad SDKs. It adds no coins itself: it opens the reward
     * dialog on the UI thread, and the coins are added only when the player taps that dialog's
     * button.
     */
    private void giveAReward() {
        videoViewed = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAfterRewardedAdvertised();
            }
        });
    }

    private void onAfterRewardedAdvertised() {
        ShowInfoCoins();
    }

    /**
     * Shows a dialog with the given text and one close button. FLAG_NOT_FOCUSABLE is set before
     * show and cleared right after, so the window does not take focus as it is added but is
     * focusable from then on.
     */
    public void ShowInfoMessage(String text) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window dWindow = dialog.getWindow();
        if (dWindow != null)
            dWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView tv = (TextView) dialog.findViewById(R.id.InfoTextView);
        if (tv != null)
            tv.setText(text);

        final ImageButton btn = (ImageButton) dialog.findViewById(R.id.dialogButtonInfo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });
        dialog.show();
        if (dWindow != null)
            dWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Reward dialog for three coins. Back presses and outside touches cannot cancel it, so the
     * coins are added only through its button, which dismisses the dialog, plays the coin sound,
     * adds winCount and refreshes the counter. For example, a balance of 10 becomes 13.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.winner_dialog);

        final int winCount = 3;

        Window dWindow = dialog.getWindow();
        if (dWindow != null)
            dWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


        TextView tv = (TextView) dialog.findViewById(R.id.WinnerCount);
        if (tv != null) {
            // A leading space separates the number from whatever the layout puts before it.
            tv.setText(" " + winCount);
        }

        ImageView imageView = (ImageView) dialog.findViewById(R.id.WinnerImage);
        if (imageView != null)
            imageView.setImageResource(R.drawable.coin);

        final ImageButton btn = (ImageButton) dialog.findViewById(R.id.WinnerButtonInfo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                playSound(R.raw.coin);
                Constant.AddCoinsCount(BuyActivity.this, winCount);
                UpdateCoins();
            }
        });
        dialog.show();
        if (dWindow != null)
            dWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns true when online; otherwise it shows the no-internet dialog and returns false, so
     * callers can simply return.
     */
    private Boolean CheckOnline() {
        if (isOnline())
            return true;
        ShowInfoMessage("Нет доступа к интернету");
        return false;
    }

    /**
     * Bound from the layout's onClick. When offline, no ad is requested; otherwise showing the
     * video is left to Constant.ShowRewardedAdvert.
     */
    public void onRewardedViewDisplay(View view) {
        playSound(R.raw.button_click);
        if (!CheckOnline()) return;
        Constant.ShowRewardedAdvert(this);
    }

    /**
     * A connecting network counts as online, and no active network means offline.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * inProgress stops repeated calls from starting more than one GameActivity. The screen
     * finishes, then the stored last id and level are passed as extras, and the custom transition
     * animation is applied.
     */
    public void StartGameActivity() {
        if (inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        finish();
        long lastId = Constant.GetLastId(this);
        int level = Constant.GetLevel(this);

        Intent activity = new Intent(this, GameActivity.class);
        activity.putExtra("last_id", lastId);
        activity.putExtra("level", level);

        startActivity(activity);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    private void playSound(Integer sound) {
        if (!Constant.GetSounded(this)) return;
        CustomSoundPool.playSound(sound);
    }

    /**
     * Ignored while a transition is under way. Otherwise the target depends on from_activity.
     */
    @Override
    public void onBackPressed() {
        if (inProgress) return;
        if (from_activity == 1) StartGameActivity();
        else LoadStartActivity();
    }

    /**
     * The same guard and transition as StartGameActivity, but it goes to StartActivity and passes
     * no extras.
     */
    public void LoadStartActivity() {
        if (inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        finish();
        Intent activity = new Intent(this, StartActivity.class);
        startActivity(activity);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posted to the UI thread because billing, reward and activity-result callbacks all call it.
     * It reads the stored balance from Constant and writes it into the auto-resizing counter, and
     * skips the write when the view is missing.
     */
    private void UpdateCoins() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AutoResizeTextView tv = findViewById(R.id.buy_coinscount);
                int coins = Constant.GetCoinsCount(BuyActivity.this);
                if (tv != null)
                    tv.setTextAutoSize(String.valueOf(coins));
            }
        });
    }

        @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both cleanup calls share one try block, so if unloadBackground throws,
        // Constant.onDestroy is skipped and the exception is discarded.
        try {
            App app = ((App) getApplication());
            app.unloadBackground(findViewById(R.id.buy_head));
            Constant.onDestroy(this);
        } catch (Exception ex) {
        }
    }
}
