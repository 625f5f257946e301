/*
 * Keeps the game's app-wide state in one static holder. Most methods read or update single values
 * (coins, achievements, settings, first-run flags, consent and age) in the default
 * SharedPreferences, so every caller sees the same stored values. An ad layer picks the Appodeal
 * SDK or Google Mobile Ads from the stored age and shows or loads interstitial and rewarded ads.
 * The `isAppodeal` flag set by `InitAdvert` decides which network the show, load and readiness
 * methods use, so `InitAdvert` must run before them. Other helpers check installed packages,
 * deserialize objects, set view backgrounds and release view drawables when an activity is
 * destroyed.
 */
package com.garbevan.guessdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class Constant {
    /**
     * Package names of installed apps with a version name, filled by uploadPackages. It stays null
     * until that runs, and isAppInstalled then reports every package as absent.
     */
    public static ArrayList<String> packages;
    /**
     * Count of all installed packages at the last uploadPackages call, including those left out of
     * `packages` because they have no version name.
     */
    public static int StartPackagesCount;
    /**
     * Advert entries that CleanAdverts filters in place. It must be non-null before CleanAdverts
     * is called.
     */
    public static ArrayList<StartActivity.adverts> adverts;
    public static StartActivity.adverts Advert;
    public static float gameDensity = 1.0F;
    public static float startDensity = 1.0F;
    /**
     * The single Google Mobile Ads interstitial. LoadAdvert creates it once and reuses it for
     * every later load and show.
     */
    private static InterstitialAd interstitial;
    /**
     * Chooses the ad network. true means Appodeal and false means Google Mobile Ads. InitAdvert
     * overwrites it from the stored age, so the initial true only holds until then.
     */
    public static boolean isAppodeal = true;

    /**
     * Linear scan of `packages` for an exact match. It returns false when the list is not filled
     * yet, so callers treat unknown state as not installed.
     */
    private static Boolean isAppInstalled(String uri) {
        if (packages == null) return false;
        boolean installed = false;
        for (int i = 0, n = packages.size(); i < n; i++) {
            String pack = packages.get(i);
            if (pack.equals(uri)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    public static void CleanAdverts() {
        // Walks from the end so that removing index i does not shift entries that are still to be
        // visited. For example, with three entries, removing index 2 leaves indices 0 and 1
        // unchanged for the next steps.
        for (int i = adverts.size() - 1; i >= 0; i--) {
            String pack_name = adverts.get(i).package_name;
            if (isAppInstalled(pack_name))
                adverts.remove(i);
        }
    }

    public static void DisableAdvert(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("disabledAdvert", true);
        editor.apply();
    }

    public static Boolean isDisabledAdvert(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("disabledAdvert", false);
    }

    public static void SetGiftSize(Context context, int value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("giftSize", value);
        editor.apply();
    }

    public static long GetPushTime(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Read and write use the same key as SetPushTime, so the two stay paired. A value never
        // stored reads as 0.
        return mSettings.getLong("pushRime", 0);
    }

    public static int GetGiftSize(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("giftSize", 0);
    }

    public static void SetPushTime(Context context, long value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putLong("pushRime", value);
        editor.apply();
    }


    /**
     * Returns the stored flag with false as default. When it is true, the same true is written
     * back, which leaves the stored value unchanged.
     */
    public static Boolean isSubscribed(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean res = mSettings.getBoolean("isSubscribed", false);
        if (res) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("isSubscribed", true);
            editor.apply();
        }
        return res;
    }

    /**
     * Fixed package names checked by isOk. Some entries appear twice, which only repeats a lookup.
     */
    private static ArrayList<String> listStrings = new ArrayList<String>() {
        {
            add("org.creeplays.hack");
            add("com.gmail.heagoo.apkeditor");
            add("com.gmail.heagoo.apkeditor.pro");
            add("cc.madkite.freedom");
            add("com.dimonvideo.luckypatcher");
            add("com.chelpus.lackypatch");
            add("com.forpda.lp");
            add("com.android.vending.billing.InAppBillingService.LUCK");
            add("com.android.vending.billing.InAppBillingService.LACK");
            add("com.android.vending.billing.InAppBillingService.LOCK");
            add("com.android.vending.billing.InAppBillingService.COIN");
            add("cc.cz.madkite.freedom");
            add("org.cheatengine.cegui");
            add("sbgamehacker.net");
            add("com.gmail.heagoo.apkeditor");
            add("org.sbtools.gamehack");
            add("com.cih.game_cih");
            add("cc.madkite.freedom");
            add("catch_.me_.if_.you_.can_");
            add("com.android.vendinf");
            add("ru.aaaaaaaa.installer");
            add("ru.aaaaaaab.installer");
            add("ru.aaaaaaac.installer");
            add("ru.aaaaaaad.installer");
            add("ru.aaaaaaae.installer");
            add("ru.aaaaaaaf.installer");
            add("ru.aaaaaaag.installer");
            add("ru.aaaaaaah.installer");
            add("ru.aaaaaaai.installer");
            add("ru.aaaaaaaj.installer");
            add("ru.aaaaaaak.installer");
            add("ru.aaaaaaal.installer");
            add("ru.aaaaaaam.installer");
            add("ru.aaaaaaan.installer");
            add("ru.aaaaaaao.installer");
            add("ru.aaaaaaap.installer");
            add("ru.aaaaaaaq.installer");
            add("ru.aaaaaaar.installer");
            add("ru.aaaaaaas.installer");
            add("ru.aaaaaaat.installer");
            add("ru.aaaaaaau.installer");
            add("ru.aaaaaaav.installer");
            add("ru.aaaaaaaw.installer");
            add("ru.aaaaaaax.installer");
            add("ru.aaaaaaay.installer");
            add("ru.aaaaaaaz.installer");
        }
    };

    /**
     * Returns false as soon as any listed package is found, and true only when both passes find
     * none. The first pass asks the PackageManager for package info, where a missing package
     * throws NameNotFoundException and is skipped. The second pass asks whether a launch intent
     * for the package resolves to an activity. Any exception in the second pass is swallowed, and
     * that entry counts as absent.
     */
    static public Boolean isOk(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String kk : listStrings) {
            try {
                PackageInfo pInfo = pm.getPackageInfo(kk, 0);
                if (pInfo != null)
                    return false;
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }
        for (String kk : listStrings) {
            try {
                String HACKER = kk;
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(HACKER);
                if (canResolveIntent(context, intent))
                    return false;
            } catch (Exception ignored) {

            }

        }
        return true;
    }

    /**
     * Uses MATCH_DEFAULT_ONLY, so only activities that accept the default category count. An empty
     * result gives false.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    public static Boolean GetConsentAccept(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("consentAccept", false);
    }

    /**
     * Uses commit, so the consent value is written synchronously before InitAdvert reads it
     * through GetConsentAccept. The context must be an Activity, because InitAdvert casts it.
     */
    public static void SetConsentAccept(Context context, Boolean value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = mSettings.edit();
        edit.putBoolean("consentAccept", value);
        edit.commit();
        SetConsentAsked(context);
        InitAdvert(context);
    }

    static final String constAppodealKey = "YOUR_APPODEAL_APP_KEY";

    /**
     * Maps the stored age to an ad content rating by descending thresholds. Age 16 or more gives
     * MA, 12 to 15 gives T, 7 to 11 gives PG and anything lower gives G. For example, age 13 fails
     * the first test and passes the second, so it gives T. An unset age reads as 0 and gives G.
     */
    public static String GetContentRating(Context context) {
        String res;
        int age = GetSelectedAge(context);
        if (age >= 16) res = "MA";
        else if (age >= 12) res = "T";
        else if (age >= 7) res = "PG";
        else res = "G";
        return res;
    }

    /**
     * Rewarded ad used only on the Google Mobile Ads path, shared by LoadRewarded,
     * ShowRewardedAdvert and RewardedIsLoaded.
     */
    private static RewardedVideoAd mRewardedVideoAd;

    /**
     * Fetches the rewarded instance for the activity and requests an ad only when none is loaded
     * yet, so repeated calls do not replace a ready ad. The request carries the age-based content
     * rating. Any exception is swallowed, and the ad simply stays unloaded.
     */
    public static void LoadRewarded(Activity context) {
        try {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            if (mRewardedVideoAd != null) {
                if (!mRewardedVideoAd.isLoaded()) {
                    Bundle extras = new Bundle();
                    extras.putString("max_ad_content_rating", GetContentRating(context));
                    AdRequest request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    mRewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID", request);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static void InitAdvert(Context context) {
        // Ages below 16 switch to Google Mobile Ads. This includes an age never set, which reads
        // as 0.
        if (GetSelectedAge(context) < 16) isAppodeal = false;
        else isAppodeal = true;
        Appodeal.disableLocationPermissionCheck();
        Appodeal.muteVideosIfCallsMuted(true);
        Appodeal.setSmartBanners(false);
        Appodeal.setBannerAnimation(false);
        int types = Appodeal.BANNER | Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO;
        // When ads were disabled, only rewarded video is initialized, so banners and interstitials
        // are never requested.
        if (Constant.isDisabledAdvert(context)) types = Appodeal.REWARDED_VIDEO;
        // Appodeal is initialized on both paths, with the stored consent. The cast requires the
        // context to be an Activity.
        Appodeal.initialize((Activity) context, constAppodealKey, types, Constant.GetConsentAccept(context));
        // On the Google Mobile Ads path, every request is tagged child-directed and under the age
        // of consent, and capped at the same age-based rating that the load methods put into their
        // extras.
        if (!isAppodeal) {
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder()
                    .setTagForChildDirectedTreatment(1)
                    .setTagForUnderAgeOfConsent(1)
                    .setMaxAdContentRating(GetContentRating(context))
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
    }


    public static int GetSelectedAge(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("selected_age", 0);
    }

    public static void SetSelectedAge(Context context, int age) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = mSettings.edit();
        edit.putInt("selected_age", age);
        edit.commit();
    }

    public static Boolean GetConsentAsked(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("consentAsked", false);
    }

    public static void SetConsentAsked(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("consentAsked", true);
        editor.apply();
    }

    /**
     * Does nothing when ads are disabled or no interstitial is ready. It never starts a load
     * itself, so LoadAdvert must have run first.
     */
    public static void ShowAdvert(final Activity activity) {
        if (isDisabledAdvert(activity)) return;
        if (!isAppodeal) {
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
            // After the Appodeal interstitial is shown, both banner placements are hidden.
            Appodeal.hide(activity, Appodeal.BANNER);
            Appodeal.hide(activity, Appodeal.BANNER_BOTTOM);
        }
    }

    /**
     * Starts a rewarded load before the disabled check, so rewarded ads stay available even after
     * DisableAdvert.
     */
    public static void LoadAdvert(final Activity context) {
        LoadRewarded(context);
        if (Constant.isDisabledAdvert(context)) return;
        try {
            // The interstitial is created once. Its close listener calls LoadAdvert again with the
            // first activity passed in, so each closed interstitial triggers the next load.
            if (interstitial == null) {
                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
                interstitial.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        LoadAdvert(context);
                    }
                });
            }

            if (interstitial != null) {
                // A new request is sent only when no ad is loaded, so calls made while an ad is
                // ready do not discard it. Any failure is swallowed by the catch.
                if (!interstitial.isLoaded()) {
                    Bundle extras = new Bundle();
                    extras.putString("max_ad_content_rating", GetContentRating(context));
                    AdRequest.Builder reqeustBuilder = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras);

                    AdRequest request = reqeustBuilder.build();
                    interstitial.loadAd(request);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * When the ad is not ready, the user sees the info dialog instead. On the Google Mobile Ads
     * path, a new load is requested right after show. LoadRewarded skips it while the current ad
     * still counts as loaded.
     */
    public static void ShowRewardedAdvert(final Activity context) {
        if (Constant.RewardedIsLoaded()) {
            if (isAppodeal) {
                Appodeal.show(context, Appodeal.REWARDED_VIDEO);
            } else {
                if (mRewardedVideoAd != null)
                    mRewardedVideoAd.show();
                LoadRewarded(context);
            }
        } else Constant.ShowInfoMessage(context, "В данный момент нет видео для просмотра, попробуйте позднее");
    }

    /**
     * Shows a title-less dialog with the given text and a close button.
     */
    public static void ShowInfoMessage(Context context, String textInfo) {
        final Dialog dialog = new Dialog(context, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window window = dialog.getWindow();
        // The window is non-focusable while show() runs and becomes focusable again right after.
        // The dialog therefore appears without taking focus during display and can still take
        // input afterwards.
        if (window != null) window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialogInfoTextView = (TextView) dialog.findViewById(R.id.InfoTextView);
        if (dialogInfoTextView != null)
            dialogInfoTextView.setText(textInfo);
        ImageButton b = (ImageButton) dialog.findViewById(R.id.dialogButtonInfo);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Asks the network selected by isAppodeal. On the Google Mobile Ads path, a rewarded instance
     * that was never fetched counts as not loaded.
     */
    public static Boolean RewardedIsLoaded() {
        Boolean result = false;
        if (isAppodeal) {
            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) result = true;
        } else {
            if (mRewardedVideoAd != null) {
                if (mRewardedVideoAd.isLoaded()) result = true;
            }
        }
        return result;
    }

    /**
     * Tells which of two databases a caller means.
     */
    public enum DbType {
        Game,
        Rating
    }

    public enum Socials {
        VK,
        Facebook,
        Twitter,
        Google_Plus,
        Viber,
        Whatsapp
    }


    /**
     * Reads one Java-serialized object from the byte array. IOException and ClassNotFoundException
     * from reading reach the caller.
     */
    public static Object deserialize(byte[] bytes) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream b = null;
        ObjectInputStream o = null;

        try {
            b = new ByteArrayInputStream(bytes);
            o = new ObjectInputStream(b);
            return o.readObject();
        } finally {
            // Each close has its own try, so a failure closing one stream does not stop the other
            // from being closed or hide the result or the original exception.
            try {
                if (b != null) b.close();
            } catch (IOException ignored) {
            }
            try {
                if (o != null) o.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Takes a snapshot of installed packages. Later installs or removals are not seen until the
     * next call.
     */
    public static void uploadPackages(Context context) {
        // The list is filled before it is published, so the advert thread never reads a half-filled
        // one.
        ArrayList<String> packages = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        StartPackagesCount = packs.size();
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // Packages without a version name are left out of the list, but they are still counted
            // in StartPackagesCount.
            if (p.versionName == null) {
                continue;
            }
            packages.add(p.packageName);
        }
        Constant.packages = packages;
    }

    /**
     * Counts all installed packages again on each call, without caching and without the
     * version-name filter.
     */
    public static int GetPackageCount(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        return packs.size();
    }

    /**
     * Defaults to true, so sound is on until SetSoundPreference stores false.
     */
    public static Boolean GetSounded(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("isSounded", true);
    }

    public static Boolean GetMused(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("isMused", true);
    }

    public static Integer GetRatingMoney(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("ratingMoney", 0);
    }

    public static Integer GetLastTapjoy(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("tapjoy", 0);
    }

    /**
     * The first call returns true and stores false, and every later call returns false.
     * FisrtTapjoyShow, FisrtBuyShow, FirstStartVer7, FirstStart and FirstOpenOne follow the same
     * one-shot pattern on their own keys.
     */
    public static Boolean IsFirstTapjoy(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean res = mSettings.getBoolean("isFirstTapjoy", true);
        if (res) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("isFirstTapjoy", false);
            editor.apply();
        }
        return res;
    }

    public static Boolean FisrtTapjoyShow(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean res = mSettings.getBoolean("FisrtTapjoyShow", true);
        if (res) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("FisrtTapjoyShow", false);
            editor.apply();
        }
        return res;
    }

    public static Boolean FisrtBuyShow(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean res = mSettings.getBoolean("FisrtBuyShow", true);
        if (res) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("FisrtBuyShow", false);
            editor.apply();
        }
        return res;
    }

    public static void BuyDeleteUnused(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("BuyedDeleteUnused", true);
        editor.apply();
    }

    public static Boolean GetBuyDeleneUnused(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("BuyedDeleteUnused", false);
    }

    public static void BuyOpenOne(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("BuyOpenOne", true);
        editor.apply();
    }

    public static Boolean GetBuyOpenOne(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("BuyOpenOne", false);
    }


    public static void SetLastTapjoy(Context context, int value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("tapjoy", value);
        editor.apply();
    }

    /**
     * With isSet false, this only reads the flag, default false. With isSet true, it stores
     * setValue and returns it without reading it back.
     */
    public static Boolean AdShowed(Context context, Boolean isSet, boolean setValue) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean res = mSettings.getBoolean("show_advert", false);
        if (isSet) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("show_advert", setValue);
            editor.apply();
            res = setValue;
        }
        return res;
    }

    public static Boolean FirstStartVer7(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean res = mSettings.getBoolean("FirstStartVer7", true);
        if (res) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("FirstStartVer7", false);
            editor.apply();
        }
        return res;
    }

    public static Integer GetBestTimeSeconds(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("ratingTime", 0);
    }

    /**
     * Read-modify-write on the running total. A negative Add lowers it.
     */
    public static void AddRatingMoney(Context context, int Add) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("ratingMoney", 0);
        currentCount += Add;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("ratingMoney", currentCount);
        editor.apply();
    }

    public static void AddPlayedCount(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("playedCount", 0);
        currentCount++;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("playedCount", currentCount);
        editor.apply();
    }

    public static void AddTotalTime(Context context, Integer value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("playedSeconds", 0);
        currentCount += value;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("playedSeconds", currentCount);
        editor.apply();
    }

    public static Boolean FirstStart(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean res = mSettings.getBoolean("firststart", true);
        if (res) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("firststart", false);
            editor.apply();
        }
        return res;
    }

    public static Boolean FirstOpenOne(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean res = mSettings.getBoolean("firstopenone", true);
        if (res) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("firstopenone", false);
            editor.apply();
        }
        return res;
    }

    public static int GetCoinsCount(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("coins", 0);
    }

    /**
     * Each coin gain is also added to ratingMoney. The return value is the new balance.
     */
    public static int AddCoinsCount(Context context, Integer addCoins) {
        AddRatingMoney(context, addCoins);
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("coins", 0);
        currentCount += addCoins;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("coins", currentCount);
        editor.apply();
        return currentCount;
    }

    /**
     * Subtracts without a lower bound, so the balance can go below zero. It does not touch
     * ratingMoney.
     */
    public static int DecreaseCoinsCount(Context context, Integer lessCoins) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("coins", 0);
        currentCount -= lessCoins;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("coins", currentCount);
        editor.apply();
        return currentCount;
    }

    public static Integer GetPlayedCount(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("playedCount", 0);
    }

    /**
     * Keeps the smallest time, with 0 meaning none stored yet. For example, stored 0 and new 45
     * stores 45. Stored 45 and new 50 keeps 45. Stored 45 and new 30 stores 30.
     */
    public static void SetBestTime(Context context, int newTime) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Integer currentTime = mSettings.getInt("ratingTime", 0);
        if (currentTime == 0 || newTime < currentTime) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("ratingTime", newTime);
            editor.apply();
        }
    }

    public static void SetSoundPreference(Context context, Boolean value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("isSounded", value);
        editor.apply();
    }

    public static void SetMusedPreference(Context context, Boolean value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("isMused", value);
        editor.apply();
    }

    public static void AddAchivWithoutLife(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("achivWithoutLife", 0);
        currentCount++;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("achivWithoutLife", currentCount);
        editor.apply();
    }

    /**
     * Reading consumes the counter. It returns the current count and resets it to 0, so a second
     * call in a row returns 0. GetAchivFirstAss, GetAchivUse50 and GetAchiv1000Words work the same
     * way on their own keys.
     */
    public static Integer GetAchivWithoutLife(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int res = mSettings.getInt("achivWithoutLife", 0);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("achivWithoutLife", 0);
        editor.apply();
        return res;
    }

    public static int GetAchivFirstAss(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int res = mSettings.getInt("firstass", 0);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("firstass", 0);
        editor.apply();
        return res;
    }

    public static void AddAchivFirstAss(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("firstass", 0);
        currentCount++;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("firstass", currentCount);
        editor.apply();
    }

    public static int GetAchivUse50(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int res = mSettings.getInt("use50", 0);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("use50", 0);
        editor.apply();
        return res;
    }

    public static void AddAchivUse50(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("use50", 0);
        currentCount++;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("use50", currentCount);
        editor.apply();
    }

    public static int GetAchiv1000Words(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int res = mSettings.getInt("words1000", 0);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("words1000", 0);
        editor.apply();
        return res;
    }

    public static void AddAchiv1000Words(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCount = mSettings.getInt("words1000", 0);
        currentCount++;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("words1000", currentCount);
        editor.apply();
    }

    /**
     * Counter raised by AddRateCount and also by AddLevel.
     */
    public static Integer GetRateCount(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("rate_count", 0);
    }

    public static void AddRateCount(Context context, Integer count) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Integer res = Integer.valueOf(mSettings.getInt("rate_count", 0));
        res += count;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("rate_count", res);
        editor.apply();
    }

    public static Boolean GetAchivSecondTaked(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("secondTaked", false);
    }

    public static Boolean SetAchivSecondTaked(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("secondTaked", true);
        editor.apply();
        return true;
    }

    public static Boolean GetVassermanCalled(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("vassermanCalled", false);
    }

    public static Boolean SetAchivVassermanCalled(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("vassermanCalled", true);
        editor.apply();
        return true;
    }

    public static Long GetLastId(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getLong("last_id", 0);
    }

    public static void SetLastId(Context context, long value) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putLong("last_id", value);
        editor.apply();
    }

    public static int GetLevel(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("level", 0);
    }

    /**
     * Each level gained also adds one to rate_count. Both writes go through one editor and are
     * applied together.
     */
    public static void AddLevel(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        int level = mSettings.getInt("level", 0);
        level++;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("level", level);
        level = mSettings.getInt("rate_count", 0);
        level++;
        editor.putInt("rate_count", level);
        editor.apply();
    }

    public static Boolean GetFirstMillion(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("firstmillion", false);
    }

    public static Boolean SetAchivFirstMillion(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("firstmillion", true);
        editor.apply();
        return true;
    }

    public static Boolean GetMillionWithoutLifeline(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getBoolean("no_lifeline", false);
    }

    public static Boolean SetAchivWithoutLifeline(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("no_lifeline", true);
        editor.apply();
        return true;
    }

    public static Integer GetAdvertCount(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return mSettings.getInt("advert_count", 0);

    }

    /**
     * A count of 0 resets the stored counter instead of adding nothing. For example, stored 3 with
     * count 2 gives 5, and stored 3 with count 0 gives 0.
     */
    public static void AddAdvertCount(Context context, Integer count) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Integer res = Integer.valueOf(mSettings.getInt("advert_count", 0));
        if (count == 0) res = 0;
        else {
            res += count;
        }

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("advert_count", res);
        editor.apply();
    }

    /**
     * There are three API bands. Below 16 it uses setBackgroundDrawable. From 16 to 21 it uses
     * setBackground, and a null id clears the background. From 22 on a null id leaves the current
     * background in place.
     */
    static public void setBack(Context context, View view, @Nullable Integer drawableResId) {
        final int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (drawableResId == null) {
                view.setBackgroundDrawable(null);
            } else {
                view.setBackgroundDrawable(context.getResources().getDrawable(drawableResId));
            }
        } else if (sdk > Build.VERSION_CODES.LOLLIPOP) {
            if (drawableResId != null)
                view.setBackground(ContextCompat.getDrawable(context, drawableResId));
        } else {
            if (drawableResId == null) {
                view.setBackground(null);
            } else {
                view.setBackground(context.getResources().getDrawable(drawableResId));
            }
        }
    }

    /**
     * Meant for an activity's teardown. It releases the drawables of the root layout under
     * android.R.id.content. If that lookup fails or the content has no child, nothing is done.
     */
    static public void onDestroy(Activity context) {
        View view = null;
        try {
            view = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception ex) {
        }
        if (view != null) {
            unbindDrawables(view);
        }
    }

    /**
     * Recurses depth-first. Each view's background drawable callback is cleared before its
     * children are handled. Each ViewGroup other than an AdapterView is then emptied, and any
     * exception from the removal is swallowed.
     */
    private static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                // AdapterView does not support removeAllViews()
                if (view instanceof AdapterView<?>)
                    return;
                ((ViewGroup) view).removeAllViews();
            } catch (Exception mayHappen) {
            }

        }
    }

}
