/*
 * Wraps an AlertDialog around an inflated custom layout with a title, a scrollable message and up
 * to three buttons: ok, cancel and neutral. The constructor picks a light or dark layout from the
 * static themeKey and caches the view references. Setters then store text, callbacks and sizes,
 * returning this for chaining. Nothing appears until show, showConfirm or showWithNeutral, which
 * display the window and install the content view first, then wire the buttons and toggle the
 * separators. The shared DialogState.isShowing flag is raised on show and cleared by the dismiss
 * listener.
 */
package com.ximalaya.ting.android.framework.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.ting.android.framework.util.DialogState;
import com.ximalaya.ting.android.framework.util.DisplayUtil;

/**
 * Builder-style wrapper around an AlertDialog with a custom content view. Setters return this;
 * nothing is drawn until show, showConfirm or showWithNeutral.
 */
@SuppressLint("NewApi")
public class CommonDialog {

	/**
	 * Must be an Activity that is not finishing for showDialog to display anything; any other
	 * context silently skips showing.
	 */
	private Context context;
	private String title = "温馨提示";
	private CharSequence message = "是否确认？";
	private String okText = "确定";
	private String neutralText = "忽略";
	private String cancelText = "取消";

	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private boolean cancelOnBackPress = true;

	/**
	 * Shared by all instances and read only in the constructor, so it must be assigned before a
	 * dialog is created to affect it.
	 */
	public static String themeKey = "";
    private boolean darkTheme = false;
	private AlertDialog dialog;

	private ButtonCallback okListener;
    private ButtonCallback neutralListener;
	private ButtonCallback cancelListener;

	/**
	 * Installed on every show, so any dismissal, whether from a button, cancel() or dismiss(),
	 * clears the global showing flag.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			DialogState.isShowing = false;
		}
	};

	private DialogInterface.OnKeyListener keyListener;

	private CommonDialog() {
	}

	private View contentView;
	private TextView titleView;
	private TextView okButton;
    private TextView neutralButton;
	private TextView cancelButton;
	private TextView messageView;
	private TextView messageTextView;
	private ViewGroup contentLayout;

	@SuppressLint("NewApi")
    public CommonDialog(Context context) {
        // Dark mode is chosen only when themeKey equals this exact fixed string; any other value,
        // including the default, gives the light layout.
        darkTheme = themeKey.equals("71995024f77859651370c7df7c6e36aa");
		this.context = context;
		// The Builder constructor that takes a theme exists only from API 11, so older devices
		// fall back to the default dialog theme.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			dialog = new AlertDialog.Builder(context, R.style.menuDialog).create();
		}else{
			dialog = new AlertDialog.Builder(context).create();
		}
		if (darkTheme) {
            contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.alert_dialog_dark, null);
        } else {
            contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.alert_dialog, null);
        }
		if (contentView != null) {
            if (!darkTheme) {
                messageView = (TextView) contentView.findViewById(R.id.msg_tv);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                // Fixes the light-theme message area to a third of the screen height, so a 1920 px
                // screen gives 640 px; setMessageAndButtonHeight can override this later.
                params.height = DisplayUtil.getScreenHeight(context) / 3;
                messageView.setLayoutParams(params);
            }
			// Both layouts assign this from the same msg_tv id, so setMessageTextSize works in either
			// theme.
			messageTextView = (TextView) contentView.findViewById(R.id.msg_tv);
            contentLayout = (ViewGroup) contentView.findViewById(R.id.rl_dialog_content);
            titleView = (TextView) contentView.findViewById(R.id.title_tv);
            cancelButton = (TextView) contentView.findViewById(R.id.cancel_btn);
            okButton = (TextView) contentView.findViewById(R.id.ok_btn);
            neutralButton = (TextView) contentView.findViewById(R.id.neutral_btn);

		}
	}

    /**
     * Called for a button press after the dialog has already been told to dismiss.
     */
    public interface ButtonCallback {
		void onClick();
	}

	public interface OnLinkClickListener {
		void onLinkClick(String url);
	}

	private OnLinkClickListener linkListener;

	public CommonDialog setMessage(CharSequence msg) {
		this.message = msg;
		return this;
	}

