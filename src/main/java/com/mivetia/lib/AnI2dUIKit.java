/*
 * Singleton that lays out a game surface and native Android widgets over it in one RelativeLayout,
 * and drives those widgets from the game side. Public entry points such as openEdittext,
 * setEdittextValue, showKeyboard and openURL put their arguments in a Message or in fields and
 * post it to m_Handler, which runs the matching private method on the main looper. Widget events
 * flow the other way: text watchers, editor actions, focus changes and web downloads push tasks
 * onto AnI2dActivity.m_TaskThread, and onKeyDone and onFocusEditor forward to native code. init
 * must run first; most calls return silently until it sets m_initialized.
 */
package com.mivetia.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivetia.lib.I2dTaskThread.TaskStruct;

public class AnI2dUIKit{
	/**
	 * Message.what codes dispatched by m_Handler; each public request method posts one of these.
	 */
	protected static final int Handler_OpenEditText	= 0;
	protected static final int Handler_ShowEditText	= 1;
	protected static final int Handler_HideEditText	= 2;
	protected static final int Handler_SetEditText  = 3;
	protected static final int Handler_ResignKeyboard = 4;
	protected static final int Handler_ShowAlert_ExceedMaxChar = 5;
	protected static final int Handler_OpenURL  = 6;
	protected static final int Handler_MapNA  = 7;
	protected static final int Handler_ShowKeyboard  = 8;

	/**
	 * Fixed pool size, so editor ids from native code must lie in 0..14; the public entry points
	 * or their main-thread halves check this bound.
	 */
	protected static final int EDITOR_NUMBER	= 15;
	protected EditText[] m_EditText;		// enough edit box
	/**
	 * Each entry starts at -1 in createEditors and is overwritten by openEdittext_MainThread with
	 * the caller's raw value.
	 */
	protected int[]  m_EditTextMaxCharNum;	// max char of edit
	protected TextView m_WebTitle;			// title bar of web
	protected Button   m_WebButton;			// back button of web
	protected ImageView m_Splash;

	protected WebView m_WebView;
	protected WebSettings m_WebSettings;
	
	/**
	 * Index of the focused editor, or -1 when none is focused; onFocusEditor maintains it, and the
	 * text watcher and OnKeyboardPressed read it.
	 */
	protected int m_curEditText;
	
	/**
	 * Values for the type argument of openEdittext; EDITOR_TYPE_NORMAL and any unknown value fall
	 * to the final branch in openEdittext_MainThread, with the same settings as ASCII.
	 */
	protected static final int EDITOR_TYPE_NUMBER   = 0;
	protected static final int EDITOR_TYPE_PASSWORD = 1;
	protected static final int EDITOR_TYPE_NORMAL   = 2;
	protected static final int EDITOR_TYPE_ASCII    = 3;
	
	protected boolean m_MD5pwd;
	
	private static final String Tag_text = "edittext";

	public int mSplashId;
	public int mStrBack;

	public String qqpayPf;
	public String qqpayPfKey;
	public int qqpayQuantity;
	public int qqpayResId;
	public String qqpaySessionId;
	public String qqpaySessionType;
	public String qqpayTokenUrl;
	public String qqpayUserId;
	public String qqpayUserKey;
	public String qqpayZoneId;

	private static AnI2dUIKit instance = null;
	public static AnI2dUIKit getInstance() {
		if(instance == null) {
			instance = new AnI2dUIKit();
		}
		return instance;
	}

	protected I2dSurface	   m_Surface;
	protected RelativeLayout   m_RelativeLayout;
	private static Context     m_Context;

	// screen adaption
	public int mEdgeId = -1;
	/**
	 * Game-to-device scale factors set by init from the 960x640 design size; openEdittext
	 * multiplies game coordinates by them.
	 */
	public static float mScaleX;
	public static float mScaleY;
	private int mDeviceWidth;
	private int mDeviceHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	/**
	 * init sets this to 0, so the surface and the editors start at the layout origin.
	 */
	private int mOffset;
	/**
	 * True when height limits the fit (screen wider than 3:2), so any offset applies along x
	 * instead of y.
	 */
	private boolean mLeftRight;

	/**
	 * When false, init scales x and y independently, stretching the 960x640 design to the device.
	 */
	public boolean FIX_SURFACE_SIZE = true;         // auto adapte expected screen size
	private boolean m_bInGameWebView;
	
	private boolean m_initialized;

