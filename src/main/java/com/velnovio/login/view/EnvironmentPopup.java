/*
 * Popup that lists three fixed environment labels under a header showing the current environment
 * name from the env config. Tapping a row dismisses the popup and passes the row position to the
 * listener. The adapter colours the row at selectedIndex, which selectItem sets. Any dismissal
 * re-enables the anchor view.
 */
package com.velnovio.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.DensityUtils;
import com.velnovio.login.R;
import com.velnovio.proxy.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentPopup extends PopupWindow {

    private EnvAdapter adapter;
    private OnEnvSelectListener listener;

    public EnvironmentPopup(Context context, View anchor, OnEnvSelectListener l){
        // The context must be an Activity; any other Context throws ClassCastException here.
        Activity activity=(Activity)context;
        // Inflated with no parent, so the layout's root layout params are dropped and the window's
        // own width and height apply.
        View contentView = activity.getLayoutInflater().inflate(R.layout.popup_environment, null, false);
        // Fixed width of 100 dp converted to pixels; the height wraps the list content.
        setWidth(DensityUtils.dpToPxFloat(100.0F));
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Colour 0 gives a transparent background drawable behind the content.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
        // The popup is neither outside-touchable nor focusable, so taps outside it are not handled
        // by the popup; it closes on a row tap or an explicit dismiss.
        setFocusable(false);
        listener=l;
        TextView currentItem=contentView.findViewById(R.id.tv_current_env);
        String label = ServiceLocator.getEnvConfig().getEnvName(true);
        currentItem.setText(label);
        // The order added fixes the positions sent to the listener: test is 0, pd is 1, rd is 2.
        List<String> items = new ArrayList<>();
        items.add("test 环境");
        items.add("pd 环境");
        items.add("rd 环境");
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal path, so the anchor is enabled again however the popup
                // closes.
                anchor.setEnabled(true);
            }
        });
        ListView listView=contentView.findViewById(R.id.lv_env);
        adapter=new EnvAdapter(items,context);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pad, long id) {
                // Dismissing first means the anchor is already re-enabled when the listener
                // receives the position.
                if(isShowing()){
                    dismiss();
                }
                // The listener is called without a null check, so the constructor must get a
                // non-null one.
                listener.onItemSelected(pad);
            }
        });
    }

    /**
     * Highlights row i and redraws; an index outside 0 to 2 leaves every row in the normal colour.
     */
    public void selectItem(int i){
        if(adapter!=null){
            adapter.setSelectedIndex(i);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the label view of each recycled row view.
     */
    class ViewHolder{
        TextView label;
    }

    public interface OnEnvSelectListener{

        void onItemSelected(int pad);
    }

    public class EnvAdapter extends BaseAdapter {

        private List<String> items;
        private Context context;
        /**
         * Defaults to 0, so the first row is highlighted until selectItem is called.
         */
        private int selectedIndex;

        public EnvAdapter(List<String> items, Context context){
            this.items = items;
            this.context = context;
        }

        public void setSelectedIndex(int index){
            selectedIndex=index;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pad) {
            return items.get(pad);
        }

        @Override
        public long getItemId(int pad) {
            return pad;
        }

        @Override
        public View getView(int pad, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflate only when no recycled view is given; otherwise reuse the holder stored in
            // the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_environment, null);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.tv_env_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(items.get(pad));
            // Colour is set on every bind, not only for the selected row, so a recycled view does
            // not keep the highlight.
            if(pad==selectedIndex){
                holder.label.setTextColor(context.getResources().getColor(R.color.env_selected));
            }else{
                holder.label.setTextColor(context.getResources().getColor(R.color.env_normal));
            }
            return convertView;
        }
    }
}
