/*
 * Runs on the UI thread, posted by MainFragmentActivity.launchReviewFlow after requestReviewFlow
 * succeeds; it takes the ReviewInfo from the finished task and launches the in-app review flow,
 * returning early when the result is null.
 */
package tw.norbelor.qrcode.banner;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

class ReviewFlowTask implements Runnable {
	
	final MainFragmentActivity activity; 
	final Task task; 
	final ReviewManager reviewManager; 
	
	ReviewFlowTask(MainFragmentActivity activity, Task task,
			ReviewManager reviewManager) {
		this.activity = activity; 
		this.task = task; 
		this.reviewManager = reviewManager; 
	}
	
	@Override
	public void run() {
		
		ReviewInfo reviewInfo = (ReviewInfo) this.task.getResult(); 
		if (reviewInfo == null) {
			return; 
		}
		
		Task flow = reviewManager.launchReviewFlow(this.activity, reviewInfo); 
		
		flow.addOnCompleteListener(request -> {
		});
		
	}
}
