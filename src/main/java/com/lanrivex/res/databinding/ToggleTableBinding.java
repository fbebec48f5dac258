/*
 * Holds final references to the twenty-five views of a layout built around a TableLayout with four
 * ToggleButtons, four TableRows and eight label text views, plus a title text, icons, dividers and
 * a container. Subclasses fill them once through the protected constructor.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

public abstract class ToggleTableBinding extends ViewDataBinding {
  public final ImageView icon;

  public final FrameLayout container;

  /**
   * Both dividers are typed only as View, so any view kind can be passed for them.
   */
  public final View dividerTop;

  public final View dividerBottom;

  public final ImageView iconLeft;

  public final ImageView ivPkTeam;

  public final ImageView ivRole;

  public final TextView titleText;

  public final TableLayout tbParent;

  public final ToggleButton tbStateStage;

  public final ToggleButton tbStateMic;

  public final ToggleButton tbStateAuthorize;

  public final ToggleButton tbStateAuthorizePen;

  public final TableRow trAuthorize;

  public final TableRow trPraise;

  public final TableRow trManageMic;

  public final TableRow trManageAllStage;

  public final TextView tvStagePraise;

  public final TextView tvChangeStage;

  public final TextView tvCloseAllMic;

  public final TextView tvOpenAllMic;

  public final TextView tvBtnPraise;

  public final TextView tvName;

  public final TextView tvGroupName;

  public final TextView tvPraise;

  /**
   * Assignment follows argument position, and the generic parameter names map to specific fields.
   * iconCenter goes to ivPkTeam, iconRight to ivRole, and optionTable to tbParent. toggleOne
   * through toggleFour go to tbStateStage, tbStateMic, tbStateAuthorize and tbStateAuthorizePen.
   * rowOne through rowFour go to trAuthorize, trPraise, trManageMic and trManageAllStage. labelOne
   * through labelEight go to tvStagePraise through tvPraise in field order. Swapping two
   * same-typed arguments compiles and silently stores views under the wrong names.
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
    this.ivPkTeam = iconCenter;
    this.ivRole = iconRight;
    this.titleText = titleText;
    this.tbParent = optionTable;
    this.tbStateStage = toggleOne;
    this.tbStateMic = toggleTwo;
    this.tbStateAuthorize = toggleThree;
    this.tbStateAuthorizePen = toggleFour;
    this.trAuthorize = rowOne;
    this.trPraise = rowTwo;
    this.trManageMic = rowThree;
    this.trManageAllStage = rowFour;
    this.tvStagePraise = labelOne;
    this.tvChangeStage = labelTwo;
    this.tvCloseAllMic = labelThree;
    this.tvOpenAllMic = labelFour;
    this.tvBtnPraise = labelFive;
    this.tvName = labelSix;
    this.tvGroupName = labelSeven;
    this.tvPraise = labelEight;
  }
}
