/*
 * Settings screen for choosing a channel on a wheel and stepping the maximum frame count. onCreate
 * sets the layout, and initViews builds the channel list from the "is5g" and "channel" intent
 * extras and positions the wheel. Select returns selectedChannel under "channel" with RESULT_OK,
 * while close finishes without setting a result. The add and minus buttons change
 * MainActivity.maxFrames immediately, so the new value holds even when the screen is closed
 * without select.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingActivity extends Activity implements View.OnClickListener{

    /**
     * Both come from the intent; channelIndex ends up as a 1-based wheel position.
     */
    private boolean is5g;
    private int channelIndex;
    TextView closeButton;
    TextView selectButton;
    LoopView wheelView;
    TextView videoMaxLabel;
    TextView addButton;
    TextView minusButton;

    ArrayList<String> channelList;
    /**
     * Starts at 1 and is the only channel value returned, not channelIndex. initViews passes this
     * activity to SettingChannelListener.
     */
    int selectedChannel = 1;

  void initViews(){

      closeButton = (TextView) this.findViewById(R.id.setting_close);
      closeButton.setOnClickListener(this);
      selectButton = (TextView)this. findViewById(R.id.setting_select);
      selectButton.setOnClickListener(this);
      wheelView = (LoopView) this.findViewById(R.id.setting_wheelview);

      videoMaxLabel = (TextView) this.findViewById(R.id.setting_video_max);
      // Shows the current shared maxFrames value.
      videoMaxLabel.setText(""+MainActivity.maxFrames);

      addButton = (TextView) this.findViewById(R.id.setting_add);
      addButton.setOnClickListener(this);

      minusButton = (TextView) this.findViewById(R.id.setting_minus);
      minusButton.setOnClickListener(this);


      // Defaults to channel 1 when the extra is missing.
      channelIndex = getIntent().getIntExtra("channel", 1);

      channelList = new ArrayList<>();

      is5g = getIntent().getBooleanExtra("is5g", false);

      // With 5G, the eight 5G entries come first and the 13 2.4G entries follow, giving 21 items;
      // without 5G there are 13.
      if (is5g)
      {
          channelList.add("5G CHANNEL 40");
          channelList.add("5G CHANNEL 44");
          channelList.add("5G CHANNEL 48");
          channelList.add("5G CHANNEL 149");
          channelList.add("5G CHANNEL 153");
          channelList.add("5G CHANNEL 157");
          channelList.add("5G CHANNEL 161");
          channelList.add("5G CHANNEL 165");


      }

      for (int i = 1; i <= 13; ++i) {
          channelList.add("2.4G CHANNEL " + i);
      }
      // convert the channel number into its 1-based position in the list
      if (is5g)
      {
          // The leading space in the match keeps channel 4 from matching "44". Channel 149 matches
          // at index 3 and becomes 4, and channel 6 matches the 2.4G entry at index 13 and becomes
          // 14. With no match, channelIndex keeps the raw channel number.
          for (int i = 0; i < channelList.size(); ++i)
          {
              if (channelList.get(i).endsWith(" " + channelIndex)) {
                  Log.d("tttt", "initView: " + i);
                  channelIndex = i + 1;
                  break;
              }
          }
      }

      wheelView.setListener(new SettingChannelListener(this));
      wheelView.setItems(channelList);
      wheelView.setTextSize(18);
      wheelView.refresh();
      wheelView.setChannelMode(is5g, channelIndex);
      // The wheel takes a 0-based position, so the 1-based index is lowered by one. Without 5G,
      // channel 6 starts on item 5, "2.4G CHANNEL 6".
      wheelView.setInitPosition(channelIndex - 1);
  }

    @Override
    public void onClick(View view) {

      switch (view.getId()){
          case R.id.setting_close:
              finish();
              break;

          case R.id.setting_select:
              // Reuses the starting intent, so its original extras are returned along with
              // "channel".
              Intent intent = getIntent();
              Bundle bundle = new Bundle();
              bundle.putInt("channel",selectedChannel);
              intent.putExtras(bundle);
              setResult(RESULT_OK,intent);
              finish();
              break;

          case R.id.setting_add:

              // Add steps through 100, 200, 500 and 1000, then wraps back to 100; any other value
              // resets to 100.
              switch (MainActivity.maxFrames) {
                  case 100:
                      videoMaxLabel.setText(""+200);
                      MainActivity.maxFrames = 200;
                      break;
                  case 200:
                      videoMaxLabel.setText(""+500);
                      MainActivity.maxFrames = 500;
                      break;
                  case 500:
                      videoMaxLabel.setText(""+1000);
                      MainActivity.maxFrames = 1000;
                      break;
                  case 1000:
                      videoMaxLabel.setText(""+100);
                      MainActivity.maxFrames = 100;
                      break;
                  default:
                      videoMaxLabel.setText(""+100);
                      MainActivity.maxFrames = 100;
              }


              break;

          case R.id.setting_minus:

              // Minus steps the same cycle backward, from 100 to 1000 and then down; any other
              // value also resets to 100.
              switch (MainActivity.maxFrames) {
                  case 100:
                      videoMaxLabel.setText(""+1000);
                      MainActivity.maxFrames = 1000;
                      break;
                  case 200:
                      videoMaxLabel.setText(""+100);
                      MainActivity.maxFrames = 100;
                      break;
                  case 500:
                      videoMaxLabel.setText(""+200);
                      MainActivity.maxFrames = 200;
                      break;
                  case 1000:
                      videoMaxLabel.setText(""+500);
                      MainActivity.maxFrames = 500;
                      break;
                  default:
                      videoMaxLabel.setText(""+100);
                      MainActivity.maxFrames = 100;
              }

          break;


      }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_setting);
        initViews();
    }

}
