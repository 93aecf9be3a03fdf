/*
 * Callback interface that receives a Job through its single method.
 */
package info.obvobex.lib.jobs.adapters

import info.obvobex.lib.jobs.models.Job

interface JobClickedListener {
	fun onJobClicked(job: Job)
}
