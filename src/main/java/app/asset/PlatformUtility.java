/*
 * Singleton bridge between the game code and Android: it reads assets and shared preferences,
 * uploads bitmaps and rendered text as OpenGL ES textures, opens outside pages and mail, and shows
 * nickname and exit dialogs on the UI thread. initialize must run before the preference, asset and
 * intent methods, because they all go through the stored activity, prefs and editor. setGl must
 * run before createTextTexture or deleteTexture; loadTexture instead logs and returns null without
 * it. setHost must run before promptNickname, confirmExit or refreshHost, and setGame before exit
 * is confirmed. createTextTexture also fills the per-key frame table that getSpriteFrames returns.
 */
package app.asset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.uwan.android.UwanActivity;
import com.uwan.game.lf2.LF2JsonData;

import app.game.DebugScreen;

import app.store.PaymentFacade;

import app.data.ImageRegistry;

import app.audio.SoundPlayer;

import app.billing.PurchaseCallback;

import app.helper.Helper;

import app.util.RandomSource;

import consent.ConsentHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class PlatformUtility {
	public int frameCounter = 0;
	/**
	 * Set by promptNickname; it picks which message the dialog shows.
	 */
	private boolean invalidName;
	private PurchaseCallback game;
	/**
	 * One editor shared by every save method, so staged values reach storage only when commitPrefs
	 * runs.
	 */
	private SharedPreferences.Editor prefsEditor;
	private ActivityHost host;
	private Activity activity;
	private SharedPreferences prefs;
	private Helper helper = new Helper();

	/**
	 * Static, so the dialog's negative button can put back the last nickname passed to
	 * promptNickname.
	 */
	private static String nickname;
	private int initialHeight;
	private int initialWidth;
	private EditText nameInput;
	/**
	 * Frame tables indexed by textureKey and filled only by createTextTexture; a key outside 0..31
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private short[][][] spriteData = new short[32][][];
	public int viewWidth;
	public int viewHeight;
	public int screenHeight;
	public String playerName;
	/**
	 * True from promptNickname until the dialog's positive button is pressed; callers poll it
	 * through isNameRequired.
	 */
	private boolean nameRequired;
	private final Random random = new Random();
	private GL10 gl;

	public boolean flagA, flagB;

	private static PlatformUtility instance;

	private PlatformUtility() {
	}

	/**
	 * Lazily creates the single instance on the first call, with no locking.
	 */
	public static PlatformUtility getInstance() {
		if (instance == null)
			instance = new PlatformUtility();
		return instance;
	}

	/**
	 * Copies the whole asset into memory in 8 KB chunks, and try-with-resources closes both
	 * streams. Any failure, such as a missing asset or initialize not yet run, prints the trace
	 * and returns null; loadImageFromBytes turns that null into a null texture.
	 */
	public byte[] readAssetBytes(String name) {
		try (InputStream inputStream = this.activity.getAssets().open(name); ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();) {
			byte[] chunk = new byte[8192];
			int readCount;
			while ((readCount = inputStream.read(chunk)) != -1) {
				byteBuffer.write(chunk, 0, readCount);
			}
			return byteBuffer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any exception, such as a non-boolean value stored under the key, is swallowed and yields
	 * defaultValue.
	 */
	public boolean getSavedBoolean(String key, boolean defaultValue) {
		try {
			return prefs.getBoolean(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public Context getContext() {
		return this.activity;
	}

	/**
	 * Integer.MIN_VALUE marks a missing key; unlike getSavedIntSafe, a value of another type
	 * stored under the key throws.
	 */
	public int getSavedInt(String key) {
		return prefs.getInt(key, Integer.MIN_VALUE);
	}

	public int getSavedIntSafe(String key) {
		try {
			return prefs.getInt(key, Integer.MIN_VALUE);
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * A missing key yields an empty string, not null.
	 */
	public String getSavedString(String key) {
		return prefs.getString(key, "");
	}

	public int getHourOfDay() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Returns the table built by the last createTextTexture call for this key, or null if none was
	 * built.
	 */
	public short[][] getSpriteFrames(int textureKey) {
		return spriteData[textureKey];
	}

	public String getCurrentDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Only stages the value in the shared editor; nothing is stored until commitPrefs.
	 */
	public void storeInt(String key, int value) {
		prefsEditor.putInt(key, value);
	}

	/**
	 * Same staging as storeInt; the value is lost unless commitPrefs follows.
	 */
	public void saveInt(String key, int value) {
		prefsEditor.putInt(key, value);

	}

	public void saveBoolean(String key, boolean value) {
		prefsEditor.putBoolean(key, value);
	}

	public void saveString(String key, String value) {
		prefsEditor.putString(key, value);
	}

	/**
	 * commit writes synchronously on the calling thread and persists every value staged since the
	 * last commit.
	 */
	public void commitPrefs() {
		prefsEditor.commit();
	}

	/**
	 * Zero returns the epoch string directly, so it reads the same in every time zone. Other
	 * values are truncated to whole seconds and then formatted in the default zone. Example:
	 * 86400.9 becomes 86400 s, which is 1970.01.02 in UTC.
	 */
	public String formatDate(double epochSeconds) {
		if (epochSeconds == 0.0)
			return "1970.01.01";
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date((long) epochSeconds * 1000));
	}

	public String getAndroidId() {
		return Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The delimiter is a regular expression, and the -1 limit keeps trailing empty fields: "a,b,,"
	 * split on "," gives four elements instead of two.
	 */
	public static String[] splitKeep(String text, String delimiter) {
		return text.split(delimiter, -1);
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Only zh_CN and zh_TW map to script tags; every other locale, including other Chinese
	 * regions, yields just its language code, such as "en".
	 */
	public String getLanguageTag() {
		if (Locale.getDefault().toString().equals("zh_CN"))
			return "zh-Hans";
		if (Locale.getDefault().toString().equals("zh_TW"))
			return "zh-Hant";
		return Locale.getDefault().getLanguage();
	}

	public int nextRandomInt() {
		return this.random.nextInt();
	}

	public boolean isLowMemory() {
		return false;
	}

	/**
	 * Stores the GL view's size and the display's real height, then reports whether the view is
	 * shorter or taller than the screen. It returns true early with no fields changed when the
	 * activity or view is null, and returns true without setting screenHeight when the view has no
	 * height yet. Example: a 2340-pixel display with a 2210-high view gives true, and a 2340-high
	 * view gives false.
	 */
	public boolean updateViewSize() {
		View view = UwanActivity.glView;
		if (this.activity == null || view == null)
			return true;
		Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		defaultDisplay.getRealMetrics(displayMetrics);
		this.viewWidth = view.getWidth();
		this.viewHeight = view.getHeight();
		if (this.viewHeight == 0)
			return true;
		this.screenHeight = displayMetrics.heightPixels;
		return (this.screenHeight != this.viewHeight);
	}

	/**
	 * Only stops all sounds; the same holds for releaseImageCache.
	 */
	public void releaseDataCache() {
		SoundPlayer.getInstance().stopAll();
	}

	public void releaseImageCache() {
		SoundPlayer.getInstance().stopAll();
	}

	public boolean isTablet() {
		return false;
	}

	public boolean isRotating() {
		return false;
	}

	public boolean isNameRequired() {
		return this.nameRequired;
	}

	/**
	 * A null active network means no connection, while one that is still connecting counts as
	 * available. Any exception, for example before initialize, gives false.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The comparison is strict, so equal dates give false. An unparseable date also gives false,
	 * so false does not prove that dateA is earlier.
	 */
	public boolean isDateAfter(String dateA, String dateB) {
		try {
			return new SimpleDateFormat("yyyy.MM.dd").parse(dateA).after(new SimpleDateFormat("yyyy.MM.dd").parse(dateB));
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * getPackageInfo throws when the checked package is not installed, which switches to the plain
	 * web URL; otherwise the page opens through the app's link scheme. startActivity itself is not
	 * guarded.
	 */
	public void openFacebookPage(String pageName) {
		String url = "https://www.facebook.com/" + pageName;
		Intent intent;
		try {
			this.activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		this.activity.startActivity(intent);
	}

	/**
	 * Unlike openStorePage, a missing handler here throws ActivityNotFoundException to the caller;
	 * the same holds for the terms and Twitter openers.
	 */
	public void openPrivacyPolicy() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-studio.example/privacy_policy.html"));
		this.activity.startActivity(intent);
	}

	/**
	 * Any failure to launch is only logged.
	 */
	public void openStorePage() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gamestudio.starthunder"));
			this.activity.startActivity(intent);
		} catch (Exception e) {
			log2("Error: Failed to open ST URL!");
		}
	}

	public void openTermsOfService() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-studio.example/terms_of_service.html"));
		this.activity.startActivity(intent);
	}

	public void openTwitterPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/GameStudioExample"));
		this.activity.startActivity(intent);
	}

	/**
	 * Decodes the stream, uploads the bitmap as a new GL texture and returns a Canvas2 that
	 * describes it. It returns null for a null path, a missing gl or undecodable data. The path
	 * needs a four-character extension such as ".png", because keyName drops the last four
	 * characters before the set lookups.
	 */
	private Canvas2 loadTexture(InputStream inputStream, String path, boolean force32bit) {
		if (path == null)
			return null;
		Canvas2 canvas = new Canvas2();
		if (gl == null) {
			log2("Error in UwanUtility.loadImage(): gl = " + gl);
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		String keyName = path.substring(0, path.length() - 4);
		int bpp;
		String format;
		// _p16 images, fonts and listed names are decoded as 16-bit, everything else as 32-bit
		if (path.endsWith("/menu/2_p16.jpg")) {
			bpp = 32;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			format = "JPG32";
		} else if (!path.endsWith("_p16.jpg") && !path.endsWith("_p16.png") && path.indexOf("font") == -1 && !containsAffix(RandomSource.fullColorSetA, keyName) && !containsAffix(RandomSource.fullColorSetB, keyName)) {
			bpp = 32;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			format = "PNG32";
		} else {
			bpp = 16;
			// ARGB_4444 uses 16 bits per pixel, half of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			format = path.endsWith(".jpg") ? "JPG16" : "PNG16";
		}
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		if (bitmap == null) {
			log2("Error in loadImage: bitmap = null");
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		gl.glGenTextures(1, canvas.textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, canvas.textureIds[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// force32bit only selects filtering: nearest sampling with edges clamped, or else linear
		// sampling with default wrapping. The pixel format was already chosen above from the path.
		if (force32bit) {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		} else {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// The pixels now live in the GL texture, so the bitmap is recycled at once; its width and
		// height were read before the upload.
		bitmap.recycle();
		canvas.setInfo(width, height, bpp, path, format);
		return canvas;
	}

	/**
	 * Linear scan over the whole set, stopping at the first entry that starts or ends with affix.
	 */
	private boolean containsAffix(HashSet<String> set, String affix) {
		for (String item : set) {
			if (item.endsWith(affix) || item.startsWith(affix))
				return true;
		}
		return false;
	}

	/**
	 * Adds the /4x or /2x folder for the current scale unless the path already has one. Example:
	 * "/menu/bg.png" at 2x becomes "/2x/menu/bg.png". loadImageFromBytes repeats the same check,
	 * so the prefix is never doubled.
	 */
	public Canvas2 loadImageWithScale(String path, byte[] data) {
		if (!path.startsWith("/4x") && !path.startsWith("/2x")) {
			if (RandomSource.is4xScale())
				path = "/4x" + path;
			else if (RandomSource.is2xScale())
				path = "/2x" + path;
		}
		return loadImageFromBytes(path, data, false);
	}

	/**
	 * Null data returns null before any prefixing. The final path is stored in the Canvas2 and
	 * decides the decode format in loadTexture.
	 */
	public Canvas2 loadImageFromBytes(String fullPath, byte[] data, boolean force32bit) {
		if (data == null)
			return null;
		if (!fullPath.startsWith("/4x") && !fullPath.startsWith("/2x")) {
			if (RandomSource.is4xScale())
				fullPath = "/4x" + fullPath;
			else if (RandomSource.is2xScale())
				fullPath = "/2x" + fullPath;
		}
		return loadTexture(new ByteArrayInputStream(data), fullPath, force32bit);
	}

	public static void log2(String message) {
		System.out.println(message);
	}

	/**
	 * Hands a payment-channel command (the China build's channel chooser) to the payment SDK. This
	 * build has no such SDK: the command is only logged and nothing is charged.
	 */
	public static void sendCommand(String command) {
		log2("payment channel not available: " + command);
	}

	public void onStart() {}

	public void onStop() {}

	/**
	 * Builds a prefilled support mail and lets the user pick a mail app. The current stage id
	 * picks the subject and label: ids 5, 3 and 4 each have their own text, and any other id uses
	 * English. versionName falls back to "1.0.0" when the package lookup fails, and stageName is
	 * used only to look up the player id.
	 */
	public void sendFeedbackEmail(String stageName, String reportText) {
		String subject;
		String reportLabel;
		if (RandomSource.getCurrentStage().getStageId() == 5) {
			subject = "閃電戰機2 - 問題回報";
			reportLabel = "請勿刪除";
		} else if (RandomSource.getCurrentStage().getStageId() == 3) {
			subject = "闪电战机2 - 问题回报";
			reportLabel = "请勿删除";
		} else if (RandomSource.getCurrentStage().getStageId() == 4) {
			subject = "ライトニングファイター2 - カスタマーサポート";
			reportLabel = "この情報は削除しないでください";
		} else {
			subject = "Lightning Fighter 2 Issue";
			reportLabel = "DO NOT DELETE";
		}
		String versionName = "1.0.0";
		try {
			PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception ignored) {
		}
		String body = "====WRITE YOUR ISSUE HERE AND DELETE THIS PLACEHOLDER====\n\n\n\n-------" + reportLabel + "!-------\nTime: " + new Date() + "\nGame: Lightning Fighter 2 (Google Play)\nVersion: " + versionName + " (2.86.1.7)\nPlayer ID: " + RandomSource.getPlayerId(stageName) + "\nLanguage: " + Locale.getDefault().getDisplayLanguage() + "\nDevice Type: " + Build.MANUFACTURER + " " + Build.MODEL + "\nOS Version: " + Build.VERSION.RELEASE + "\n\n-----------------------------";
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@game-studio.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			this.activity.startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also gives the host to PaymentFacade, so billing uses the same activity host.
	 */
	public void setHost(ActivityHost activityHost) {
		this.host = activityHost;
		PaymentFacade.getInstance().setBilling(activityHost);
	}

	public void setGame(PurchaseCallback game) {
		this.game = game;
	}

	/**
	 * Sets nameRequired at once and shows the dialog later on the UI thread, so a caller can poll
	 * isNameRequired right after this returns. invalid selects the error message instead of the
	 * plain prompt. The positive button stores the field text in playerName and clears
	 * nameRequired.
	 */
	public void promptNickname(boolean invalid, String nickname) {
		PlatformUtility.nickname = nickname;
		this.invalidName = invalid;
		this.nameRequired = true;

		this.host.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlatformUtility.this.activity);
				builder.setTitle("注册帐号");
				if (invalidName)
					builder.setMessage("非法字符！请重新输入");
				else
					builder.setMessage("请输入您的昵称");
				nameInput = new EditText(PlatformUtility.this.activity);
				nameInput.setText(PlatformUtility.nickname);
				builder.setView(nameInput);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						playerName = nameInput.getText().toString();
						nameRequired = false;
					}
				});
				// A null listener here plus a listener attached after show() keeps the dialog open
				// on the negative button, which only refills the field with the stored nickname.
				// The value -2 is DialogInterface.BUTTON_NEGATIVE, and that button exists only
				// after show().
				builder.setNegativeButton("随机取名", null);
				AlertDialog dialog = builder.create();
				// Neither an outside touch nor back can dismiss the dialog, so nameRequired clears
				// only through the positive button.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				dialog.getButton(-2).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nameInput.setText(PlatformUtility.nickname);
					}
				});
			}
		});
	}

	public void refreshHost() {
		this.host.onResume2();
	}


	/**
	 * Preferences come from the private "lfs" file wrapped in PrefsStore, and one editor is opened
	 * for all later writes. The simulateEU debug flag is restored right away, so this needs no
	 * other setup first.
	 */
	public void initialize(Activity activity, int height, int width) {
		this.activity = activity;
		this.initialHeight = height;
		this.initialWidth = width;
		this.prefs = new PrefsStore(activity, activity.getSharedPreferences("lfs", Context.MODE_PRIVATE));
		this.prefsEditor = this.prefs.edit();
		DebugScreen.simulateEU = getSavedBoolean("isSimulateEU", false);
	}

	/**
	 * Skips null canvases and those with zero width or height. Otherwise it frees the GL texture,
	 * unregisters the name and subtracts the memory cost from RandomSource.textureMemoryUsed. The
	 * cost is read before release because it comes from the canvas.
	 */
	public void deleteTexture(Canvas2 canvas) {
		if (canvas == null || canvas.getWidth() == 0 || canvas.getHeight() == 0)
			return;
		this.gl.glDeleteTextures(1, canvas.textureIds, 0);
		ImageRegistry.getInstance().unregister(canvas.getName());
		float cost = canvas.getMemoryCost();
		RandomSource.textureMemoryUsed -= cost;
		canvas.release();
	}

	/**
	 * Renders the text in white, anti-aliased, onto a power-of-two ARGB_4444 bitmap, uploads it as
	 * a texture and records a frame table under textureKey. Example: text 100 px wide and 30 px
	 * high gives a 128x32 bitmap, since 16 doubles to 128 and to 32.
	 */
	public Canvas2 createTextTexture(String text, int textureKey, int textSize) {
		if (text == null)
			return null;
		int textWidth, textHeight;
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		// Adding 0.5 rounds each measure to the nearest pixel. The baseline sits at the rounded
		// ascent, so glyphs start at the bitmap's top row.
		textWidth = (int) (paint.measureText(text) + 0.5F);
		int baselineY = (int) (-paint.ascent() + 0.5F);
		textHeight = (int) ((baselineY + paint.descent()) + 0.5F);
		int bitmapWidth = 16;
		int bitmapHeight = 16;
		// grow each side to the next power of two that fits the text, at most 10 doublings
		for (int i = 0; i < 10 && bitmapWidth < textWidth; bitmapWidth *= 2, ++i) {
		}
		for (int i = 0; i < 10 && bitmapHeight < textHeight; bitmapHeight *= 2, ++i) {
		}
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		// Clearing to 0 makes every pixel transparent, so only the drawn glyphs show.
		bitmap.eraseColor(0);
		canvas.drawText(text, 0.0F, baselineY, paint);
		Canvas2 canvas2 = new Canvas2();
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		this.gl.glGenTextures(1, canvas2.textureIds, 0);
		this.gl.glBindTexture(GL10.GL_TEXTURE_2D, canvas2.textureIds[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		this.gl.glEnable(GL10.GL_TEXTURE_2D);
		bitmap.recycle();
		// The recorded size is the padded bitmap, while the frame table below keeps the real text
		// size.
		canvas2.setInfo(bmpWidth, bmpHeight, 16, "text_" + text, "PNG16");
		// Row 0 holds fixed values plus a scale-dependent entry: 25 at 4x, 50 at 2x and 100
		// otherwise. Row 1 holds the key, the text width and height, and offsets of minus half of
		// each. Example: 100x30 text gives offsets -50 and -15.
		this.spriteData[textureKey] = new short[2][8];
		this.spriteData[textureKey][0][0] = -88;
		this.spriteData[textureKey][0][1] = 88;
		this.spriteData[textureKey][0][2] = 88;
		this.spriteData[textureKey][0][3] = (RandomSource.is4xScale()) ? (short) 25 : ((RandomSource.is2xScale()) ? (short) 50 : 100);
		this.spriteData[textureKey][0][5] = 0;
		this.spriteData[textureKey][0][4] = 0;
		this.spriteData[textureKey][0][6] = 0;
		this.spriteData[textureKey][0][7] = 0;
		this.spriteData[textureKey][1][0] = (short) textureKey;
		this.spriteData[textureKey][1][1] = 0;
		this.spriteData[textureKey][1][2] = 0;
		this.spriteData[textureKey][1][5] = 0;
		this.spriteData[textureKey][1][3] = (short) textWidth;
		this.spriteData[textureKey][1][4] = (short) textHeight;
		this.spriteData[textureKey][1][6] = (short) (-textWidth / 2);
		this.spriteData[textureKey][1][7] = (short) (-textHeight / 2);
		return canvas2;
	}

	/**
	 * Also publishes gl in GlHolder.gl, so code that reads it there sees the same context.
	 */
	public void setGl(GL10 gl) {
		this.gl = gl;
		GlHolder.gl = gl;
	}

	/**
	 * Shows a yes/no dialog on the UI thread; stage id 3 picks the Chinese wording and any other
	 * id the English. Yes notifies the game, finishes the activity and ends the process with
	 * System.exit(0), while no just closes the dialog. setGame must have run first.
	 */
	public void confirmExit() {
		this.host.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (RandomSource.getCurrentStage().getStageId() == 3) {
					new AlertDialog.Builder(PlatformUtility.this.host.getActivity()).setTitle("退出游戏").setMessage("确认退出?").setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							PlatformUtility.this.game.onExitRequested();
							PlatformUtility.this.host.getActivity().finish();
							System.exit(0);
						}
					}).create().show();
				} else {
					new AlertDialog.Builder(PlatformUtility.this.host.getActivity()).setTitle("Really Exit?").setMessage("Are you sure you want to exit?").setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							PlatformUtility.this.game.onExitRequested();
							PlatformUtility.this.host.getActivity().finish();
							System.exit(0);
						}
					}).create().show();
				}
			}
		});
	}

	public void resetGdprConsent() {
		ConsentHelper.getConsentInformation(this.activity).reset();
		System.out.println("resetGDPRConsent()");
	}

	public void toggleFlagB() {
		this.flagB = !this.flagB;
	}

	/**
	 * A new Gson is created on each call; malformed JSON makes fromJson throw.
	 */
	public static LF2JsonData parseJsonData(String jsonText) {
		Gson gson = new Gson();
		return gson.fromJson(jsonText, LF2JsonData.class);
	}

	public void runGc() {
		System.gc();
	}

	/**
	 * Java guarantees UTF-8 support, so the platform-default fallback is never reached.
	 */
	public static String bytesToUtf8(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {
			return new String(data);
		}
	}
	public static String placeholderY() {
		return null;
	}
	public static String placeholderX() {
		return null;
	}
	public static String placeholderW() {
		return null;
	}
	public static String placeholderV() {
		return null;
	}
	public static String placeholderU() {
		return null;
	}
	public static String placeholderT() {
		return null;
	}
	public static String placeholderS() {
		return null;
	}
	/**
	 * Integer division truncates; for example, 1999 ms gives 1 s.
	 */
	public static long currentTimeSeconds() {
		return currentTimeMillis() / 1000L;
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Adds the message to the Crashlytics log that is attached to crash reports; nothing is
	 * printed locally.
	 */
	public static void logCrash(String message) {
		FirebaseCrashlytics.getInstance().log(message);
	}

	/**
	 * Static accessors that expose private state to other classes in the same package.
	 */
	static Activity getActivity(PlatformUtility platformUtility) {
		return platformUtility.activity;
	}

	static boolean getInvalidName(PlatformUtility platformUtility) {
		return platformUtility.invalidName;
	}

	static ActivityHost getHost(PlatformUtility platformUtility) {
		return platformUtility.host;
	}

	static EditText getNameInput(PlatformUtility platformUtility) {
		return platformUtility.nameInput;
	}

	static void setNameInput(PlatformUtility platformUtility, EditText editText) {
		platformUtility.nameInput = editText;
	}

	static void setNameRequired(PlatformUtility platformUtility, boolean nameRequired) {
		platformUtility.nameRequired = nameRequired;
	}

	static String getNickname() {
		return nickname;
	}

	static PurchaseCallback getGame(PlatformUtility platformUtility) {
		return platformUtility.game;
	}

}
