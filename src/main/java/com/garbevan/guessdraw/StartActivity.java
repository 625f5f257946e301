/*
 * Drives the game's start menu. On creation it scales text to the screen height, shows the level
 * progress, and runs the first-launch, gift, rating and age dialogs. It then starts a background
 * load of promotion entries into Constant.adverts. BuildAdvertLayout picks one entry to show by
 * counting views per entry in the default SharedPreferences. onResume checks the promoted packages
 * again and pays coins for any that are newly installed. The activity finishes itself before
 * opening the game or shop screen, and the inProgress flag stops a second launch or exit dialog
 * while that happens.
 */
package com.garbevan.guessdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.appodeal.ads.Appodeal;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartActivity extends Activity {
	/**
	 * Coins paid for each promoted app found newly installed. The same number is appended to the
	 * text of every scanned promotion entry.
	 */
	private static final int forInstall = 20;
	CustomPlayService playService;
	/**
	 * Read from the "showMessage" intent extra. When true, onCreate opens the message dialog that
	 * also carries the shop button.
	 */
	private Boolean showMessage = false;
	/**
	 * Set to true by StartGameActivity and StartBuyActivity. The shown code never sets it back,
	 * because both finish the activity. Back press, AskExit, GoToLeaders and both launch methods
	 * return early while it is true.
	 */
	private Boolean inProgress = false;

	/**
	 * One promotion entry. An id of "-1" marks the built-in rate-us entry, which shows a bundled
	 * logo instead of a loaded image. priority is how many times in a row the entry is shown
	 * before BuildAdvertLayout moves on. lang is never filled by the code here.
	 */
	public class adverts {
		public String id;
		public String text;
		public String image;
		public String link;
		public int priority;
		public int lang;
		public String package_name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.showMessage = extras.getBoolean("showMessage");
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scale factor is the screen height over a 580 px reference. A 1160 px tall screen gives
		// 2.0, so the play button text becomes 60 px. The value is stored in Constant so the
		// dialogs can pass it to setTextSizeFull.
		Constant.startDensity = (float) dm.heightPixels / 580;
		AutoResizeTextView one = (AutoResizeTextView) findViewById(R.id.start_playgame);
		if (one != null) {
			one.setMaxTextSize(30 * Constant.startDensity);
			one.sourceTextSize = 30 * Constant.startDensity;
			one.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					30 * Constant.startDensity);
			one.setTextAutoSize("играть");
			one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StartGameActivity(v);
				}
			});

		}
		SetProgress(Constant.GetLevel(this));

		playService = new CustomPlayService();
		// Subscribes to the messaging topic named after the package, but only while Constant
		// reports no subscription.
		if (!Constant.isSubscribed(this)) {
			FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
		}
		// Hides both Appodeal banners while the menu is shown.
		Appodeal.hide(this, Appodeal.BANNER);
		Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
		if (this.showMessage) {
			this.ShowInfoMessage("Вы угадали все рисунки в игре. У нас есть вторая часть, игра \"Угадай видео-рисунок 2\"");
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = prefs.edit();
		// The shortcut is added at most once, and only when "isFirstStart" reads false. An absent
		// key defaults to true, so no shortcut is made until that key has been written false.
		// ShortCutCreated then stops any repeat.
		boolean isShortCutCreated = prefs.getBoolean("ShortCutCreated", false);
		if (!isShortCutCreated)
			if (!prefs.getBoolean("isFirstStart", true)) {
				addShortcut();
				ed.putBoolean("ShortCutCreated", true);
				ed.apply();
			}
		// commit() writes synchronously, so last_saved_id is 0 on disk before anything below reads
		// it.
		if (Constant.FirstStartVer7(this)) {
			ed.putLong("last_saved_id", 0);
			ed.commit();
		}

		// The rating prompt needs all of these: a network connection, checkPrefer true, level at
		// least 20 and rate_count at least 20. The "later" button in AskRate puts rate_count back
		// to 0.
		int count = prefs.getInt("rate_count", 0);
		if (isOnline()) {
			if (checkPrefer())
				if (Constant.GetLevel(this) >= 20 && count >= 20) {
					AskRate();
				}
		}
		// A first start grants 15 coins together with the welcome dialog.
		if(Constant.FirstStart(this)) {
			Constant.AddCoinsCount(this, 15);
			this.ShowInfoMessageSimple("добро пожаловать! ваша задача угадывать рисунки, которые нарисованы другими людьми в игре \"Битва Художников\". Нажмите кнопку \"играть\" для начала");
		}
		// A pending gift stays stored until the player presses the button in ShowInfoCoins. That
		// button credits the coins and sets the gift to 0, so closing the app before that shows
		// the gift again next time.
		int coinsadd = Constant.GetGiftSize(this);
		if (coinsadd > 0) {
			ShowInfoCoins(coinsadd);
		}
		RotatePumpkin(null);
		// The age check runs before the promotion load. AfterAgeEvent may run now, or later from
		// the age dialog's confirm button.
		CheckOnAge();
		LoadAdvert();
	}

	private void CheckOnAge() {
		// A stored age of 0 means no age has been chosen yet. In that case AfterAgeEvent is
		// deferred to the dialog's confirm handler.
		if (Constant.GetSelectedAge(this) == 0) {
			ShowAgeDialog();
			return;
		}
		AfterAgeEvent();
	}

	private void ShowAgeDialog() {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_age);
		// The dialog cannot be cancelled, so confirming a non-zero age is the only way to close
		// it.
		dialog.setCancelable(false);
		final Window window = dialog.getWindow();
		// The window is made non-focusable before show() and focusable again right after. Every
		// dialog in this class follows that same order.
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		AutoResizeTextView dialogAgeCount = (AutoResizeTextView) dialog
				.findViewById(R.id.dialogAgeCount);
		HorisontalSeekBar dialogAgeSeekBar = (HorisontalSeekBar) dialog.findViewById(R.id.dialogAgeSeekBar);
		ImageButton dialogAgeConfirm = (ImageButton) dialog.findViewById(R.id.dialogAgeConfirm);
		AutoResizeTextView dialogAgeHeader = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgeHeader);
		if(dialogAgeCount != null) {
			dialogAgeCount.setTextSizeFull(45, Constant.startDensity);
		}
		if(dialogAgeHeader != null) {
			dialogAgeHeader.setTextSizeFull(30, Constant.startDensity);
		}
		if(dialogAgeSeekBar != null) {
			// Moving the slider plays a click, updates the shown number and enables confirm only
			// for a non-zero value.
			dialogAgeSeekBar.setProgress(0);
			dialogAgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					playSound(R.raw.button_click);
					// A progress of exactly 60 is shown as "60+". Any other value is shown as its
					// plain number.
					String progressValue = progress == 60 ? "60+" : String.valueOf(progress);
					if(dialogAgeCount != null) {
						dialogAgeCount.setTextAutoSize(progressValue);
					}
					if(dialogAgeConfirm != null) {
						if(progress == 0) {
							dialogAgeConfirm.setEnabled(false);
						} else {
							dialogAgeConfirm.setEnabled(true);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
		}
		// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes that span
		// open on tap.
		String policy = "Я прочитал (-а) и принимаю <a href='" + "http://studio.example/Content/policy.html" + "'>Политику конфиденциальности</a>";
		AutoResizeTextView dialogAgePolicy = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgePolicy);
		if(dialogAgePolicy != null) {
			dialogAgePolicy.setTextSizeFull(20, Constant.startDensity);
			dialogAgePolicy.setClickable(true);
			dialogAgePolicy.setMovementMethod(LinkMovementMethod.getInstance());
			dialogAgePolicy.setTextAutoSize(Html.fromHtml(policy));
		}
		if(dialogAgeConfirm != null) {
			dialogAgeConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = 0;
					if(dialogAgeSeekBar != null) {
						progress = dialogAgeSeekBar.getProgress();
					}
					// Confirm is only enabled by the slider listener, so this also guards a tap
					// made before the slider has moved.
					if(progress == 0) {
						return;
					}
					playSound(R.raw.button_click);
					// The age is saved before AfterAgeEvent reads it back through GetSelectedAge.
					Constant.SetSelectedAge(StartActivity.this, progress);
					AfterAgeEvent();
					dialog.cancel();
				}
			});
		}
		dialog.show();
		if(window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Under 16 hides the achievements block. If consent was never asked, it is set from age alone:
	 * age 15 gives false and age 16 gives true. If it was asked, the stored choice stands and the
	 * ad SDK is initialised.
	 */
	private void AfterAgeEvent() {
		int age = Constant.GetSelectedAge(this);
		if(age < 16) {
			HideGameServices();
		}
		if(!Constant.GetConsentAsked(this)) {
			if(age < 16) {
				Constant.SetConsentAccept(this, false);
			} else {
				Constant.SetConsentAccept(this, true);
			}
		} else {
			Constant.InitAdvert(this);
		}
	}

	private void HideGameServices() {
		SquareLayoutHorisontal achivments = (SquareLayoutHorisontal) findViewById(R.id.start_square_achiv);
		if(achivments != null) {
			achivments.setVisibility(View.GONE);
		}
	}

	/**
	 * Not cancelable, so the coins are credited only through the button. The button dismisses the
	 * dialog, adds the coins, then sets the stored gift to 0 so it is not offered again.
	 */
	public void ShowInfoCoins(final int coins) {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.winner_dialog);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		TextView text = (TextView) dialog.findViewById(R.id.WinnerCount);
		if (text != null) {
			// The leading space separates the count from whatever sits beside it in the layout.
			text.setText(" " + coins);
		}
		TextView about = (TextView) dialog.findViewById(R.id.WinnerTextView2);
		if (about != null) {
			about.setVisibility(View.GONE);
		}
		ImageView winimg = (ImageView) dialog.findViewById(R.id.WinnerImage);
		if (winimg != null) {
			winimg.setImageResource(R.drawable.coin);
		}
		ImageButton config_app = (ImageButton) dialog
				.findViewById(R.id.WinnerButtonInfo);
		config_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				playSound(R.raw.coin);
				Constant.AddCoinsCount(StartActivity.this, coins);
				Constant.SetGiftSize(StartActivity.this, 0);
			}
		});
		dialog.show();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Consent dialog reached from settings by players aged 16 and over. It is not cancelable, so
	 * one of the two buttons must record a choice through SetConsentAccept.
	 */
	public void ShowAdTrackingDialog(View v) {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_limitad);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		ImageButton accept = (ImageButton) dialog
				.findViewById(R.id.dialog_tracking_accept);
		if (accept != null) {
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					Constant.SetConsentAccept(StartActivity.this, true);
					dialog.cancel();
				}
			});
		}
		ImageButton notaccept = (ImageButton) dialog
				.findViewById(R.id.dialog_tracking_notaccept);
		if (notaccept != null) {
			notaccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					Constant.SetConsentAccept(StartActivity.this, false);
					dialog.cancel();
				}
			});
		}
		AutoResizeTextView textView = (AutoResizeTextView) dialog
				.findViewById(R.id.dialog_adtracking_text);
		if (textView != null) {
			textView.setTextAutoSize("\"Угадай видео-рисунок\" подбирает рекламу для вас, используя Appodeal. Appodeal и его партнеры могут собирать и обрабатывать персональные данные, такие как,"
					+ " идентификатор  устройства, информация о местонахождении или другие демографические данные или данные об интересах, чтобы подобрать рекламу, которая заинтересует именно вас. Соглашаясь на это, вы увидите рекламу,"
					+ " которую Appodeal и его партнеры считают более релевантной для вас.\n\nСогласившись, вы подтверждаете, что хотите видеть персонализированную рекламу.\n\nЕсли вы откажетесь, то вы все равно будете видеть"
					+ " рекламу, но Appodeal не будет собирать ваши данные для показа персонализированной рекламы в этом приложении. Вы всегда можете изменить своё решение в настройках игры");
		}
		dialog.show();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Shown from settings to players under 16 in place of the consent choice. It only explains the
	 * ad setup, is cancelable, and records nothing.
	 */
	public void ShowUnderAgeDialog(View v) {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_limitadunderage);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		ImageButton accept = (ImageButton) dialog
				.findViewById(R.id.dialog_underageaccept);
		if (accept != null) {
			accept.setOnClickListener(v1 -> {
				playSound(R.raw.button_click);
				dialog.cancel();
			});
		}
		AutoResizeTextView textView = (AutoResizeTextView) dialog
				.findViewById(R.id.dialog_underage_text);
		if (textView != null) {
			textView.setTextAutoSize("\"Угадай видео-рисунок\" подбирает рекламу для вас, используя Admob. Admob не собирает и не обрабатывает персональные данные," +
					" такие как, идентификатор  устройства, информация о местонахождении или другие демографические данные или данные об интересах, чтобы подбирать рекламу.");
		}
		dialog.show();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Settings dialog with close, sound toggle, privacy policy link and an ad-tracking entry that
	 * is routed by age.
	 */
	public void SettingsClick(View v) {
		playSound(R.raw.button_click);
		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_settings);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		ImageButton close = (ImageButton) dialog
				.findViewById(R.id.dialog_settings_closebtn);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					dialog.cancel();
				}
			});
		}

		final ImageButton dialog_settings_sound = (ImageButton) dialog
				.findViewById(R.id.dialog_settings_sound);
		if (dialog_settings_sound != null) {
			if (Constant.GetSounded(this)) {
				dialog_settings_sound
						.setImageResource(R.drawable.set_sound_on_btn);
			} else {
				dialog_settings_sound
						.setImageResource(R.drawable.set_sound_off_btn);
			}
			dialog_settings_sound
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The preference is flipped before the click sound plays. playSound
							// reads that preference, so the click is heard when sound is switched
							// on and stays silent when it is switched off.
							boolean newSoundValue = !Constant
									.GetSounded(StartActivity.this);
							Constant.SetSoundPreference(StartActivity.this,
									newSoundValue);
							playSound(R.raw.button_click);
							if (newSoundValue) {
								dialog_settings_sound
										.setImageResource(R.drawable.set_sound_on_btn);
							} else {
								dialog_settings_sound
										.setImageResource(R.drawable.set_sound_off_btn);
							}
						}
					});
		}
		ImageButton dialog_settings_police = (ImageButton) dialog
				.findViewById(R.id.dialog_settings_police);
		if (dialog_settings_police != null) {
			dialog_settings_police
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playSound(R.raw.button_click);
							Uri address = Uri.parse("http://studio.example/Content/policy.html");
							Intent openlink = new Intent(Intent.ACTION_VIEW,
									address);
							// With no app able to open the policy link, the tap does nothing.
							try {
								startActivity(openlink);
							} catch (ActivityNotFoundException ex) {
								return;
							}
						}
					});
		}
		ImageButton dialogSettingsAdTracking = (ImageButton) dialog
				.findViewById(R.id.dialog_settings_ad_tracking);
		if (dialogSettingsAdTracking != null) {
			dialogSettingsAdTracking.setOnClickListener(v12 -> {
				playSound(R.raw.button_click);
				// Under 16 gets the information-only dialog. Everyone else gets the consent
				// choice.
				if (Constant.GetSelectedAge(this) < 16) {
					ShowUnderAgeDialog(null);
				} else {
					ShowAdTrackingDialog(null);
				}
			});
		}
		dialog.show();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * One full turn about the image centre in 1000 ms. setFillAfter keeps the end state once the
	 * animation stops. onCreate calls it with a null view.
	 */
	public void RotatePumpkin(View v) {
		ImageView pumpkin = (ImageView) findViewById(R.id.start_pumpkin);
		if(pumpkin == null) {
			return;
		}
		RotateAnimation anim = new RotateAnimation(
				0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		pumpkin.startAnimation(anim);
	}

	/**
	 * Writes the level number into the tip text and sets the progress bar to it. The tip frame
	 * gets zero width with the level as its weight, so its width comes from that weight against
	 * its siblings.
	 */
	private void SetProgress(int progress) {
		AutoResizeTextView text_progress = findViewById(R.id.progress_tip);
		if (text_progress != null) {
			text_progress.setTextAutoSize(String.valueOf(progress));
		}
		{
			FrameLayout progresstip = findViewById(R.id.tip_frame);
			if (progresstip != null) {
				progresstip
						.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, progress));
			}
			ProgressBar pb = findViewById(R.id.ProgressBar1);
			if (pb != null) {
				pb.setProgress(progress);
			}
		}

	}

	private void checkNewInstalledApp() {
		// Called from onResume on the main thread, so runOnUiThread runs this body at once.
		StartActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					int newInstalledCount = 0;
					// Refreshes the installed-package list before any lookup in isAppInstalled.
					Constant.uploadPackages(StartActivity.this);
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(StartActivity.this);
					SharedPreferences.Editor ed = prefs.edit();
					// Every preference key containing the package prefix is treated as a promoted
					// app. LoadAdvert writes these keys as false. A key that reads false but whose
					// package is now installed is flipped to true and counted once, so the same
					// install is never paid twice.
					for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
						if ((entry.getKey().contains("com.garbevan"))
								|| (entry.getKey().contains("com.garbevan"))) {
							Boolean current = isAppInstalled(entry.getKey());
							// Boolean.valueOf on the text yields true only for "true", ignoring
							// case. Any other stored value counts as not yet rewarded.
							Boolean was = Boolean.valueOf(entry.getValue()
									.toString());
							if ((!was) && (current)) {
								ed.putBoolean(entry.getKey(), true);
								newInstalledCount++;
								ed.apply();
							}
						}
					}
					// Two newly installed apps give 2 × 20 = 40 coins. The promotion cache is
					// cleared so installed apps drop out of the next load.
					if (newInstalledCount > 0) {
						Constant.CleanAdverts();
						Constant.AddCoinsCount(StartActivity.this,
								newInstalledCount * forInstall);
						playSound(R.raw.coin);
						Toast.makeText(
								StartActivity.this,
								"Вы получили 20монет",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {

				}
			}
		});
	}

	/**
	 * Players under 16 get a message instead of the group page.
	 */
	public void GoToGroup(View v) {
		playSound(R.raw.button_click);
		if (Constant.GetSelectedAge(this) < 16) {
			ShowInfoMessage("Переход в ВК группу возможен только для игроков возрастом 16 и более лет");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://vk.com/public00000000"));
		startActivity(intent);
	}

	/**
	 * Message dialog with a close button and a shop button. The shop button opens the sequel's
	 * store page through AdvertClick, then closes the dialog.
	 */
	public void ShowInfoMessage(String Mess) {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.finish_dialog);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		TextView text = (TextView) dialog.findViewById(R.id.finish_dialog_text);
		if (text != null) {
			text.setText(Mess);
		}
		ImageButton close = (ImageButton) dialog
				.findViewById(R.id.finish_dialog_close);
		ImageButton shop = (ImageButton) dialog
				.findViewById(R.id.finish_dialog_shop);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		shop.setOnClickListener(v -> {
			AdvertClick("https://play.google.com/store/apps/details?id=com.garbevan.guessdraw2&referrer=utm_source%3Dguessdraw");
			dialog.dismiss();
		});
		dialog.show();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Plain information dialog whose only button dismisses it.
	 */
	public void ShowInfoMessageSimple(final String message) {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.info_dialog);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		TextView text = (TextView) dialog.findViewById(R.id.InfoTextView);
		if (text != null) {
			text.setText(message);
		}
		ImageButton config_app = (ImageButton) dialog.findViewById(R.id.dialogButtonInfo);
		config_app.setOnClickListener(v-> dialog.dismiss());
		dialog.show();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * The DynamoDB scan runs on a new thread. Layout building is posted back with runOnUiThread.
	 */
	private void LoadAdvert() {
		// Credentials come from a Cognito identity pool. The client is built on the calling
		// thread, and only the scan itself runs on the worker thread.
		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				getApplicationContext(),
				"us-west-2:IDENTITY_POOL_ID", // identity
											// pool
											// Id
				Regions.US_WEST_2 // Region
		);

		final AmazonDynamoDBClient ddb = new AmazonDynamoDBClient(
				credentialsProvider);
		ddb.setRegion(Region.getRegion(Regions.US_WEST_2));

		Runnable runnableAdvert = new Runnable() {
			@Override
			public void run() {
				try {
					// When Constant.Advert is set and its id is not "-1", no scan runs and only
					// the layout is rebuilt.
					if (Constant.Advert != null && !Constant.Advert.id.equals("-1")) {
						runOnUiThread(new Runnable() {
							public void run() {
								BuildAdvertLayout();
							}
						});
					} else {
						// The package list must be loaded before the scan, so isAppInstalled can
						// skip apps that are already installed.
						if (Constant.packages == null) {
							Constant.uploadPackages(StartActivity.this);
						}
						// The list is replaced before filling. Offline, it holds just the rate-us
						// entry.
						Constant.adverts = new ArrayList<adverts>();
						if (!isOnline()) {
							adverts fake = new adverts();
							fake.link = "market://details?id="
									+ getPackageName();
							fake.package_name = getPackageName();
							fake.text = "Поддержите проект вашей оценкой и отзывом на Google Play!";
							fake.priority = 1;
							fake.id = "-1";
							Constant.adverts.add(fake);
							runOnUiThread(new Runnable() {
								public void run() {
									BuildAdvertLayout();
								}
							});
							return;
						}

						Map<String, AttributeValue> eav = new HashMap<String, AttributeValue>();
						// Keeps only items whose numeric lang attribute equals 0.
						eav.put(":val", new AttributeValue().withN(String
								.valueOf(0)));
						final ScanRequest scanRequest = new ScanRequest()
								.withTableName("adverts_android")
								.withFilterExpression("lang = :val")
								.withExpressionAttributeValues(eav);

						final ScanResult result = ddb.scan(scanRequest);
						// An empty scan returns without adding the rate-us entry and without
						// building the layout.
						if (result.getCount() == 0) {
							return;
						}
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(StartActivity.this);
						SharedPreferences.Editor ed = prefs.edit();
						// Items are skipped when their package is installed or their priority is
						// 0. The text of each kept item gets the reward amount appended.
						for (int i = 0; i < result.getCount(); i++) {
							Map<String, AttributeValue> item = result.getItems()
									.get(i);
							int count = prefs.getInt(
									item.get("id").getN(), 0);
							if (isAppInstalled(item.get("package_name")
									.getS()))
								continue;
							if (Integer.valueOf(item.get("priority").getN()) == 0)
								continue;
							adverts advert = new adverts();
							advert.text = item.get("text")
									.getS()
									+ " (" + forInstall + " монет)";
							advert.image = item.get("image")
									.getS();
							advert.link = item.get("link")
									.getS();
							advert.id = item.get("id")
									.getN();
							advert.package_name = item.get("package_name")
									.getS();
							// checkNewInstalledApp pays for a key that is still false once the app
							// is installed.
							if (!prefs.contains(advert.package_name))
								ed.putBoolean(advert.package_name, false);
							// priority is parsed a second time here. The earlier parse only served
							// the skip check.
							advert.priority = Integer.valueOf(item
									.get("priority")
									.getN());
							Constant.adverts.add(advert);
						}
						// apply() writes the new false markers in the background.
						ed.apply();

						// The rate-us entry goes last, so it is shown only after every scanned
						// entry has used its priority for the current round.
						adverts fake = new adverts();
						fake.link = "market://details?id=" + getPackageName();
						fake.package_name = getPackageName();
						fake.text = "Поддержите проект вашей оценкой и отзывом на Google Play!";
						fake.priority = 1;
						fake.id = "-1";
						Constant.adverts.add(fake);
						runOnUiThread(new Runnable() {
							public void run() {
								BuildAdvertLayout();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};

		// Runs the load off the UI thread, because the DynamoDB scan is a blocking network call.
		new Thread(runnableAdvert).start();
	}

	/**
	 * Linear search of Constant.packages for an exact match. With the list not loaded yet, every
	 * package counts as not installed.
	 */
	private Boolean isAppInstalled(String uri) {
		if (Constant.packages == null) {
			return false;
		}
		for (int i = 0; i < Constant.packages.size(); i++) {
			if (Constant.packages.get(i).equals(uri)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the entries in list order and shows the first one whose stored view counter is below
	 * its priority, then adds one to that counter. When none qualify, every counter is reset to 0
	 * and the first entry is shown with its counter at 1. With priorities [2,1], successive calls
	 * show 0, 0, 1, then reset and show 0 again.
	 */
	private void BuildAdvertLayout() { // build advert layout
		LinearLayout ad_layout = (LinearLayout) findViewById(R.id.start_advert_layout);
		if (ad_layout == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = prefs.edit();
		int currentlyViewed = -1;
		for (int i = 0; i < Constant.adverts.size(); i++) {
			int count = prefs.getInt(Constant.adverts.get(i).id, 0);
			if (count < Constant.adverts.get(i).priority) {
				currentlyViewed = i;
				ed.putInt(Constant.adverts.get(i).id, count + 1);
				ed.apply();
				break;
			}
		}
		if (currentlyViewed == -1) {
			for (int i = 0; i < Constant.adverts.size(); i++) {
				ed.putInt(Constant.adverts.get(i).id, 0);
				ed.commit();
				if (currentlyViewed == -1) {
					currentlyViewed = i;
					ed.putInt(Constant.adverts.get(i).id, 1);
					ed.commit();
				}
			}
		}
		// The chosen index is captured for three click listeners. Each checks bounds first,
		// because LoadAdvert may replace the list later.
		final int finalIndex = currentlyViewed;
		ad_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Constant.adverts.size() > finalIndex && finalIndex != -1) {
					AdvertClick(Constant.adverts.get(finalIndex).link);
				}
			}
		});

		ImageButton img = (ImageButton) findViewById(R.id.advert_image);
		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Constant.adverts.size() > finalIndex && finalIndex != -1) {
					AdvertClick(Constant.adverts.get(finalIndex).link);
				}
			}
		});
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The rate-us entry shows the bundled logo. Other entries load their image URL through
		// ImageLoader, with a progress drawable shown meanwhile.
		if (Constant.adverts.get(currentlyViewed).id.equals("-1")) {
			img.setImageResource(R.drawable.logo_rate);
		} else {
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			imgLoader.DisplayImage(Constant.adverts.get(currentlyViewed).image,
					R.drawable.progress, img);
		}
		TextView tv = (TextView) findViewById(R.id.advert_text);
		tv.setText(Constant.adverts.get(currentlyViewed).text);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Constant.adverts.size() > finalIndex && finalIndex != -1) {
					AdvertClick(Constant.adverts.get(finalIndex).link);
				}
			}
		});
	}

	/**
	 * Opens any URI with ACTION_VIEW. If no app can handle it, the tap is ignored.
	 */
	public void AdvertClick(String address) {
		playSound(R.raw.button_click);
		Uri address_uri = Uri.parse(address);
		Intent openlink = new Intent(Intent.ACTION_VIEW, address_uri);
		try {
			startActivity(openlink);
		} catch (ActivityNotFoundException ex) {
			return;
		}
	}

	/**
	 * Rate dialog. Rate sets isAsked and opens the store app. Cancel only sets isAsked. Later
	 * resets rate_count to 0 without setting isAsked, so the prompt can return once the count
	 * reaches 20 again.
	 */
	public void AskRate() {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ask_rate);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			window.setBackgroundDrawableResource(R.drawable.dialog);
		}
		ImageButton config_app = (ImageButton) dialog
				.findViewById(R.id.dialogButtonRate);
		config_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.button_click);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(StartActivity.this);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("isAsked", true);
				ed.apply();
				dialog.dismiss();
				Uri address = Uri.parse("market://details?id="
						+ getPackageName());
				Intent openlink = new Intent(Intent.ACTION_VIEW, address);
				try {
					startActivity(openlink);
				} catch (ActivityNotFoundException ex) {
					// Without a store app to handle the market scheme, the same listing is opened
					// as a web page.
					Intent i = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getPackageName()));
					startActivity(i);
					return;
				}
			}
		});
		ImageButton config_app2 = (ImageButton) dialog
				.findViewById(R.id.dialogButtonCancelRate);
		config_app2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.button_click);
				dialog.cancel();
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(StartActivity.this);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("isAsked", true);
				ed.apply();
				return;
			}
		});
		ImageButton config_app3 = (ImageButton) dialog
				.findViewById(R.id.dialogButtonLater);
		config_app3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.button_click);
				dialog.cancel();
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(StartActivity.this);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("rate_count", 0);
				ed.apply();

				return;
			}
		});
		dialog.show();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Returns true if the player was never asked, or if the installed version code differs from
	 * the stored one. It saves the current code each time it runs, so after an update it returns
	 * true only once. Asked on version 10 and updated to 11, it returns true on the next check and
	 * false after that.
	 */
	private Boolean checkPrefer() {
		PackageInfo pInfo = null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Without package info it returns false, and the rating prompt is not shown.
		if (pInfo == null)
			return false;
		int codeVersion = pInfo.versionCode;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean isAsked = prefs.getBoolean("isAsked", false);
		Boolean isVersionChanged = false;
		int prefVersion = prefs.getInt("codeVersion",0);
		if(prefVersion != codeVersion) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("codeVersion", codeVersion);
			ed.apply();
			isVersionChanged = true;
		}
		return !isAsked || isVersionChanged;
	}

	/**
	 * True only when an active network exists and is connected or connecting. With no active
	 * network, getActiveNetworkInfo returns null and the result is false.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * inProgress is set before finish() so a second tap cannot launch a second game screen. The
	 * game screen gets the last drawing id and the current level as extras.
	 */
	public void StartGameActivity(View view) {
		if (inProgress) {
			return;
		}
		playSound(R.raw.button_click);
		inProgress = true;
		this.finish();
		long last_id = Constant.GetLastId(this);
		
		int level = Constant.GetLevel(this);

		Intent myIntent = new Intent(this, GameActivity.class);
		myIntent.putExtra("last_id", last_id);
		myIntent.putExtra("level", level);
		startActivity(myIntent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	/**
	 * Launches the shop the same way as the game screen. from_activity 0 marks this screen as the
	 * caller.
	 */
	public void StartBuyActivity(View view) {
		if (inProgress) {
			return;
		}
		playSound(R.raw.button_click);
		inProgress = true;
		this.finish();
		Intent myIntent = new Intent(this, BuyActivity.class);
		myIntent.putExtra("from_activity", 0);
		startActivity(myIntent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	/**
	 * Each sound goes through this gate, which skips playback when the sound preference is off.
	 */
	private void playSound(Integer rawPath) { // play sound if enabled
		boolean isSound = Constant.GetSounded(this);
		if (!isSound) {
			return;
		}
		CustomSoundPool.playSound(rawPath);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a launch is in progress. Otherwise it opens the exit confirmation.
		if (inProgress) {
			return;
		}
		AskExit();
	}

	/**
	 * Confirm closes the app. Cancel dismisses without closing, since dismiss() does not fire the
	 * cancel listener. Back or a touch outside cancels the dialog, and that path also finishes the
	 * activity.
	 */
	public void AskExit() {
		if (inProgress) {
			return;
		}
		playSound(R.raw.button_click);
		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		TextView text = (TextView) dialog.findViewById(R.id.CustomTextView);
		text.setText("Вы действительно хотите\nвыйти из игры?");
		ImageButton config_app = (ImageButton) dialog
				.findViewById(R.id.dialogButtonCustom);
		config_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.button_click);
				dialog.dismiss();
				finish();
			}
		});
		ImageButton config_app2 = (ImageButton) dialog
				.findViewById(R.id.dialogButtonCancelCustom);
		config_app2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.button_click);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

	}

	/**
	 * Sends the launcher's install-shortcut broadcast. The shortcut starts InitActivity with
	 * ACTION_MAIN, and "duplicate" false asks the launcher not to add a second copy.
	 */
	private void addShortcut() {
		Intent shortcutIntent = new Intent(getApplicationContext(),
				InitActivity.class);

		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra("duplicate", false);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.ic_launcher));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checking on every resume pays the reward when the player comes back after installing a
		// promoted app.
		checkNewInstalledApp();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void GoToLeaders(View v) {
		if(inProgress) {
			return;
		}
		playSound(R.raw.button_click);
		// isRating is set on playService before the leaderboard call.
		playService.isRating = true;
		playService.showLeaderboard(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so playService can handle responses to what it launched.
		playService.activityResult(requestCode, resultCode, data, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the header background through App and runs Constant's cleanup. Any exception
		// here is ignored, so teardown still completes.
		try {
			((App)getApplication()).unloadBackground(findViewById(R.id.start_head));
			Constant.onDestroy(this);
		} catch(Exception ignored) {

		}
	}
}