	private String m_URL;
	private String m_Title;

	private Dialog progressBar = null;
	
	// Customer command runner
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper, so every widget change below happens on the UI thread
			// whichever thread posted the Message; unknown codes are ignored.
			switch (msg.what) {
			case Handler_OpenEditText:		openEdittext_MainThread((EditTextInfo)msg.obj); break;
			case Handler_ShowEditText:		showEdittext_MainThread(msg.arg1, true); break;
			case Handler_HideEditText:		showEdittext_MainThread(msg.arg1, false); break;
			case Handler_SetEditText:		setEdittextValue_MainThread(msg.arg1, (String)msg.obj); break;
			case Handler_ResignKeyboard:	hideSoftKeyboard();	break;
			case Handler_ShowKeyboard:		showSoftKeyboard(msg.arg1);	break;
			case Handler_ShowAlert_ExceedMaxChar:	dialogOverFlow(); break;
			case Handler_OpenURL:           openURL(); break;
			case Handler_MapNA:             dialogMapNotAvailable(); break;
			default:break;
			}
		}
	};

	/* ========EditText======== */
	protected class EditTextInfo{
		/**
		 * Snapshot of one openEdittext request, already scaled to device pixels, carried to the UI
		 * thread in Message.obj.
		 */
		public int m_editTextId;
		public String m_text;
		public int m_x;
		public int m_y;
		public int m_w;
		public int m_h;
		public int m_type;
		public int m_visible;
		public int m_textview;
		public int m_maxChar;
		public int m_color;
		public int m_anchor;
		public int m_textsize;
	}

	public RelativeLayout getLayoutView() {
		return m_RelativeLayout;
	}

	/**
	 * Rebuilds the layout on each call: old views are removed, the surface is added again at w x
	 * h, and the editors and web view are attached again. Only the splash is limited to the first
	 * call.
	 */
	public void init(Context context, I2dSurface surface, int w, int h, int splashid, int strbackid) {
		m_Context = context;
		if(m_RelativeLayout != null)
			m_RelativeLayout.removeAllViews();
		m_RelativeLayout = new RelativeLayout(context);
		m_Surface = surface;
		mSplashId = splashid;
		mStrBack  = strbackid;

		float gameWidth = 960.0f;
		float gameHeight = 640.0f;
		mScaleX = mScaleY = 1.0f;
		mLeftRight = false;

		if(FIX_SURFACE_SIZE) {
			mDeviceWidth  = w;
			mDeviceHeight = h;
			mSurfaceHeight = mDeviceHeight;
			mSurfaceWidth  = mDeviceWidth;

			// Example: 1280x720 gives 720*960/640 = 1080, not > 1280, so mLeftRight is true and
			// scale = 720/640 = 1.125; 800x600 gives 900 > 800, so scale = 800/960 ≈ 0.833.
			if(mSurfaceHeight*gameWidth/gameHeight > mSurfaceWidth) {
				mLeftRight = false;
				mScaleX = mScaleY = mSurfaceWidth/gameWidth;
			} else {
				mLeftRight = true;
				mScaleX = mScaleY = mSurfaceHeight/gameHeight;
			}

			// The surface still fills the whole device; the 3:2 fit shows up only in the uniform
			// scale.
			mSurfaceWidth = mDeviceWidth;
			mSurfaceHeight = mDeviceHeight;

			mOffset = 0;

			RelativeLayout.LayoutParams rparam;
			if(mLeftRight) {
				rparam = new RelativeLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
				rparam.setMargins(mOffset, 0, 0, 0);
				m_RelativeLayout.addView(m_Surface, rparam);
			} else {
				rparam = new RelativeLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
				rparam.setMargins(0, mOffset, 0, 0);
				m_RelativeLayout.addView(m_Surface, rparam);
			}
		} else {
			mDeviceWidth  = w;
			mDeviceHeight = h;
			mSurfaceHeight = mDeviceHeight;
			mSurfaceWidth  = mDeviceWidth;

			// Independent factors: 1280x720 gives mScaleX ≈ 1.333 and mScaleY = 1.125.
			mScaleX = mSurfaceWidth/gameWidth;
			mScaleY = mSurfaceHeight/gameHeight;

			RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
			m_RelativeLayout.addView(m_Surface, rparam);
		}

		// The splash is added only on the first init; removeAllViews has already run, so a later
		// init leaves no splash in the new layout.
		if(!m_initialized) {
			// splash scaled to cover the whole display, centered
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), mSplashId);
			int w_ = bmp.getWidth();
			int h_ = bmp.getHeight();
			DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
			float sw = dm.widthPixels/(float)w_;
			float sh = dm.heightPixels/(float)h_;
			// Takes the larger ratio so the image covers the screen and is cropped, not
			// letterboxed. Example: a 480x800 bitmap on 1080x1920 gives 2.25 and 2.4, so the scale
			// is 2.4, the size 1152x1920 and the left margin -36. The *= truncates to int.
			float scale = sw>sh? sw:sh;
			w_ *= scale;
			h_ *= scale;
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(w_, h_);
			para.leftMargin = (dm.widthPixels-w_)/2;
			para.topMargin = (dm.heightPixels-h_)/2;
			m_Splash = new ImageView(context);
			m_Splash.setBackgroundResource(mSplashId);
			m_RelativeLayout.addView(m_Splash, para); 
		}

		// Added after the surface and splash, so editors and the web view draw above both.
		createEditors(context);
		createWebView(context);
		m_initialized = true;
	}
	
	/* create all editor */
	private void createEditors(Context context) {
		// create new EditText in RelativeLayout;
		if(m_EditText == null)
			m_EditText = new EditText[EDITOR_NUMBER];
		if(m_EditTextMaxCharNum == null)
			m_EditTextMaxCharNum = new int[EDITOR_NUMBER];
		// The arrays and EditText objects are reused across inits; only missing ones are created,
		// and each is attached to the new layout.
		for( int i=0; i < EDITOR_NUMBER; ++i) {
			if(m_EditText[i] == null)
				m_EditText[i] = new EditText(context);
			// covert EditText to a Flat Text with Transparent Background
			m_EditText[i].setBackgroundColor(Color.TRANSPARENT);
			
			// Placeholder size and margin; openEdittext_MainThread changes these same LayoutParams
			// before an editor is shown.
			RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(100, 30);
			rparam.setMargins(100, 20, 0, 0);
			m_RelativeLayout.addView(m_EditText[i], rparam);
			m_EditText[i].setVisibility(View.INVISIBLE);
			m_EditText[i].setTextSize(18);

			final int id = i;
			m_EditText[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Acts only while some editor is focused, so text set from code while nothing
					// is focused is left whole.
					if(m_curEditText < 0 || m_curEditText >= EDITOR_NUMBER) {
						return;
					}
					// cut the text at the first "#RRGGBB" color code
					EditText editor = m_EditText[id];
					String sText = editor.getText().toString();
					int index = -1;
					// Finds the first '#' followed by six hex digits or by the literal
					// xxxxxx/XXXXXX. Example: "hi#0a0B0Cz" matches at index 2, so the text becomes
					// "hi"; a '#' with fewer than six characters after it never matches.
					for(int i = 0; i < sText.length(); i++) {
						boolean rightColor = true;
						if(sText.charAt(i) == '#') {
							if(i + 6 < sText.length()) {
								String colorData = sText.substring(i+1, i+1+6);
								if(!colorData.equals("xxxxxx") && !colorData.equals("XXXXXX")) {
									for(int j = 0; j < 6; j++) {
										if((colorData.charAt(j) < '0' || colorData.charAt(j) > '9') && 
									    	(colorData.charAt(j) < 'a' || colorData.charAt(j) > 'f') && 
									    	(colorData.charAt(j) < 'A' || colorData.charAt(j) > 'F')) {
											rightColor = false;
										    break;
										}
									}
								}
							} else {
								rightColor = false;
							}
						} else {
							rightColor = false;
						}
						if(rightColor) {
							index = i;
							break;
						}
					}
					if(index != -1) {
						// The listener is detached around setText so the truncation does not
						// re-enter onTextChanged; then the caret moves to the end.
						editor.removeTextChangedListener(this);
						editor.setText(editor.getText().subSequence(0, index));
						editor.setSelection(editor.getText().length());
						editor.addTextChangedListener(this);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {}
			});
			
			m_EditText[i].setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			    @Override 
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    	// IME_NULL covers the Enter key; returning false leaves the default handling
			    	// of the action to the system, and the view is queued as the task's only
			    	// parameter.
			    	if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) 
			        {
			        	TaskStruct task = AnI2dActivity.m_TaskThread.newTask(I2dTaskThread.TASK_KEY_DONE);
			    		task.addParam(v);
			    		AnI2dActivity.m_TaskThread.PushTask(task);
			        }
			    	return false; 
			    } 
			}); 

			m_EditText[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focus gain and loss are queued as separate task kinds carrying the view;
					// onFocusEditor matches a view back to its pool index.
					if (hasFocus) {  
						TaskStruct task = AnI2dActivity.m_TaskThread.newTask(I2dTaskThread.TASK_FOCUS_EDITOR);
			    		task.addParam(v);
			    		AnI2dActivity.m_TaskThread.PushTask(task);
					} else {
						TaskStruct task = AnI2dActivity.m_TaskThread.newTask(I2dTaskThread.TASK_BLUR_EDITOR);
			    		task.addParam(v);
			    		AnI2dActivity.m_TaskThread.PushTask(task);
					}
				}
			});
			
			m_EditTextMaxCharNum[i] = -1; //no limit
		}
		
		// No editor is focused after the editors are created again.
		m_curEditText = -1;
		
		m_MD5pwd = false;
	}
	
	private void createWebView(Context context) {
		// web view //
		// create new WebView in RelativeLayout;
		if(m_WebView == null)
			m_WebView = new WebView(context);
		if(m_WebTitle == null)
			m_WebTitle = new TextView(context);
		if(m_WebButton == null)
			m_WebButton = new Button(context);
		
		// The web view fills the layout below a 60-pixel strip; the title bar spans that strip and
		// the 80x60 back button overlaps its left end.
		RelativeLayout.LayoutParams webParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		webParam.setMargins(0, 60, 0, 0);
		m_RelativeLayout.addView(m_WebView, webParam);
		m_WebView.setVisibility(View.INVISIBLE);
		
		// Downloads are not handled inside the WebView; the URL is queued as a Uri task.
		m_WebView.setDownloadListener(new DownloadListener() { 
			@Override 
			public void onDownloadStart(String url, String userAgent,
				    String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url); 
				TaskStruct task = AnI2dActivity.m_TaskThread.newTask(I2dTaskThread.TASK_OPEN_DOWNLOAD);
	    		task.addParam(uri);
	    		AnI2dActivity.m_TaskThread.PushTask(task);
			} 
		});
		
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 60);
		m_RelativeLayout.addView(m_WebTitle, titleParam);
		m_WebTitle.setBackgroundColor(Color.BLACK);
		m_WebTitle.setTextColor(Color.WHITE);
		m_WebTitle.setGravity(Gravity.CENTER);
		m_WebTitle.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(80, 60);
		buttonParam.setMargins(0, 0, 0, 0);
		m_RelativeLayout.addView(m_WebButton, buttonParam);
		m_WebButton.setVisibility(View.INVISIBLE);
		m_WebButton.setText(mStrBack);
		// Back only hides the three web widgets; the loaded page stays in the WebView.
		m_WebButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebView();
			}
		});
		
		// JavaScript is on, form data and passwords are not saved, and zoom is supported with the
		// built-in zoom controls off.
		m_WebSettings = m_WebView.getSettings();
		m_WebSettings.setJavaScriptEnabled(true);
		m_WebSettings.setNeedInitialFocus(true);
		m_WebSettings.setSaveFormData(false);
		m_WebSettings.setSavePassword(false);
		m_WebSettings.setBuiltInZoomControls(false);
		m_WebSettings.setSupportZoom(true);
	}

	@SuppressWarnings("static-access")
	public void openEdittext(String _str, int _id, int _type,
							  int _x, int _y, int _w, int _h, int _visible,
							  int _textview, int _max, int _color, int _anchor, int _textsize) {
		// Can be called from any thread: it only scales values into an EditTextInfo and posts it.
		if(!m_initialized) {
			return;
		}

		EditTextInfo info = new EditTextInfo();
		info.m_editTextId = _id;
		info.m_type = _type;
		info.m_text = _str;
		// Example with mScaleX 1.125 and offset 0: game x 100 and width 200 become 112 and 225
		// device pixels; the casts truncate.
		info.m_x = (int)(_x*mScaleX)+(mLeftRight? mOffset:0);
		info.m_y = (int)(_y*mScaleY)+(mLeftRight? 0:mOffset);
		info.m_w = (int)(_w*mScaleX);
		info.m_h = (int)(_h*mScaleY);
		info.m_visible = _visible;
		info.m_textview = _textview;
		info.m_maxChar = _max;
		info.m_color = _color;
		info.m_anchor = _anchor;
		// Text size scales with x only and is capped at 18, the default from createEditors; for
		// example 24*1.125 = 27 becomes 18.
		info.m_textsize = (int)(_textsize*mScaleX);
		if(info.m_textsize >= 18){
			info.m_textsize = 18;
		}

		Message msg = new Message();
		msg.what = Handler_OpenEditText;
		msg.obj  = info;
		m_Handler.sendMessage(msg);
	}

	/**
	 * Changes the editor's existing LayoutParams in place; the requestLayout at the end applies
	 * the new margins and size.
	 */
	private void openEdittext_MainThread(EditTextInfo info) {
		if(info == null || info.m_editTextId < 0 || info.m_editTextId >= EDITOR_NUMBER)
			return;
		
		EditText edittext = m_EditText[info.m_editTextId];
		RelativeLayout.LayoutParams rparam = (RelativeLayout.LayoutParams) edittext.getLayoutParams();
		rparam.setMargins(info.m_x, info.m_y, 0, 0);
		rparam.width = info.m_w;
		rparam.height = info.m_h;
		edittext.setVisibility(info.m_visible != 0 ? View.VISIBLE : View.INVISIBLE);
		edittext.setTextSize(info.m_textsize);
		edittext.setTextColor(info.m_color);
		edittext.setPadding(0, 0, 0, 0);
		
		// A negative max means the caller set no limit, and a 200-character filter is installed
		// instead; the raw value is stored either way.
		if (info.m_maxChar >= 0) {
			edittext.setFilters(new InputFilter[] { 
				new InputFilter.LengthFilter(info.m_maxChar)
			});
		}
		else {
			edittext.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(200)
			});
		}
		m_EditTextMaxCharNum[info.m_editTextId] = info.m_maxChar;
		
		edittext.setMaxLines(8);
		
        // A nonzero textview flag overrides the type and makes a multi-line box; every other
        // branch is single line.
        if (info.m_textview != 0) {
        	edittext.setSingleLine(false);
        	edittext.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        } else if (info.m_type == EDITOR_TYPE_NUMBER) {
        	edittext.setSingleLine(true);
        	edittext.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        } else if (info.m_type == EDITOR_TYPE_PASSWORD) {
        	edittext.setSingleLine(true);
        	edittext.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (info.m_type == EDITOR_TYPE_ASCII) {
        	edittext.setSingleLine(true);
        	edittext.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_NORMAL);
        } else {
        	edittext.setSingleLine(true);
        	edittext.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_NORMAL);
        }
        // Vertical bits are tested in the order 0x01 TOP, 0x08 BOTTOM, 0x20 CENTER_VERTICAL, and
        // horizontal bits 0x02 LEFT, 0x04 RIGHT, 0x10 CENTER_HORIZONTAL. The first set bit in each
        // group wins, so 0x22 gives CENTER_VERTICAL|LEFT.
        int anchor = Gravity.NO_GRAVITY;
        
        // map the game's anchor flags to Android gravity
        if ((info.m_anchor & 0x01) != 0) {
        	anchor |= Gravity.TOP;
        } else if ((info.m_anchor & 0x08) != 0) {
        	anchor |= Gravity.BOTTOM;
        } else if ((info.m_anchor & 0x20) != 0) {
        	anchor |= Gravity.CENTER_VERTICAL;
        }
        
        if ((info.m_anchor & 0x02) != 0) {
        	anchor |= Gravity.LEFT;
        } else if ((info.m_anchor & 0x04) != 0) {
        	anchor |= Gravity.RIGHT;
        } else if ((info.m_anchor & 0x10) != 0) {
        	anchor |= Gravity.CENTER_HORIZONTAL;
        }
        // Multi-line boxes always align to the top and ignore the anchor.
        if (info.m_textview != 0) {
        	edittext.setGravity(Gravity.TOP);
        }
        else {
        	edittext.setGravity(anchor);
        }
		edittext.requestLayout();
	}

	/**
	 * Posted like openEdittext; an out-of-range id is dropped on the UI thread.
	 */
	public void showEdittext(int _id) {
		if(m_initialized) {
			Message msg = new Message();
			msg.what = Handler_ShowEditText;
			msg.arg1 = _id;
			m_Handler.sendMessage(msg);
		}
	}
	
	public void hideEdittext(int _id) {
		if(m_initialized) {
			Message msg = new Message();
			msg.what = Handler_HideEditText;
			msg.arg1 = _id;
			m_Handler.sendMessage(msg);
		}
	}

	private void showEdittext_MainThread(int _id, boolean _visible) {
		if(_id < 0 || _id >= EDITOR_NUMBER)
			return;
		m_EditText[_id].setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
		// Hiding also closes the soft keyboard for the editor's window.
		if(!_visible) {
			InputMethodManager im = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
			im.hideSoftInputFromWindow(m_EditText[_id].getWindowToken(), 0); 
		}
		m_EditText[_id].requestLayout();
	}
	
	/**
	 * Reads directly on the calling thread, not through m_Handler; returns null before init or for
	 * an out-of-range id.
	 */
	public String getEdittextValue(int _id) {
		return (m_initialized && _id >= 0 && _id < EDITOR_NUMBER) ? m_EditText[_id].getText().toString() : null;
	}
	
	public void setEdittextValue(int _id, String _str) {
		if(m_initialized && _id >= 0 && _id < EDITOR_NUMBER) {
			Message msg = new Message();
			msg.what = Handler_SetEditText;
			msg.arg1 = _id;
			msg.obj  = _str;
			m_Handler.sendMessage(msg);
		}
	}
	
	 // _id was checked at top layer
	private void setEdittextValue_MainThread(int _id, String _str) {
		m_EditText[_id].setText(_str);
		// Tests the password bit of the current input type, so openEdittext must have set the box
		// up as a password first; both go through the same handler, so an earlier openEdittext is
		// applied first.
		if(_str != null && (m_EditText[_id].getInputType() & EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
			// Setting this exact text on a password box sets m_MD5pwd. Only createEditors clears it.
			if(_str.equals("**mD5**kEy**")) {
				m_MD5pwd = true;
			}
		}
	}

	/**
	 * Posts a request that moves focus off any editor and back to the game surface.
	 */
	public void resignKeyboard() {
		if(m_initialized) {
			Message msg = new Message();
			msg.what = Handler_ResignKeyboard;
			m_Handler.sendMessage(msg);
		}
	}

	public void showKeyboard(int _id) {
		if(m_initialized && _id >= 0 && _id < EDITOR_NUMBER) {
			Message msg = new Message();
			msg.what = Handler_ShowKeyboard;
			msg.arg1 = _id;
			m_Handler.sendMessage(msg);
		}
	}

	/**
	 * Only requests focus on the editor; no InputMethodManager call is made here.
	 */
	private void showSoftKeyboard(int id) {
		Log.d("xxxx", "showSoftKeyboard");
		m_EditText[id].requestFocus();
	}

	/**
	 * Clearing the editor's focus fires its focus-loss listener, which queues TASK_BLUR_EDITOR.
	 */
	private void hideSoftKeyboard() {
		View v = m_RelativeLayout.getFocusedChild();
		if(v != null && v != m_Surface) {
	    	v.clearFocus();
	    	m_Surface.requestFocus();
		}
	}
	
	/**
	 * Static and built from m_Context, so init must have run; the single button only dismisses the
	 * dialog.
	 */
	protected static void dialogOverFlow(){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		builder.setTitle("\ufffd\ufffd\u02be");
		builder.setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Returns false only before init; after init it accepts any text.
	 */
	public boolean checkSetCharNum(CharSequence s) {
		if(!m_initialized) {
			return false;
		}
		return true;
		
	}

	/**
	 * Maps the view back to its pool index by identity and reports it to native code; views
	 * outside the pool are ignored.
	 */
	public void onKeyDone(View v){
		int viewid;
    	int i;
    	
    	viewid = -1;
    	for (i = 0; i < EDITOR_NUMBER; ++i) {
    		if (v == m_EditText[i]) {
    			viewid = i;
    			break;
    		}
    	}
    	
    	if (viewid >= 0) {
    		AnI2dActivity.nativeOnKeyboardDone(viewid);
    	}
	}
	
	/**
	 * Keeps m_curEditText in step with focus: a gain sets it, and a loss clears it only if that
	 * editor is current, so a late blur does not wipe a newer focus.
	 */
	public void onFocusEditor(View v, boolean focus){
		int viewid;
    	int i;
    	
    	viewid = -1;
    	for (i = 0; i < EDITOR_NUMBER; ++i) {
    		if (v == m_EditText[i]) {
    			viewid = i;
    			break;
    		}
    	}
    	
    	if (viewid >= 0) {
    		if (focus) {
    			m_curEditText = viewid;
    		}
    		else {
                if (m_curEditText == viewid) {
                	m_curEditText = -1;
                }
    		}
    		AnI2dActivity.nativeOnFocusEditor(viewid, focus);
    	}
	}
	
	/**
	 * Forwards only while an editor is focused.
	 */
	public void OnKeyboardPressed() {
		if (m_curEditText >= 0 && m_curEditText < EDITOR_NUMBER) {
			AnI2dActivity.nativeOnKeyPressed(m_curEditText);
		}
	}
	
	/**
	 * Title, URL and mode go into fields, not the Message, so a second call before the first is
	 * handled overwrites them and both messages open the later values.
	 */
	public void openURL(String title, String url, boolean inGameWebView) {
		Message msg = new Message();
		msg.what = Handler_OpenURL;
		m_Title = title;
		m_URL = url;
		m_bInGameWebView = inGameWebView;
		m_Handler.sendMessage(msg);
	}

	/**
	 * In-game mode shows the title bar, back button and WebView and loads the URL; otherwise an
	 * ACTION_VIEW intent passes the URL to another app.
	 */
	private void openURL() {
		String url = m_URL;
		if (m_bInGameWebView) {
			m_WebTitle.setText(m_Title);
			m_WebTitle.setVisibility(View.VISIBLE);
			m_WebButton.setVisibility(View.VISIBLE);
			m_WebView.setVisibility(View.VISIBLE);
			m_WebView.loadUrl(url);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setData(Uri.parse(url)); 
		m_Context.startActivity(intent);
	}
	
	private void closeWebView() {
		m_WebView.setVisibility(View.INVISIBLE);
		m_WebTitle.setVisibility(View.INVISIBLE);
		m_WebButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Gallery and camera both start their activity with request code 1.
	 */
	public void openGallery() {
		Intent i = new Intent(AnI2dActivity.i2dActivity, AnI2dGalleryActivity.class);
		AnI2dActivity.i2dActivity.startActivityForResult(i, 1);
	}
	
	public void openCamera(){
		Intent i = new Intent(AnI2dActivity.i2dActivity, AnI2dCameraActivity.class);
		AnI2dActivity.i2dActivity.startActivityForResult(i, 1);
	}
	
	/**
	 * Checks whether the maps library class can be loaded; when it cannot, posts Handler_MapNA so
	 * the UI thread shows a toast.
	 */
	public void openMap(double lat, double lon, String strTitle){
		//Check Google Map Plugin
	    	try {
	    		  Class.forName("com.google.android.maps.MapActivity");
	    		} catch (Exception e) {
	    		  Message msg = new Message();
	    		  msg.what = Handler_MapNA;
	    		  m_Handler.sendMessage(msg);
	    		  return;
	    	}
	}
	
	/**
	 * Returns null when the Wi-Fi service or its connection info is unavailable.
	 */
	public String getMacAddress() {
	    String macAddress 					= null;
	    WifiManager wifiMgr 				= (WifiManager) AnI2dActivity.i2dActivity.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo 	wifiInfo 				= (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
	    if (null != wifiInfo) {
	        macAddress = wifiInfo.getMacAddress();
	    }
	    return macAddress;
	}
	
   /**
    * Static, and uses AnI2dActivity.i2dActivity as its context instead of m_Context.
    */
   protected static void dialogMapNotAvailable(){
	   	Toast.makeText(AnI2dActivity.i2dActivity, "Google\ufffd\ufffd\u037c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
	}

    /** show progress bar
     *@param show if show .
     */
    public void showProgressBar(Boolean show, String title){
    	// Keeps at most one dialog: showing while one is up does nothing and keeps the old title,
    	// and hiding dismisses it and clears the field so the next show builds a new one; the user
    	// cannot cancel it.
    	if(show){
    		if(progressBar == null){
	        	AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
	    		builder.setTitle(title);
	    		builder.setCancelable(false);
	    		ProgressBar circle = new ProgressBar(m_Context);
	    		circle.setVisibility(View.VISIBLE);
	    		builder.setView(circle);
	    		progressBar = builder.show();
    		}
	    } else {
	    	if(progressBar != null){
	    		progressBar.dismiss();
	    		progressBar = null;
	    	}
	    }
    }

}
