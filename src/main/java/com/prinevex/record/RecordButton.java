/*
 * Turns a button into a press-and-hold recorder that drives a RecordStrategy. A press shows a
 * dialog and starts recording. Moving above the button's top edge switches to a cancel state, and
 * releasing then keeps or deletes the file. A repeating Handler task polls the amplitude every 100
 * ms to pick one of the volume images. Until setAudioRecord supplies a recorder, touches get
 * normal Button handling.
 */
package com.prinevex.record;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calroVo.R;

/**
 * 按住录音的按钮：按下开始录音并弹出音量对话框，松开结束，上滑到按钮外松开取消
 */
public class RecordButton extends Button {

	private static final int MIN_RECORD_TIME = 1000;// 最短录音时间，毫秒
	private static final int[] res = { R.drawable.record_animate_01,
			R.drawable.record_animate_02, R.drawable.record_animate_03,
			R.drawable.record_animate_04, R.drawable.record_animate_05,
			R.drawable.record_animate_06, R.drawable.record_animate_07,
			R.drawable.record_animate_08, R.drawable.record_animate_09,
			R.drawable.record_animate_10, R.drawable.record_animate_11,
			R.drawable.record_animate_12, R.drawable.record_animate_13,
			R.drawable.record_animate_14 };

	private RecordStrategy audioRecorder;
	private Dialog recordDialog;
	private ImageView dialogImg;
	private TextView dialogTxt;
	/**
	 * True while the finger is above the button; reset to false at each new press.
	 */
	private boolean isCanceled = false;
	/**
	 * Set after start returns, so the measured length leaves out dialog and recorder setup time.
	 */
	private long startTime;
	private Handler handler = new Handler();

	// 每100毫秒按音量刷新对话框图片
	private Runnable volumeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isCanceled) {
				// While canceled the cancel image stays, but the task keeps rescheduling itself
				// until stopRecord removes it.
				dialogImg.setImageResource(res[volumeLevel(audioRecorder.getAmplitude())]);
			}
			handler.postDelayed(this, 100);
		}
	};

	public RecordButton(Context context) {
		super(context);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setText("按住 说话");
	}

	public void setAudioRecord(RecordStrategy record) {
		this.audioRecorder = record;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (audioRecorder == null) {
			// With no recorder the button behaves as a plain Button, including normal click
			// handling.
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setText("松开 结束");
			startRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// Y is measured from the view's top, so only sliding above the button cancels; sliding
			// sideways or below still finishes normally.
			setCanceled(event.getY() < 0);
			break;
		case MotionEvent.ACTION_UP:
			setText("按住 说话");
			if (isCanceled) {
				cancelRecord();
			} else {
				finishRecord();
			}
			break;
		// The system can cancel the gesture, for example when a parent takes over the touch, and
		// that discards the recording.
		case MotionEvent.ACTION_CANCEL:
			setText("按住 说话");
			cancelRecord();
			break;
		}
		// Returning true keeps the rest of the gesture coming here. Because super is not called,
		// ordinary click listeners do not fire while a recorder is set.
		return true;
	}

	private void startRecord() {
		isCanceled = false;
		// A new dialog is built for every press, so its views are looked up again each time.
		recordDialog = new Dialog(getContext(), R.style.Dialogstyle);
		recordDialog.setContentView(R.layout.dialog_record);
		dialogImg = (ImageView) recordDialog.findViewById(R.id.record_dialog_img);
		dialogTxt = (TextView) recordDialog.findViewById(R.id.record_dialog_txt);
		dialogImg.setImageResource(res[0]);
		dialogTxt.setText("手指上滑，取消录音");
		recordDialog.show();
		// ready runs before start on every press, so each recording gets a new file name.
		audioRecorder.ready();
		audioRecorder.start();
		startTime = System.currentTimeMillis();
		handler.postDelayed(volumeRunnable, 100);
	}

	private void setCanceled(boolean canceled) {
		// Returns early when nothing changed, so move events update the dialog only when the
		// finger crosses the edge.
		if (canceled == isCanceled) {
			return;
		}
		isCanceled = canceled;
		if (canceled) {
			dialogImg.setImageResource(R.drawable.record_cancel);
			dialogTxt.setText("松开手指，取消录音");
		} else {
			dialogImg.setImageResource(res[0]);
			dialogTxt.setText("手指上滑，取消录音");
		}
	}

	private void stopRecord() {
		// The polling task is removed first, so no image update runs after the dialog is
		// dismissed.
		handler.removeCallbacks(volumeRunnable);
		audioRecorder.stop();
		if (recordDialog != null && recordDialog.isShowing()) {
			recordDialog.dismiss();
		}
	}

	private void finishRecord() {
		stopRecord();
		// For example, a release after 800 ms is under 1000 and the file is deleted, while 1200 ms
		// keeps it.
		if (System.currentTimeMillis() - startTime < MIN_RECORD_TIME) {
			audioRecorder.deleteOldFile();
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getContext(), "录音完成", Toast.LENGTH_SHORT).show();
		}
	}

	private void cancelRecord() {
		stopRecord();
		// The file is deleted after stop, once the recorder has released it.
		audioRecorder.deleteOldFile();
		Toast.makeText(getContext(), "已取消录音", Toast.LENGTH_SHORT).show();
	}

	// 振幅(0-32767)按分贝换算成0-13张图片中的一张
	private static int volumeLevel(double amplitude) {
		// Values of 1 or less map to the first image, which also avoids taking log10 of zero.
		if (amplitude <= 1) {
			return 0;
		}
		// Worked values: amplitude 10 gives 20 / 91 * 14 = 3.07, level 3; 1000 gives 60 / 91 * 14
		// = 9.2, level 9; 32767 gives 90.3 / 91 * 14 = 13.9, level 13.
		int level = (int) (20 * Math.log10(amplitude) / 91 * res.length);
		// The clamp keeps the index at 13 or below for any larger input.
		return Math.min(level, res.length - 1);
	}

}
