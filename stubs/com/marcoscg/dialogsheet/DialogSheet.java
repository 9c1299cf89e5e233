/*
 * Stand-in for the dialogsheet library, which no registry here serves: a bottom sheet with a
 * title, a message and two buttons that run their listener and dismiss it.
 */
package com.marcoscg.dialogsheet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.color.MaterialColors;

/**
 * Each setter fills the views built in the constructor and returns this for chaining; a button
 * stays hidden until its setter runs, and show reads colorSurface for the navigation bar, falling
 * back to white when the theme lacks it.
 */
public class DialogSheet {
  public interface OnPositiveClickListener {
    void onClick(View v);
  }

  public interface OnNegativeClickListener {
    void onClick(View v);
  }

  private final Context context;
  private final BottomSheetDialog dialog;
  private final TextView title;
  private final TextView message;
  private final Button positiveButton;
  private final Button negativeButton;
  private boolean coloredNavigationBar;

  public DialogSheet(Context context) {
    this.context = context;
    dialog = new BottomSheetDialog(context);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
    layout.setPadding(padding, padding, padding, padding);
    title = new TextView(context);
    title.setTextSize(20);
    message = new TextView(context);
    LinearLayout buttons = new LinearLayout(context);
    negativeButton = new Button(context);
    positiveButton = new Button(context);
    negativeButton.setVisibility(View.GONE);
    positiveButton.setVisibility(View.GONE);
    buttons.addView(negativeButton);
    buttons.addView(positiveButton);
    layout.addView(title);
    layout.addView(message);
    layout.addView(buttons);
    dialog.setContentView(layout);
  }

  public DialogSheet setTitle(CharSequence text) {
    title.setText(text);
    return this;
  }

  public DialogSheet setMessage(CharSequence text) {
    message.setText(text);
    return this;
  }

  public DialogSheet setPositiveButton(int textRes, OnPositiveClickListener listener) {
    showButton(positiveButton, textRes, listener::onClick);
    return this;
  }

  public DialogSheet setNegativeButton(int textRes, OnNegativeClickListener listener) {
    showButton(negativeButton, textRes, listener::onClick);
    return this;
  }

  /** The button runs the action, then dismisses the sheet. */
  private void showButton(Button button, int textRes, View.OnClickListener action) {
    button.setText(textRes);
    button.setVisibility(View.VISIBLE);
    button.setOnClickListener(v -> {
      action.onClick(v);
      dialog.dismiss();
    });
  }

  public DialogSheet setButtonsColorRes(int colorRes) {
    int color = ContextCompat.getColor(context, colorRes);
    positiveButton.setTextColor(color);
    negativeButton.setTextColor(color);
    return this;
  }

  /** Gives the navigation bar the sheet's surface colour while the sheet shows. */
  public DialogSheet setColoredNavigationBar(boolean colored) {
    coloredNavigationBar = colored;
    return this;
  }

  public void show() {
    dialog.show();
    if (coloredNavigationBar && dialog.getWindow() != null) {
      dialog.getWindow().setNavigationBarColor(MaterialColors.getColor(context,
          com.google.android.material.R.attr.colorSurface, Color.WHITE));
    }
  }
}
