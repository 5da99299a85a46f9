/*
 * Closes the report activity it was built with whenever the view it listens on is clicked.
 */
package com.valdavan.wirelesskus3;

import android.view.View;

class BackClickListener implements View.OnClickListener{

    final ReportActivity activity;

    BackClickListener(ReportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