    public CommonDialog setOkButton(String text, ButtonCallback listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    /**
     * A null listener keeps show() on the two-button path, so the neutral button stays hidden even
     * when its text is set.
     */
    public CommonDialog setNeutralButton(String text, ButtonCallback listener) {
        this.neutralText = text;
        this.neutralListener = listener;
        return this;
    }

    /**
     * Only changes the label; this method takes no callback.
     */
    public CommonDialog setCancelButton(String text) {


		this.cancelText = text;
		return this;
    }

	public CommonDialog setTitleTextSize(int dimenId) {
		if (dimenId > 0 && titleView != null) {
			// getDimensionPixelSize already converts the dimension to whole pixels, so it is
			// applied in PX units to avoid scaling it twice: a 16dp dimen at density 2 gives 32
			// and is set as 32 px.
			int size = dialog.getContext().getResources().getDimensionPixelSize(dimenId);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		return this;
	}

	public CommonDialog setMessageTextSize(int dimenId) {
		if (dimenId > 0 && messageTextView != null) {
			int size = dialog.getContext().getResources().getDimensionPixelSize(dimenId);
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		return this;
	}

	public CommonDialog setButtonTextSize(int dimenId) {
		// One resolved size is shared by all three buttons; any button missing from the layout is
		// skipped.
		if (dimenId > 0) {
			int size = dialog.getContext().getResources().getDimensionPixelSize(dimenId);
			if (cancelButton != null) {
				cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
			if (okButton != null) {
				okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
			if (neutralButton != null) {
				neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
		return this;
	}


	/**
	 * Shows the neutral button too when one was set.
	 */
	public void show() {
		// The choice depends on the listener rather than the text, because neutralText always has
		// a default value.
		if (neutralListener != null) {
			showWithNeutral();
		} else {
			showConfirm();
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void hideTitle() {
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Width and height of each button, in px.
	 */
	public void setButtonSize(int width, int height) {
		// Writes each button's existing layout params in place; a null button, meaning the layout
		// lacks that id, is skipped.
		for (TextView button : new TextView[]{okButton, neutralButton, cancelButton}) {
			if (button != null) {
				button.getLayoutParams().width = width;
				button.getLayoutParams().height = height;
			}
		}
	}

	public void showConfirm() {
		// The window is shown and given contentView before the buttons are wired; the wiring still
		// runs on contentView even when showDialog showed nothing.
		showDialog();
		setupOkButton(true);
		setupCancelButton(true);
		setupNeutralButton(false);
		// Only the first separator is shown, matching two visible buttons.
		setSeparatorVisibility(1);
	}

    public void showWithNeutral() {
		showDialog();
		setupOkButton(true);
		setupCancelButton(true);
        setupNeutralButton(true);
		// Both separators are shown for three buttons.
		setSeparatorVisibility(2);
	}

	private void showDialog() {
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				// setContentView runs after show so the custom view replaces the content
				// AlertDialog builds while showing.
				dialog.show();
				DialogState.isShowing = true;
				dialog.setOnDismissListener(dismissListener);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.getWindow().setContentView(contentView);

				dialog.setCancelable(cancelable);
				dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					dialog.getWindow().addFlags(
							android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					// Dims whatever lies behind the dialog to half brightness.
					dialog.getWindow().setDimAmount(0.5F);
				}

				if (keyListener != null) {
					dialog.setOnKeyListener(keyListener);
				}

				((TextView) contentView.findViewById(R.id.title_tv)).setText(title);
				// With a link listener, the message is parsed as HTML and its links are rerouted
				// to the listener; otherwise the CharSequence is set as is, keeping any spans it
				// carries.
				if (linkListener != null) {
					linkifyHtml(((TextView) contentView.findViewById(R.id.msg_tv)), message.toString(), linkListener);
				} else {
					((TextView) contentView.findViewById(R.id.msg_tv)).setText(message);
				}
				((TextView) contentView.findViewById(R.id.msg_tv)).setMovementMethod(ScrollingMovementMethod.getInstance());
			}
		}
	}

	private void setSeparatorVisibility(int separatorBorderCount) {
		// Counts other than 0, 1 and 2 leave both separators unchanged.
		if (0 == separatorBorderCount) {
			contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.GONE);
			contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
		} else if (1 == separatorBorderCount) {
			contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
		} else if (2 == separatorBorderCount) {
			contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.VISIBLE);
		}
	}

	private void setupOkButton(boolean visible) {
		if (visible) {
			TextView okbtn = (TextView) contentView.findViewById(R.id.ok_btn);
			okbtn.setText(okText);
			okbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs, whether or not a callback
					// was set.
					if (dialog != null) {
						dialog.dismiss();
					}
					if (okListener != null) {
						okListener.onClick();
					}
				}
			});
			okbtn.setVisibility(View.VISIBLE);
		} else {
			contentView.findViewById(R.id.ok_btn).setVisibility(View.GONE);
		}

	}

	private void setupNeutralButton(boolean visible) {
		if (visible) {
            // This local variable shadows the neutralButton field; both refer to the same view.
            TextView neutralButton = (TextView) contentView.findViewById(R.id.neutral_btn);
            neutralButton.setText(neutralText);
            neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
                    if (neutralListener != null) {
                        neutralListener.onClick();
					}
				}
			});
            neutralButton.setVisibility(View.VISIBLE);
		} else {
            contentView.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
		}

	}

