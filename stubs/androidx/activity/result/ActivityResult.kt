// Stand-in for androidx.activity's ActivityResult, which is not served: the result code and its intent.
package androidx.activity.result

import android.content.Intent

data class ActivityResult(val resultCode: Int, val data: Intent?)
