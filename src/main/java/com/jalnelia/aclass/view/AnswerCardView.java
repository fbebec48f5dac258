/*
 * Shows a choice card as a row of option views that can be toggled, a commit button and a hidden
 * result line. bind rebuilds the row from a CwAnswerCardMsg and uses the card type and the number
 * of earlier commits to decide whether picking is open. Clicks add or remove option text in
 * selectedOptions, and commit sends those picks through the activity's CourseSessionViewModel.
 * Only a successful reply runs onCommitted, which stores the picks as myAnswerList and locks the
 * card. Options and answers are matched by their text, so both lists hold option strings.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.base.view.DragHelper;
import com.common.entity.protomsg.CwAnswerCardMsg;
import com.jalnelia.aclass.view_model.CourseSessionViewModel;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The answer card (choice quiz) shown by AssistToolsContainer: one button per option of the
 * CwAnswerCardMsg; the user picks options and commits them (/course/tool/card/commit). At the end
 * (type 2) the correct options and the user's own answers are shown and nothing can be picked.
 */
public class AnswerCardView extends FrameLayout {
    private final DragHelper dragHelper;
    private boolean draggable;
    private final LinearLayout optionsLayout;
    private final TextView resultText;
    private final Button commitButton;
    /**
     * Answers this user has committed. bind does not clear them, so they stay marked across
     * rebinds until setMyAnswerList or reset replaces them.
     */
    private final List<String> myAnswerList = new ArrayList<>();
    /**
     * Options picked but not yet committed; bind and a successful commit empty it.
     */
    private final List<String> selectedOptions = new ArrayList<>();
    private String roomId;
    private CwAnswerCardMsg cardMsg;
    /**
     * Number of commits so far, taken from bind's maxAnswer and sent with each commit.
     */
    private int commitCount;

    public AnswerCardView(Context context) {
        super(context);
        dragHelper = new DragHelper(this);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setBackgroundColor(0xFFFFFFFF);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_14);
        content.setPadding(padding, padding, padding, padding);
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(optionsLayout);
        resultText = new TextView(context);
        resultText.setVisibility(GONE);
        content.addView(resultText);
        commitButton = new Button(context);
        commitButton.setText(R.string.answer_card_commit);
        commitButton.setOnClickListener(v -> commit());
        content.addView(commitButton);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While dragging is on and the helper consumes the event, the view's own touch handling
        // never sees it.
        if (draggable && dragHelper.handleTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * maxAnswer is how many answers this user has already committed: a card with answers shows
     * them and takes no new pick.
     */
    public void bind(String roomId, String channel, CwAnswerCardMsg msg, int maxAnswer) {
        this.roomId = roomId;
        this.cardMsg = msg;
        this.commitCount = maxAnswer;
        selectedOptions.clear();
        optionsLayout.removeAllViews();
        boolean ended = msg.type == CwAnswerCardMsg.End;
        // Picking is open only for a running card with no earlier commit. For example, maxAnswer 1
        // on a running card shows the options disabled and hides the commit button.
        boolean open = !ended && maxAnswer == 0;
        // A card without options gives an empty row rather than failing.
        String[] options = msg.options != null ? msg.options : new String[0];
        List<String> correct = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            final String option = options[i];
            TextView optionView = new TextView(getContext());
            optionView.setText(option);
            optionView.setGravity(Gravity.CENTER);
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_4);
            optionView.setPadding(padding * 3, padding, padding * 3, padding);
            optionView.setBackgroundResource(R.drawable.selector_selected);
            // a plain colour: the theme's text colour fades when the option is disabled (after the commit and at the end)
            optionView.setTextColor(0xFF000000);
            // Options already committed show as selected even when the row is disabled.
            optionView.setSelected(myAnswerList.contains(option));
            optionView.setEnabled(open);
            // Toggle: a second tap on the same option removes it from the pending picks.
            optionView.setOnClickListener(v -> {
                if (selectedOptions.contains(option)) {
                    selectedOptions.remove(option);
                } else {
                    selectedOptions.add(option);
                }
                v.setSelected(selectedOptions.contains(option));
            });
            optionsLayout.addView(optionView);
            // results run parallel to options, and an index past the end of results counts as not
            // correct. Example: options A,B,C with results "1","0","1" give correct = A,C.
            if (msg.results != null && i < msg.results.length && isCorrect(msg.results[i])) {
                correct.add(option);
            }
        }
        commitButton.setVisibility(open ? VISIBLE : GONE);
        if (ended) {
            resultText.setText(getResources().getString(R.string.answer_card_result,
                    TextUtils.join(",", correct), TextUtils.join(",", myAnswerList)));
            resultText.setVisibility(VISIBLE);
        } else {
            resultText.setVisibility(GONE);
        }
    }

    /**
     * Any non-empty value other than "0" marks an option correct.
     */
    private static boolean isCorrect(String result) {
        return !TextUtils.isEmpty(result) && !"0".equals(result);
    }

    public void setMyAnswerList(List<String> answers) {
        myAnswerList.clear();
        myAnswerList.addAll(answers);
        // Re-marks the existing option views by matching their text, so no rebind is needed when
        // answers arrive later.
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            TextView optionView = (TextView) optionsLayout.getChildAt(i);
            optionView.setSelected(myAnswerList.contains(optionView.getText().toString()));
        }
    }

    private void commit() {
        // Nothing is sent when no option is picked or no card is bound, for example after reset.
        if (selectedOptions.isEmpty() || cardMsg == null) {
            return;
        }
        // Copied so that taps made while the request is pending do not change what onCommitted
        // records.
        final List<String> answers = new ArrayList<>(selectedOptions);
        // The cast needs the view to be built with an AppCompatActivity context; the view model
        // obtained is then the one scoped to that activity.
        CourseSessionViewModel viewModel = new ViewModelProvider((AppCompatActivity) getContext())
                .get(CourseSessionViewModel.class);
        viewModel.cardCommit(roomId, commitCount, TextUtils.join(",", answers), new CommitListener(this, answers));
    }

    /**
     * Runs only on success. A failed request leaves the picks and the button in place, so the user
     * can commit again.
     */
    private void onCommitted(List<String> answers) {
        commitCount++;
        setMyAnswerList(answers);
        selectedOptions.clear();
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            optionsLayout.getChildAt(i).setEnabled(false);
        }
        commitButton.setVisibility(GONE);
    }

    /**
     * Returns to the unbound state; commit does nothing until the next bind.
     */
    public void reset() {
        myAnswerList.clear();
        selectedOptions.clear();
        optionsLayout.removeAllViews();
        resultText.setVisibility(GONE);
        cardMsg = null;
        commitCount = 0;
    }

    /** Marks the card answered once the server took the commit. */
    private static final class CommitListener implements Function1<ResultBuilder, Unit> {
        private final AnswerCardView view;
        private final List<String> answers;

        CommitListener(AnswerCardView view, List<String> answers) {
            this.view = view;
            this.answers = answers;
        }

        @Override
        public Unit invoke(ResultBuilder builder) {
            // Only a success handler is set on the builder; nothing here reacts to a failed
            // commit.
            builder.setOnSuccess(data -> {
                view.onCommitted(answers);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }
    }
}
