/*
 * Hosts the native engine's GL view and drives startup. Creation reads build flags from string
 * resources and picks a game resolution from the "/WxH/" segments of the packaged URLs. It then
 * starts the file and pack managers and either downloads packs with a progress screen or goes
 * straight to runGame. The activity keeps itself in a static singleton, so engine code can reach
 * the context, dialogs and handler. Most UI work is posted to mHandler so that the static entry
 * points can be called from other threads. Pause tears the GL view down and resume rebuilds it,
 * and debuggable builds refresh an info overlay every second.
 */
package ru.norrivik.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.norrivik.engine.fs.FileDownloader;
import ru.norrivik.engine.fs.FileSystem;
import ru.norrivik.engine.fs.PackManager;
import ru.norrivik.engine.graphics.EngineGLSurfaceView;
import ru.norrivik.engine.graphics.EngineRenderer;

public class EngineActivity extends Activity {

	/**
	 * Set first thing in onCreate. Until then the static getters return null, and the methods that
	 * call getInstance().mHandler would throw NullPointerException.
	 */
	private static EngineActivity instance;

	/**
	 * Both are filled in onCreate and handed to PackManager.init; mResolution has the form
	 * "1280x720".
	 */
	static String language;
	static String mResolution;
	protected static String moreGamesUrl = "";
	protected static String ratingUrl = "";
	/**
	 * Each flag is true only when its string resource is exactly "1".
	 */
	protected static boolean liteVersion = false;
	protected static boolean f2pVersion = false;
	protected static boolean marketVersion = false;

	/**
	 * Holds the most recently built input dialog. The Enter-key listener and the text watcher
	 * reach the dialog through this field, because it does not exist yet when they are created.
	 */
	static AlertDialog mTextInputDialog = null;

	/**
	 * Non-null while an abort dialog is showing. Later abort calls are dropped until "Hide" clears
	 * it.
	 */
	static AlertDialog abortDialog = null;

	/**
	 * Shown under the version line of the debug overlay by updateTimeTask.
	 */
	public static String infoText = "";

	/**
	 * A resolution normalized to landscape: X is always the larger side, so Resolution(600, 1024)
	 * gives X=1024, Y=600. Equality compares both sides, which lets onCreate drop duplicate
	 * entries through List.contains.
	 */
	public class Resolution {
		/**
		 * Leaves X and Y at 0.
		 */
		public Resolution() {
		}

		public Resolution(int x, int y) {
			super();
			this.X = Math.max(x, y);
			this.Y = Math.min(x, y);
		}

		public int X;
		public int Y;

		@Override
		public boolean equals(Object o) {
			if (o instanceof Resolution) {
				Resolution r = (Resolution) o;
				return this.X == r.X && this.Y == r.Y;
			}
			return super.equals(o);
		}

		@Override
		public String toString() {
			return X + "x" + Y;
		}
	}

	/**
	 * Chosen in onCreate and never null after that block finishes; calcScaleAndDisplace reads it
	 * without a check.
	 */
	protected Resolution m_gameResolution;
	
	/**
	 * Becomes true only when the view-creating task posted by runGame runs. onPause and onResume
	 * rebuild the view only when it is true.
	 */
	private boolean inGame = false;
	
	/**
	 * True when the application is flagged FLAG_DEBUGGABLE; it gates the info overlay timer and
	 * the Menu toggle.
	 */
	protected boolean debuggable;
	
	private String versionName;
	
	/**
	 * Letterbox offsets in screen pixels and the uniform game-to-screen scale, all produced by
	 * calcScaleAndDisplace.
	 */
	protected float m_displace_x = 0;
	protected float m_displace_y = 0;
	protected float m_scale = 1;

