package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the toggle table layout. It holds four toggles, four rows, eight labels and the
 * icon and divider views.
 */
public abstract class ToggleTableBinding extends ViewDataBinding {
  public final ImageView icon;

  public final FrameLayout container;

  public final View dividerTop;

  public final View dividerBottom;

  public final ImageView iconLeft;

  public final ImageView iconCenter;

  public final ImageView iconRight;

  public final TextView titleText;

  public final TableLayout optionTable;

  public final ToggleButton toggleOne;

  public final ToggleButton toggleTwo;

  public final ToggleButton toggleThree;

  public final ToggleButton toggleFour;

  public final TableRow rowOne;

  public final TableRow rowTwo;

  public final TableRow rowThree;

  public final TableRow rowFour;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final TextView labelThree;

  public final TextView labelFour;

  public final TextView labelFive;

  public final TextView labelSix;

  public final TextView labelSeven;

  public final TextView labelEight;

  /**
   * The arguments are assigned in parameter order. Many of them share a type, so a swapped pair
   * still compiles, and the bug only shows up at runtime.
   */
  protected ToggleTableBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, FrameLayout container, View dividerTop, View dividerBottom,
      ImageView iconLeft, ImageView iconCenter, ImageView iconRight, TextView titleText,
      TableLayout optionTable, ToggleButton toggleOne, ToggleButton toggleTwo,
      ToggleButton toggleThree, ToggleButton toggleFour, TableRow rowOne, TableRow rowTwo,
      TableRow rowThree, TableRow rowFour, TextView labelOne, TextView labelTwo,
      TextView labelThree, TextView labelFour, TextView labelFive, TextView labelSix,
      TextView labelSeven, TextView labelEight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.container = container;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.iconLeft = iconLeft;
    this.iconCenter = iconCenter;
    this.iconRight = iconRight;
    this.titleText = titleText;
    this.optionTable = optionTable;
    this.toggleOne = toggleOne;
    this.toggleTwo = toggleTwo;
    this.toggleThree = toggleThree;
    this.toggleFour = toggleFour;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.labelSeven = labelSeven;
    this.labelEight = labelEight;
  }
}
