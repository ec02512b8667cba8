/*
 * Bridges ZXing decoding and the finder view: each possible result point the decoder reports is
 * handed straight to the view given at construction.
 */
package com.wellanex.android.controls.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class WellaNexViewfinderResultPointCallback implements ResultPointCallback {

  private final WellaNexQRCodeFinderView viewfinderView;

  public WellaNexViewfinderResultPointCallback(WellaNexQRCodeFinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
	  viewfinderView.addPossibleResultPoint(point);
  }

}
