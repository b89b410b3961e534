package tw.norbelor.qrcode.banner;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Starts the review form from a finished review request task; runs on the UI thread.
 */
class ReviewFlowTask implements Runnable {
	
	final MainFragmentActivity activity; 
	final u1.i_2 task; 
	final v1.b_2 reviewManager; 
	
	ReviewFlowTask(MainFragmentActivity activity, u1.i_2 task,
			v1.b_2 reviewManager) {
		this.activity = activity; 
		this.task = task; 
		this.reviewManager = reviewManager; 
	}
	
	@Override
	public void run() {
		
		ReviewInfo reviewInfo = (ReviewInfo) this.task.j(); 
		// No review info means no form is shown.
		if (reviewInfo == null) {
			return; 
		}
		
		u1.i_2 flow = reviewManager.a(this.activity, reviewInfo); 
		
		// The outcome of the review form is ignored.
		flow.c(request -> {
		});
		
	}
}
