/*
 * Resolves a data-binding object for an inflated layout view. A layout resource id is first turned
 * into a local index from 1 to 21 by LAYOUT_ID_LOOKUP. The switch on that index then picks the
 * binding class from the exact tag string on the root view, which tells the default "layout/"
 * variant apart from a "layout-land/" variant where one exists. Layouts not in the table give
 * null, and collectDependencies hands the base-adapters mapper to the data-binding framework for
 * those other lookups.
 */
package com.lanrivex.res;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.databinding.BoardCardBindingImpl;
import com.lanrivex.res.databinding.BoardFragmentBindingImpl;
import com.lanrivex.res.databinding.BoardViewBinding;
import com.lanrivex.res.databinding.CardBinding;
import com.lanrivex.res.databinding.CheckOptionBinding;
import com.lanrivex.res.databinding.DualBoardBinding;
import com.lanrivex.res.databinding.HomeTabsAltBinding;
import com.lanrivex.res.databinding.HomeTabsBinding;
import com.lanrivex.res.databinding.IconFrameBinding;
import com.lanrivex.res.databinding.IconRelativeBinding;
import com.lanrivex.res.databinding.ImageTextBinding;
import com.lanrivex.res.databinding.ItemCellAltBindingImpl;
import com.lanrivex.res.databinding.ItemCellBindingImpl;
import com.lanrivex.res.databinding.ListDetailBindingImpl;
import com.lanrivex.res.databinding.ListItemBinding;
import com.lanrivex.res.databinding.LoadingStatusBinding;
import com.lanrivex.res.databinding.ProfileCardAltBinding;
import com.lanrivex.res.databinding.ProfileCardBinding;
import com.lanrivex.res.databinding.ProfileHeaderAltBindingImpl;
import com.lanrivex.res.databinding.ProfileHeaderBindingImpl;
import com.lanrivex.res.databinding.RecyclerBinding;
import com.lanrivex.res.databinding.RecyclerFrameBindingImpl;
import com.lanrivex.res.databinding.TitledItemBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The capacity of 21 equals the number of entries put below. Indices start at 1 because
   * SparseIntArray.get returns 0 for a missing key, so 0 can mean "layout not handled here".
   */
  private static final SparseIntArray LAYOUT_ID_LOOKUP = new SparseIntArray(21);

  static {
    // Each layout gets a distinct case number in the switch of getDataBinder. Adding a layout
    // needs a new entry here and a matching case, or that layout falls through to null.
    LAYOUT_ID_LOOKUP.put(R.layout.course_setting_dialog, 1);
    LAYOUT_ID_LOOKUP.put(R.layout.course_user_dialog, 2);
    LAYOUT_ID_LOOKUP.put(R.layout.fragment_course_view_pager, 3);
    LAYOUT_ID_LOOKUP.put(R.layout.item_course_content, 4);
    LAYOUT_ID_LOOKUP.put(R.layout.item_course_header, 5);
    LAYOUT_ID_LOOKUP.put(R.layout.item_course_history_content, 6);
    LAYOUT_ID_LOOKUP.put(R.layout.item_main_horizon_tools, 7);
    LAYOUT_ID_LOOKUP.put(R.layout.item_main_tools, 8);
    LAYOUT_ID_LOOKUP.put(R.layout.layout_course_page_tools, 9);
    LAYOUT_ID_LOOKUP.put(R.layout.layout_course_switch, 10);
    LAYOUT_ID_LOOKUP.put(R.layout.layout_course_tab, 11);
    LAYOUT_ID_LOOKUP.put(R.layout.layout_privacy_check, 12);
    LAYOUT_ID_LOOKUP.put(R.layout.layout_random_picker, 13);
    LAYOUT_ID_LOOKUP.put(R.layout.layout_rank_item, 14);
    LAYOUT_ID_LOOKUP.put(R.layout.layout_whiteboard_main_horizon_tools, 15);
    LAYOUT_ID_LOOKUP.put(R.layout.layout_whiteboard_main_tools, 16);
    LAYOUT_ID_LOOKUP.put(R.layout.pxx_whiteboard_class_second_tools_view, 17);
    LAYOUT_ID_LOOKUP.put(R.layout.view_course_member_list_layout, 18);
    LAYOUT_ID_LOOKUP.put(R.layout.view_custom_image_text_view, 19);
    LAYOUT_ID_LOOKUP.put(R.layout.whiteboard_class_tools_color_item, 20);
    LAYOUT_ID_LOOKUP.put(R.layout.whiteboard_tools_item_view, 21);
  }

  /**
   * Returns a single-element list so that the base-adapters mapper is also consulted for layouts
   * this class does not know.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns null only for layouts missing from the table. A known layout whose root view has no
   * tag, or an unexpected tag, throws instead of returning null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Unknown layout ids map to 0 here, which skips the whole switch.
    int localizedLayoutId = LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      // A known layout is expected to carry a tag on its root. Without it no variant can be
      // picked, so this fails hard.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with equals on exact strings. Only an identical string selects
      // a binding, and any other tag gets an IllegalArgumentException that includes the received
      // value.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/course_setting_dialog_0".equals(tag)) {
            return new com.lanrivex.res.databinding.SettingsPageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for course_setting_dialog is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/course_user_dialog_0".equals(tag)) {
            return new com.lanrivex.res.databinding.ToggleTablePageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for course_user_dialog is invalid. Received: " + tag);
        }
        // This layout has two variants. The tag "layout/fragment_course_view_pager_0" gives
        // HomeTabsBinding, and "layout-land/fragment_course_view_pager_0" gives
        // HomeTabsAltBinding.
        case  3: {
          if ("layout/fragment_course_view_pager_0".equals(tag)) {
            return new HomeTabsBinding(bindingComponent, view);
          }
          if ("layout-land/fragment_course_view_pager_0".equals(tag)) {
            return new HomeTabsAltBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_course_view_pager is invalid. Received: " + tag);
        }
        // Here the landscape tag is tested first. The two tags are different exact strings, so the
        // order of the tests does not change which binding is returned.
        case  4: {
          if ("layout-land/item_course_content_0".equals(tag)) {
            return new ProfileHeaderAltBindingImpl(bindingComponent, view);
          }
          if ("layout/item_course_content_0".equals(tag)) {
            return new ProfileHeaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_course_content is invalid. Received: " + tag);
        }
        // Example: for R.layout.item_course_header the lookup gives 5. A tag of
        // "layout-land/item_course_header_0" then returns ItemCellAltBindingImpl,
        // "layout/item_course_header_0" returns ItemCellBindingImpl, and any other tag throws.
        case  5: {
          if ("layout-land/item_course_header_0".equals(tag)) {
            return new ItemCellAltBindingImpl(bindingComponent, view);
          }
          if ("layout/item_course_header_0".equals(tag)) {
            return new ItemCellBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_course_header is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/item_course_history_content_0".equals(tag)) {
            return new ProfileCardBinding(bindingComponent, view);
          }
          if ("layout-land/item_course_history_content_0".equals(tag)) {
            return new ProfileCardAltBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_course_history_content is invalid. Received: " + tag);
        }
        // The cases from here to 21 each have a single "layout/" tag and no landscape variant, so
        // a "layout-land/" tag on these layouts throws.
        case  7: {
          if ("layout/item_main_horizon_tools_0".equals(tag)) {
            return new DualBoardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_main_horizon_tools is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/item_main_tools_0".equals(tag)) {
            return new BoardViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_main_tools is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/layout_course_page_tools_0".equals(tag)) {
            return new ListItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_course_page_tools is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/layout_course_switch_0".equals(tag)) {
            return new RecyclerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_course_switch is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/layout_course_tab_0".equals(tag)) {
            return new CardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_course_tab is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/layout_privacy_check_0".equals(tag)) {
            return new CheckOptionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_privacy_check is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/layout_random_picker_0".equals(tag)) {
            return new LoadingStatusBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_random_picker is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/layout_rank_item_0".equals(tag)) {
            return new TitledItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_rank_item is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/layout_whiteboard_main_horizon_tools_0".equals(tag)) {
            return new BoardCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_whiteboard_main_horizon_tools is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/layout_whiteboard_main_tools_0".equals(tag)) {
            return new BoardFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_whiteboard_main_tools is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/pxx_whiteboard_class_second_tools_view_0".equals(tag)) {
            return new RecyclerFrameBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for pxx_whiteboard_class_second_tools_view is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/view_course_member_list_layout_0".equals(tag)) {
            return new ListDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_course_member_list_layout is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/view_custom_image_text_view_0".equals(tag)) {
            return new ImageTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_custom_image_text_view is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/whiteboard_class_tools_color_item_0".equals(tag)) {
            return new IconFrameBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for whiteboard_class_tools_color_item is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/whiteboard_tools_item_view_0".equals(tag)) {
            return new IconRelativeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for whiteboard_tools_item_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table.
    return null;
  }

  /**
   * The multi-view form never builds a binding. It returns null for a null or empty array and for
   * unknown layouts.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout it only checks that the first view has a tag, throwing if not, and then
    // still returns null.
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