	/**
	 * Posted runnables run in order on the looper this handler bound to when the activity was
	 * built. Several methods rely on that order to build dialogs and views.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Redraws the overlay and reschedules itself one second later, but only while debuggable.
	 * Callers remove any pending copy before posting, so only one loop runs at a time.
	 */
	private Runnable updateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (debuggable) {
				FrameLayout fl = findViewById(R.id.InfoLayout);
				TextView tv = findViewById(R.id.InfoText);
				if(fl != null && tv != null && infoText != null){
					fl.bringToFront();
					tv.setText("v" + versionName + "\n" + infoText);
				}
				mHandler.postDelayed(this, 1 * 1000);
			}
		}
	};

	/**
	 * Null while loading or downloading and after the pause teardown. onKeyDown uses null to
	 * decide between the quit prompt and forwarding the key to the renderer.
	 */
	EngineGLSurfaceView mView;
	private FrameLayout glLayout;
	private FrameLayout waitLayout;
	
	protected boolean focused;
	
	private Canvas m_canvas;
	
	public FrameLayout getGlLayout() {
		return glLayout;
	}
	
	public FrameLayout getWaitLayout() {
		return waitLayout;
	}
	
	public boolean isFocused() {
		return focused;
	}
	
	/**
	 * The dialog is built on the handler thread, so abort may be called from any thread once the
	 * instance exists. "Hide" clears the slot and puts the renderer back into the Render state if
	 * a view and renderer exist.
	 */
	public static void abort(final String msg, final String title){
		getInstance().mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(abortDialog == null) {
					abortDialog = (new AlertDialog.Builder(getInstance())).create();
					abortDialog.setTitle(title);
					abortDialog.setMessage(msg);
	
					abortDialog.setButton("Hide", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							abortDialog = null;
							dialog.dismiss();
							if(EngineActivity.getInstance().mView != null && EngineActivity.getInstance().mView.getRenderer() != null)
								EngineActivity.getInstance().mView.getRenderer().setState(EngineRenderer.EState.Render);
						}
					});
					abortDialog.show();
                }
			}
		});
	}
	
	public static AssetManager getAssetManager() {
		return instance.getResources().getAssets();
	}

	public static Canvas getCanvas() {
		return getInstance().m_canvas;
	}
	
	public static Context getContext() {
		return instance;
	}

	public static EngineActivity getInstance() {
		return instance;
	}

	public static String getMoreGamesUrl() {
		return moreGamesUrl;
	}
	
	public static String getRateUrl() {
		return ratingUrl;
	}
	
	/**
	 * Renders the full printStackTrace output into a string, for logging and for the error dialog.
	 */
	public static final String getStackTrace(final Throwable throwable) {
	    final Writer writer = new StringWriter();
	    final PrintWriter printWriter = new PrintWriter(writer);
	    throwable.printStackTrace(printWriter);

	    return writer.toString();
	}
	public static boolean isLiteVersion(){
		return liteVersion;
	}
	
	public static boolean isF2PVersion(){
		return f2pVersion;
	}
	
	public static boolean isMarketVersion(){
		return marketVersion;
	}
	
	/**
	 * Native heap figures are divided by 1048576.0, so they keep fractions. The Runtime figures
	 * use integer division first, so 5,767,168 bytes (5.5 MB) prints as "5.00".
	 */
	public static void logHeap() {
		double allocated = Debug.getNativeHeapAllocatedSize() / 1048576.0;
		double available = Debug.getNativeHeapSize() / 1048576.0;
		double free = Debug.getNativeHeapFreeSize() / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d("gettings", "debug. =================================");
		Log.d("gettings", "debug.heap native: allocated " + df.format(allocated)
				+ "MB of " + df.format(available) + "MB ("
				+ df.format(free) + "MB free)");

		Log.d("gettings", "debug.memory: allocated: "
				+ df.format(Runtime.getRuntime().totalMemory() / 1048576)
				+ "MB of " + df.format(Runtime.getRuntime().maxMemory() / 1048576)
				+ "MB (" + df.format(Runtime.getRuntime().freeMemory() / 1048576) + "MB free)");

	}
	
	/**
	 * The intent is started from a new thread. The try here covers only creating and starting that
	 * thread, not what run throws.
	 */
	public static void openWebPage(final String url) {
		try {
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
				
					Log.d("engineActivity", "goto url:" + url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getInstance().startActivity(myIntent);
				}
			});
			t.start();
            
        } catch (Exception e) {
            processException(e);
        }
        
	}
	
	public static void processException(Exception e) {
		processException(null, e);
	}
	
	/**
	 * Logs the trace under cat, or "error" when cat is null. If an instance exists, it also shows
	 * the same trace in a dialog through showMessage.
	 */
	public static void processException(String cat, Exception e) {
		System.out.flush();
		Log.e(cat == null ? "error" : cat, getStackTrace(e));
		EngineActivity ea = EngineActivity.getInstance();
		if(ea != null) {
			ea.showMessage(getStackTrace(e));
		}
	}
	
	public static void setInfoText(String msg){
		infoText = msg;
	}

	/**
	 * Builds the dialog on the handler thread. The result reaches the renderer as an
	 * InputDialogEvent carrying the button id and the current text, never as a return value.
	 */
	public static void showInputDialog(final String title, final String hint,
			final String message, final String okCaption,
			final String cancelCaption, final String defaultText,
			final int maxLength, final String mask,
			final boolean emptyAllowed) {

		getInstance().mHandler.post(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());

				final EditText mTextInputWidget = new EditText(getInstance());
				mTextInputWidget.setSingleLine(true);
				mTextInputWidget.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {
						
						boolean result = false;
						// Enter on key-down is always consumed. It submits as BUTTON_POSITIVE and
						// closes the dialog only if the text is allowed to be empty or is
						// non-empty, and only while a view exists. Otherwise the dialog stays
						// open.
						if(keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
								keyCode == KeyEvent.KEYCODE_ENTER ) {
								if(emptyAllowed || mTextInputWidget.getText().length() > 0){
									if (EngineActivity.getInstance().mView != null){
										EngineActivity.getInstance().mView.getRenderer()
												.addInputEvent(new EngineRenderer.InputDialogEvent(DialogInterface.BUTTON_POSITIVE ,
																					mTextInputWidget.getText().toString()));

										mTextInputDialog.dismiss();
									}
								}
								result = true;
						}

						return result;
					}
				});

				builder.setView(mTextInputWidget);

				// The length filter runs first, then the mask filter. The mask filter rebuilds the
				// text as it would be after the edit and drops the whole edit if the mask does not
				// match it entirely. With mask "[0-9]*" and text "12", typing "a" tests "12a",
				// fails, and returns "", so nothing is inserted. Because every intermediate text
				// must match, the mask has to accept each prefix a user types.
				mTextInputWidget.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(maxLength),
						new InputFilter() {
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								if (mask !=  null) {
									String checkedText = dest.subSequence(0, dstart)
											.toString()
											+ source.subSequence(start, end)
											+ dest.subSequence(dend, dest.length())
													.toString();
									if (!Pattern.matches(mask, checkedText)) {
										return "";
									}
								}
								// Returning null accepts the edit unchanged.
								return null;
							}
						} });
				mTextInputWidget.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// When empty input is not allowed, OK is enabled only while the text is
						// non-empty. The null checks cover edits made before the dialog is
						// created, such as setText below.
						if (!emptyAllowed && mTextInputDialog != null
								&& mTextInputDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
							mTextInputDialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setEnabled(mTextInputWidget.getText().length() > 0);
					}
				});

				// Both buttons share this listener and whichButton tells them apart. The current
				// text is sent for Cancel too.
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (EngineActivity.getInstance().mView != null) {

							EngineActivity.getInstance().mView.getRenderer()
									.addInputEvent(new EngineRenderer.InputDialogEvent(whichButton ,
																		mTextInputWidget.getText().toString()));
						}
					}
				};

				// Empty captions and texts are treated like null, so the builder receives null for
				// them.
				builder.setTitle(title != null && title.length() > 0 ? title : null);

				builder.setMessage(message != null && message.length() > 0 ? message : null);

				builder.setPositiveButton(okCaption != null && okCaption.length() > 0 ? okCaption : null, onClick);

				builder.setNegativeButton(cancelCaption != null && cancelCaption.length() > 0 ? cancelCaption : null, onClick);

				mTextInputWidget.setHint(hint != null && hint.length() > 0 ? hint : null);

				mTextInputWidget.setText(defaultText != null && defaultText.length() > 0 ? defaultText : null);

				// The field must be assigned before the Enter listener or the watcher can use it.
				// The button lookup below comes after show because the buttons are only present
				// once the dialog is shown.
				mTextInputDialog = builder.create();
				mTextInputDialog.show();

				if (!emptyAllowed && mTextInputDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
					mTextInputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(mTextInputWidget.getText().length() > 0);

				// Selecting the default text lets the first keystroke replace it.
				mTextInputWidget.selectAll();
				mTextInputWidget.requestFocus();
			}
		});
	}

	public void afterDownload(){
		runGame();
	}
	
    /**
     * Fits the game resolution inside w×h with one scale and centres it. For a 1280×800 screen and
     * a 1024×600 game, the scales are 1.25 and 1.333, so 1.25 wins. That gives displace x = (1280
     * − 1280)/2 = 0 and y = (800 − 750)/2 = 25.
     */
    public void calcScaleAndDisplace(int w, int h) {
		m_scale = Math.min((float)w / (float)m_gameResolution.X, (float)h / (float)m_gameResolution.Y);
		m_displace_x = (w - (float)m_gameResolution.X * m_scale)/2;
		m_displace_y = (h - (float)m_gameResolution.Y * m_scale)/2;
	}

    
	public float getDisplaceX() {
		return m_displace_x;
	}

	public float getDisplaceY() {
		return m_displace_y;
	}
	
    /**
     * Uses the same "(n/total) downloading name..." format as the download progress text in
     * runDownload.
     */
    public String getDownloadTxt(String resFileName, int fileNum, int filesCount){
    	String downloadingMsg = getString(R.string.downloading);
    	return String.format("(%d/%d) %s %s...", fileNum, filesCount, downloadingMsg, resFileName);
	}
	
    public Handler getHandler() {
		return mHandler;
	}
    
    public Resolution getResolution() {
		return m_gameResolution;
	}
    
	public float getScale() {
		return m_scale;
	}
	
	public EngineGLSurfaceView getView() {
		return mView;
	}

	public boolean isInGame() {
		return inGame;
	}

	/**
	 * Volume keys return false so the system still changes the volume. Every other key returns
	 * true, even when handling throws, unless Back or Home is pressed while no view exists. In
	 * that case a quit prompt appears and false is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			result = false; // so default action will be performed
		} else {
			try {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					Log.v("keyboard", "KeyEvent.KEYCODE_BACK");
					if(mView == null) {
						showMessageAndQuitYesNo(
								getString(R.string.QuitDuringLoading));
						return result;
					}
					break;
				case KeyEvent.KEYCODE_HOME:
					Log.v("keyboard", "KeyEvent.KEYCODE_HOME");
					if(mView == null) {
						showMessageAndQuitYesNo(
							getString(R.string.QuitDuringLoading));
						return result;
					}
					break;
				// In debuggable builds Menu toggles the info overlay. The key still goes on to the
				// renderer below.
				case KeyEvent.KEYCODE_MENU:
					if (debuggable) {
						FrameLayout fl = findViewById(R.id.InfoLayout);
						if (fl.getVisibility() == View.VISIBLE) {
							fl.setVisibility(View.INVISIBLE);
						} else {
							fl.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}

				// Back, Home and Menu are forwarded too whenever a view exists.
				if (mView != null) {
					mView.getRenderer().addKeyPressed(keyCode);
				}
			} catch (Exception e) {
				processException("onKeyDown", e);
			}
			result = true; // we will process event at least in renderer
		}
	    return result;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("engine", "onWindowFocusChanged - " + hasFocus);
		focused = hasFocus;
	}

	public void preDownload(){
		runDownload();
	}
	
	/**
	 * Download callbacks may arrive off the UI thread, so each one posts its UI change to the
	 * handler. The bar's maximum is 10000 and progress is percent × 10000, so 0.25 shows 2500 and
	 * the bar fills at 1.0.
	 */
	public void runDownload(){
		PackManager.runDownload(new FileDownloader.DownloadAdapter(){
			private int count = 0;	
			
			@Override
			public void onProgress(final float percent) {
				EngineActivity.this.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						ProgressBar pb = findViewById(R.id.dowloadProgressBar);
						pb.setProgress((int) (percent * 10000));
					}
				});
			}
			
			@Override
			public void onPreDownload(int count) {
				// Kept so that onNextFile can print "(index/count)".
				this.count = count;
				
				EngineActivity.this.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						ProgressBar pb = findViewById(R.id.dowloadProgressBar);
						pb.setMax(100*100);
					}
				});
			}
			
			@Override
			public void onNextFile(final String filename, final int index) {
				EngineActivity.this.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						String downloadingMsg = getString(R.string.downloading);
						TextView tv = findViewById(R.id.dowloadProgressText);
						tv.setText(String.format("(%d/%d) %s %s...", index , count, downloadingMsg, filename));
					}
				});
			}
			
			// Any download error ends in a dialog whose OK or cancel closes the activity.
			@Override
			public void onError(Exception e) {
				EngineActivity.this.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						showMessageAndQuit(getString(R.string.ConnectionFailed));
					}
				});
			}
			
			// Completion goes through afterDownload to runGame on the handler thread.
			@Override
			public void onAfterDownload() {
				
				EngineActivity.this.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						afterDownload();
					}
				});
			}
		});
	}

	/**
	 * Inflates the layout now but posts view creation. inGame and mView are therefore set only
	 * when that task runs. The debug overlay starts hidden until Menu shows it.
	 */
	public void runGame() {
		try {
			Log.v("runGame", "setContentView(mView)");
			setContentView(R.layout.engine_layout);

			if(debuggable){
				FrameLayout fl = findViewById(R.id.InfoLayout);
				fl.setVisibility(View.INVISIBLE);
			}

			glLayout = findViewById(R.id.GlLayout);
			waitLayout = findViewById(R.id.PreLoader);
	        
			getInstance().getHandler().post(new Runnable() {
			    	@Override
					public void run() {
			        	inGame = true;
			    		Log.v("runGame", "mGLView = new EngineGLSurfaceView(this);");
			    		mView = new EngineGLSurfaceView(EngineActivity.this);
			
						glLayout.addView(mView);
						glLayout.setVisibility(View.VISIBLE);
						glLayout.invalidate();
					}
			    });
		} catch (Exception e) {
			processException("runGame", e);
		}
	}
    
	public void setDisplaceX(float m_displace_x) {
		this.m_displace_x = m_displace_x;
	}

	public void setDisplaceY(float m_displace_y) {
		this.m_displace_y = m_displace_y;
	}

	/**
	 * Posted to the handler and skipped entirely if the activity is finishing. A button is added
	 * only for a non-null listener, and the title is always the app name.
	 */
	public void showMessageEx(final String msg,
			final DialogInterface.OnClickListener onOk,
			final DialogInterface.OnClickListener onNo,
			final DialogInterface.OnCancelListener onCancel) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EngineActivity.this);
					builder.setTitle(getString(R.string.app_name)).setMessage(msg);

					if (onOk != null)
						builder.setPositiveButton(getResources().getString(
								R.string.OK), onOk);

					if (onNo != null)
						builder.setNegativeButton(getResources().getString(
								R.string.cancel), onNo);

					if (onCancel != null)
						builder.setOnCancelListener(onCancel);

					AlertDialog ad = builder.create();
					ad.show();
				}
			}
		});
	}

	/**
	 * OK and cancel both just close the dialog.
	 */
	public void showMessage(final String msg) {
		showMessageEx(msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, null, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * OK and cancel (back or touch outside) both close the activity.
	 */
	public void showMessageAndQuit(final String msg) {
		showMessageEx(msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				finish();
			}
		}, null, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * OK finishes the activity. Cancel and dismissing only close the dialog, so the game keeps
	 * running.
	 */
	public void showMessageAndQuitYesNo(final String msg) {
		showMessageEx(msg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	public void terminate() {
		finish();
	}

	/**
	 * Order matters here. instance is set before getInstance is used below, and the flags are read
	 * before any download or game start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			instance = this;
			
			moreGamesUrl = getString(R.string.more_games_url);
			ratingUrl = getString(R.string.rating_url);
			
			liteVersion = getString(R.string.isLite).equals("1");
			f2pVersion = getString(R.string.isF2P).equals("1");
			marketVersion = getString(R.string.isMarket).equals("1");
			
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			this.versionName = pInfo.versionName;

			debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if(debuggable){
				mHandler.removeCallbacks(updateTimeTask);
				mHandler.postDelayed(updateTimeTask, 1 * 1000);
			}

			// Cleared so that the engine runs again on a fresh creation.
			Engine.isTerminating = false;

			if (mView == null) {

				WindowManager wm = EngineActivity.getInstance().getWindowManager();
				Display d = wm.getDefaultDisplay();

				
				Resources resources = getResources();
				Configuration configuration = resources.getConfiguration();
				language = configuration.locale.getLanguage();
				Log.v("java", "language:" + language);
				String[] urls = resources.getStringArray(R.array.urls);
				
				// Captures width and height from a path segment such as "/1280x720/". Every URL
				// must contain one, or creation throws into processException.
				Pattern p = Pattern.compile("\\/(\\d+)x(\\d+)\\/");

				List<Resolution> resolutions = new ArrayList<EngineActivity.Resolution>();
				
				for (int i = 0; i < urls.length; i++) {

					String file = urls[i];
					Matcher m = p.matcher(file);
					if (!m.find())
						throw new Exception("Invalid resolution!");
					int x = Integer.parseInt(m.group(1));
					int y = Integer.parseInt(m.group(2));
					Resolution r = new Resolution(x, y);
					if (!resolutions.contains(r))
						resolutions.add(r);
				}
				
				// The screen is normalized to landscape the same way Resolution is.
				int w = Math.max(d.getWidth(), d.getHeight());
				int h = Math.min(d.getWidth(), d.getHeight());
				
				m_gameResolution = null;
				// Walks the list from the end and keeps the entries that fit the screen. A
				// later-checked entry replaces the current choice only if it is at least as large
				// on both sides. On a 1280×800 screen with 800×480, 1024×600 and 1280×720 listed,
				// 1280×720 is checked first and kept, and neither smaller one replaces it.
				for (int i = resolutions.size() - 1; i >= 0; i--) {
					Resolution r = resolutions.get(i);
					if (r.X <= w && r.Y <= h) {
						if (m_gameResolution == null
								|| (m_gameResolution.X <= r.X && m_gameResolution.Y <= r.Y)) {
							m_gameResolution = r;
						}
					}
				}
				if (m_gameResolution == null) { 
					// no packaged resolution fits the screen: use the screen's own
					m_gameResolution = new Resolution(w, h);
				}
				
				// Scale and offsets use the real screen size, before w and h are overwritten with
				// the game resolution.
				calcScaleAndDisplace(w, h);
				
				w = m_gameResolution.X;
				h = m_gameResolution.Y;
				mResolution = "" + w + "x" + h; 
				FileSystem.init(getFilesDir(), getPackageName(), mResolution);
				PackManager.init(language, mResolution);

				// PackManager decides from the URL list whether packs must be fetched. The game
				// starts either directly or after the download finishes.
				if(PackManager.needToDownload(urls))
					preDownload();
				else
	    			runGame();
			}
		} catch (Exception e) {
			processException("onCreate", e);
		}

	}

	/**
	 * Shuts the engine down and drops the renderer singleton before the view reference is cleared.
	 */
	@Override
	protected void onDestroy() {
		Log.v("engine", "onDestroy()");
	
		try {
			Engine.terminate();
			EngineRenderer.killInstance();
			mView = null;
	
			if(mHandler != null && debuggable) {
				mHandler.removeCallbacks(updateTimeTask);
			}
		} catch (Exception e) {
			processException("runGame", e);
		}

		Log.v("engine", "onDestroy() - done");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d("engine", "EngineActivity  onPause");

		try {

			if (inGame) {
				// Teardown is posted to the handler. While it is pending, mView still refers to
				// the old view. Once mView is null, keys are no longer forwarded and Back shows
				// the quit prompt. A pause that comes before a resume has created its view finds
				// no view to pause.
				getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						EngineRenderer.getInstance().onPause();
						EngineRenderer.getInstance().resetGraphics();
						waitLayout.setVisibility(View.VISIBLE);
						waitLayout.bringToFront();
						glLayout.removeView(mView);
						glLayout.setVisibility(View.GONE);
						if (mView != null)
							mView.onPause();
						mView = null;
					}
				});
	        }
	        
	        // The debug overlay loop stops while paused; onResume and onStart start it again.
	        if(debuggable) {
				mHandler.removeCallbacks(updateTimeTask);
			}

		} catch (Exception e) {
			processException(e);
		}
		
		Log.d("engine", "EngineActivity  onPause - done");
		super.onPause();
	}

	/**
	 * Only an activity already in game needs a rebuild, because onPause removed the view. The
	 * layout is inflated again at once. A posted task then shows the preloader, and 100 ms later a
	 * new GL view is created, resumed together with the renderer and added to the layout.
	 */
	@Override
	protected void onResume() {
		Log.d("engine", "EngineActivity  onResume");
		try {

			
			if (inGame) {
				
				if(debuggable){
					mHandler.removeCallbacks(updateTimeTask);
					mHandler.postDelayed(updateTimeTask, 1 * 1000);
				}
						
				
				
				setContentView(R.layout.engine_layout);

				glLayout = findViewById(R.id.GlLayout);
				waitLayout = findViewById(R.id.PreLoader);
		        
				getInstance().getHandler().post(new Runnable() {
				    	@Override
						public void run() {
							glLayout.setVisibility(View.GONE);
							waitLayout.setVisibility(View.VISIBLE);
							waitLayout.bringToFront();
							waitLayout.invalidate();
							waitLayout.requestFocus();

							getInstance().getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mView = new EngineGLSurfaceView(EngineActivity.this);
									
									if(mView != null) {
										mView.onResume();
										EngineRenderer.getInstance().onResume();
										glLayout.addView(mView);
										glLayout.setVisibility(View.VISIBLE);
										mView.setVisibility(View.VISIBLE);
										mView.invalidate();
									}
								}
							}, 100);
						}
				    });
				
		

	        }
			
		} catch (Exception e) {
			processException(e);
		}
		
		Log.d("engine", "EngineActivity  onResume - done");
		super.onResume();
	
	}

	/**
	 * Restarts the debug overlay loop, removing any pending copy first.
	 */
	@Override
	protected void onStart() {
		Log.d("engine", "EngineActivity  onStart");
		super.onStart();
		
		try {
			if(debuggable){
				mHandler.removeCallbacks(updateTimeTask);
				mHandler.postDelayed(updateTimeTask, 1 * 1000);
			}
		} catch (Exception e) {
			processException(e);
		}
		
		Log.d("engine", "EngineActivity  onStart - done");
	}
	
	/**
	 * Stops the debug overlay loop; onStart restarts it.
	 */
	@Override
	protected void onStop() {

		Log.d("engine", "EngineActivity  onStop");
		try {
			if (debuggable) {
				mHandler.removeCallbacks(updateTimeTask);
			}
			
		} catch (Exception e) {
			processException(e);
		}
		
		Log.d("engine", "EngineActivity  onStop - done");
		super.onStop();
	}
}
