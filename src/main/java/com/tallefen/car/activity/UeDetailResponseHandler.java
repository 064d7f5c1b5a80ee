/*
 * Callback for the detail query started by DeviceDetailActivity.loadData, writing directly into
 * that activity's package-visible views. onStart swaps the three fields for spinners. A state-0
 * response resolves each field on its own, either showing it with its value or hiding both bar and
 * field when the value is missing. State 1 posts an event instead. Failures, empty data, other
 * states and date parse errors end in loadFail.
 */
package com.tallefen.car.activity;

import android.view.View;

import com.tallefen.car.R;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UeDetailResponse;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

class UeDetailResponseHandler implements
		HttpResponseHandler<UeDetailResponse> {

	final DeviceDetailActivity activity;

	UeDetailResponseHandler(DeviceDetailActivity a) {
		activity = a;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error,
			String responseString, UeDetailResponse result) {

		ToastUtil.showErrorToast(activity,
				activity.getString(R.string.cgtxt38), Position.TOP);
		// A transport failure gets a generic error toast, and all fields show the fallback text.
		activity.loadFail();

	}

	@Override
	public void onStart() {
		// Each field is hidden while its paired bar spins until its value arrives.
		activity.progressBar1.setVisibility(View.VISIBLE);
		activity.zbDate.setVisibility(View.GONE);

		activity.progressBar2.setVisibility(View.VISIBLE);
		activity.time.setVisibility(View.GONE);
		activity.progressBar3.setVisibility(View.VISIBLE);
		activity.sn.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString,
			UeDetailResponse result) {
		if (result != null) {
			if (result.getState() == 0) {
				if (result.getData() != null) {
					// A parse error in any date jumps to loadFail, which overwrites all three
					// fields, including any already filled.
					try {
						if (result.getData().getTypeName() != null) {
							activity.progressBar3.setVisibility(View.GONE);
							activity.sn.setVisibility(View.VISIBLE);
							activity.sn.setText(result.getData()
									.getTypeName());
						} else {
							activity.progressBar3.setVisibility(View.GONE);
							activity.sn.setVisibility(View.GONE);
						}

						// 终端生产时间
						if (result.getData().getProduceDate() != null) {
							// A blank production date is treated like a missing one: bar and field
							// are both hidden.
							if (!"".equals(result.getData()
									.getProduceDate().trim())) {
								activity.progressBar2.setVisibility(View.GONE);
								activity.time.setVisibility(View.VISIBLE);

								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM");
								Date date;
								// Only a leading "yyyy-MM" is read, so "2016-03-15 10:00" shows
								// "2016-03".
								date = format.parse(result.getData()
										.getProduceDate());
								activity.time.setText(format.format(date));
							} else {
								activity.progressBar2.setVisibility(View.GONE);
								activity.time.setVisibility(View.GONE);
							}
						} else {
							activity.progressBar2.setVisibility(View.GONE);
							activity.time.setVisibility(View.GONE);
						}

						// 终保期限

						if (result.getData().getBuyTime() != null) {
							if (!"".equals(result.getData().getBuyTime()
									.trim())) {
								// Buy time is trimmed before the emptiness check, but expiration
								// date is only checked for exact emptiness.
								if (result.getData().getExpirationDate() != null
										&& !"".equals(result.getData()
												.getExpirationDate())) {
									SimpleDateFormat format = new SimpleDateFormat(
											"yyyy-MM-dd");
									Date date;
									Date date1;
									date = format.parse(result.getData()
											.getBuyTime());
									date1 = format.parse(result.getData()
											.getExpirationDate());
									// The field is revealed only after both dates have parsed.
									activity.zbDate.setVisibility(View.VISIBLE);
									activity.progressBar1.setVisibility(View.GONE);

									activity.zbDate.setText(format.format(date)
											+ "到" + format.format(date1));
								} else {
									activity.zbDate.setVisibility(View.GONE);
									activity.progressBar1.setVisibility(View.GONE);
								}
							} else {
								activity.zbDate.setVisibility(View.GONE);
								activity.progressBar1.setVisibility(View.GONE);
							}
						} else {
							activity.zbDate.setVisibility(View.GONE);
							activity.progressBar1.setVisibility(View.GONE);
						}
					} catch (ParseException e) {
						activity.loadFail();
					}
				} else {
					// State 0 without a data object is reported as an info toast with cgtxt54.
					ToastUtil.showInfoToast(activity,
							activity.getString(R.string.cgtxt54),
							Position.TOP);
					activity.loadFail();
				}
			} else if (result.getState() == 1) {
				// State 1 posts an event and leaves the views as they are.
				EventBus.getDefault().post(
						new MyEvent(17, 3));
			} else {
				// Any other state shows the server's message if one is present, otherwise the
				// generic cgtxt38 text.
				activity.loadFail();
				if (result.getMessage() != null) {
					ToastUtil.showInfoToast(activity, result.getMessage(),
							Position.TOP);

				} else {
					ToastUtil.showErrorToast(activity,
							activity.getString(R.string.cgtxt38),
							Position.TOP);
				}
			}

		} else {
			// A null body is handled like a transport failure.
			ToastUtil.showErrorToast(activity,
					activity.getString(R.string.cgtxt38), Position.TOP);
			activity.loadFail();
		}

	}
}
