/*
 * Handles a pick from the examination list. It stores the chosen exam under the current
 * configuration's exam id, reloads that exam's settings, notifies the activity and applies the
 * settings to the current image report. It then shows the exam's title on the button and closes
 * the popup. The arrow is reset before the config check, so it turns upright even when there is no
 * config.
 */
package com.valdavan.wirelesskus3;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.ultrasound.render.ConfigDefaults;
import app.ultrasound.render.ImageReport;

import com.valdavan.wirelesskus3.exam.ExamStore;

import org.json.JSONObject;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
	final ImageView arrowView;

	DialogItemClickListener(MainActivity mainActivity, ImageView imageView) {
		activity = mainActivity;
		arrowView = imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (activity.examinations == null) {
			return;
		}

		arrowView.setRotation(0f);
		ImageReport imageReport = activity.probeManager.getCurrent();
		ConfigDefaults configDefaults = activity.probeManager.getConfig();

		if (configDefaults == null) {
			return;
		}

		String examName = activity.examinations.get(position);
		ExamStore.getInstance(null).save(configDefaults.getExamId(), examName);
		JSONObject examSetting = ExamStore.getInstance(null).load(configDefaults.getExamId(), examName);
		activity.onExaminationSelected(examName);
		imageReport.apply(examSetting);

		// The exam name must also be a string resource name: getIdentifier returns 0 otherwise,
		// and getString(0) throws Resources.NotFoundException.
		int titleId = activity.getResources().getIdentifier(examName, "string", activity.getPackageName());
		activity.examinationsButton.setText(activity.getResources().getString(titleId));
		activity.examinationPopup.dismiss();
		// Cleared so that other handlers, such as DismissTouchListener, see no open popup.
		activity.examinationPopup = null;
	}
}
