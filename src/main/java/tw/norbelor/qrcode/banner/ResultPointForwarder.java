package tw.norbelor.qrcode.banner;

import barcode.CandidatePoint;
import barcode.CandidatePointCallback;

/**
 * Forwards each candidate point unchanged to the viewfinder's addCandidatePoint.
 */
final class ResultPointForwarder implements CandidatePointCallback {

    private final ViewfinderView viewfinder;

    @Override
    public void onCandidatePoint(CandidatePoint dot) {
        viewfinder.addCandidatePoint(dot);
    }

    ResultPointForwarder(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }
}
