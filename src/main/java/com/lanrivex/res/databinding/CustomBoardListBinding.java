/*
 * Holds final references to the eleven views of one layout and creates instances through data
 * binding. The three-argument inflate fetches the default binding component and delegates to the
 * four-argument form, which has the library inflate the layout resource and build the concrete
 * binding subclass.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelia.aclass.view.CustomBoardCardView;
import com.jalnelia.aclass.view.CustomBoardCheckBox;
import com.jalnelia.aclass.view.CustomBoardImageView;

public abstract class CustomBoardListBinding extends ViewDataBinding {
  public final TextView titleText;

  public final ConstraintLayout rootLayout;

  public final LinearLayoutCompat mainToolsContainer;

  public final CustomBoardCardView toolsChatContainer;

  public final CustomBoardImageView toolsBottomSwitch;

  public final CustomBoardCheckBox checkBoxOne;

  public final RelativeLayout secondToolsContainer;

  public final CustomBoardCheckBox toolsHandUp;

  public final CustomBoardCheckBox toolsUserList;

  public final CustomBoardCheckBox toolsSetting;

  public final RecyclerView wbToolsContainer;

  /**
   * Fields are filled by position, and several parameters carry other names: contentLayout goes to
   * mainToolsContainer, cardView to toolsChatContainer, boardImage to toolsBottomSwitch,
   * footerLayout to secondToolsContainer, checkBoxTwo through checkBoxFour to toolsHandUp,
   * toolsUserList and toolsSetting, and boardList to wbToolsContainer. Swapping two arguments of
   * the same type compiles and silently misassigns them.
   */
  protected CustomBoardListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, ConstraintLayout rootLayout, LinearLayoutCompat contentLayout,
      CustomBoardCardView cardView, CustomBoardImageView boardImage, CustomBoardCheckBox checkBoxOne,
      RelativeLayout footerLayout, CustomBoardCheckBox checkBoxTwo,
      CustomBoardCheckBox checkBoxThree, CustomBoardCheckBox checkBoxFour,
      RecyclerView boardList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.rootLayout = rootLayout;
    this.mainToolsContainer = contentLayout;
    this.toolsChatContainer = cardView;
    this.toolsBottomSwitch = boardImage;
    this.checkBoxOne = checkBoxOne;
    this.secondToolsContainer = footerLayout;
    this.toolsHandUp = checkBoxTwo;
    this.toolsUserList = checkBoxThree;
    this.toolsSetting = checkBoxFour;
    this.wbToolsContainer = boardList;
  }

  public static CustomBoardListBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomBoardListBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // With attachToRoot true, the inflated view is added to root; the generic call returns the
    // binding already typed as this class.
    return ViewDataBinding.<CustomBoardListBinding>inflateInternal(inflater, com.lanrivex.res.LayoutIds.customBoardList, root, attachToRoot, component);
  }
}