	private void setupCancelButton(boolean visible) {
		if (visible) {
			TextView cancelbtn = (TextView) contentView.findViewById(R.id.cancel_btn);
			cancelbtn.setText(cancelText);
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (cancelListener != null) {
						cancelListener.onClick();
					}
				}
			});
			cancelbtn.setVisibility(View.VISIBLE);
		} else {
			contentView.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
		}

		// Back press and outside touch reach cancelListener only when both flags are true;
		// otherwise cancelling just closes the dialog.
		if (canceledOnTouchOutside && cancelOnBackPress) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancelListener != null) {
						cancelListener.onClick();
					}
				}
			});
		}
	}

	/**
	 * Both heights are in px and overwrite the current layout heights outright.
	 */
	public void setMessageAndButtonHeight(int dialogHeight, int buttonLayoutHeight) {
		if (messageView != null) {
            //深色模式dialog，messageView是relativelayout中的，并不是linearlayout中的，获取高度的方式就不一样
            if (darkTheme) {
                RelativeLayout.LayoutParams darkParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
                darkParams.height = dialogHeight;
                messageView.setLayoutParams(darkParams);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                params.height = dialogHeight;
                messageView.setLayoutParams(params);
            }
		}
		if (contentView != null) {
			// The button row's parent type also differs by theme, so its params are cast to the
			// matching type.
			LinearLayout buttonLayout = (LinearLayout) contentView.findViewById(R.id.btn_layout);
			if(buttonLayout != null){
                if(darkTheme) {
                    RelativeLayout.LayoutParams darkParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
					darkParams.height = buttonLayoutHeight;
					buttonLayout.setLayoutParams(darkParams);
				} else {
	                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
                    params.height = buttonLayoutHeight;
	                buttonLayout.setLayoutParams(params);
	            }
			}
		}
	}

    public void setSingleLineMessage() {
        if (messageView != null) {
            messageView.setMaxLines(1);
        }
    }

    public void setDialogWidth(int dialogWidth) {
        if (contentLayout != null) {
            // The content layout sits in a RelativeLayout, so its params are cast to that type; a
            // view with no params yet is left alone.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            if (params != null) {
                params.width = dialogWidth;
                contentLayout.setLayoutParams(params);
            }
        }
    }

	/**
	 * Holds one link target and forwards clicks to the listener instead of opening the URL itself.
	 */
	private static class LinkClickableSpan extends ClickableSpan {

		private String url;
		private OnLinkClickListener listener;

		LinkClickableSpan(String url, OnLinkClickListener listener) {
			this.url = url;
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onLinkClick(url);
			}
		}
	}

	private static void linkifyHtml(TextView textView, String html, OnLinkClickListener listener) {
		textView.setText(Html.fromHtml(html));
		// LinkMovementMethod makes the clickable spans respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The copy keeps the original spans, and clearSpans then removes all of them, so HTML
			// formatting such as bold is lost and only the rebuilt link spans remain.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				LinkClickableSpan span = new LinkClickableSpan(url.getURL(), listener);
				// Each replacement keeps the original link's start and end, read from sp because
				// style no longer holds the URL spans.
				style.setSpan(span, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textView.setText(style);
		}
	}

	public void cancel() {
		if (dialog != null) {
			// cancel() also dismisses the dialog, so the cancel listener (if installed) and the
			// dismiss listener both fire.
			dialog.cancel();
		}
	}
}
