package app.home.state

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import com.obveren.attendance.activities.home.HomeActivity

class ReviewRequestListener<ResultT>(val activity:HomeActivity): OnCompleteListener<ReviewInfo> {
	
	override fun onComplete(request:Task<ReviewInfo>) {
		
		// A failed request leaves reviewInfo as it was rather than clearing it.
		if (request.isSuccessful) {
			activity.reviewInfo = request.result
		}
	}
}
