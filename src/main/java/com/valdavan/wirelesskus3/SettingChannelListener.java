/*
 * Stores the number from the picked channel label in the owning settings activity.
 */
package com.valdavan.wirelesskus3;

/**
 * 通道选择响应
 */
class SettingChannelListener implements ItemSelectListener {
    final SettingActivity owner;

    SettingChannelListener(SettingActivity self) {
        owner = self;
    }

    @Override
    public void onItemSelected(int index) {
        String selPre = owner.channelList.get(index);
        // Keeps the text after "CHANNEL ", so "CHANNEL 12" gives 12. Text that is not a number
        // makes parseInt throw.
        String num = selPre.substring(selPre.indexOf("CHANNEL ") + 8);
        owner.selectedChannel = Integer.parseInt(num);
    }
}
