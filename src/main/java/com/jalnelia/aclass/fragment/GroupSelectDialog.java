/*
 * Shows a list of chat channels in a full-height panel docked to the right edge, marking the
 * selected one with an icon. The caller fills the list with setGroups and registers a listener
 * before show; the adapter reads the internal list on each getView and is never told of later
 * changes. Tapping a row clears every channel's selected flag, selects the tapped one, records its
 * row position, reports it to the listener and dismisses the dialog.
 */
package com.jalnelia.aclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.utils.ItemSelectListener;
import com.luck.picture.lib.R;
import com.jalnelia.aclass.adapter.ChatPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectDialog extends DialogFragment {

    private ListView listView;
    /**
     * Owned copy of the channels; setGroups replaces its contents instead of keeping the caller's
     * list.
     */
    private List<ChatPagerAdapter.ChatChannel> groups = new ArrayList<>();
    private ItemSelectListener<ChatPagerAdapter.ChatChannel> listener;

    private void configureWindow() {
        // requireDialog succeeds here because onCreateView, the only caller, runs after the dialog
        // has been created.
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度自适应
            params.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度占满屏幕
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; // 位置靠右居中
            window.setAttributes(params);
            // onCreateView calls setCancelable(true) right after this method returns, so the
            // dialog ends up cancelable.
            setCancelable(false);
            window.setWindowAnimations(R.style.DialogRightAnim); // 添加动画
        }
    }

    private void initListView(View view) {
        listView = view.findViewById(R.id.list_view);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return groups.size();
            }

            @Override
            public Object getItem(int position) {
                return groups.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GroupItemHolder vh;
                // A row and its holder are inflated only when no recycled view is offered;
                // recycled rows reuse the holder stored in their tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_group_select, parent, false);
                    vh = new GroupItemHolder(convertView);
                    convertView.setTag(vh);
                } else {
                    vh = (GroupItemHolder) convertView.getTag();
                }
                vh.bind(groups.get(position));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the GroupItemHolder set in getView, holding the channel last
                // bound to that row.
                GroupItemHolder holder = (GroupItemHolder) view.getTag();
                // Handle item click
                for (ChatPagerAdapter.ChatChannel group : groups) {
                    // Clears every flag first so exactly one channel is selected afterwards.
                    group.selected = false;
                }
                holder.getGroup().selected = true;
                // Stores the list position on the channel itself so the listener can tell which
                // row was chosen.
                holder.getGroup().position = position;
                if (listener != null) {
                    listener.onItemSelected(holder.getGroup());
                }
                // Dismisses only after the listener has run.
                dismiss();
            }
        });
    }

    public static GroupSelectDialog newInstance(Bundle args) {
        GroupSelectDialog dialog = new GroupSelectDialog();
        // Arguments are optional; a null bundle leaves none set.
        if (args != null) {
            dialog.setArguments(args);
        }
        return dialog;
    }


    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle works from onCreate because that runs before the dialog is built.
        super.onCreate(savedInstanceState);
        // 设置对话框主题
        setStyle(STYLE_NO_TITLE, R.style.YkDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();
        View view = inflater.inflate(R.layout.dialog_group_select, container, false);

        setCancelable(true);
        initListView(view);

        return view;
    }

    /**
     * Caches a row's views and the channel it currently shows, so a click can find the channel
     * from the row view.
     */
    class GroupItemHolder {

        TextView nameView;
        ImageView selectIcon;
        ChatPagerAdapter.ChatChannel group;

        public GroupItemHolder(View view) {
            nameView = view.findViewById(R.id.group_name);
            selectIcon = view.findViewById(R.id.iv_select);
        }

        public ChatPagerAdapter.ChatChannel getGroup() {
            return group;
        }

        public void bind(ChatPagerAdapter.ChatChannel group) {
            this.group = group;
            nameView.setText(group.title);
            // The selected flag drives both the name's selected state and the visibility of the
            // check icon.
            nameView.setSelected(group.selected);
            if (group.selected) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.GONE);
            }
        }
    }


    public void setOnGroupSelectListener(ItemSelectListener<ChatPagerAdapter.ChatChannel> listener) {
        this.listener = listener;
    }

    public void setGroups(List<ChatPagerAdapter.ChatChannel> groups) {
        // Copies the given items; later changes to the caller's list have no effect here.
        this.groups.clear();
        this.groups.addAll(groups);
    }

    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        // commitAllowingStateLoss lets this run even after the host's state is saved, at the cost
        // of losing the dialog on restore.
        ft.add(this, "dialog_group");
        ft.commitAllowingStateLoss();
        // Runs the transaction at once, so the dialog is added before show returns.
        manager.executePendingTransactions();
    }
}
