/*
 * Stores the Play review info on HomeActivity only when the request task succeeded; a failed
 * request leaves the activity's reviewInfo as it was.
 */
package app.home.state

import com.google.android.play.core.review.ReviewInfo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.obveren.attendance.activities.home.HomeActivity

class ReviewRequestListener(val activity:HomeActivity): OnCompleteListener<ReviewInfo> {
	
	override fun onComplete(request:Task<ReviewInfo>) {
		
		if (request.isSuccessful) {
			activity.reviewInfo = request.result
		}
	}
}
