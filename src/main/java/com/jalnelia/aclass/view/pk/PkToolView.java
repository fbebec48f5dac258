/*
 * Builds the PK score panel from a layout holding a PkProgressBar, two star counters, two team
 * labels and two "my team" icons. setMyTeam picks which side is labelled as the viewer's.
 * setPkData takes a two-group message and stores each team's praise count in pkResult under id 0
 * for red or 1 for blue. It then shows the counts and moves the bar to red's percentage share.
 * Detaching from the window releases the bar's drawing thread and surface.
 */
package com.jalnelia.aclass.view.pk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.entity.protomsg.CwPkGroupMsg;
import com.luck.picture.lib.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PkToolView extends FrameLayout {

  /**
   * Field initializers run after FrameLayout's constructor, so getContext() is already set; the
   * layout is inflated without a parent and added in the constructor.
   */
  private View root =
      LayoutInflater.from(getContext()).inflate(R.layout.layout_pk_tool, null);
  private PkProgressBar progressBar;

  private TextView redStarsText;
  private TextView blueStarsText;

  private TextView redText;
  private TextView blueText;
  private ImageView redTeamIcon, blueTeamIcon;

  /**
   * Praise counts keyed by team id, 0 for red and 1 for blue; both start at 0, and getPkResult
   * hands out this same map.
   */
  private Map<Integer, Integer> pkResult;

  public PkToolView(Context context) {
    this(context, null);
  }

  public PkToolView(
      Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PkToolView(
      Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    addView(root);
    initViews();
    initResult();
  }

  private void initViews() {
    progressBar = root.findViewById(R.id.pk_bar);
    redStarsText = root.findViewById(R.id.tv_red_stars);
    blueStarsText = root.findViewById(R.id.tv_blue_stars);
    redText = root.findViewById(R.id.tv_red);
    blueText = root.findViewById(R.id.tv_blue);
    redTeamIcon = root.findViewById(R.id.iv_pk_my_team_red);
    blueTeamIcon = root.findViewById(R.id.iv_pk_my_team_blue);

    // Set before the first measure, since the bar builds its arc paths from this radius in
    // onMeasure.
    progressBar.setOuterRadii(getResources().getDimensionPixelSize(R.dimen.dp_15));
  }


  private void initResult() {
    pkResult = new HashMap<>(2);
    pkResult.put(0, 0);
    pkResult.put(1, 0);
  }

  private void setProgress(int progress) {
    progressBar.setPkProgress(progress);
  }

  public void release() {
    if (progressBar != null) {
      progressBar.release();
    }
  }

  public Map<Integer, Integer> getPkResult() {
    return pkResult;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    release();
  }

  public void setMyTeam(int teamId) {
    // Id 0 marks red as the viewer's team and 1 marks blue; any other id shows neutral labels and
    // hides both icons.
    if (teamId == 0) {
      redText.setText(getResources().getString(R.string.pk_my_red_team));
      blueText.setText(getResources().getString(R.string.pk_other_blue_team));

      blueTeamIcon.setVisibility(View.INVISIBLE);
      redTeamIcon.setVisibility(View.VISIBLE);
    } else if (teamId == 1) {
      redText.setText(getResources().getString(R.string.pk_other_red_team));
      blueText.setText(getResources().getString(R.string.pk_my_blue_team));

      blueTeamIcon.setVisibility(View.VISIBLE);
      redTeamIcon.setVisibility(View.INVISIBLE);
    } else {
      redText.setText(getResources().getString(R.string.pk_red_team));
      blueText.setText(getResources().getString(R.string.pk_blue_team));
      blueTeamIcon.setVisibility(View.INVISIBLE);
      redTeamIcon.setVisibility(View.INVISIBLE);
    }
  }

  public void setPkData(CwPkGroupMsg msg){
    // Messages with any other number of groups are ignored.
    if (msg.groups.size() == 2){
      CwPkGroupMsg.Data red = null;
      CwPkGroupMsg.Data blue = null;

      Iterator<CwPkGroupMsg.Data> data = msg.groups.iterator();
      while (data.hasNext()) {
        CwPkGroupMsg.Data d = data.next();
        // A group with id 0 is red and any other id is blue; if both groups land on one side, red
        // or blue stays null and the update is dropped.
        if (d.id == 0) {
          red = d;
        } else {
          blue = d;
        }
      }
      if (red == null || blue == null) {
        return ;
      }
      //更新小星星的数字显示
      pkResult.put(0, red.praise_count);
      pkResult.put(1, blue.praise_count);
      redStarsText.setText(String.valueOf(red.praise_count));
      blueStarsText.setText(String.valueOf(blue.praise_count));
      int total = red.praise_count + blue.praise_count;
      // A zero total would divide by zero, so an empty score shows an even split.
      if(total == 0){
        setProgress(50);
      }else{
        // Integer percentage of red's share: 3 red to 1 blue gives 300 / 4 = 75, and 1 to 2 gives
        // 100 / 3 = 33.
        setProgress(100 * red.praise_count / total);
      }
    }
  }
}
