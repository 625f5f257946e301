/*
 * Runs one round of a guess-the-drawing word puzzle: it loads a question by id from the database,
 * replays its serialized drawing scaled to the canvas, and builds a row of answer cells plus
 * sixteen letter buttons that the player taps to fill the cells. Parallel arrays hold the puzzle
 * state: btnStrings and btnEnabler per button, and textStrings, textEnabler and textOpened per
 * cell. AnimateBtn moves a letter into a cell, and checkResult decides between win and error once
 * every cell is filled. The three hints (reveal one letter, remove unused buttons, reveal the
 * answer) cost coins and drive the same button and cell paths. SaveState writes partial progress
 * to the default SharedPreferences, and onCreate replays it when the same question is reopened;
 * rewarded videos from Appodeal or AdMob grant three coins, and VK wall posts can ask friends for
 * help or share a win.
 */
package com.garbevan.guessdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.garbevan.drawduel.PathPaint;
import com.garbevan.drawduel.PathPoints;
import com.garbevan.drawduel.SerializablePaintingHistory;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class GameActivity extends Activity{
    /**
     * Pool of filler letters for the buttons that the answer word does not use. There are 24 of
     * them and at most 16 slots, and fillers are only taken if not already present, so
     * GetRandomiseLetters always has enough distinct candidates.
     */
    static final String RussianLetters[] = {"А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И", "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ч", "Ш", "Ы", "Я"};
    /**
     * Question id read from the "last_id" intent extra. It stays 0 when the intent carries no
     * extras.
     */
    long last_id;
    /**
     * Replaced by Constant.GetLevel in onCreate. Levels 0 to 4 show tutorial tips, every tenth
     * level offers a rewarded video, and interstitials start from level 7.
     */
    int level = 1;

    Question quest;

    CanvasView canvas;
    AdView adView;
    /**
     * Screen density, used to turn the bottom ad frame height from dp into pixels.
     */
    float advertDensity;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Set when the round is won or the screen is being left. It blocks a second LoadBuyActivity,
     * and it blocks back presses unless the round is finished.
     */
    Boolean inProgress = false;
    /**
     * Makes the drawing replay run only on the first window-focus change, when the canvas already
     * has its laid-out size.
     */
    Boolean needCalculate = true;

    /**
     * Permissions requested by VK login when a wall upload or post fails while the device is
     * online.
     */
    private static String[] sMyScope = new String[] {
            "wall",
            "photos",
    };


    // data
    private Boolean[] btnEnabler;
    /**
     * Per-cell flag: true means tapping the cell takes its letter back or, during the reveal hint,
     * reveals it.
     */
    private Boolean[] textEnabler;
    /**
     * True while the reveal-one-letter hint waits for the player to pick a cell. Meanwhile letter
     * buttons, the other hints, the shop and the VK help button do nothing.
     */
    private Boolean openOne = false;
    /**
     * Whether the remove-unused-buttons hint was applied this round. It is saved as "isRemoveUsed"
     * so a restore can apply it again.
     */
    private Boolean deleteUse = false;
    /**
     * Set once the reveal-answer hint starts. It stops a second use and mutes the letter sounds of
     * the automatic clicks.
     */
    private Boolean skipUsed = false;
    private Boolean openedOne = false;
    /**
     * True once the round is won or the shop is opened; every input handler checks it and returns.
     */
    private Boolean isFinished = false;
    /**
     * Coin prices of the three hints. They are charged only when a hint is started from a view,
     * never when it is replayed with a null view. Open and delete are free if they were bought.
     */
    private int priceOpen = 2;
    private int priceDelete = 4;
    private int priceSkip = 5;
    /**
     * Letter on each button, indexed like buttonsChars. It is kept even after the button is used
     * or hidden.
     */
    private String[] btnStrings;
    /**
     * Current content of each cell: "" when empty, a letter when filled, and "-" or " " for fixed
     * separators, which count as filled.
     */
    private String[] textStrings;
    /**
     * Cells filled by the reveal hint. These are shown in green and cannot be emptied by taps,
     * ResetChars or the answer hint.
     */
    private Boolean[] textOpened;

    // other
    private Boolean isClicked = false;
    /**
     * Picks which post the VK login callback repeats: the help request if true, the result screen
     * if false.
     */
    private Boolean isCertificate = true;

    /**
     * Debounce for letter buttons. Each button's last tap time is kept in a weak map, so discarded
     * views do not stay reachable through it.
     */
    private final long minimumInterval = 500;
    private Map<View, Long> lastClickMap = new WeakHashMap<View, Long>();
    /**
     * Views are added in creation order, so the index of a button or cell matches its index in
     * btnStrings and textStrings.
     */
    ArrayList<Button> buttonsChars = new ArrayList<>();
    ArrayList<TextView> wordChars = new ArrayList<>();

    //animation sounds
    int tagNumber = 0;
    /**
     * Letter tap sounds, chosen by button index modulo 8.
     */
    Integer sounds[] = {R.raw.letter1, R.raw.letter2, R.raw.letter3,
            R.raw.letter4, R.raw.letter5, R.raw.letter6,
            R.raw.letter7, R.raw.letter8};

    private Boolean videoViewed = false;
    ArrayList<AutoResizeTextView> texts = new ArrayList<>();
    Long lastClickForText = 0L;
    Boolean correctAnswer = false;
    private Boolean isSamsung = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            last_id = extras.getLong("last_id");
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);// создаем объект для получения характеристик экрана
        float screenHeight = metrics.heightPixels;
        advertDensity = metrics.density;
        // Scale factor against a 580-pixel-tall reference screen. For example, a 1920-pixel-tall
        // display gives about 3.31, which later sizes the "next" label.
        Constant.gameDensity = screenHeight/580;

        PrepareBottomAdvert();
        Constant.LoadAdvert(this);

        level = Constant.GetLevel(this);

        // For Appodeal, only a finished rewarded video grants the bonus; every other event is
        // ignored.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {}

            @Override
            public void onRewardedVideoFailedToLoad() {}

            @Override
            public void onRewardedVideoShown() {}

            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                giveLifeline();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {}

            @Override
            public void onRewardedVideoExpired() {}

            @Override
            public void onRewardedVideoClicked() {}

            @Override
            public void onRewardedVideoShowFailed() {}

        });

        // The AdMob rewarded video grants the same bonus through onRewarded, so either ad network
        // can award coins.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                giveLifeline();

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}

            @Override
            public void onRewardedVideoAdClosed() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {}

            @Override
            public void onRewardedVideoAdLoaded() {}

            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoStarted() {}

            @Override
            public void onRewardedVideoCompleted() {}
        });

        DbAdapter dbAdapter = new DbAdapter(this);
        dbAdapter.open();

        // The database is opened only for this single lookup and closed right away.
        quest = dbAdapter.getQuestion(last_id);
        dbAdapter.close();

        // выход если не удалось загрузить из бд
        if (quest.word == null || quest.picture == null) {
            // A question without a word or picture sends the player back to the start screen with
            // the "showMessage" extra. The return skips all of the layout.
            LoadStartActivity(true);
            return;
        }

        AutoResizeTextView textAuthor = (AutoResizeTextView) findViewById(R.id.game_author);
        if (textAuthor != null) {
            textAuthor.setTextAutoSize("Автор: " + quest.author);
        }

        canvas = (CanvasView) findViewById(R.id.draw_canvas);
        if (canvas == null) {
            // A null argument plays the click sound but adds no message extra.
            LoadStartActivity(null);
            return;
        }

        // On the tutorial level this gives away the answer once the drawing animation ends, unless
        // the drawing was forced to end or the round is already over.
        canvas.addEventListener(new DrawAnimationEndListener() {
            @Override
            public void handleDrawAnimationEndEvent(EventObject event) {
                if (level == 0 && !canvas.isDrawToEnd && !isFinished) {
                    ShowInfoMessage("В первый раз дадим вам подсказку, это слово \"картофель\". наберите его буквами внизу");
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 onward the canvas draws in a software layer.
            canvas.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        canvas.isLocked = true;


        AutoResizeTextView textCoins = (AutoResizeTextView) findViewById(R.id.game_coinscount);
        if (textCoins != null) {
            // Tapping the coin count opens the shop, which saves the current state first.
            textCoins.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoadBuyActivity(view);
                }
            });

            textCoins.setTextAutoSize(String.valueOf(Constant.GetCoinsCount(this)));
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Restore happens only when the saved id equals this question's game_id. The default 0
        // leaves nothing to restore.
        long savedId = settings.getLong("last_saved_id", 0);
        String savedString = "";

        //если вернулись назад- берем сохраненное состояние
        String savedButtons = "";
        String openOneString = "";
        boolean isRemoveUsed = false;
        if (quest.game_id == savedId) {
            // Marks the round as restored, so the next SaveState clears the saved id instead of
            // writing it again, which limits a restore to one use.
            is_recovered = true;

            isRemoveUsed = settings.getBoolean("isRemoveUsed", false);
            savedButtons =  settings.getString("last_buttons", "");
            savedString =  settings.getString("last_answer", "");
            openOneString =  settings.getString("openOneString", "");
        }

        /////////////////////////////////
        startTimer();
        /////////////////////////////////

        GenerateWordLetters(quest.word.toUpperCase(), savedButtons);

        //восстановление состояния
        if (isRemoveUsed) {
            // Re-applies a remove-unused hint that was used earlier. The null view skips the coin
            // charge, and this must run after the buttons exist.
            DeleteUnusedClick(null);
        }


        //буквы, открытые подсказкой
        if (!openOneString.equals("")) {
            // openOneString holds one character per cell, '+' for revealed and '*' otherwise. For
            // "**+" only cell 2 is processed: it takes the first enabled button whose letter
            // matches the cell's tag, and is marked revealed and green.
            for (int i = 0; i < openOneString.length(); i++) {
                String letter = String.valueOf(openOneString.charAt(i));
                if (letter.equals("*")) {
                    continue;
                } else {
                    //найдем что это за буква
                    TextView textToOpen = wordChars.get(i);
                    Object tag = textToOpen.getTag(R.id.tag_id);
                    String tagString = tag.toString();

                    for (int ibtn = 0; ibtn < buttonsChars.size(); ibtn++) {
                        if (!btnEnabler[ibtn]) {
                            continue;
                        }

                        if (btnStrings[ibtn].equals(tagString)) {
                            textOpened[i] = true;
                            textToOpen.setTextColor(ContextCompat.getColor(this, R.color.green_opened));
                            AnimateBtn(ibtn, i, 0);
                            break;
                        }
                    }
                }
            }
        }


        //нужно найти все эти буквы. и добавить их.
        if (!savedString.equals("")) {
            // savedString holds each cell's letter or '*'. Separator cells hold "-" or " ", which
            // match no button, so they are skipped without a special case. Revealed cells were
            // already refilled above.
            textLoop:
            for (int i = 0; i < savedString.length(); i++) {
                String letter = String.valueOf(savedString.charAt(i));
                if (letter.equals("*")) {
                    continue;
                } else {
                    //добавляем букву если текст не открыт ранее
                    if (textOpened[i]) {
                        continue;
                    }

                    for (int ibtn = 0; ibtn < btnStrings.length; ibtn++) {
                        if (btnStrings[ibtn].equals(letter) && btnEnabler[ibtn]) {
                            AnimateBtn(ibtn, i, 0);
                            break;
                        }
                    }
                }
            }
        }


        // Offers a rewarded video on every tenth level when one is loaded: level 20 qualifies,
        // level 25 does not, and level 0 is excluded.
        boolean viewed = Constant.RewardedIsLoaded();
        if (level != 0 && level % 10 == 0 && viewed) {
            ShowGetLifeline();
        }

        // Tutorial levels 0 to 4 each show one tip. Lives and the VK button are hidden on levels 0
        // and 1, and only the VK button is hidden on levels 2 and 3.
        if (level < 5) {
            ImageView life1 = (ImageView) findViewById(R.id.life1);
            ImageView life2 = (ImageView) findViewById(R.id.life2);
            ImageView life3 = (ImageView) findViewById(R.id.life3);
            ImageButton ibVK = (ImageButton) findViewById(R.id.game_vk_help);

            if (level == 0) {
                ShowInfoMessage("в центре экрана что-то рисуется. постарайтесь угадать, что именно?");

                if (life1 != null) {life1.setVisibility(View.INVISIBLE);}
                if (life2 != null) {life2.setVisibility(View.INVISIBLE);}
                if (life3 != null) {life3.setVisibility(View.INVISIBLE);}
                if (ibVK != null) {ibVK.setVisibility(View.INVISIBLE);}
            }

            if (level == 1) {
                if (life1 != null) {life1.setVisibility(View.INVISIBLE);}
                if (life2 != null) {life2.setVisibility(View.INVISIBLE);}
                if (life3 != null) {life3.setVisibility(View.INVISIBLE);}
                if (ibVK != null) {ibVK.setVisibility(View.INVISIBLE);}

                ShowInfoMessage("за каждый угаданный рисунок вам дается одна монета");
            }

            if (level == 2) {
                if (ibVK != null) {ibVK.setVisibility(View.INVISIBLE);}

                ShowInfoMessage("есть три подсказки:\n" +
                        "1) Открыть букву\n" +
                        "2) Удалить ненужные буквы\n" +
                        "3) Показать ответ");
            }

            if (level == 3) {

                if (ibVK != null) {ibVK.setVisibility(View.INVISIBLE);}

                ShowInfoMessage("монеты можно купить или получить бесплатно в магазине. чтобы перейти в него, нажмите на монеты в верхней части экрана");

            }

            if (level == 4) {
                ShowInfoMessage("Вы можете попросить помощи у друзей VK, нажав на соответствующую кнопку в шапке игры");
            }


        }


        playSound(R.raw.start);
    }

    /**
     * Sizes the bottom frame to 52 dp, or 92 dp on tablets, rounded up to whole pixels; at density
     * 2.0 that is 104 or 184 px. It then either hides the Appodeal banners, shows the Appodeal
     * bottom banner, or builds an AdMob banner in the frame.
     */
    private void PrepareBottomAdvert() {
        FrameLayout bottomFrame = (FrameLayout) findViewById(R.id.bottomFrameForAdvert);
        if (bottomFrame != null) {
            bottomFrame.getLayoutParams().height = (int) Math.ceil(52 * advertDensity);
            if (isTablet()) {
                bottomFrame.getLayoutParams().height = (int) Math.ceil(92 * advertDensity);
            }
        }


        if (Constant.isDisabledAdvert(this)) {
            Appodeal.hide(this, Appodeal.BANNER);
            Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
        } else if (Constant.isAppodeal) {
            Appodeal.show(this, Appodeal.BANNER_BOTTOM);
        } else {
            // The AdMob banner is created in code and added to the bottom frame before its request
            // is loaded.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            if (bottomFrame != null) {
                bottomFrame.addView(adView);
            }

            Bundle extras = new Bundle();
            // The content-rating limit from Constant goes to AdMob as a network extra.
            extras.putString("max_ad_content_rating", Constant.GetContentRating(this));

            AdRequest.Builder builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
            AdRequest ad = builder.build();
            adView.loadAd(ad);
        }

    }

    /**
     * Estimates the diagonal in inches from pixels divided by densityDpi. For example, 1080x1920
     * at 480 dpi gives 2.25 by 4 inches, a diagonal of about 4.59, so it is not a tablet; the
     * threshold is 6.5.
     */
    private boolean isTablet() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float yInches = (float)displayMetrics.heightPixels/(float)displayMetrics.densityDpi;
        float xInches = (float) displayMetrics.widthPixels/(float)displayMetrics.densityDpi;
        double diagonalInches = Math.sqrt((xInches*xInches) + (yInches*yInches));
        return diagonalInches>=6.5;
    }

    /**
     * Shows a one-button tip dialog. Its window is flagged not focusable during show() and the
     * flag is cleared right after. Nothing is shown once the activity is finishing.
     */
    public void ShowInfoMessage(String string) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView TextViewInfo = (TextView) dialog.findViewById(R.id.InfoTextView);
        if (TextViewInfo != null) { TextViewInfo.setText(string); }

        ImageButton imageButtonClose = (ImageButton) dialog.findViewById(R.id.dialogButtonInfo);
        imageButtonClose.setOnClickListener(v -> dialog.dismiss());

        if (!isFinishing()){
            dialog.show();

            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }

    }

    /**
     * On the first focus change it decodes the Base64 picture, deserializes the painting history,
     * and scales it from a 200x200 reference to the canvas. For example, on an 800x600 canvas the
     * point (100, 50) becomes (400, 150) and stroke width 4 becomes 12, because strokes scale by
     * height only. Because needCalculate is cleared first, a decode or class error is printed and
     * never retried, and the drawing stays empty.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (needCalculate) {

            needCalculate = false;
            try {
                byte[] data = Base64.decode(quest.picture, Base64.DEFAULT);
                SerializablePaintingHistory serializablePaintingHistory =
                        (SerializablePaintingHistory) Constant.deserialize(data);

                float pictureNewHeight = canvas.getHeight();
                float pictureNewWidth = canvas.getWidth();
                float pictureOld = 200;

                //calclulation new coordinates
                for(PathPoints p : serializablePaintingHistory.pathLists){
                    for(PathPoints.PathAction ps : p.actions) {
                        ps.setX(ps.getX() * pictureNewWidth / pictureOld);
                        ps.setY(ps.getY() * pictureNewHeight / pictureOld);
                    }
                }
                //set new stroke width
                for(PathPaint pp : serializablePaintingHistory.paintLists){
                    pp.setStrokeWidth(pp.getStrokeWidth() * pictureNewHeight / pictureOld);
                }


                canvas.ShowPaint(serializablePaintingHistory);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Called from the ad SDK reward callbacks. The coin dialog touches views, so it is posted to
     * the UI thread.
     */
    private void giveLifeline() {
        videoViewed = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Updating the UI
                ShowInfoCoins();
            }
        });


    }

    /**
     * The dialog cannot be cancelled. The three coins are added, with the coin sound, only when
     * its close button is pressed.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.winner_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView TextViewInfo = (TextView) dialog.findViewById(R.id.WinnerCount);
        if (TextViewInfo != null) { TextViewInfo.setText(" " + 3); }

        ImageButton imageButtonClose = (ImageButton) dialog.findViewById(R.id.WinnerButtonInfo);

        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UpdateCoinsCount(3, true);
            }
        });
        dialog.show();

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }

    /**
     * Offered when a hint costs more coins than the player has. It lets the player watch a
     * rewarded video, close the dialog, or open the shop.
     */
    public void ShowNoLifelineMessage() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_lifeline_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton lifeline_video = (ImageButton) dialog.findViewById(R.id.lifeline_video);
        lifeline_video.setOnClickListener(view -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
            Constant.ShowRewardedAdvert(this);
        });

        ImageButton lifelineClose = (ImageButton) dialog.findViewById(R.id.lifeline_close);
        lifelineClose.setOnClickListener(view -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
        });

        ImageButton lifelineShop = (ImageButton) dialog.findViewById(R.id.lifeline_shop);
        lifelineShop.setOnClickListener(view -> {
            dialog.dismiss();
            LoadBuyActivity(null);
        });

        dialog.show();

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


    /**
     * In this dialog the button with id lifeline_shop starts the rewarded video rather than
     * opening the shop.
     */
    public void ShowGetLifeline() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_video_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView TextViewInfo = (TextView) dialog.findViewById(R.id.VideoTextView);
        if (TextViewInfo != null) { TextViewInfo.setText("Вы можете бесплатно получить 3 монеты, просмотрев короткое видео"); }

        ImageButton lifelineClose = (ImageButton) dialog.findViewById(R.id.lifeline_close);
        lifelineClose.setOnClickListener(view -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
        });


        ImageButton lifelineShop = (ImageButton) dialog.findViewById(R.id.lifeline_shop);
        lifelineShop.setOnClickListener(view -> {
            Constant.ShowRewardedAdvert(this);
            dialog.dismiss();
        });

        dialog.show();

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


    /**
     * Places the word's letters first, skipping spaces and hyphens and keeping repeats, then adds
     * random fillers that are not already present, then shuffles. For example, "КОТ" fills slots 0
     * to 2 with К, О and Т, adds 13 fillers and permutes all 16. The word must have at most
     * buttons_count letters besides separators, which GenerateWordLetters checks.
     */
    private String[] GetRandomiseLetters(String word, String[] letters) {
        Random random = new Random();
        String[] dest = new String[buttons_count];

        int buttonPosition = 0;
        for (int i = 0; i < word.length(); i++) {
            char ch = word.charAt(i);
            if (ch == ' ' || ch == '-') {
                continue;
            }
            dest[buttonPosition] = String.valueOf(ch);
            buttonPosition++;
        }

        while (buttonPosition < buttons_count) {
            int indexLetter = random.nextInt(letters.length);
            if (Arrays.asList(dest).contains(letters[indexLetter])) {
                continue;
            }
            dest[buttonPosition] = letters[indexLetter];
            buttonPosition++;
        }


        String btnmass[] = new String[buttons_count];


        ArrayList<Integer> blocked = new ArrayList<>();
        int positon = 0;
        // Shuffles by drawing random indices and rejecting used ones until all 16 are taken. That
        // takes about 54 draws on average.
        while (blocked.size() < buttons_count) {
            int index =  random.nextInt(buttons_count);
            if (blocked.contains(index)) {
                continue;
            }

            blocked.add(index);
            btnmass[positon] = dest[index];
            positon++;
        }

        return btnmass;
    }

    /**
     * VKSdk consumes its own login results. After a successful login the pending post is repeated,
     * chosen by isCertificate; results that VKSdk does not handle go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                if (isCertificate) {
                    SendCertificateVK();
                } else {
                    SendResultScreen(null);
                }
            }
            @Override
            public void onError(VKError error) {
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Builds a weight-1 image cell with the same margins as a letter cell. The word layout uses it
     * as the line-break marker.
     */
    private ImageView GenerateImage(int drawable){
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        lp1.setMargins(5, 5, 5, 5);
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(lp1);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(drawable);

        Constant.setBack(this,iv, R.color.trans);
        return iv;
    }

    /**
     * Does nothing while a reveal is pending or the round is over. Otherwise it disables the VK
     * help button, so only one help post is started per screen.
     */
    public void SendCertificate(View view) {
        playSound(R.raw.button_click);

        if (openOne) {
            return;
        }
        if (isFinished) {
            return;
        }

        ImageButton imageButton = (ImageButton) findViewById(R.id.game_vk_help);
        if (imageButton != null) {
            imageButton.setEnabled(false);
        }

        isCertificate = true;


        SendCertificateVK();
    }

    /**
     * Before leaving for the shop it marks the round finished, saves state and stops the drawing.
     * The shop is told where it came from with from_activity 1.
     */
    public void LoadBuyActivity(View view) {
        if (inProgress) return;

        if (openOne) {
            return;
        }
        isFinished = true;
        SaveState();

        canvas.isDrawToEnd = true;

        playSound(R.raw.button_click);
        inProgress = true;

        finish();
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("from_activity", 1);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Captures the game_head view through its drawing cache, uploads it as a wall photo, then
     * posts a message with the photo and a store link. If either request fails while online, it
     * starts VK login, and onActivityResult repeats this post because isCertificate is false;
     * offline it shows a toast.
     */
    public void SendResultScreen(View view) {
        isCertificate = false;
        playSound(R.raw.button_click);
        if (view != null) {
            view.setEnabled(false);
        }

        View rootView = findViewById(R.id.game_head);
        rootView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        Bitmap image = rootView.getDrawingCache();

        final VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(image, VKImageParameters.pngImage()), 0, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // The upload response is cast to a photo array, and its first photo becomes the
                // attachment.
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);

                VKAttachments attachments = new VKAttachments();
                attachments.add(photoModel);
                attachments.add(new VKApiLink("https://play.google.com/store/apps/details?id=com.garbevan.guessdraw&referrer=utm_source%3Dvkhelp"));
                String str ="Я угадал анимированный рисунок. Увлекательный процесс! Это игра для Андроид \"Угадай видео-рисунок\": https://play.google.com/store/apps/details?id=com.garbevan.guessdraw&referrer=utm_source%3Dvkshare";
                VKRequest messageRequest = VKApi.wall().post(VKParameters.from("message", str, "attachments", attachments));
                messageRequest.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        Toast.makeText(getApplicationContext(), "Пост размещен на стене", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VKError error) {
                        if (isOnline()) {
                            VKSdk.login(GameActivity.this, sMyScope);
                        } else {
                            Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
            @Override
            public void onError(VKError error) {
                if (isOnline()) {
                    VKSdk.login(GameActivity.this, sMyScope);
                } else {
                    Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //создание сертификата.
    public void SendCertificateVK() {
        View rootView = findViewById(R.id.game_head);
        rootView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        Bitmap image = rootView.getDrawingCache();

        final VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(image, VKImageParameters.pngImage()), 0, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);

                VKAttachments attachments = new VKAttachments();
                attachments.add(photoModel);
                attachments.add(new VKApiLink("https://play.google.com/store/apps/details?id=com.garbevan.guessdraw&referrer=utm_source%3Dvkhelp"));
                String str = "Что на рисунке? Помогите мне угадать, это из Андроид игры \"Угадай видео-рисунок\": https://play.google.com/store/apps/details?id=com.garbevan.guessdraw&referrer=utm_source%3Dvkhelp";
                VKRequest messageRequest = VKApi.wall().post(VKParameters.from("message", str, "attachments", attachments));
                messageRequest.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        Toast.makeText(getApplicationContext(), "Вопрос размещен на стене", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VKError error) {
                        if (isOnline()) {
                            VKSdk.login(GameActivity.this, sMyScope);
                        } else {
                            Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
            @Override
            public void onError(VKError error) {
                if (isOnline()) {
                    VKSdk.login(GameActivity.this, sMyScope);
                } else {
                    Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sixteen buttons in two rows of eight. This value also caps the answer length.
     */
    int buttons_count = 16;
    /**
     * Rejects words longer than 16 characters, except a 17-character word whose space is at index
     * 8, such as 8 letters, a space and 8 letters. On rejection it returns before creating any
     * arrays or views.
     */
    private void GenerateWordLetters(String new_word, String savedButtons) {
        int letters_count = new_word.length();
        if (letters_count == buttons_count + 1) {
            if (new_word.indexOf(' ') != buttons_count/2) {
                return;
            }
        } else if (letters_count > buttons_count ) {
            return;
        }

        // Every button starts enabled. Cells start empty, not tappable and not revealed;
        // GenerateTextView then prefills the separators.
        btnEnabler = new Boolean[buttons_count];
        btnStrings = new String[buttons_count];
        Arrays.fill(btnEnabler, true);

        textEnabler = new Boolean[letters_count];
        Arrays.fill(textEnabler, false);

        textOpened = new Boolean[letters_count];
        Arrays.fill(textOpened, false);

        textStrings = new String[letters_count];
        Arrays.fill(textStrings, "");

        //текст
        LinearLayout.LayoutParams linTextLayout= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);
        LinearLayout.LayoutParams linTextLayout2= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);
        linTextLayout2.height = 0;

        LinearLayout.LayoutParams linTextBigLayout= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        linTextBigLayout.height = 0;


        //кнопки
        LinearLayout.LayoutParams linBtnLayout= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f);
        linBtnLayout.height =0;


        //две среднй панели
        LinearLayout.LayoutParams linLayout2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        linLayout2.setMargins(1,1,1,1);
        linLayout2.width = 0;


        //блоки средней части
        LinearLayout center_panel = new LinearLayout(this);
        center_panel.setLayoutParams(linBtnLayout);
        center_panel.setWeightSum(2);
        center_panel.setGravity(Gravity.CENTER_VERTICAL);
        center_panel.setOrientation(LinearLayout.VERTICAL);
        int dg = ContextCompat.getColor(this, R.color.header_panel_dark2);
        center_panel.setBackgroundColor(dg);
        center_panel.setClipChildren(false);


        //первая часть кнопки
        LinearLayout buttons_layout = new LinearLayout(this);
        buttons_layout.setLayoutParams(linTextLayout);
        buttons_layout.setClipChildren(false);
        buttons_layout.setId(R.id.game_btn_layout);
        buttons_layout.setGravity(Gravity.CENTER);


        // Eight weight-1 buttons in a row with weight sum 8.3, so 0.3 of the row is left as spare
        // width.
        buttons_layout.setWeightSum(buttons_count/2 + 0.3f);
        buttons_layout.setOrientation(LinearLayout.HORIZONTAL);


        //вторая часть кнопок
        LinearLayout buttons_layout2 = new LinearLayout(this);
        buttons_layout2.setLayoutParams(linTextLayout);
        buttons_layout2.setClipChildren(false);
        buttons_layout2.setId(R.id.game_btn_layout2);
        buttons_layout2.setGravity(Gravity.CENTER);


        buttons_layout2.setWeightSum(buttons_count/2 + 0.3f);
        buttons_layout2.setOrientation(LinearLayout.HORIZONTAL);


        String[] buttonTextWord = new String[buttons_count];
        // A restored layout uses the saved one-character-per-button string in order, so the
        // buttons return to the same places.
        if (savedButtons.equals("")) {
            buttonTextWord = GetRandomiseLetters(new_word, RussianLetters);
        } else {
            for (int i = 0; i < savedButtons.length(); i++) {
                buttonTextWord[i] = String.valueOf(savedButtons.charAt(i));
            }
        }

        for (int i = 0; i < buttons_count; i++) {
            // The button's tag is its index as a string, which is later used to pick its tap
            // sound.
            final Button btn = GenerateLetterBtn(buttonTextWord[i], String.valueOf(i), i );
            if (i < (buttons_count /2) ) {
                buttons_layout.addView(btn);
            } else {
                buttons_layout2.addView(btn);
            }
            btnStrings[i] = buttonTextWord[i];
        }

        //////проверим слово которое проверяем

        int titleLength = 0;
        int spaceAt = 0;

        // Separator choice as character codes: 32 for space and 45 for hyphen. A hyphen overrides
        // a space, and 48 means no separator.
        if (new_word.contains(" ")) {
            spaceAt = 32;
        } else {
            spaceAt = 48;
        }

        if (new_word.contains("-")) {
            spaceAt = 45;// "-";
        }
        boolean newLined = false;
        // The word splits at the separator when the part before it has at most 8 letters and the
        // part after has at most 15. For "ЧЁРНЫЙ КОТ", 6 and 3 letters qualify.
        if (spaceAt != 48) {
            int spacePosition = new_word.indexOf((char) spaceAt);
            String token1 = new_word.substring(spacePosition + 1);
            String token2 = new_word.substring(0, spacePosition);
            if (token1.length() <= (buttons_count -1)  && token2.length() <= buttons_count /2) {
                newLined = true;
            } else newLined = false;
        }

        //блоки с текстом
        LinearLayout text_1_layout = new LinearLayout(this);
        text_1_layout.setLayoutParams(linTextLayout2);
        text_1_layout.setClipChildren(false);
        // Weight sum 9 fits 8 cells plus the break marker.
        text_1_layout.setWeightSum((buttons_count /2) + 1);
        text_1_layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        text_1_layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout text_2_layout = new LinearLayout(this);
        text_2_layout.setLayoutParams(linTextLayout2);
        text_2_layout.setClipChildren(false);
        text_2_layout.setWeightSum((buttons_count /2) + 1);
        text_2_layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        text_2_layout.setOrientation(LinearLayout.HORIZONTAL);


        // Cells 0 to 7 fit on the first row.
        int secondLineStartPointer = buttons_count/2 - 1;
        boolean isFirstLine = true;
        boolean secondBreaked = false;
        //////////////////////////
        //сам текст.
        for (int i = 0; i < new_word.length(); i++) {
            final String curText = Character.toString(new_word.charAt(i));
            final TextView tv = GenerateTextView(curText, i);


            //если текст не поместился в левой части
            if (isFirstLine && i > secondLineStartPointer) {
                if (new_word.charAt(i) != ' ') {
                    ImageView im = GenerateImage(R.drawable.enter);
                    text_1_layout.addView(im);
                }
                isFirstLine = false;
                secondBreaked = true;
            }

            if (isFirstLine) {

                // Ordinary letters within the first eight slots stay on row one.
                if (new_word.charAt(i) != ' ' && new_word.charAt(i) != '-' && i <= secondLineStartPointer) {
                    text_1_layout.addView(tv);
                    continue;
                }

                // With a split, a hyphen ends row one, and the first space is dropped from the
                // layout (titleLength goes from 0 to 1). Its cell view still sits in wordChars, so
                // cell indexes keep matching character indexes.
                if (newLined) {
                    if (new_word.charAt(i) != ' ') {
                        text_1_layout.addView(tv);
                    } else if (titleLength > 0) {
                        Constant.setBack(this, tv,R.color.trans);
                        text_1_layout.addView(tv);
                    } else {
                        // первый пробел-разделитель не выводится
                        titleLength++;
                    }

                    isFirstLine = false;
                    secondBreaked = true;
                } else {
                    // Without a split, the separator stays on row one as an ordinary cell.
                    text_1_layout.addView(tv);
                }
                continue;
            }

            // On row two, letters are added and spaces are added with a transparent background. A
            // space at index 8 is left out, as in the 8 plus space plus 8 layout.
            if (new_word.charAt(i) != ' ') {
                text_2_layout.addView(tv);
            } else {
                if (i != buttons_count /2) {
                    Constant.setBack(this, tv,R.color.trans);
                    text_2_layout.addView(tv);
                }

            }


        }


        LinearLayout frame_letters = (LinearLayout) findViewById(R.id.game_frame_letters);
        if (frame_letters == null) return;

        LinearLayout center_temp = new LinearLayout(this);
        center_temp.setLayoutParams(linTextBigLayout);
        center_temp.setWeightSum(1);
        center_temp.setClipChildren(false);
        center_temp.setGravity(Gravity.CENTER_VERTICAL);
        center_temp.setOrientation(LinearLayout.VERTICAL);

        // A word of up to 8 characters that is not split needs only the first row.
        if (letters_count <= buttons_count /2 && !newLined) {
            center_temp.addView(text_1_layout);

        } else {
            center_temp.addView(text_1_layout);
            center_temp.addView(text_2_layout);
        }

        // Vertical order: cells, separator strip, then the two button rows.
        frame_letters.addView(center_temp);
        frame_letters.addView(center_panel);

        frame_letters.addView(buttons_layout);
        frame_letters.addView(buttons_layout2);


    }

    /**
     * Gives the cell's letter back to the first hidden button with the same letter, then empties
     * the cell and stops it from being tapped. It does not check textOpened, so callers must skip
     * revealed cells. If no hidden button matches, the cell is still emptied.
     */
    private void undoChar(int i) {
        for (int t = 0; t < buttonsChars.size(); t++) {
            if (!btnStrings[t].equals(textStrings[i])) continue;
            if (!btnEnabler[t]) {
                Button btnToMake = buttonsChars.get(t);
                btnToMake.setVisibility(View.VISIBLE);
                btnEnabler[t] = true;
                break;
            }
        }
        wordChars.get(i).setText("");
        textStrings[i] = "";
        textEnabler[i] = false;
        TextOutAnimation(wordChars.get(i));
    }


    private void TextOutAnimation(TextView v) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_textout);
        v.startAnimation(anim); // start animation
    }

    /**
     * Creates a cell whose tag_id holds the correct character, which checkResult and the hints
     * compare against. Hyphen and space cells are prefilled in both the text and textStrings, so
     * they always count as filled and correct. The cell is appended to wordChars, so callers must
     * create cells in character order.
     */
    private TextView GenerateTextView(String textLetter, int i) {
        LinearLayout.LayoutParams layout_params_text = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        layout_params_text.setMargins(5, 5, 5, 5);

        TextView text = new TextView(this);
        if (!textLetter.equals("-")) {
            Constant.setBack(this, text, R.drawable.letter_back);
        }

        if (textLetter.equals("-")) {
            text.setText(textLetter);
            textStrings[i] = "-";
        }

        if (textLetter.equals(" ")) {
            text.setBackgroundColor(Color.TRANSPARENT);
            text.setText(textLetter);
            textStrings[i] = " ";
        }

        text.setTextColor(ContextCompat.getColor(this, R.color.header_panel_dark2));
        text.setShadowLayer(1.5f, -1, 1, Color.TRANSPARENT);
        text.setPadding(0, 0, 0, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_size));

        text.setTag(R.id.tag_id, textLetter);


        text.setLayoutParams(layout_params_text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTimeText = SystemClock.uptimeMillis();
                if (clickTimeText - lastClickForText < 500) return;

                // Only tappable cells react. During the reveal hint every cell still waiting is
                // made tappable by OpenOneLetterBtn.
                if (!textEnabler[i]) {
                    return;
                }
                if (textStrings[i].equals("-")) {
                    return;
                }
                if (textStrings[i].equals(" ")) {
                    return;
                }

                // Revealing clears openOne first, so the spinning cells stop after their current
                // turn. If no enabled button has the correct letter, that letter is taken back
                // from the first cell holding it that the hint did not open.
                if (openOne) {
                    openOne = false;

                    //если сейчас тут  такое как на этой букве- убираем
                    TextView currView = (TextView) v;
                    Object tag = currView.getTag(R.id.tag_id);
                    String tagString = tag.toString();



                    boolean hasNeedButton = false;
                    butCycle:
                    for (int ibtn = 0; ibtn < buttonsChars.size(); ibtn++) {
                        if (btnEnabler[ibtn] && btnStrings[ibtn].equals(tagString)) {
                            hasNeedButton = true;
                            break butCycle;
                        }
                    }

                    if (!hasNeedButton) {
                        for (int j = 0; j < textStrings.length; j++) {
                            if (!textStrings[j].equals(tagString)) continue;
                            if (textOpened[j]) continue;
                            undoChar(j);
                            break;
                        }
                    }

                    // If the player had put a letter into the chosen cell, it goes back to its
                    // button before the correct letter is moved in.
                    if (!textStrings[i].equals("")) {
                        if (textOpened[i] == false) {
                            if (textEnabler[i]) {
                                undoChar(i);
                            }
                        }
                    }

                    //если кнопку можно нажать- нажимаем.
                    for (int ibtn = 0; ibtn < buttonsChars.size(); ibtn++) {
                        if (!btnEnabler[ibtn]) {
                            continue;
                        }
                        if (btnStrings[ibtn].equals(tagString)) {
                            textOpened[i] = true;
                            text.setTextColor(ContextCompat.getColor(GameActivity.this, R.color.green_opened));

                            AnimateBtn(ibtn, i, 0);
                            break;
                        }
                    }

                }


                // On a normal tap, a letter the player placed goes back to its button, with the
                // take-back sound.
                if (textStrings[i].equals("")) {
                    return;
                }

                if (textOpened[i]) {return;}
                if (!textEnabler[i]) {
                    return;
                }

                undoChar(i);
                playSound(R.raw.letter_back);

            }
        });
        wordChars.add(text);
        return text;
    }

    /**
     * Updates the state at once: the button is disabled, the cell takes the letter, and the cell
     * is tappable unless revealed. Only the text and the win check wait for the animation end, so
     * calls made in a row, such as in the answer hint, already see each other's changes.
     */
    private void AnimateBtn(int ibtn, int i, int durationDelay) {
        //анимируем до места
        btnEnabler[ibtn] = false;
        if (textOpened[i]) {
            textEnabler[i] = false;
        } else {
            textEnabler[i] = true;
        }

        Button btn = buttonsChars.get(ibtn);
        final TextView tv = wordChars.get(i);

        textStrings[i] = btnStrings[ibtn];

        int[] mButtonCoord = new int[2];
        btn.getLocationInWindow(mButtonCoord);

        int[] mTextCoord = new int[2];
        tv.getLocationInWindow(mTextCoord);

        AnimationSet set = new AnimationSet(false);
        set.setStartOffset(durationDelay);

        final Button btnAn = btn;
        // Moves the button in absolute pixels by the difference of window positions. For example,
        // a button at (100, 900) and a cell at (300, 400) move by (200, -500).
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.ABSOLUTE,
                mTextCoord[0]-mButtonCoord[0], Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                mTextCoord[1]-mButtonCoord[1]);
        translate.setDuration(250);
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                btnAn.setVisibility(View.INVISIBLE);

                tv.setText(btnAn.getText());
                TextInAnimation(tv);

                checkResult();
            }
        });
        set.addAnimation(translate);

        // The fade from full to 0.2 opacity starts 150 ms in and lasts 150 ms.
        AlphaAnimation fade = new AlphaAnimation(1f, 0.2f);
        fade.setStartOffset(150);
        fade.setDuration(150);
        set.addAnimation(fade);

        btn.startAnimation(set);
    }

    /**
     * Compares each cell's shown text, not textStrings, with its tag. Any empty cell stops the
     * check, so a result is judged only after the last letter animation has set its text.
     */
    private void checkResult() {
        //проверка результатов
        boolean filled = true;
        boolean correct = true;
        for (TextView tv : wordChars) {
            String temp = tv.getText().toString();
            Object tag = tv.getTag(R.id.tag_id);
            String tagString = tag.toString();
            if (temp.equals("")) {
                filled = false;
                correct = false;
                break;
            }
            if (!temp.equals(tagString)) {
                correct = false;
            }
        }
        if (!filled) {
            return;
        }
        if (correct) {
            CorrectAnswer();
        } else {
            IncorrectAnswer();
        }
    }

    /**
     * All cells shake at the same time. The wrong letters stay in place for the player to take
     * back.
     */
    private void IncorrectAnswer() {
        playSound(R.raw.error);

        long durationDelayShake = 0;
        for (TextView tv : wordChars) {
            StartShake(tv, durationDelayShake);
        }

    }

    /**
     * Advances the level, stores this question as the last one and adds one coin silently, since
     * the win sound already played. It then locks every button and cell and bounces the cells with
     * a 50 ms stagger: five cells start at 0, 50, 100, 150 and 200 ms.
     */
    private void CorrectAnswer() {
        inProgress = true;
        isFinished = true;

        canvas.isDrawToEnd = true;

        playSound(R.raw.correct);

        correctAnswer = true;
        Constant.AddLevel(this);
        Constant.SetLastId(this, quest.game_id);
        UpdateCoinsCount(1 ,false);

        for (Button button : buttonsChars) { button.setEnabled(false); }


        long durationDelay = 0;
        for (TextView tv : wordChars) {
            tv.setEnabled(false);
            StartShakeVertical(tv, durationDelay);
            durationDelay += 50;
        }

        AnimateBottomPanel();
    }
    /**
     * Counts finished bounce animations; FinishIt runs when the count reaches the number of cells.
     */
    int charCountAnimated = 0;
    private void FinishIt() {
    }

    /**
     * Hides both button rows, sets up the "дальше" label to open the next question, and slides the
     * share button and the bottom panel in from the left.
     */
    private void AnimateBottomPanel() {
        LinearLayout letter_buttons = (LinearLayout) findViewById(R.id.game_btn_layout);
        if (letter_buttons != null) {
            letter_buttons.setVisibility(View.INVISIBLE);
        }

        LinearLayout letter_buttons2 = (LinearLayout) findViewById(R.id.game_btn_layout2);
        if (letter_buttons2 != null) {
            letter_buttons2.setVisibility(View.INVISIBLE);
        }


        AutoResizeTextView textSide = (AutoResizeTextView) findViewById(R.id.game_resume_button);
        if (textSide != null) {
            textSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadNextGame(v);
                }
            });

            // The label size is 30 px scaled by gameDensity. With a factor of 3.31 that is about
            // 99 px.
            textSide.setMaxTextSize(30 * Constant.gameDensity);
            textSide.sourceTextSize = 30 * Constant.gameDensity;
            textSide.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * Constant.gameDensity);
            textSide.setTextAutoSize("дальше");

            textSide.setVisibility(View.VISIBLE);
        }

        ImageView imgbtn = (ImageView) findViewById(R.id.game_vk_share_result);
        if (imgbtn != null) {
            imgbtn.setVisibility(View.VISIBLE);
            TranslateAnimateFromLeft(imgbtn, 700, 0);
        }


        LinearLayout bottomLinear = (LinearLayout) findViewById(R.id.bottom_panel_linear);
        if (bottomLinear != null) {
            TranslateAnimateFromLeft(bottomLinear, 700, 0);
        }

    }


    /**
     * Starts a fresh GameActivity with the stored last id and level. It uses this round's level,
     * read before AddLevel. From level 7 it works with the advert counter: below 2 it calls
     * AddAdvertCount with 1, otherwise it calls AddAdvertCount with 0 and shows an interstitial.
     */
    public void LoadNextGame(View view) {
        playSound(R.raw.button_click);

        finish();

        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("last_id", Constant.GetLastId(this));
        intent.putExtra("level",  Constant.GetLevel(this));
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);

        if (level < 7) {
            return;
        }
        int count = Constant.GetAdvertCount(this);
        if (count < 2) {
            Constant.AddAdvertCount(this, 1);
        } else {
            Constant.AddAdvertCount(this, 0);
            Constant.ShowAdvert(this);
        }


    }

    /**
     * Slides the view in from two of its own widths to the left, slowing down as it arrives.
     */
    private void TranslateAnimateFromLeft(View v, int duration, int durationDelay) {
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2f,Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setDuration(duration);

        translate.setStartOffset(durationDelay);

        DecelerateInterpolator dInterpolator = new DecelerateInterpolator();
        translate.setInterpolator(dInterpolator);

        v.startAnimation(translate);
    }


    private void TranslateAnimateToRight(View v, int duration, int durationDelay) {

        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setDuration(duration);
        translate.setFillAfter(true);

        translate.setStartOffset(durationDelay);

        AccelerateInterpolator dInterpolator = new AccelerateInterpolator();
        translate.setInterpolator(dInterpolator);

        v.startAnimation(translate);
    }


    /**
     * Constant.AddCoinsCount returns the new total for the label. An addition of 0 just refreshes
     * the label after a hint charge.
     */
    private void UpdateCoinsCount(int addititonCount, Boolean withSound) {
        if (withSound) {
            playSound(R.raw.coin);
        }


        int coins = Constant.AddCoinsCount(this, addititonCount);
        AutoResizeTextView textCoins = (AutoResizeTextView) findViewById(R.id.game_coinscount);
        if (textCoins != null) {
            textCoins.setTextAutoSize(String.valueOf(coins));
        }
    }

    /**
     * Starts the horizontal shake after the given offset in milliseconds.
     */
    private void StartShake(View v, long duration) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        anim.setStartOffset(duration);
        v.startAnimation(anim); // start animation
    }

    /**
     * Bounces the cell after the offset, and counts its end toward charCountAnimated.
     */
    private void StartShakeVertical(View v, long duration) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_vertical);
        anim.setStartOffset(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                charCountAnimated += 1;
                if (charCountAnimated == wordChars.size()) {
                    FinishIt();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        v.startAnimation(anim); // start animation

    }

    private void TextInAnimation(TextView v) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_textin);
        v.startAnimation(anim);
    }

    /**
     * Creates a letter button. On tap it sends its letter to the first cell that is empty and not
     * revealed; separator cells are never empty, so they are skipped. If no cell is free, nothing
     * changes.
     */
    private Button GenerateLetterBtn(String letter, String tagContent, int i) {

        LinearLayout.LayoutParams layout_params_btn = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        layout_params_btn.setMargins(3, 3, 3, 3);



        Button btn = new Button(this);
        btn.setTextColor(ContextCompat.getColor(this, R.color.white));
        btn.setShadowLayer(0,0, 0,Color.BLACK);

        btn.setTag(tagContent);
        btn.setTypeface(btn.getTypeface(), Typeface.NORMAL);

        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_size));
        Constant.setBack(this, btn, R.drawable.states_btn);
        btn.setText(letter);
        btn.setLayoutParams(layout_params_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!btnEnabler[i]) return;


                // Every tap records its time before the check, so rejected taps also extend the
                // window. Taps at 0, 300 and 700 ms: the first is accepted, and the second and
                // third are rejected because each is within 500 ms of the one before.
                Long lastClickBtn = lastClickMap.get(v);
                long currentTime = SystemClock.uptimeMillis();
                lastClickMap.put(v, currentTime);

                if (lastClickBtn != null && currentTime - lastClickBtn < minimumInterval) {
                    return;
                }

                if (openOne) {
                    return;
                }
                if (isFinished) {
                    return;
                }

                // The tag holds the button index, so for example button 11 plays sounds[3].
                int curSound = Integer.valueOf((String) v.getTag());
                //не воспроизводим звук в автоматическом режиме
                if (!skipUsed) {
                    playSound(sounds[(curSound) % sounds.length]);
                }

                for (int ti = 0; ti < wordChars.size(); ti++) {
                    if (!textStrings[ti].equals("")) {continue;}
                    if (textOpened[ti]) {continue;}
                    AnimateBtn(i, ti, 0);
                    break;
                }

            }
        });

        buttonsChars.add(btn);
        return btn;

    }

    @Override
    protected void onPause() {
        // AdMob's banner follows the activity pause; Appodeal is not touched here.
        if (!Constant.isAppodeal) {
            if (adView != null) {
                adView.pause();
            }
        }

        super.onPause();
    }


    /**
     * Counts a network as online while it is connected or connecting; with no active network it is
     * offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Back works when the round is finished, or when no leave is under way; in those cases it
     * saves state and returns to the start screen. Otherwise the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (isFinished || !inProgress) {
            SaveState();
            LoadStartActivity(false);
        }
    }


    /**
     * Simulates a tap on every cell the player filled, so each letter returns to its button
     * through the normal take-back path. Revealed cells and empty cells are skipped.
     */
    private void ResetChars() {
        for (int i = 0; i < wordChars.size(); i++) {
            if (textStrings[i].equals("")) continue;
            if (textOpened[i]) continue;
            wordChars.get(i).performClick();
        }
    }

    //Clear needless letters
    public void DeleteUnusedClick(View v) {
        if (openOne) {
            return;
        }
        if (isFinished) {
            return;
        }
        if (deleteUse) {
            return;
        }

        playSound(R.raw.button_click);

        if (v != null )  {
            if (!Constant.GetBuyDeleneUnused(this) && Constant.GetCoinsCount(this) - priceDelete < 0) {
                ShowNoLifelineMessage();
                return;
            }
            if (!Constant.GetBuyDeleneUnused(this)) {
                Constant.DecreaseCoinsCount(this, priceDelete);
                UpdateCoinsCount(0, false);
            }
        }

        deleteUse = true;
        ResetChars();

        final ArrayList<Integer> possibleCoords = new ArrayList<>();
        for (int i = 0; i < wordChars.size(); i++) {
            TextView textCurrent = wordChars.get(i);
            Object tag = textCurrent.getTag(R.id.tag_id);
            String tagString = tag.toString();

            for (int ibtn = 0; ibtn < buttonsChars.size(); ibtn++) {
                String btnCur = btnStrings[ibtn];
                if (tagString.equals(btnCur) && !possibleCoords.contains(ibtn)) {
                    possibleCoords.add(ibtn);
                    break;
                }
            }

        }

        final Animation reduceAnim = AnimationUtils.loadAnimation(this, R.anim.reducebtn);
        reduceAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                InviseBtn(possibleCoords);
            }
        });

        for (int i = 0; i < buttonsChars.size(); i++) {
            if (possibleCoords.contains(i)) {continue;}
            btnEnabler[i] = false;
            Button btnCur = buttonsChars.get(i);
            btnCur.startAnimation(reduceAnim);
        }

    }

    /**
     * Hides every button outside the kept list once the shrink animation ends.
     */
    private void InviseBtn(ArrayList<Integer> possibleCoords) {
        for (int i = 0; i < buttonsChars.size(); i++) {
            if (possibleCoords.contains(i)) {continue;}
            Button extBtn = buttonsChars.get(i);
            extBtn.setVisibility(View.INVISIBLE);
        }

    }

    //Open answer
    public void OpenAnswerClick(View v) {
        if (openOne) {
            return;
        }
        if (isFinished) {
            return;
        }
        if (skipUsed) {
            return;
        }

        playSound(R.raw.button_click);
        if (v != null) {
            if (Constant.GetCoinsCount(this) - priceSkip < 0) {
                ShowNoLifelineMessage();
                return;
            }
            Constant.DecreaseCoinsCount(this, priceSkip);
            UpdateCoinsCount(0, false);
        }


        // Silences the letter sounds while the buttons are clicked automatically below, and makes
        // a second tap on the answer hint do nothing.
        skipUsed = true;


        ArrayList<Integer> blocked_buttons = new ArrayList<>();

        ResetChars();

        for (int i = 0; i < wordChars.size(); i++) {
            if (textOpened[i]) {continue;}
            btnloop:
            for (int ibtn = 0; ibtn < buttonsChars.size(); ibtn++) {

                if (blocked_buttons.contains(ibtn)) {continue;}

                Object tag = wordChars.get(i).getTag(R.id.tag_id);
                String tagString = tag.toString();

                String btnCur = btnStrings[ibtn];
                if (tagString.equals(btnCur)) {
                    if (!btnEnabler[ibtn])  continue;
                    blocked_buttons.add(ibtn);

                    Button btnClicking = buttonsChars.get(ibtn);
                    btnClicking.performClick();
                    break;
                }
            }
        }

    }

    /**
     * Set when this round was rebuilt from saved state.
     */
    private Boolean is_recovered = false;
    /**
     * After a restore it only clears the saved id and returns, so progress is restored at most
     * once. Otherwise it writes the question id, the cell contents (a letter or '*'), the revealed
     * marks ('+' or '*'), the 16 button letters and the remove-hint flag. For "КОТ" with К placed
     * and Т revealed, that gives "К*Т" and "**+". A missing question or game_id -1 saves nothing.
     */
    private void SaveState() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        if (is_recovered) {
            editor.putLong("last_saved_id", 0);
            editor.apply();
            return;
        }

        if (quest == null || quest.game_id == -1) return;

        editor.putLong("last_saved_id", quest.game_id);

        String savedButtons = "";
        String savedString = "";
        String openOneString = "";
        for (int i = 0; i < wordChars.size(); i++) {
            String str = "*";
            if (!textStrings[i].equals("")) {
                str = textStrings[i];
            }
            savedString +=  str;
        }
        editor.putString("last_answer", savedString);

        for (int i = 0; i < wordChars.size(); i++) {
            if (textOpened[i]) {
                openOneString += "+";
            } else {
                openOneString += "*";
            }
        }

        editor.putString("openOneString", openOneString);


        for (int i = 0; i < buttonsChars.size(); i++) {
            savedButtons +=  btnStrings[i];
        }
        editor.putString("last_buttons", savedButtons);

        editor.putBoolean("isRemoveUsed", deleteUse);

        editor.commit();
    }

    //Open one letter: the player then taps a cell to reveal its letter
    public void OpenOneLetterBtn(View v) {
        if (openOne) {
            return;
        }
        if (isFinished) {
            return;
        }

        playSound(R.raw.button_click);

        boolean curBuy = Constant.GetBuyOpenOne(this);
        if (!curBuy && v != null) {
            if (Constant.GetCoinsCount(this) - priceOpen < 0) {
                ShowNoLifelineMessage();
                return;
            }
            Constant.DecreaseCoinsCount(this, priceOpen);
            UpdateCoinsCount(0, false);
        }

        openedOne = true;
        openOne = true;

        for (int i = 0; i < wordChars.size(); i++) {
            final TextView wordChar = wordChars.get(i);
            if (textOpened[i]) continue;
            if (textStrings[i].equals("-")) continue;

            textEnabler[i] = true;
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);

            final int finalI = i;
            rotateAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (openOne) {
                        wordChar.startAnimation(animation);
                    } else {
                        Animation rotateEndAnim = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate_end);
                        wordChar.startAnimation(rotateEndAnim);

                        if (textOpened[finalI]) {
                            textEnabler[finalI] = false; //нельзя убрать клик
                        } else {
                            if (textStrings[finalI].equals("")) {
                                textEnabler[finalI] = false;
                            }
                        }
                    }


                }
            });
            wordChar.startAnimation(rotateAnim);

            if (Constant.FirstOpenOne(this))
                ShowInfoMessage("нажмите на одну из ячеек, чтобы узнать правильную букву");
        }
    }


    /**
     * A null or false argument plays the click sound; true adds the "showMessage" extra instead.
     * Either way the drawing is told to end before leaving.
     */
    public void LoadStartActivity(Boolean withMessage) {
        if (withMessage == null || withMessage==false) playSound(R.raw.button_click);
        inProgress = true;

        if (canvas != null) {
            canvas.isDrawToEnd = true;
        }

        finish();
        Intent intent = new Intent(this, StartActivity.class);
        if (withMessage != null && withMessage) {
            intent.putExtra("showMessage", true);
        }
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }


    /**
     * Plays nothing when sound is off in the settings.
     */
    private void playSound(Integer sound) {
        if (!Constant.GetSounded(this)) return;
        CustomSoundPool.playSound(sound);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Resumes the AdMob banner if one was created.
     */
    @Override
    public void onResume() {
        if (!Constant.isAppodeal) {
            if (adView != null) {
                adView.resume();
            }

        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Destroys the AdMob banner, unloads the background of the game_head view through App, and
     * calls Constant.onDestroy. Any exception from these steps is caught and ignored.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            if (!Constant.isAppodeal) {
                if (adView != null) {
                    adView.destroy();
                }
            }


            View rootView = findViewById(R.id.game_head);
            ((App) getApplication()).unloadBackground(rootView);

            Constant.onDestroy(this);

        } catch (Exception e) {
        }
    }

    private void startTimer() {
    }

}
