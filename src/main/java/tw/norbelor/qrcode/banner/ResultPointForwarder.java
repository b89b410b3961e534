/*
 * Passes each possible result point that the zxing decoder reports straight to the viewfinder's
 * addCandidatePoint, and holds no state of its own.
 */
package tw.norbelor.qrcode.banner;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

final class ResultPointForwarder implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addCandidatePoint(point);
    }

    ResultPointForwarder(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }
}
